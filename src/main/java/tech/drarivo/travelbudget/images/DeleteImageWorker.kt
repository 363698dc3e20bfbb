/*
 * Deletes an uploaded image from the server in the background, but only while no local transaction
 * or trip still refers to its URL. DefaultScheduler packs the user id and image URL into work
 * input data under the companion keys and enqueues a one-time request. That request waits for a
 * network connection and backs off exponentially. createWork injects its dependencies from the app
 * component, gives up after too many runs, and checks the Realm database. It then turns the
 * server's answer into success or a retry.
 */
package tech.drarivo.travelbudget.images

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.RxWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import io.reactivex.Single
import io.realm.Realm
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import tech.drarivo.travelbudget.TravelBudgetApp
import tech.drarivo.travelbudget.model.Transaction
import tech.drarivo.travelbudget.model.Trip
import tech.drarivo.travelbudget.repositories.TransactionRepository
import timber.log.Timber

class DeleteImageWorker(
    private val context: Context,
    workerParameters: WorkerParameters
) : RxWorker(context, workerParameters) {

    /**
     * Callers ask for a deletion through this interface rather than building WorkManager requests
     * themselves.
     */
    interface Scheduler {
        fun schedule(userId: String, imageUrl: String)
    }

    class DefaultScheduler : Scheduler {
        override fun schedule(userId: String, imageUrl: String) {
            val data = Data.Builder()
                .putString(KEY_USER_ID, userId)
                .putString(KEY_IMAGE_URL, imageUrl)
                .build()

            // When a run returns Result.retry, the next attempt waits one second and the delay
            // grows exponentially from there.
            val request = OneTimeWorkRequest.Builder(DeleteImageWorker::class.java)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .setInputData(data)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.SECONDS)
                .build()

            WorkManager.getInstance()
                .enqueue(request)
        }
    }

    companion object {
        /**
         * The same keys are written in schedule and read in createWork, so both sides must keep
         * using these constants.
         */
        private const val KEY_USER_ID = "KEY_USER_ID"
        private const val KEY_IMAGE_URL = "KEY_IMAGE_URL"
    }

    @Inject lateinit var imageService: ImageService
    @Inject lateinit var transactionRepository: TransactionRepository

    override fun createWork(): Single<Result> {
        val component = (context.applicationContext as TravelBudgetApp).getComponent()
        // Injection must happen before imageService or transactionRepository is touched, or the
        // lateinit fields throw.
        component.inject(this)

        // runAttemptCount is 0 on the first run, so runs with counts 0 through 5 go ahead and the
        // seventh run (count 6) fails permanently.
        if (runAttemptCount > 5) {
            Timber.d("Too many failed attempts, giving up")
            return Single.just(Result.failure())
        }

        // DefaultScheduler always sets both keys; work enqueued without them throws here.
        val userId = inputData.getString(KEY_USER_ID)!!
        val imageUrl = inputData.getString(KEY_IMAGE_URL)!!

        // The Realm lookup runs synchronously when createWork is called, not when the returned
        // Single is subscribed.
        val isImageLinked = isImageLinkedToTransactionOrTrip(imageUrl)

        // A linked image is still in use, so the work reports success without deleting it and is
        // not retried.
        return if (!isImageLinked) {
            imageService.deleteImage(userId, imageUrl)
                .doOnSuccess {
                    Timber.d("Deleted image")
                }
                .doOnError { exception ->
                    Timber.e(exception, "Failed to delete image")
                }
                .map { result ->
                    if (result.isSuccess) {
                        Result.success()
                    } else {
                        // A non-success Result, for example HTTP 500 mapped to ServerError by
                        // ImageService, is treated as temporary.
                        Timber.e("Deleting image failed")
                        Result.retry()
                    }
                }
                .onErrorReturn {
                    // Thrown errors such as network failures also retry, so only the attempt cap
                    // ends them.
                    Result.retry()
                }
        } else {
            Single.just(Result.success())
        }
    }

    /**
     * Opens its own default Realm instance and returns true if any Transaction or Trip has exactly
     * this imageUrl.
     */
    private fun isImageLinkedToTransactionOrTrip(imageUrl: String): Boolean {
        val realm = Realm.getDefaultInstance()
        // Refresh brings in writes committed on other threads before querying.
        realm.refresh()

        val transactionResults = realm.where(Transaction::class.java)
            .equalTo("imageUrl", imageUrl)
            .findAll()
        val isLinkedToTransactions = transactionResults.isNotEmpty()

        val tripResults = realm.where(Trip::class.java)
            .equalTo("imageUrl", imageUrl)
            .findAll()
        val isLinkedToTrip = tripResults.isNotEmpty()

        // Only the two booleans are used after this point, so closing before returning leaves no
        // live results in use.
        realm.close()

        return isLinkedToTransactions || isLinkedToTrip
    }
}
