package tech.drarivo.travelbudget.sync

import io.reactivex.Scheduler
import io.realm.RealmObject
import io.realm.RealmResults
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.reactive.openSubscription
import tech.drarivo.travelbudget.analytics.Analytics
import tech.drarivo.travelbudget.common.injection.application.UiScheduler
import tech.drarivo.travelbudget.model.RealmModelWithUid
import tech.drarivo.travelbudget.model.Transaction
import tech.drarivo.travelbudget.model.Trip
import tech.drarivo.travelbudget.model.User
import tech.drarivo.travelbudget.realm.RealmInstanceManager
import timber.log.Timber

/**
 * Keeps entries whose uid appears nowhere in other, in original order; costs O(n·m).
 */
operator fun List<DatabaseObject>.minus(other: List<DatabaseObject>): List<DatabaseObject> {
  val result = mutableListOf<DatabaseObject>()
  for (x in this) {
    if (other.firstOrNull { it.uid == x.uid } == null) {
      result.add(x)
    }
  }
  return result
}

/**
 * Only the first entry in other with the same uid is passed to the predicate.
 */
fun List<DatabaseObject>.intersection(
  other: List<DatabaseObject>,
  predicate: (DatabaseObject, DatabaseObject) -> Boolean
): List<DatabaseObject> {
  val result = mutableListOf<DatabaseObject>()
  for (x in this) {
    // Keep entries whose counterpart with the same uid satisfies the predicate
    val match = other.firstOrNull { it.uid == x.uid }
    if (match != null && predicate(x, match)) {
      result.add(x)
    }
  }
  return result
}

/**
 * This class observes the database, logs the changes and stores the ones that were not made through the API
 * as pending changes. The changes made through the API are tracked in [apiChanges] and [apiDeletions].
 */

