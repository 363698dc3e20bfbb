/*
 * Synchronizes the local Realm database with a remote sync API in both directions. Pending local
 * edits are stored as Change rows: toUpdates turns them into Update objects, where deletes carry
 * only identifiers and writes carry detached copies of stored objects, and deleteFromDatabaseAsync
 * removes the rows afterwards. Server results go through syncAllWithDb, which deletes and upserts
 * objects in one transaction and records them in the DatabaseObserver's apiDeletions and
 * apiChanges. Preferences hold state shared across calls: the last sync timestamp, written only
 * after the local write completes, and the access ids the server last accepted.
 */
package tech.drarivo.travelbudget.sync

import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.realm.Realm
import io.realm.kotlin.deleteFromRealm
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import retrofit2.Response
import tech.drarivo.travelbudget.analytics.Analytics
import tech.drarivo.travelbudget.common.ConnectivityManager
import tech.drarivo.travelbudget.common.Preferences
import tech.drarivo.travelbudget.common.injection.application.IoScheduler
import tech.drarivo.travelbudget.model.RealmModelWithUid
import tech.drarivo.travelbudget.model.Transaction
import tech.drarivo.travelbudget.model.Trip
import tech.drarivo.travelbudget.model.User
import tech.drarivo.travelbudget.realm.RealmInstanceManager
import tech.drarivo.travelbudget.repositories.TransactionRepository
import tech.drarivo.travelbudget.repositories.TripRepository
import tech.drarivo.travelbudget.repositories.UserRepository
import javax.inject.Inject
import javax.inject.Singleton
import tech.drarivo.travelbudget.sync.startSync as syncPendingChanges

/**
 * Being a singleton lets syncJob persist, so a later stopSync cancels a job launched by any
 * earlier startSync call.
 */
