/*
 * Runs as a WorkManager RxWorker that asks the sync service whether local and server data still
 * match, reports the outcome through analytics and turns it into a work Result. DefaultScheduler
 * enqueues a unique chain of an integrity check, then FullSyncWorker, then a second integrity
 * check. Each step's output data is handed to the next step as input, which is how the cancel and
 * full-sync flags read in createWork reach the second check. Retries are bounded by
 * runAttemptCount, and the Inject fields are only usable after createWork has injected them.
 */
package tech.drarivo.travelbudget.sync

import android.content.Context

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.RxWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import io.reactivex.Single

import java.util.NoSuchElementException
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import tech.drarivo.travelbudget.TravelBudgetApp
import tech.drarivo.travelbudget.analytics.Analytics

import timber.log.Timber

class IntegrityCheckWorker(context: Context,
                           params: WorkerParameters) : RxWorker(context, params) {

    companion object {
        private const val KEY_USER_ID = "KEY_USER_ID"
        private const val KEY_CANCEL = "KEY_CANCEL"
        private const val KEY_DID_FULL_SYNC = "KEY_DID_FULL_SYNC"

        private const val WORK_NAME = "integrity_check"

        /**
         * Writes the two flags that createWork reads back, so a worker earlier in the chain can
         * use this as its output to cancel the following check or mark it as running after a full
         * sync.
         */
        fun createResultWithData(cancel: Boolean, didFullSync: Boolean): Result {
            val data = workDataOf(KEY_CANCEL to cancel, KEY_DID_FULL_SYNC to didFullSync)
            return Result.success(data)
        }
    }

    /**
     * Both lateinit fields stay unset until the app component injects them at the start of
     * createWork, so nothing may read them earlier.
     */
    @Inject lateinit var syncService: SyncService
    @Inject lateinit var analytics: Analytics
    private val context: Context = context

    override fun createWork(): Single<Result> {
        (context.applicationContext as TravelBudgetApp)
                .component.inject(this)

        val isAfterFullSync = inputData.getBoolean(KEY_DID_FULL_SYNC, false)

        // A cancel flag wins over everything else and succeeds at once, without counting toward
        // the attempt cap or touching analytics.
        if (inputData.getBoolean(KEY_CANCEL, false)) {
            return Single.just(Result.success())
        }
        // runAttemptCount starts at 0, so attempts 0 to 3 make the call and the fifth run (count
        // 4) gives up with failure.
        if (runAttemptCount > 3) {
            Timber.d("Too many failed attempts, giving up")
            analytics.trackSyncCheckFailedAfterRetry(isAfterFullSync)
            return Single.just(Result.failure())
        }
        // Both check requests get this key from DefaultScheduler, so the !! only throws if the
        // worker is enqueued some other way.
        val userId = inputData.getString(KEY_USER_ID)!!
        return syncService.checkSyncIntegrity(userId)
                .doOnSuccess {
                    Timber.d("Integrity check response: ${it.code()}")
                }
                .map { syncIntegrityResponse ->
                    if (syncIntegrityResponse.isSuccessful) {
                        // A 2xx response is taken to carry a body, and a missing one throws here.
                        val response = syncIntegrityResponse.body()!!
                        if (!response.match) {

                            analytics.trackOutOfSync(response.notMatching, isAfterFullSync)
                            Timber.d("Mismatched: ${response.notMatching.joinToString()}")
                        } else {
                            analytics.trackInSync(isAfterFullSync)
                            Timber.d("All in sync")
                        }
                        // The success output goes to the next request in the chain, and it carries
                        // the user id and whether the hashes matched.
                        FullSyncWorker.createResultWithData(userId, response.match)
                    } else {
                        Timber.e("Sync integrity check failed. Http status: ${syncIntegrityResponse.code()}")
                        analytics.trackSyncCheckFailedHttpError(syncIntegrityResponse.code(), isAfterFullSync)
                        // A non-2xx status asks WorkManager to retry, and each retry raises
                        // runAttemptCount toward the cap above.
                        Result.retry()
                    }
                }.onErrorReturn {
                    // NoSuchElementException is logged as pending local changes and skipped in
                    // analytics, but both branches still retry.
                    if (it is NoSuchElementException) {
                        Timber.e(it, "Pending changes - cancel integrity check")
                    } else {
                        Timber.e(it, "Sync integrity check failed")
                        analytics.trackSyncCheckFailed(it, isAfterFullSync)
                    }
                    Result.retry()
                }
    }

    interface Scheduler {
        fun schedule(userId: String)
    }

    class DefaultScheduler : Scheduler {
        override fun schedule(userId: String) {

            val data = workDataOf(KEY_USER_ID to userId)

            val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

            // The same builder produces both check requests, so they share constraints, the user
            // id input and backoff.
            val checkIntegrityBuilder = OneTimeWorkRequestBuilder<IntegrityCheckWorker>()
                    .setConstraints(constraints)
                    .setInputData(data)
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.SECONDS)

            val checkIntegrity = checkIntegrityBuilder.build()

            val checkIntegrity2 = checkIntegrityBuilder.build()

            // This request sets no input of its own, so it sees only the first check's output
            // data.
            val fullSync = OneTimeWorkRequestBuilder<FullSyncWorker>()
                    .setConstraints(constraints)
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.SECONDS)
                    .build()

            // REPLACE cancels any unfinished chain under this name, and a failed step marks the
            // steps after it failed instead of running them.
            WorkManager.getInstance()
                    .beginUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, checkIntegrity)
                    .then(fullSync)
                    .then(checkIntegrity2)
                    .enqueue()
        }
    }
}
