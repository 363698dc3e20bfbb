/*
 * Wraps the Realm sync permission manager's callback-based offer API in an RxJava Flowable.
 * Subscribers receive a shareable token that grants write access to a given Realm path.
 */
package tech.drarivo.travelbudget.common.utils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.realm.ObjectServerError;
import io.realm.PermissionManager;
import io.realm.SyncUser;
import io.realm.permissions.AccessLevel;
import io.realm.permissions.PermissionOffer;

public class PermissionUtils {
    private PermissionUtils(){}

    // Emits the offer token once the write permission offer for the given path is created
    public static Flowable<String> createPermissionOffer(String path) {
        // The current sync user and the offer are captured when the method is called, not when
        // something subscribes.
        final PermissionManager permissionManager = SyncUser.current().getPermissionManager();
        final PermissionOffer offer = new PermissionOffer(path, AccessLevel.WRITE, null);

        // Flowable.create defers makeOffer until subscription, so every subscriber triggers a
        // separate offer and gets its own token.
        return Flowable.create(emitter -> permissionManager.makeOffer(offer, new PermissionManager.MakeOfferCallback() {

            @Override
            public void onSuccess(String token) {
                emitter.onNext(token);
                emitter.onComplete();
            }

            @Override
            public void onError(ObjectServerError error) {
                emitter.onError(error);
            }
        }), BackpressureStrategy.LATEST);
    }

}