@Singleton
class SyncService @Inject constructor(
        internal val syncApiService: SyncApiService,
        internal val realmInstanceManager: RealmInstanceManager,
        internal val tripRepository: TripRepository,
        internal val transactionRepository: TransactionRepository,
        internal val userRepository: UserRepository,
        private val databaseObserver: DatabaseObserver,
        internal val connectivityManager: ConnectivityManager,
        internal val analytics: Analytics,
        @IoScheduler internal val ioScheduler: Scheduler,
        internal val preferences: Preferences
) {

    /**
     * Job from the latest startSync call; it is null until the first call and is not cleared after
     * cancelling.
     */
    private var syncJob: Job? = null

    /**
     * Builds the user's id plus each stored trip's accessId; for example, user u with trips a, a,
     * b gives {u, a, b}. A trip whose accessId is null throws at the !!.
     */
    private fun getAccessIds(userId: String): Deferred<Set<String>> = GlobalScope.async {
        val trips = tripRepository.getAllTripsSync()
        setOf(userId) + trips.map {
            it.accessId!!
        }.distinct().toSet()
    }

    internal suspend fun sendAccessIdsIfNecessary(userId: String) {
        val accessIds = getAccessIds(userId).await()
        // Set equality ignores order, so an unchanged set of ids skips the network call entirely.
        if (accessIds == preferences.syncedAccessIds) return
        val accessIdsResponse = syncApiService.sendAccessIdsDeferred(userId, accessIds.toList()).await()
        // Stored only on success, so after a failed call the same ids are sent again next time.
        if (accessIdsResponse.isSuccessful) {
            preferences.syncedAccessIds = accessIds
        }
    }

    /**
     * Changes whose type is neither DELETE nor WRITE are dropped. The result lists every delete
     * before any write, whatever the input order.
     */
    internal fun toUpdates(changeList: List<Change>): Deferred<List<Update<RealmModelWithUid>>> = GlobalScope.async {
        val deletes: List<Change> = changeList.filter {
            it.changeType == ChangeType.DELETE
        }
        val deleteUpdates = deletes.map {
            // The arguments are uid, null data, accessId, objectType and "delete"; uid and
            // objectType must be non-null.
            Update<RealmModelWithUid>(it.uid!!, null, it.accessId, it.objectType!!, "delete", null)
        }

        val writeUpdates = changeList.filter {
            it.changeType == ChangeType.WRITE
        }

        deleteUpdates + getUpdatesWithDataObjects(writeUpdates)
    }


    /**
     * Each change is removed in its own transaction with its own Realm instance.
     */
    internal fun deleteFromDatabaseAsync(changes: List<Change>): Deferred<Unit> = GlobalScope.async {
        changes.forEach {
            deleteLocalTransactional(it.uid!!, it.objectType!!)
        }
        Unit
    }

    /**
     * Removes the pending Change row of this object once it has been uploaded.
     */
    private fun deleteLocalTransactional(uid: String, objectType: String) {
        val realm = realmInstanceManager.defaultRealmInstance
        // Matching on both uid and objectType keeps a trip and a transaction that share a uid
        // apart; duplicate rows for the same pair are all removed.
        realm.executeTransaction {
            it.where(Change::class.java)
                    .equalTo(Change.FIELD_UID, uid)
                    .equalTo("objectType", objectType)
                    .findAll()
                    .deleteAllFromRealm()
        }
        realm.close()
    }

    /**
     * Starts sending the pending changes for as long as the app runs (the startSync extension),
     * in place of a sync started earlier.
     */
    fun startSync(userId: String): Job {
        stopSync()
        // The job runs on the IO dispatcher and is stored so the next stopSync or startSync can
        // cancel it.
        return GlobalScope.launch(Dispatchers.IO) { syncPendingChanges(userId) }.also { syncJob = it }
    }

    fun stopSync() {
        syncJob?.cancel()
    }

    /**
     * Loads each object type with one query. Changes whose type is not transaction, trip or user
     * yield nothing, and the output is ordered transactions, then trips, then users, not in
     * change-list order.
     */
    private fun getUpdatesWithDataObjects(changes: List<Change>): List<Update<RealmModelWithUid>> {
        val transactionChanges = changes.filter {
            it.objectType == "transaction"
        }.map {
            it.uid
        }
        val transactions = getObjectsFromRealm<Transaction>("uid", transactionChanges, "transaction")

        val tripChanges = changes.filter {
            it.objectType == "trip"
        }.map {
            it.uid
        }
        val trips = getObjectsFromRealm<Trip>("uid", tripChanges, "trip")

        val userChanges = changes.filter {
            it.objectType == "user"
        }.map {
            it.uid
        }
        val users = getObjectsFromRealm<User>("uid", userChanges, "user")

        return transactions + trips + users
    }

    /**
     * A uid with no stored object simply yields no Update. An empty uid list returns an empty list
     * without running a query.
     */
    private inline fun <reified T : RealmModelWithUid> getObjectsFromRealm(uidFieldName: String, changes: List<String?>, objectType: String): List<Update<RealmModelWithUid>> {
        val realmInstance = realmInstanceManager.defaultRealmInstance

        // Refreshing makes rows committed from other threads visible to this instance before
        // querying.
        realmInstance.refresh()

        val realmList = if (changes.isEmpty()) null else {
            realmInstance.where(T::class.java).`in`(uidFieldName, changes.toTypedArray()).findAll()
        }

        val detachedList = if (realmList != null) {
            // Copying out of Realm keeps the Update data usable after the instance is closed
            // below.
            realmInstance.copyFromRealm(realmList).map {
                Update<RealmModelWithUid>(it.uid!!, it, it.accessId, objectType, "write", null)
            }
        } else {
            emptyList()
        }

        realmInstance.close()

        return detachedList
    }

    /**
     * Runs the same write in a coroutine so callers can await it alongside the other Deferred
     * steps.
     */
    internal fun syncAllWithDbAsync(syncResponse: SyncResponse): Deferred<Unit> = GlobalScope.async {
        syncAllWithDb(syncResponse)
    }

    /**
     * All three types are applied in one transaction, so an exception in any of them commits none.
     * Null or empty lists are skipped.
     */
    internal fun syncAllWithDb(syncResponse: SyncResponse) {
        val realmInstance = realmInstanceManager.defaultRealmInstance

        realmInstance.executeTransaction { realm ->
            if (syncResponse.resultMap.transaction?.isNotEmpty() == true) {
                syncWithDb<Transaction>(realm, "uid", syncResponse.resultMap.transaction)
            }
            if (syncResponse.resultMap.trip?.isNotEmpty() == true) {
                syncWithDb<Trip>(realm, "uid", syncResponse.resultMap.trip)
            }
            if (syncResponse.resultMap.user?.isNotEmpty() == true) {
                syncWithDb<User>(realm, "uid", syncResponse.resultMap.user)
            }
        }

        realmInstance.close()
    }


    /**
     * Fromcallable defers the write until the Completable is subscribed.
     */
    private fun syncWithDatabase(syncResponse: SyncResponse): Completable = Completable.fromCallable {
        syncAllWithDb(syncResponse)
    }

    /**
     * Expects an open transaction on realmInstance, as syncAllWithDb provides. Deleting a uid that
     * is not stored does nothing.
     */
    private inline fun <reified T : RealmModelWithUid> syncWithDb(realmInstance: Realm, uidFieldName: String, updates: List<Update<T>>) {
        runBlocking {
            // Delete objects that were marked for deletion
            updates.filter { it.lastUpdateType == "delete" }.forEach { deletedUpdate ->
                realmInstance.where(T::class.java).equalTo(uidFieldName, deletedUpdate.uid).findFirst()?.deleteFromRealm()
            }

            // Record the deletions and writes coming from the API
            databaseObserver.apiDeletions.addAll(updates.filter { it.lastUpdateType == "delete" }.map { it.uid })
            // Writes are recorded by the hashCode of their data, and each write must carry
            // non-null data.
            databaseObserver.apiChanges.addAll(updates.filter { it.lastUpdateType == "write" }.map { it.data!!.hashCode() })
            // Updates whose lastUpdateType is neither "delete" nor "write" are neither removed nor
            // stored.
            realmInstance.insertOrUpdate(updates.filter { it.lastUpdateType == "write" }.map { it.data } as List<T>)
        }
    }

    /**
     * Passing 0 requests the full data set regardless of the stored timestamp.
     */
    fun getFullSyncFromApi(userId: String): Completable = getSyncFromApi(userId, 0)

    fun getSyncFromApi(userId: String, lastUpdatedAt: Long?): Completable {
        // Precedence is the argument, then the stored timestamp, then 0; for example, null with a
        // stored 500 sends 500.
        val lastUpdateTimestamp = lastUpdatedAt ?: preferences.lastSyncTimestamp ?: 0L
        // An empty change set makes this a pull only. Errors are printed and still reach the
        // subscriber.
        return syncApiService.sendChangeSetEmitErrors(userId, lastUpdateTimestamp, emptyList())
                .doOnError {
                    it.printStackTrace()
                }
                .flatMapCompletable { response ->
                    Completable.fromAction { syncAllWithDb(response) }
                            .doOnComplete {
                                // The timestamp is stored after the result is written locally.
                                preferences.lastSyncTimestamp = response.syncTimestamp
                            }
                }
    }


    /**
     * Ignores pending Change rows and uploads every stored transaction, trip and user as a write
     * with timestamp 0, then applies the response locally.
     */
    fun executeFullTwoWaySync(userId: String): Single<Response<SyncResponse>> {
        // The objects are copied out before close, so the lists stay usable in the request.
        val realm = Realm.getDefaultInstance()
        val transactions: List<Update<Transaction>> = realm.where(Transaction::class.java).findAll().let {
            realm.copyFromRealm(it)
        }.map {
            Update(it.uid!!, it, it.accessId, "transaction", "write", null)
        }


        val trips: List<Update<Trip>> = realm.where(Trip::class.java).findAll().let {
            realm.copyFromRealm(it)
        }.map {
            Update(it.uid!!, it, it.accessId, "trip", "write", null)
        }


        val users: List<Update<User>> = realm.where(User::class.java).findAll().let {
            realm.copyFromRealm(it)
        }.map {
            Update(it.uid!!, it, it.accessId, "user", "write", null)
        }
        realm.close()

        return syncApiService.sendChangeSet(userId, 0, transactions + trips + users)
                .flatMap { response ->
                    if (response.isSuccessful) {
                        // The timestamp is stored after the local write. Unsuccessful responses are
                        // passed through unchanged.
                        syncWithDatabase(response.body()!!)
                                .doOnComplete { preferences.lastSyncTimestamp = response.body()!!.syncTimestamp }
                                .toSingleDefault(response)
                    } else {
                        // An unsuccessful response leaves local data and the timestamp untouched.
                        Single.just(response)
                    }
                }
    }


    /**
     * Lets callers await the re-marking from a coroutine.
     */
    internal fun clearAndMarkAllForSyncAsync(): Deferred<Unit> = GlobalScope.async {
        clearAndMarkAllForSync()
    }

    /**
     * Replaces every pending Change with one WRITE per transaction and trip plus one for the first
     * user, so the next push resends everything. A stored User is required, because findFirst()!!
     * throws without one.
     */
    private fun clearAndMarkAllForSync() {
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()

        // Delete all pending changes before marking everything as written
        realm.where(Change::class.java).findAll().deleteAllFromRealm()

        val transactions = realm.where(Transaction::class.java).findAll()
        val trips = realm.where(Trip::class.java).findAll()
        val user = realm.where(User::class.java).findFirst()!!

        val changeList = transactions.map {
            Change(it.uid, it.accessId, "transaction", ChangeType.WRITE.name)
        } + trips.map {
            Change(it.uid, it.accessId, "trip", ChangeType.WRITE.name)
        } + Change(user.uid, user.accessId, "user", ChangeType.WRITE.name)

        realm.insertOrUpdate(changeList)
        realm.commitTransaction()
        realm.close()
    }

    fun checkSyncIntegrity(userId: String): Single<Response<SyncIntegrityResponse>> {
        // Defer counts the pending changes at subscription time rather than when the method is
        // called.
        return Single.defer {
            val realm = realmInstanceManager.defaultRealmInstance
            realm.where(Change::class.java).findAll().size.also {
                realm.close()
            }.let {
                Single.just(it)
            }
        }
                .filter { it == 0 }
                .flatMapSingle {
                    Single.fromCallable {
                        // Hashes are computed lazily and only once no changes are pending.
                        SyncIntegrityRequest(SyncHashes(transactionRepository.getMD5(), tripRepository.MD5, userRepository.getMD5()))
                    }
                }
                .flatMap { syncIntegrityRequest ->
                    syncApiService.getSyncIntegrity(
                            userId,
                            preferences.lastSyncTimestamp
                                    ?: 0,
                            syncIntegrityRequest
                    )
                }
    }
}
