/*
 * Starts a migration attempt as soon as a view is bound. If there is no network, the view gets a
 * retry callback instead. Otherwise it shows progress and runs
 * userSession.migrateToNewSyncApi(true), subscribed on the IO scheduler and observed on the UI
 * scheduler. Success opens the main activity. Failure is logged, stored for onContactClicked and
 * reported to the view with ::migrate as the retry. Unbinding disposes the running attempt and
 * drops the view.
 */
package tech.drarivo.travelbudget.migration

import android.util.Log

import com.google.firebase.auth.FirebaseAuth

import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import tech.drarivo.travelbudget.analytics.Analytics
import tech.drarivo.travelbudget.authentication.FirebaseTokenManager
import tech.drarivo.travelbudget.common.ConnectivityManager
import tech.drarivo.travelbudget.common.UserSession
import tech.drarivo.travelbudget.common.injection.application.IoScheduler
import tech.drarivo.travelbudget.common.injection.application.UiScheduler
import tech.drarivo.travelbudget.repositories.UserRepository

import timber.log.Timber

/**
 * Runs the move of the user's data to the new sync API again after it failed, offering a retry
 * and a contact with support that carries the error.
 */
class MigrationRecoveryPresenter
@Inject constructor(
    private val firebaseTokenManager: FirebaseTokenManager,
    private val firebaseAuth: FirebaseAuth,
    private val userSession: UserSession,
    private val userRepository: UserRepository,
    private val connectivityManager: ConnectivityManager,
    private val analytics: Analytics,
    @IoScheduler private val ioScheduler: Scheduler,
    @UiScheduler private val uiScheduler: Scheduler
) {
    private var view: View? = null
    private val subscriptions = CompositeDisposable()
    // Null until a migration fails. It holds the most recent failure and is not reset by
    // unbindView.
    private var lastError: Throwable? = null

    fun bindView(view: View) {
        this.view = view
        migrate()
    }

    fun unbindView() {
        // clear() disposes the running attempt but leaves the CompositeDisposable usable, so a
        // later bindView can add a new subscription.
        subscriptions.clear()
        view = null
    }

    fun onContactClicked() {
        // Sends the full stack trace text of the last failure, or null if no attempt has failed
        // yet.
        view?.openSmoochConversation(lastError?.let { Log.getStackTraceString(it) })
    }

    private fun migrate() {
        // When no view is bound, this does nothing, including when a stored retry callback fires
        // after unbind.
        val view = view ?: return
        if (!connectivityManager.isConnected()) {
            // Connectivity is not watched here. The view must call the retry callback to try
            // again.
            view.showWaitingForNetwork(::migrate)
            return
        }
        view.showProgress()
        subscriptions.add(userSession.migrateToNewSyncApi(true)
            .subscribeOn(ioScheduler)
            .observeOn(uiScheduler)
            .subscribe({
                // Reads the view field at delivery time rather than the local captured when the
                // attempt started.
                this.view?.startMainActivity()
            }, { error ->
                Timber.e(error, "Migration to the new sync API failed again")
                // Stored before the view is told, so a contact opened from the failure screen
                // already carries this error.
                lastError = error
                this.view?.showMigrationFailed(::migrate)
            }))
    }

    interface View {
        fun showProgress()
        fun showWaitingForNetwork(retryMigration: () -> Unit)
        fun showMigrationFailed(retryMigration: () -> Unit)
        fun openSmoochConversation(errorLog: String?)
        fun startMainActivity()
    }
}
