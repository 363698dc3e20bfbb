/*
 * Drives the add-traveler screen: it watches the active trip and, from its traveler count, picks
 * either the benefit text with inline buttons or the traveler list with the floating menu. For an
 * invite, it asks for a trip invite link off the main thread, shows a loading dialog while
 * waiting, and hands the result to the view for sharing. Each subscription goes into one
 * composite, so bindView must come first and unbindView stops everything.
 */
package tech.drarivo.travelbudget.share

import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.realm.RealmList

import java.util.concurrent.TimeoutException

import javax.inject.Inject

import tech.drarivo.travelbudget.analytics.Analytics
import tech.drarivo.travelbudget.common.UserSession
import tech.drarivo.travelbudget.common.injection.application.IoScheduler
import tech.drarivo.travelbudget.common.injection.application.UiScheduler
import tech.drarivo.travelbudget.common.injection.view.PerView
import tech.drarivo.travelbudget.invite.InvitationHelper
import tech.drarivo.travelbudget.model.Traveler
import tech.drarivo.travelbudget.repositories.TripRepository
import tech.drarivo.travelbudget.repositories.UserRepository

import timber.log.Timber

@PerView
class AddTravelerPresenter @Inject constructor(private val userRepository: UserRepository,
                     private val tripRepository: TripRepository,
                     private val userSession: UserSession,
                     private val invitationHelper: InvitationHelper,
                     private val analytics: Analytics,
                     @IoScheduler private val ioScheduler: Scheduler,
                     @UiScheduler private val uiScheduler: Scheduler) {

    /**
     * Holds the trip observation and every invite request so unbindView can cancel them together.
     */
    private val subscriptions: CompositeDisposable
    /**
     * Set in bindView; a click handler reaching this before bindView throws because the property
     * is uninitialized.
     */
    private lateinit var view: View

    init {
        this.subscriptions = CompositeDisposable()
    }

    fun bindView(view: View) {
        this.view = view

        // Marks the share card as seen each time the screen is bound.
        userRepository.setHasSeenShareTripCard(userSession.currentUserId)

        // Each trip emission re-renders the screen, so the layout follows travelers being added or
        // removed.
        subscriptions.add(tripRepository.getActiveTrip(userSession.currentUserId).subscribe({ trip ->
            if (trip.value!!.travelers!!.size > 1) {
                view.hideFeatureBenefits()
                view.hideButtons()
                view.showTravelers()
                view.setTravelers(trip.value!!.travelers!!)
            } else {
                view.showFeatureBenefits()
                view.showButtons()
                view.hideTravelers()
            }
        }, { Timber.e(it) }))
    }

    fun onInviteClicked() {
        // Read synchronously on the calling thread; the !! below throws when there is no active
        // trip.
        val trip = tripRepository.getActiveTripSync(userSession.currentUserId)

        // When the current user doesn't own the trip, nothing happens and no dialog appears.
        if (trip!!.isOwnedBy(userSession.currentUserId)) {
            val subscription = invitationHelper.createTripInvite(userSession.currentUserId, trip.uid!!)
                    .subscribeOn(ioScheduler)
                    .observeOn(uiScheduler)
                    .doOnSubscribe { view.showLoadingDialog() }
                    .doFinally { view.hideLoadingDialog() }
                    .subscribe({
                        analytics.trackInvitedToTrip()

                        view.share(it!!)
                    }) {
                        Timber.e(it, "Error when trying to share trip")

                        // Timeouts get their own message and are not reported to analytics; any
                        // other error is reported and shown as unknown.
                        if (it is TimeoutException) {
                            view.showSharingTimeoutError()
                        } else {
                            analytics.errorWhenTryingToShareTrip(it)
                            view.showUnknownError()
                        }
                    }

            subscriptions.add(subscription)
        }
    }

    fun onAddLocallyClicked() {
        view.startEditTravelerActivity()
    }

    fun unbindView() {
        // clear disposes the current subscriptions but leaves the composite usable for a later
        // bindView.
        subscriptions.clear()
    }

    interface View {
        fun share(shareUrl: String)

        fun showLoadingDialog()

        fun hideLoadingDialog()

        fun startFeatureUpsellActivity()

        fun startEditTravelerActivity()

        fun showButtons()

        fun hideButtons()

        fun showTravelers()

        fun hideTravelers()

        fun showFeatureBenefits()

        fun hideFeatureBenefits()

        fun showSharingTimeoutError()

        fun showUnknownError()

        fun setTravelers(travelers: RealmList<Traveler>)
    }
}
