/*
 * Background job that runs a full two-way sync for the user id in its input data and reports the
 * outcome through analytics. If the input is already marked as in sync, the job succeeds at once.
 * After more than three attempts it fails. An unsuccessful response asks the work manager to
 * retry.
 */
package tech.drarivo.travelbudget.sync

import android.content.Context
import androidx.work.Data
import androidx.work.RxWorker
import androidx.work.WorkerParameters
import io.reactivex.Single
import javax.inject.Inject
import tech.drarivo.travelbudget.TravelBudgetApp
import tech.drarivo.travelbudget.analytics.Analytics
import timber.log.Timber

class FullSyncWorker(
  private val context: Context,
  params: WorkerParameters
) : RxWorker(context, params) {

  @Inject
  lateinit var analytics: Analytics

  @Inject
  lateinit var syncService: SyncService

  companion object {
    private const val KEY_USER_ID = "KEY_USER_ID"
    private const val KEY_IN_SYNC = "KEY_IN_SYNC"

    fun createResultWithData(userId: String, inSync: Boolean): Result {
      val outputData = Data.Builder()
        .putString(KEY_USER_ID, userId)
        .putBoolean(KEY_IN_SYNC, inSync)
        .build()
      return Result.success(outputData)
    }
  }

  override fun createWork(): Single<Result> {
    val app = context.applicationContext as TravelBudgetApp
    // Fields are injected here, so analytics and syncService can only be used after this line.
    app.component.inject(this)
    if (inputData.getBoolean(KEY_IN_SYNC, false)) {
      return Single.just(IntegrityCheckWorker.createResultWithData(true, false))
    }

    // runAttemptCount starts at 0, so the sync runs at most four times, on attempts 0 through 3.
    if (runAttemptCount > 3) {
      Timber.d("Too many failed attempts, giving up")
      analytics.trackFullSyncFailedAfterRetry()
      return Single.just(Result.failure())
    }

    // Throws if the user id key is missing.
    val userId = inputData.getString(KEY_USER_ID)!!
    return syncService.executeFullTwoWaySync(userId)
      .map {
        if (it.isSuccessful) {
          Timber.d("Full sync after integrity check successful")
          analytics.trackSyncAfterIntegrityCheckSuccessful()
          IntegrityCheckWorker.createResultWithData(false, true)
        } else {
          Timber.d("Full sync after integrity check failed: ${it.code()}")
          analytics.trackSyncAfterIntegrityCheckFailed(it.code())
          Result.retry()
        }
      }
  }
}
