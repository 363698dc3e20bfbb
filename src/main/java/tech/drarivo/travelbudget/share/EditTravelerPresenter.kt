/*
 * Holds the edit-traveler screen logic, talking to the activity only through View. bindView must
 * run first: it stores the view that every handler uses and reads the traveler synchronously to
 * pick create or edit mode. Each click handler checks its input, then subscribes to a repository
 * Completable. The loading dialog shows on subscribe and hides in doFinally, success closes the
 * view and errors are only logged with Timber.
 */
package tech.drarivo.travelbudget.share

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import tech.drarivo.travelbudget.analytics.Analytics
import tech.drarivo.travelbudget.common.UserSession
import tech.drarivo.travelbudget.common.injection.view.PerView
import tech.drarivo.travelbudget.repositories.TransactionRepository
import tech.drarivo.travelbudget.repositories.TravelerRepository
import tech.drarivo.travelbudget.repositories.TripRepository

import timber.log.Timber

@PerView
class EditTravelerPresenter @Inject
constructor(private val travelerRepository: TravelerRepository,
            private val userSession: UserSession,
            private val analytics: Analytics,
            private val tripRepository: TripRepository,
            private val transactionRepository: TransactionRepository) {

    // Holds all the screen state the presenter reads (travelerId, travelerName) and every UI
    // change it can request.
    interface View {
        val travelerId: String?
        var travelerName: String
        fun setTravelerEmail(travelerEmail: String)
        fun showEmail()
        fun hideEmail()
        fun showDeleteButton()
        fun hideDeleteButton()
        fun showCreateButton()
        fun showUpdateButton()
        fun closeView()
        fun showEmptyNameError()
        fun showLoadingDialog()
        fun hideLoadingDialog()
        fun showErrorCantDeleteTraveler()
    }

    private lateinit var view: View
    private val subscriptions = CompositeDisposable()

    fun bindView(view: View) {
        this.view = view

        view.hideEmail()

        // No id means creation mode, so there is nothing to delete.
        if (view.travelerId == null) {
            view.showCreateButton()
            view.hideDeleteButton()
        } else {
            // This is a blocking read on the caller's thread, so the form is filled in before
            // bindView returns.
            val traveler = travelerRepository.getTravelerByIdSync(view.travelerId!!)
            if (traveler.userName != null) view.travelerName = traveler.userName!!
            if (traveler.email != null) {
                view.setTravelerEmail(traveler.email!!)
                view.showEmail()
            }
            view.showUpdateButton()

            // Only allow deleting a non-user traveler
            if (traveler.userId == userSession.currentUserId || traveler.email != null) {
                // For example, a traveler with an email hides delete even if its userId differs
                // from the current user.
                view.hideDeleteButton()
            } else {
                view.showDeleteButton()
            }
        }
    }

    fun unbindView() {
        subscriptions.clear()
    }

    fun onDeleteClicked() {
        // Deletion goes ahead only when there is an id and no transaction was paid by or for this
        // traveler. A null id and a traveler with transactions both lead to the error dialog.
        if (view.travelerId != null && !transactionRepository.anyTransactionsPaidByOrForTraveler(view.travelerId!!)) {
            travelerRepository.deleteTraveler(view.travelerId)
                    .doOnSubscribe { view.showLoadingDialog() }
                    .doFinally { view.hideLoadingDialog() }
                    .subscribe({ view.closeView() },
                            { e -> Timber.e(e) }
                    )
        } else {
            view.showErrorCantDeleteTraveler()
        }
    }

    fun onUpdateClicked() {
        // isBlank also rejects whitespace-only names such as "   ". Valid names are trimmed before
        // saving, so " Trip mate " is stored as "Trip mate".
        if (view.travelerName.isBlank()) {
            view.showEmptyNameError()
        } else {
            travelerRepository.updateTraveler(view.travelerId, view.travelerName.trim())
                    .doOnSubscribe { view.showLoadingDialog() }
                    .doFinally { view.hideLoadingDialog() }
                    .subscribe({ view.closeView() },
                            { e -> Timber.e(e) }
                    )
        }
    }

    fun onCreateClicked() {
        if (view.travelerName.isBlank()) {
            view.showEmptyNameError()
        } else {
            // This is tracked before the trip lookup, so it is counted even if creation later
            // fails.
            analytics.trackAddedTraveler()

            // firstOrError takes only the first active-trip emission; an empty stream becomes an
            // error. An exception thrown in the flatMapCompletable mapper, such as from the !! on
            // value, is passed to the error consumer and logged.
            tripRepository.getActiveTrip(userSession.currentUserId)
                    .firstOrError()
                    .flatMapCompletable { travelerRepository.createTraveler(view.travelerName.trim(), it.value!!.uid) }
                    .doOnSubscribe { view.showLoadingDialog() }
                    .doFinally { view.hideLoadingDialog() }
                    .subscribe(
                            { view.closeView() },
                            { e -> Timber.e(e) }
                    )
        }
    }
}
