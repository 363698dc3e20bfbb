/*
 * Looks up the Firebase instance ID token and registers it with the sync API for the logged-in
 * user, wrapped in a Completable. A failed or cancelled lookup becomes an empty Optional, so in
 * that case the Completable completes without sending anything. Only errors from the API call
 * reach the subscriber.
 */
package tech.drarivo.travelbudget.notifications

import com.annimon.stream.Optional

import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.Single

import javax.inject.Inject
import javax.inject.Singleton

import com.google.firebase.iid.FirebaseInstanceId

import tech.drarivo.travelbudget.common.UserSession
import tech.drarivo.travelbudget.sync.SyncApiService
import tech.drarivo.travelbudget.sync.TokenObject

@Singleton
class NotificationTokenManager @Inject constructor(
        private val syncApiService: SyncApiService
) {

    /**
     * Nothing runs until the result is subscribed. Login state is read when the token arrives, not
     * when this method is called.
     */
    fun sendTokenIfPossible(userSession: UserSession, scheduler: Scheduler) : Completable {
        return Single
                .create<Optional<String>> { emitter ->
                    // A failed or cancelled token lookup yields an empty token
                    FirebaseInstanceId.getInstance().instanceId
                            .addOnSuccessListener { emitter.onSuccess(Optional.ofNullable(it.token)) }
                            .addOnFailureListener { emitter.onSuccess(Optional.empty()) }
                            .addOnCanceledListener { emitter.onSuccess(Optional.empty()) }
                }
                .subscribeOn(scheduler)
                .observeOn(scheduler)
                .flatMapCompletable { instanceId ->
                    if (userSession.isLoggedIn && instanceId.isPresent) {
                        // The token is sent only when a user is logged in and Firebase returned a
                        // non-null token.
                        syncApiService.sendRegistrationToken(userSession.currentUserId, TokenObject(instanceId.get()))
                    } else {
                        // When the user is logged out or there is no token, the Completable
                        // completes at once without a network call.
                        Completable.complete()
                    }
                }
    }
}