@Singleton
class DatabaseObserver @Inject constructor(
        private val analytics: Analytics,
        private val realmInstanceManager: RealmInstanceManager,
        @UiScheduler private val uiScheduler: Scheduler) {

    /**
     * Kept so stopObservingAll can close them; closing a channel ends the consumeEach loop that
     * writes pending changes for that type.
     */
    private val snapshotPairChannels: MutableList<Channel<Pair<List<DatabaseObject>, List<DatabaseObject>>>> = mutableListOf()
    /**
     * Kept so stopObservingAll can cancel them, which ends the Realm subscription behind each one.
     */
    private val realmTickerChannels: MutableList<ReceiveChannel<RealmResults<out RealmModelWithUid>>> = mutableListOf()
    /**
     * Keyed by the object's hashCode, so a later local edit that yields the same hashCode is also
     * treated as an API change.
     */
    val apiChanges: ThreadConfinedList<Int> = ThreadConfinedList("ApiContext")
    /**
     * Keyed by uid, unlike apiChanges.
     */
    val apiDeletions: ThreadConfinedList<String> = ThreadConfinedList("ApiContext")


    private fun readAllFromRealmAsync(clazz: Class<out RealmModelWithUid>): Deferred<List<DatabaseObject>> {
        return GlobalScope.async {
            // Get the latest snapshot of the current database
            val realmInstance = realmInstanceManager.defaultRealmInstance
            // Brings this instance up to the latest committed version before it is queried.
            realmInstance.refresh()

            // Read everything into plain objects before the instance is closed
            realmInstance.where(clazz).findAll()
                    .filter {
                        // Only keep objects that are still valid
                        RealmObject.isValid((it as RealmModelWithUid))
                    }.map { it as RealmModelWithUid }
                    .map { DatabaseObject(it.uid!!, it.accessId, it.hashCode()) }
                    .apply {
                        // Closing is only done after every result has been copied into
                        // DatabaseObject values, because Realm objects cannot be read once their
                        // instance is closed.
                        realmInstance.close()
                        return@async this
                    }
        }
    }


    /**
     * Observes [Transaction], [Trip] and [User] objects.
     */
    fun observeAll() {
        // Each type gets its own pipeline, channels and change counter.
        observe(Transaction::class.java, "transaction")
        observe(Trip::class.java, "trip")
        observe(User::class.java, "user")
    }

    /**
     * Observes all objects of [clazz] and stores the changes that were not made through the API
     * as pending changes.
     */
    fun observe(clazz: Class<out RealmModelWithUid>, typeName: String): Job = GlobalScope.launch(Dispatchers.Main) {
        // Realm instance the results are observed on
        val realmInstance = realmInstanceManager.defaultRealmInstance

        // Keeps track of how many changes there already were with a certain type
        var count = 0

        // This channel receives pairs of consecutive, differing snapshots of the database
        val snapshotPairChannel = Channel<Pair<List<DatabaseObject>, List<DatabaseObject>>>().let {
            snapshotPairChannels.add(it)
            it
        }

        // This channel receives a snapshot of all objects on every database change
        val snapshotChannel = Channel<List<DatabaseObject>>()


        // Realm listeners must be removed on the thread that added them, and this coroutine runs
        // on the main dispatcher.
        val listener = realmInstance.where(clazz).findAll().asFlowable().unsubscribeOn(uiScheduler)
        val realmTickerChannel = listener.openSubscription().also { realmTickerChannels.add(it) }

        // Reads a fresh snapshot whenever Realm reports a change
        GlobalScope.launch(Dispatchers.IO) {
            realmTickerChannel.consumeEach {
                // Every Realm notification triggers a full re-read of the type, so the cost grows
                // with the number of stored objects.
                snapshotChannel.send(readAllFromRealmAsync(clazz).await())
            }
        }.invokeOnCompletion {
            // The observed instance is closed on the thread that opened it once the ticker ends
            GlobalScope.launch(Dispatchers.Main) { realmInstance.close() }
        }

        // This coroutine creates pairs of consecutive snapshots and sends them to the next channel
        GlobalScope.launch(Dispatchers.IO) {
            // The first snapshot is only a baseline, so objects that already exist when observing
            // starts are never recorded as changes.
            var previousSnapshot = snapshotChannel.receive()
            snapshotChannel.consumeEach {
                if (previousSnapshot != it)
                    // Channel() has no buffer, so this waits until the writer coroutine takes the
                    // pair, which slows snapshot pairing to the writer's pace.
                    snapshotPairChannel.send(previousSnapshot to it)

                // When the coroutine resumes, the current snapshot becomes the previous one
                // To calculate the difference with the next consecutive snapshot
                previousSnapshot = it
            }
        }


        GlobalScope.launch(Dispatchers.IO) {
            snapshotPairChannel.consumeEach { (pre, post) ->

                try {
                    // Determine which objects were changed by comparing two snapshots of the database, one before
                    // the change, and one after.
                    val created = post.minus(pre)
                    val deleted = pre.minus(post)
                    // An object present in both snapshots counts as changed only when its hashCode
                    // differs.
                    val changed = post.intersection(pre) { d1, d2 -> d1.hashCode != d2.hashCode }

                    Timber.d("$typeName *******************   BEGIN CHANGES $count   **********************")
                    Timber.d("$typeName changes: ${created.plus(changed).joinToString { it.hashCode.toString() + " - " + it.uid }}")
                    Timber.d("$typeName deletions: ${deleted.map { it.uid }.joinToString()}")


                    // Filter out the changes and deletions that the user requested themselves through the API
                    val filteredChanges = created.plus(changed).filterNot { apiChanges.contains(it.hashCode).await() }
                    val filteredDeletions = deleted.filterNot { apiDeletions.contains(it.uid).await() }


                    // Turn the remaining created and changed entries into pending writes
                    val changeWrites = filteredChanges.map {
                        Change(it.uid, it.accessId, typeName, ChangeType.WRITE.name)
                    }

                    // Turn the remaining deleted entries into pending deletions
                    val changeDeletions = filteredDeletions.map {
                        Change(it.uid, it.accessId, typeName, ChangeType.DELETE.name)
                    }

                    val pendingChanges = changeWrites.plus(changeDeletions)

                    Timber.d("$typeName apiChanges: ${apiChanges.get().await().joinToString()}")
                    Timber.d("$typeName apiDeletions: ${apiDeletions.get().await().joinToString()}")

                    // Remove the handled objects from apiChanges and apiDeletions
                    apiChanges.removeAll(created.plus(changed).map { it.hashCode })
                    apiDeletions.removeAll(deleted.map { it.uid })

                    // Store the changes that were not made through the API
                    realmInstanceManager.defaultRealmInstance
                            .let {
                                it.executeTransaction { it.insertOrUpdate(pendingChanges) }
                                it.close()
                            }

                    Timber.d("$typeName *******************   END CHANGES $count   **********************")
                    count++

                } catch (e: Exception) {
                    // Rethrowing ends this coroutine, so no further pairs are written for this
                    // type.
                    analytics.databaseObserverCrashed(e)
                    throw e
                }

            }
        }

        Timber.d("Sync for $typeName has been stopped")
    }

    /**
     * Cancels the subscriptions to the Realm changes and closes the snapshot pair channels
     */
    fun stopObservingAll() {
        // Cancelling the tickers stops any new snapshots from being read.
        realmTickerChannels.forEach { it.cancel() }
        realmTickerChannels.clear()
        snapshotPairChannels.forEach { it.close() }
        snapshotPairChannels.clear()
    }

}
