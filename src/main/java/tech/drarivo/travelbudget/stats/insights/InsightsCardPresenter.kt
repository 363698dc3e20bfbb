/*
 * Feeds the insights card from the logged-in user's active trip. bindView stores the view and
 * subscribes to the repository's trip stream; on each distinct emission, delivered on the UI
 * scheduler, it either shows the not-started view or pushes amounts, formatted explanations and
 * section visibility. Visibility is reset on every emission: all budget and income sections are
 * hidden first, then shown according to whether the trip has a budget, income or both. unbindView
 * clears the subscription.
 */
package tech.drarivo.travelbudget.stats.insights

import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable

import java.util.Date

import javax.inject.Inject

import tech.drarivo.travelbudget.common.UserSession
import tech.drarivo.travelbudget.common.injection.application.UiScheduler
import tech.drarivo.travelbudget.model.CurrencyAmount
import tech.drarivo.travelbudget.repositories.TripRepository
import tech.drarivo.travelbudget.util.MoneyFormatter

class InsightsCardPresenter @Inject constructor(val tripRepository: TripRepository,
                                                val moneyFormatter: MoneyFormatter,
                                                val userSession: UserSession,
                                                @UiScheduler val uiScheduler: Scheduler) {
    /**
     * Every amount passed as a String has already been formatted with moneyFormatter, while
     * CurrencyAmount values are passed raw.
     */
    interface View {
        fun setDailyBudget(amount: CurrencyAmount)
        fun setDailyBudgetExplanation(remainingDays: Long, totalLeft: String)
        fun setDailyBudgetWithExclusionsExplanation(remainingDays: Long, totalLeft: String, excludedTotal: String, reduction: String)
        fun hideDailyBudget()
        fun showDailyBudget()
        fun setDailyAverage(amount: CurrencyAmount)
        fun setDailyAverageExplanation(daysOnTrip: Long, totalSpend: String, average: String)
        fun setSurplus(amount: CurrencyAmount)
        fun setSurplusExplanation(tripLength: Long, surplus: String, isSurplus: Boolean)
        fun hideSurplus()
        fun showSurplus()

        fun setBalance(amount: CurrencyAmount)
        fun hideBalance()
        fun showBalance()
        fun setBalanceExplanation()
        fun setIncome(amount: CurrencyAmount)
        fun hideIncome()
        fun showIncome()
        fun setIncomeExplanation()
        fun setTotalToDate(amount: CurrencyAmount)
        fun setTotalToDateExplanation(excludedTotal: String, futureTotal: String)

        fun hideFirstHorizontalDivider()
        fun showFirstHorizontalDivider()
        fun hideSecondHorizontalDivider()
        fun showSecondHorizontalDivider()

        fun showTripNotStartedYetView(tripStart: Date)
        fun hideTripNotStartedYetView()
    }

    /**
     * clear() rather than dispose() is used in unbindView, so this container stays usable for a
     * later bindView.
     */
    val subscriptions = CompositeDisposable()
    /**
     * Assigned in bindView, so reading it before the first bindView throws.
     */
    lateinit var view: InsightsCardPresenter.View

    fun bindView(view: InsightsCardPresenter.View) {
        this.view = view
        // When no user is logged in, the view is stored but nothing is subscribed and no values
        // are pushed.
        if (!userSession.isLoggedIn) return
        val userId = userSession.currentUserId

        // distinctUntilChanged skips trips equal to the previous emission, and observeOn moves the
        // view calls onto the UI scheduler.
        val dataSubscription = tripRepository
                .getActiveTripWithTransactionsCopied(userId)
                .distinctUntilChanged()
                .observeOn(uiScheduler)
                .subscribe { trip ->
                    if (trip.isInTheFuture()) {
                        // Only the not-started view is updated here; the other sections keep
                        // whatever state they had.
                        view.showTripNotStartedYetView(trip.startDate!!)
                    }
                    else {
                        view.hideTripNotStartedYetView()

                        view.setDailyBudget(trip.remainingDailyBudget)
                        view.setDailyAverage(trip.dailyAverage)
                        view.setSurplus(trip.surplus)
                        view.setTotalToDate(trip.totalTillNowNotExcluded)
                        view.setBalance(trip.balanceToDate)
                        view.setIncome(trip.incomeToDate)

                        view.setIncomeExplanation()
                        view.setBalanceExplanation()
                        // The flag is true when the surplus is zero or positive, and false only
                        // when it is below zero.
                        view.setSurplusExplanation(trip.lengthToDate, trip.surplus.format(moneyFormatter), !trip.surplus.isLessThanZero())
                        view.setTotalToDateExplanation(trip.excluded.format(moneyFormatter), trip.futureTotal.format(moneyFormatter))
                        view.setDailyAverageExplanation(trip.lengthToDate,
                                trip.totalTillNowNotExcluded.format(moneyFormatter),
                                trip.dailyAverage.format(moneyFormatter))

                        // With nothing excluded, the plain explanation is used; otherwise the
                        // variant also gets the excluded total and the resulting daily budget
                        // reduction.
                        if (trip.excluded.isZero()) {
                            view.setDailyBudgetExplanation(trip.lengthFromToday, trip.remainingBudget.format(moneyFormatter))
                        }
                        else {
                            view.setDailyBudgetWithExclusionsExplanation(trip.lengthFromToday,
                                    trip.remainingBudget.format(moneyFormatter),
                                    trip.excluded.format(moneyFormatter),
                                    trip.dailyBudgetReduction.format(moneyFormatter))
                        }

                        // Hiding everything first means a section shown for an earlier trip state
                        // disappears if the new state no longer needs it.
                        view.hideSurplus()
                        view.hideDailyBudget()
                        view.hideBalance()
                        view.hideIncome()
                        view.hideFirstHorizontalDivider()
                        view.hideSecondHorizontalDivider()

                        // Budget only: daily budget, surplus and first divider are shown.
                        if (trip.hasBudget && !trip.hasIncome) {
                            view.showDailyBudget()
                            view.showSurplus()
                            view.showFirstHorizontalDivider()
                        }
                        else if (!trip.hasBudget && trip.hasIncome) {
                            view.showIncome()
                            view.showBalance()
                            view.showSecondHorizontalDivider()
                        }
                        else if (trip.hasBudget && trip.hasIncome) {
                            view.showDailyBudget()
                            view.showSurplus()
                            view.showIncome()
                            view.showBalance()
                            view.showFirstHorizontalDivider()
                            view.showSecondHorizontalDivider()
                        }
                    }
                }

        subscriptions.add(dataSubscription)
    }

    fun unbindView() {
        // Stops further updates to the view, but the view reference itself is kept.
        subscriptions.clear()
    }
}
