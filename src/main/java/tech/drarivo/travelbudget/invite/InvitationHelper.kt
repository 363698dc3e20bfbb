/*
 * Creates a shared-trip invite by deriving an access id and registering it through the sync
 * service. Only after that call completes does it write the id onto the trip and its transactions
 * in the default Realm and emit the invite URL.
 */
package tech.drarivo.travelbudget.invite

import io.reactivex.Single

import java.util.Locale

import javax.inject.Inject
import javax.inject.Singleton

import tech.drarivo.travelbudget.common.UserSession
import tech.drarivo.travelbudget.model.Transaction
import tech.drarivo.travelbudget.model.Trip
import tech.drarivo.travelbudget.realm.RealmInstanceManager
import tech.drarivo.travelbudget.repositories.UserRepository
import tech.drarivo.travelbudget.sync.SyncApiService

@Singleton
class InvitationHelper @Inject constructor(
    private val userRepository: UserRepository,
    private val userSession: UserSession,
    private val syncApiService: SyncApiService,
    internal val realmInstanceManager: RealmInstanceManager
) {

    fun createTripInvite(userId: String, tripId: String): Single<String> {
        // This runs at call time, even if the returned Single is never subscribed.
        userRepository.setHasSeenShareTripCard(userSession.currentUserId)
        // For example, user u1 and trip t9 give u1-shared-t9.
        val accessId = "$userId-shared-$tripId"
        val url = String.format(Locale.ENGLISH, "https://invites.example/invite?accessId=%1\$s&userId=%2\$s&tripId=%3\$s", accessId, userId, tripId)
        return syncApiService.sendAccessIds(userId, listOf(accessId))
                .doOnComplete {
                    val realm = realmInstanceManager.defaultRealmInstance
                    try {
                        realm.executeTransaction {
                            // A missing trip throws here, which cancels the Realm transaction and
                            // makes the Single fail.
                            val trip = realm.where(Trip::class.java).equalTo("uid", tripId).findFirst()!!
                            trip.accessId = accessId
                            val transactions = realm.where(Transaction::class.java).equalTo("tripId", tripId).findAll()
                            for (transaction in transactions) {
                                transaction.accessId = accessId
                            }
                        }
                    } finally {
                        // The Realm instance is closed even when the write fails.
                        realm.close()
                    }
                }
                .toSingle { url }
    }

}
