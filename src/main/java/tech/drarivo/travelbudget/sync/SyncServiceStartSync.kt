/*
 * Runs a suspending sync loop for one user: a connectivity stream, seeded with true, switches to a
 * one-second ticker mapped through ChangesLoader each time it emits a value passing
 * TruthyPredicate. Each emitted change list is sent in batches of 50 through toUpdates and
 * syncApiService. On success the response is merged into the database, the stored timestamp
 * advanced and the batch deleted, while a 409 resets everything for a full resync. The loop ends
 * on cancellation or an escaping non-IO exception.
 */
package tech.drarivo.travelbudget.sync

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import kotlinx.coroutines.reactive.openSubscription
import timber.log.Timber
import java.io.IOException
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit

internal suspend fun SyncService.startSync(userId: String) {

    val changesObservable = Flowable.interval(1, TimeUnit.SECONDS)
            .map(ChangesLoader(this))
            .filter(NonEmptyChangesPredicate)

    // startWith(true) starts syncing without waiting for a connectivity event,
    // onBackpressureLatest keeps only the newest list while a batch is busy, and the later filter
    // rechecks connectivity at emission time.
    val updates = connectivityManager.internetConnectionUpdates.toFlowable(BackpressureStrategy.LATEST)
            .startWith(true)
            .filter(TruthyPredicate)
            .switchMap(EmptyStartChangesMapper(this, changesObservable))
            .onBackpressureLatest()
            .filter { connectivityManager.isConnected() }
            .openSubscription()

    try {
        for (allChanges in updates) {
            // For example, 120 changes go out as 50, 50 and 20, each committed separately.
            allChanges.chunked(50).forEach { changes ->
                try {
                    val changeUids = changes.map { it.uid }
                    Timber.d("Started new sync ${changeUids.joinToString()}")

                    val startTime = System.currentTimeMillis()
                    val changeSet = toUpdates(changes).await()
                    Timber.d("Creating updates took ${System.currentTimeMillis() - startTime}")

                    sendAccessIdsIfNecessary(userId)
                    // A missing timestamp becomes 0L, the same value a 409 stores.
                    val lastSyncTimestamp = preferences.getLastSyncTimestamp() ?: 0L
                    val response = syncApiService.sendChangeSetDeferred(
                            userId,
                            lastSyncTimestamp,
                            changeSet
                    ).await()

                    if (response.isSuccessful) {
                        val body = response.body()!!
                        syncAllWithDbAsync(body).await()
                        // Changes are deleted only after the merge and the new timestamp, so an
                        // earlier failure leaves them in the database.
                        preferences.setLastSyncTimestamp(body.syncTimestamp)
                        deleteFromDatabaseAsync(changes).await()
                    } else {
                        if (response.code() == HttpURLConnection.HTTP_CONFLICT) {
                            // Conflict: reset the sync state and mark everything for a full resync
                            analytics.trackSyncHttpError(response.code(), changes.count())
                            preferences.setLastSyncTimestamp(0L)
                            clearAndMarkAllForSyncAsync().await()
                        } else {
                            analytics.trackSyncHttpError(response.code(), changes.size)
                            Timber.e(IllegalStateException("Unhandled http error: ${response.code()}"))
                        }
                    }
                } catch (e: IOException) {
                    // The IOException is only logged and tracked, so the loop moves on to the next
                    // batch.
                    Timber.e("Couldn't sync due to IOException")
                    analytics.trackSyncError(e, changes.count())
                } catch (e: Exception) {
                    // Any other exception is tracked and rethrown, ending the loop.
                    analytics.trackSyncCrashed(e)
                    throw e
                }
            }
        }
    } finally {
        // Releases the Rx subscription on every exit path.
        updates.cancel()
    }
}
