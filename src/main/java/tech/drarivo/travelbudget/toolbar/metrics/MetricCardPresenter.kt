/*
 * Drives a toolbar metric card: it picks one of four trip metrics, subscribes to the active trip's
 * data for it, and pushes formatted amounts, a budget percentage and a remaining figure into a
 * passive View. bindView must run first, because it sets the lateinit view and restores the saved
 * metric type. onTypeSelected then stores the choice and switches types, and unbindView drops
 * every stream. Each switch goes through setType, which clears the shared CompositeDisposable
 * before subscribing again, so only the current type's streams reach the view. The metric streams
 * switch to the UI scheduler before they touch the view.
 */
package tech.drarivo.travelbudget.toolbar.metrics

import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import java.math.BigDecimal
import java.math.RoundingMode
import javax.inject.Inject
import tech.drarivo.travelbudget.analytics.Analytics
import tech.drarivo.travelbudget.common.Preferences
import tech.drarivo.travelbudget.common.UserSession
import tech.drarivo.travelbudget.common.injection.application.IoScheduler
import tech.drarivo.travelbudget.common.injection.application.UiScheduler
import tech.drarivo.travelbudget.repositories.TripRepository
import tech.drarivo.travelbudget.toolbar.metrics.MetricType.AVERAGE
import tech.drarivo.travelbudget.toolbar.metrics.MetricType.BALANCE
import tech.drarivo.travelbudget.toolbar.metrics.MetricType.TODAY
import tech.drarivo.travelbudget.toolbar.metrics.MetricType.TOTAL
import tech.drarivo.travelbudget.util.DateUtils
import tech.drarivo.travelbudget.util.MoneyFormatter

/**
 * Presenter for one metric card, built by injection. Each card keeps its own selected type, stored
 * in preferences under the view's viewId.
 */
