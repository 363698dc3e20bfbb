// Stand-in for Realm Java's legacy PermissionManager (io.realm): there is no Realm Object Server to
// take an offer, so each one fails with an ObjectServerError through its callback.
package io.realm;

import io.realm.permissions.PermissionOffer;

public class PermissionManager {
    public interface MakeOfferCallback {
        void onSuccess(String offerToken);

        void onError(ObjectServerError error);
    }

    PermissionManager() {
    }

    public RealmAsyncTask makeOffer(PermissionOffer offer, MakeOfferCallback callback) {
        callback.onError(new ObjectServerError("No Realm Object Server to offer " + offer.getRealmUrl() + " to"));
        return new RealmAsyncTask() {
            @Override
            public void cancel() {
            }

            @Override
            public boolean isCancelled() {
                return false;
            }
        };
    }
}
