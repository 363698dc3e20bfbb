/*
 * Feeds the traveler-balances card. After bindView, a logged-in user's spending for the active
 * trip is paired with a premium-access check, and the result is pushed to View. bindView must run
 * before unbindView. unbindView drops the live subscription so the presenter can be bound again.
 * If the user is logged out, only the view is stored.
 */
package tech.drarivo.travelbudget.stats.user_balances

import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import tech.drarivo.travelbudget.common.UserSession
import tech.drarivo.travelbudget.common.injection.application.IoScheduler
import tech.drarivo.travelbudget.common.injection.application.UiScheduler
import tech.drarivo.travelbudget.premium.PurchasesHelper
import tech.drarivo.travelbudget.repositories.CategoryRepository
import tech.drarivo.travelbudget.repositories.TripRepository
import tech.drarivo.travelbudget.repositories.model.UserSpending
import tech.drarivo.travelbudget.util.MoneyFormatter
import javax.inject.Inject

class TravelerBalancesCardPresenter @Inject constructor(
        val tripRepository: TripRepository,
        val categoryRepository: CategoryRepository,
        val moneyFormatter: MoneyFormatter,
        val userSession: UserSession,
        val purchasesHelper: PurchasesHelper,
        @UiScheduler val uiScheduler: Scheduler,
        @IoScheduler val ioScheduler: Scheduler
) {

    /**
     * bindView sets this on every call, even when it returns early for a logged-out user.
     */
    lateinit var view: View

    /**
     * The same container is reused across bind cycles.
     */
    val subscriptions = CompositeDisposable()

    fun bindView(view: View) {
        this.view = view

        // Logged-out users get no subscription, so the card keeps the state its layout starts
        // with.
        if (!userSession.isLoggedIn) return

        // The user id is read once per bind, so a different user is only picked up after a new
        // bindView.
        val currentUserId = userSession.currentUserId

        // Identical spending lists are skipped, and each new one triggers a fresh premium check.
        // A newer spending list supersedes any check still running for an older one. Results reach
        // the view on the UI scheduler.
        subscriptions.add(
                categoryRepository.getSpendingByUserForActiveTrip(currentUserId, false, null, true)
                        .distinctUntilChanged()
                        .switchMapSingle { userSpendings ->
                            purchasesHelper.hasPremiumAccess(ioScheduler)
                                    .map { hasPremiumAccess -> Pair(hasPremiumAccess, userSpendings) }
                        }
                        .observeOn(uiScheduler)
                        .subscribe { (hasPremiumAccess, userSpendings) ->
                            // Amounts stay blurred for users without premium access
                            view.setUserSpendings(userSpendings, blurAmounts = !hasPremiumAccess)
                            // Only the non-premium case changes the buttons. Premium users keep
                            // them as they already are.
                            if (!hasPremiumAccess) {
                                view.hideSettleDebtsButton()
                                view.showPremiumButton()
                            }
                        }
        )
    }

    fun unbindView() {
        // clear() disposes the current subscription but keeps the container usable, so a later
        // bindView can add to it.
        subscriptions.clear()
    }

    /**
     * Every call into this interface arrives on uiScheduler.
     */
    interface View {

        fun setUserSpendings(userSpendings: List<UserSpending>, blurAmounts: Boolean)

        fun hideSettleDebtsButton()

        fun showPremiumButton()
    }
}