class MetricCardPresenter
@Inject constructor(
    val tripRepository: TripRepository,
    val moneyFormatter: MoneyFormatter,
    val preferences: Preferences,
    val analytics: Analytics,
    val userSession: UserSession,
    @IoScheduler val ioScheduler: Scheduler,
    @UiScheduler val uiScheduler: Scheduler
) {
    // Passive screen contract. The presenter calls these methods and the view only renders. viewId
    // keys both the stored preference and the analytics event, and defaultType applies when
    // nothing is stored yet.
    interface View {
        val defaultType: MetricType
        val viewId: String
        fun setSpentOfBudget(amount: String, symbol: String)
        fun setPercentageBudgetUsed(percentage: Int)
        fun setBudget(amount: String, type: MetricType, negative: Boolean)
        fun hideBudgetBar()
        fun showBudgetBar()
        fun hideBudget()
        fun showBudget()
        fun setTextForType(type: MetricType)
        fun showTripNotStartedView()
        fun hideTripNotStartedView()
        fun showLoading()
        fun hideLoading()
        fun loadMenu(withBalance: Boolean)
    }

    // Holds the loading stream plus the metric stream of the current type. clear() disposes them
    // but keeps the container usable, so setType can refill it after each switch.
    val subscriptions = CompositeDisposable()
    // Set only by bindView. Calling onTypeSelected or setType before that throws because the
    // property is still uninitialized.
    lateinit var view: View

    fun bindView(view: View) {
        this.view = view
        // The elvis branch runs only when no type is stored for this viewId, because setType
        // returns Unit, never null.
        preferences.getMetricCardType(view.viewId)?.let {
            setType(it)
        } ?: run {
            setType(view.defaultType)
        }
        // The menu offers the balance metric only when the active trip has at least one income,
        // counted synchronously here. Logged-out users get no menu call at all.
        if(userSession.isLoggedIn) {
            val incomeCount = tripRepository.getIncomeInActiveTripCount(userSession.currentUserId)
            view.loadMenu(incomeCount > 0)
        }
    }

    // Disposing here stops repository emissions from reaching a view that is gone. A later
    // bindView subscribes again through setType.
    fun unbindView() {
            subscriptions.clear()
    }

    fun onTypeSelected(type: MetricType) {
        // The type is stored and tracked before it is applied, so the same type comes back on the
        // next bindView.
        preferences.setMetricCardType(view.viewId, type)
        analytics.trackChangedMetric(view.viewId, type)
        setType(type)
    }

    // The label updates even for logged-out users, but no data streams start in that case.
    private fun setType(type: MetricType) {
        view.setTextForType(type)
        if(!userSession.isLoggedIn) {
            return
        }
        val currentUserId = userSession.currentUserId
        // Drops the previous type's streams so that two metrics never write to the same card.
        subscriptions.clear()
        // Show the loading state whenever the active trip or its transactions change
        subscriptions.add(
            tripRepository.observeActiveTripAndTransactions(currentUserId).subscribe {
                view.showLoading()
            }
        )
        // Each branch builds its own stream from getActiveTripWithTransactionsCopied. Only TOTAL
        // and BALANCE hide the not-started view up front, while AVERAGE and TODAY decide per
        // emission from the trip start date.
        when (type) {
            TOTAL -> {
                view.hideTripNotStartedView()
                val subscription = tripRepository.getActiveTripWithTransactionsCopied(currentUserId)
                    .map {
                        Pair(it.total, it.budgetAmount.decimal)
                    }
                    .observeOn(uiScheduler)
                    .doOnSubscribe {
                        view.showLoading()
                    }
                    .doOnNext {
                        // hideLoading runs for every emission, including those that
                        // distinctUntilChanged then drops, so the loader still clears when the
                        // values repeat.
                        view.hideLoading()
                    }
                    .distinctUntilChanged()
                    .subscribe { (total, budget) ->
                        view.setSpentOfBudget(
                            total.integerPartWithPlusIfNegative,
                            total.currency.symbol
                        )
                        // compareTo ignores scale, so a budget of 0.00 also counts as no budget.
                        // BigDecimal.equals would treat it as different from ZERO.
                        if (budget.compareTo(BigDecimal.ZERO) != 0) {
                            view.showBudgetBar()
                            view.showBudget()
                            val totalDecimal = total.decimal
                            // HALF_UP passed to divide is a rounding mode, not a scale, so the
                            // quotient keeps the scale of totalDecimal. With scale 2, 150.00 /
                            // 200.00 gives 0.75, which shows as 75. With scale 0 the quotient
                            // rounds to a whole number, so only 0, 100, 200 and so on can appear.
                            val percentage = totalDecimal
                                .divide(budget, RoundingMode.HALF_UP)
                                .multiply(BigDecimal.valueOf(100))
                            // toInt() truncates any fraction left over from the division, so 0.755
                            // times 100 gives 75.
                            view.setPercentageBudgetUsed(percentage.toInt())
                            // Budget 200.00 with total 250.00 leaves -50.00, and the negative flag
                            // lets the view style the overspend.
                            val remainingBudget = budget.subtract(totalDecimal)
                            view.setBudget(
                                moneyFormatter.getIntegerPartWithSign(remainingBudget, total.currency),
                                type,
                                remainingBudget.signum() < 0
                            )
                        } else {
                            view.hideBudgetBar()
                            view.hideBudget()
                        }
                    }
                subscriptions.add(subscription)
            }
            // Same flow as TOTAL, but it uses the balance to date and shows it through
            // integerPart, without the plus sign for negatives. The divide keeps the total's scale
            // here as well.
            BALANCE -> {
                view.hideTripNotStartedView()
                val subscription = tripRepository.getActiveTripWithTransactionsCopied(currentUserId)
                    .map {
                        Pair(it.balanceToDate, it.budgetAmount.decimal)
                    }
                    .observeOn(uiScheduler)
                    .doOnSubscribe {
                        view.showLoading()
                    }
                    .doOnNext {
                        view.hideLoading()
                    }
                    .distinctUntilChanged()
                    .subscribe { (total, budget) ->
                        view.setSpentOfBudget(
                            total.integerPart,
                            total.currency.symbol
                        )
                        // The zero check prevents BigDecimal.divide from throwing
                        // ArithmeticException for a zero budget.
                        if (budget.compareTo(BigDecimal.ZERO) != 0) {
                            view.showBudgetBar()
                            view.showBudget()
                            val totalDecimal = total.decimal
                            val percentage = totalDecimal
                                .divide(budget, RoundingMode.HALF_UP)
                                .multiply(BigDecimal.valueOf(100))
                            view.setPercentageBudgetUsed(percentage.toInt())
                            val remainingBudget = budget.subtract(totalDecimal)
                            view.setBudget(
                                moneyFormatter.getIntegerPartWithSign(remainingBudget, total.currency),
                                type,
                                remainingBudget.signum() < 0
                            )
                        } else {
                            view.hideBudgetBar()
                            view.hideBudget()
                        }
                    }
                subscriptions.add(subscription)
            }
            AVERAGE -> {
                val subscription = tripRepository.getActiveTripWithTransactionsCopied(currentUserId)
                    .map {
                        // The whole trip object rides along in the Triple because the subscriber
                        // needs its start date. It also takes part in the distinctUntilChanged
                        // comparison.
                        Triple(it, it.dailyBudget, it.dailyAverage)
                    }
                    .observeOn(uiScheduler)
                    .doOnSubscribe {
                        view.showLoading()
                    }
                    .doOnNext {
                        view.hideLoading()
                    }
                    .distinctUntilChanged()
                    .subscribe { (tripWithTransactions, dailyBudget, dailyAverage) ->
                        if (DateUtils.isInTheFuture(tripWithTransactions.startDate)) {
                            view.showTripNotStartedView()
                        } else {
                            view.hideTripNotStartedView()
                        }
                        view.setSpentOfBudget(
                            dailyAverage.integerPartWithPlusIfNegative,
                            dailyAverage.currency.symbol
                        )
                        // A zero budget is detected on the raw fractional amount here rather than
                        // through a BigDecimal comparison.
                        if (dailyBudget.amountInFractionalUnit != 0L) {
                            view.showBudgetBar()
                            view.showBudget()
                            val dailyAverageDecimal = dailyAverage.decimal
                            val decimalBudget = dailyBudget.decimal
                            val percentage = dailyAverageDecimal
                                .divide(decimalBudget, RoundingMode.HALF_UP)
                                .multiply(BigDecimal.valueOf(100))
                            view.setPercentageBudgetUsed(percentage.toInt())
                            val remainingBudget = decimalBudget.subtract(dailyAverageDecimal)
                            // The remaining daily figure goes through format instead of
                            // getIntegerPartWithSign, unlike the TOTAL and BALANCE metrics.
                            view.setBudget(
                                moneyFormatter.format(remainingBudget, dailyAverage.currency),
                                type,
                                remainingBudget.signum() < 0
                            )
                        } else {
                            view.hideBudgetBar()
                            view.hideBudget()
                        }
                    }
                subscriptions.add(subscription)
            }
            TODAY -> {
                val subscription = tripRepository.getActiveTripWithTransactionsCopied(currentUserId)
                    .map {
                        Triple(it, it.totalToday, it.remainingDailyBudget)
                    }
                    .observeOn(uiScheduler)
                    .doOnSubscribe {
                        view.showLoading()
                    }
                    .doOnNext {
                        view.hideLoading()
                    }
                    .distinctUntilChanged()
                    .subscribe { (tripWithTransactions, total, remainingDailyBudget) ->
                        if (DateUtils.isInTheFuture(tripWithTransactions.startDate)) {
                            view.showTripNotStartedView()
                        } else {
                            view.hideTripNotStartedView()
                        }
                        // The symbol comes from the trip's home currency, not from the money value
                        // as in the other metrics.
                        val currency = tripWithTransactions.trip.homeCurrency
                        view.setSpentOfBudget(
                                total.integerPartWithPlusIfNegative,
                                currency.symbol
                        )
                        // The budget UI depends on hasBudget, not on a zero check of the amount
                        // used as divisor, so the divisor is guarded separately below.
                        if (tripWithTransactions.hasBudget) {
                            view.showBudgetBar()
                            view.showBudget()
                            val totalDecimal = total.decimal
                            val percentage =
                                if (remainingDailyBudget.isZero() || remainingDailyBudget.isLessThanZero()) {
                                    BigDecimal.valueOf(100)
                                } else {
                                    totalDecimal.divide(remainingDailyBudget.decimal, RoundingMode.HALF_UP)
                                            .multiply(BigDecimal.valueOf(100))
                                }
                            view.setPercentageBudgetUsed(percentage.toInt())
                            // Continuing the example, 120.00 minus 30.00 leaves 90.00 for today.
                            // Spending 150.00 would leave -30.00 and mark the value as negative.
                            val leftToday = remainingDailyBudget.decimal.subtract(totalDecimal)
                            view.setBudget(
                                moneyFormatter.format(leftToday, currency),
                                type,
                                leftToday.signum() < 0
                            )
                        } else {
                            view.hideBudgetBar()
                            view.hideBudget()
                        }
                    }
                subscriptions.add(subscription)
            }
        }
    }

}
