/*
 * Shows one traveler's balance in the signed-in user's active trip. bindView must run first: it
 * stores the view and traveler id, loads the trip, balance and traveler on the calling thread, and
 * pushes a name and four home-currency amounts to the view. It then checks premium access on the
 * IO scheduler and handles the answer on the UI scheduler. unbindView cancels that check, and the
 * click handlers reuse the stored traveler id.
 */
package tech.drarivo.travelbudget.traveler_balance

import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import tech.drarivo.travelbudget.common.UserSession
import tech.drarivo.travelbudget.common.injection.application.IoScheduler
import tech.drarivo.travelbudget.common.injection.application.UiScheduler
import tech.drarivo.travelbudget.common.injection.view.PerView
import tech.drarivo.travelbudget.model.CurrencyAmount
import tech.drarivo.travelbudget.model.Traveler
import tech.drarivo.travelbudget.model.getUserNameOrEmail
import tech.drarivo.travelbudget.model.Trip
import tech.drarivo.travelbudget.premium.PurchasesHelper
import tech.drarivo.travelbudget.repositories.TravelerRepository
import tech.drarivo.travelbudget.repositories.TripRepository
import javax.inject.Inject

@PerView
class TravelerBalancePresenter @Inject constructor(
        private val tripRepository: TripRepository,
        private val travelerRepository: TravelerRepository,
        private val userSession: UserSession,
        val purchasesHelper: PurchasesHelper,
        @UiScheduler val uiScheduler: Scheduler,
        @IoScheduler val ioScheduler: Scheduler) {
    private lateinit var view: View
    /**
     * Holds the premium-check subscription so unbindView can cancel it.
     */
    private val subscriptions = CompositeDisposable()
    /**
     * Set only in bindView, so a click handler called before bindView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var travelerId: String

    fun bindView(view: View, travelerId: String) {
        this.view = view
        this.travelerId = travelerId

        // The !! throws NullPointerException when the user has no active trip, before anything
        // reaches the view.
        val activeTrip: Trip = tripRepository.getActiveTripSync(userSession.currentUserId)!!
        val balance = tripRepository.getTravelerBalance(activeTrip.uid!!, travelerId)
        val traveler: Traveler = travelerRepository.getTravelerByIdSync(travelerId)
        val travelerName = traveler.getUserNameOrEmail()

        view.setTravelerName(travelerName)
        // Every amount is tagged with the trip's home currency code, so a missing code fails here.
        view.setPaidByAmount(CurrencyAmount(balance.totalPaidBy, activeTrip.homeCurrencyCode!!))
        view.setTransferredByAmount(CurrencyAmount(balance.totalTransferred, activeTrip.homeCurrencyCode!!))
        // The paid-for total is negated so it reads as a deduction, e.g. 30 is shown as -30.
        view.setPaidForAmount(CurrencyAmount(-balance.totalPaidFor, activeTrip.homeCurrencyCode!!))
        view.setBalanceAmount(travelerName, CurrencyAmount(balance.balance, activeTrip.homeCurrencyCode!!))

        // Without premium access the amounts are hidden and the upsell is shown instead
        subscriptions.add(purchasesHelper.hasPremiumAccess(ioScheduler)
            .observeOn(uiScheduler)
            .subscribe { hasAccess ->
                if (!hasAccess) {
                    view.blurAmounts()
                    view.hideSettleDebtsButton()
                    view.showPremiumButton()
                }
            })
    }

    fun unbindView() {
        // clear disposes the pending check but leaves the container usable, so a later bindView
        // can add a new one; after dispose, added subscriptions would be disposed at once.
        subscriptions.clear()
    }

    fun onSettleDebtsClicked() {
        view.startTravelerTransferActivity(travelerId)
    }

    fun onSeeExpensesClicked() {
        view.startSearchActivity(travelerId)
    }

    interface View {
        fun setTravelerName(name: String)
        fun setPaidByAmount(amount: CurrencyAmount)
        fun setTransferredByAmount(amount: CurrencyAmount)
        fun setPaidForAmount(amount: CurrencyAmount)
        fun setBalanceAmount(name: String, amount: CurrencyAmount)
        fun startTravelerTransferActivity(travelerId: String)
        fun startSearchActivity(travelerId: String)
        fun hideSettleDebtsButton()
        fun blurAmounts()
        fun showPremiumButton()
    }
}
