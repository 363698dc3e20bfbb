/*
 * Snapshots a trip with its transactions and derives spending, income and budget figures in the
 * trip's home currency. toDetails flattens each Transaction first; the data class then computes
 * every amount once, in declaration order, reading the current time at construction, so a property
 * may only use ones declared above it and the figures go stale over time. Day counts and
 * isInTheFuture delegate to the Trip and follow the clock on every read.
 */
package tech.drarivo.travelbudget.model

import java.math.BigDecimal
import java.util.Date

import tech.drarivo.travelbudget.common.extension.plusDays
import tech.drarivo.travelbudget.util.DateUtils

/**
 * yearMonthDayPaid!! throws for a transaction without one; splits are kept only as their hash
 * code.
 */
fun List<Transaction>.toDetails() = map {
    TransactionDetails(
        it.amountInHomeCurrency,
        it.yearMonthDayPaid!!,
        it.datePaid,
        it.excludeFromAvg,
        it.creditCard,
        it.homeCurrency,
        it.isIncome,
        it.addToBudget,
        it.country?.code,
        it.splits.hashCode()
    )
}

/**
 * Value container for a trip and all of its transactions
 */

data class TripWithTransactions(val trip: Trip, val transactions: List<TransactionDetails>) : TripInformation {
    /**
     * The setter writes through to the trip but does not recompute amounts already derived.
     */
    override var startDate : Date?
        get() = trip.startDate
        set(date) {trip.startDate = date}

    override val dateCreated : Date
        get() = trip.dateCreated


    /**
     * Trip budget plus income flagged addToBudget, e.g. a 100000 budget and 5000 such income give
     * 105000.
     */
    override val budgetAmount = CurrencyAmount(
        transactions.asSequence()
            .filter { it.isIncome && it.addToBudget }
            .map { it.amountInHomeCurrency }
            .sum() + trip.budgetAmount.amountInFractionalUnit,
        trip.homeCurrencyCode!!)

    val hasIncome = transactions.any { it.isIncome }

    val total = CurrencyAmount(
        transactions.asSequence()
            .filter { !it.isIncome }
            .map { it.amountInHomeCurrency }
            .sum(),
        trip.homeCurrencyCode!!)

    /**
     * Income paid at or before the moment of construction.
     */
    val incomeToDate = Date().let { endDate ->
        CurrencyAmount(
            transactions.asSequence()
                    .filter { it.datePaid.before(endDate) || it.datePaid == endDate }
                    .filter { it.isIncome }
                    .map { it.amountInHomeCurrency }
                    .sum(),
            trip.homeCurrencyCode!!)
    }

    /**
     * Matches only transactions whose datePaid equals exactly the Date that
     * DateUtils.getBeginningOfDay returns for now.
     */
    val totalToday = CurrencyAmount(
        transactions.asSequence()
            .filter { it.datePaid == DateUtils.getBeginningOfDay(Date()) }
            .filter { !it.excludeFromAvg }
            .filter { !it.isIncome }
            .map { it.amountInHomeCurrency }
            .sum(),
        trip.homeCurrencyCode!!)


    val totalToDate = Date().let { endDate ->
        CurrencyAmount(
            transactions.asSequence()
                    .filter { it.datePaid.before(endDate) || it.datePaid == endDate }
                    .filter{!it.isIncome}
                    .map { it.amountInHomeCurrency }
                    .sum(),
            trip.homeCurrencyCode!!)
    }


    /**
     * The cut-off is the construction moment shifted by plusDays(-1); income and excluded items
     * are left out.
     */
    val totalTillYesterdayNotExcluded = Date().plusDays(-1).let { endDate ->
        CurrencyAmount(
            transactions.asSequence()
                .filter { it.datePaid.before(endDate) || it.datePaid == endDate }
                .filter { !it.isIncome }
                .filter { !it.excludeFromAvg }
                .map { it.amountInHomeCurrency }
                .sum(),
            trip.homeCurrencyCode!!)
    }

    val totalTillNowNotExcluded = Date().let { endDate ->
        CurrencyAmount(
            transactions.asSequence()
                .filter { it.datePaid.before(endDate) || it.datePaid == endDate }
                .filter { !it.excludeFromAvg }
                .filter { !it.isIncome }
                .map { it.amountInHomeCurrency }
                .sum(),
            trip.homeCurrencyCode!!)
    }

    /**
     * Income to date minus non-excluded spending; excluded spending does not lower this balance.
     */
    val balanceToDate = CurrencyAmount(
            (incomeToDate.amountInFractionalUnit - totalTillNowNotExcluded.amountInFractionalUnit),
            trip.homeCurrencyCode!!)


    /**
     * Zero when the trip is in the future, nothing has been spent, or lengthToDate is 0; otherwise
     * non-excluded spending over elapsed days, rounded half up, e.g. 12000 over 4 days gives 3000.
     */
    val dailyAverage = CurrencyAmount(
            if (trip.isInTheFuture() || totalToDate.amountInFractionalUnit == 0L) 0.toLong()
            else {
                if (trip.lengthToDate == 0.toLong()) 0
                else totalTillNowNotExcluded.fractionalUnitDecimal
                        .divide(BigDecimal(trip.lengthToDate),
                        BigDecimal.ROUND_HALF_UP).longValueExact()
            },
            trip.homeCurrencyCode!!)


    override val length: Long
        get() = trip.length

    override val lengthFromToday: Long
        get() = trip.lengthFromToday

    override val lengthToDate: Long
        get() = trip.lengthToDate

    override fun isInTheFuture(): Boolean = trip.isInTheFuture()


    val excluded = CurrencyAmount(
        transactions.asSequence()
            .filter { it.excludeFromAvg }
            .filter { !it.isIncome }
            .map{it.amountInHomeCurrency}.sum(),
        trip.homeCurrencyCode!!
    )

    /**
     * Budget less excluded, prorated to elapsed days, minus non-excluded spending: 100000 budget,
     * 10000 excluded, day 4 of 10 and 30000 spent give 36000 - 30000 = 6000. Throws
     * ArithmeticException when trip.length is 0.
     */
    val surplus = CurrencyAmount(
        (budgetAmount.fractionalUnitDecimal - excluded.fractionalUnitDecimal)
                .multiply(BigDecimal(trip.lengthToDate))
                .divide(BigDecimal(trip.length), BigDecimal.ROUND_HALF_UP)
                .minus(totalTillNowNotExcluded.fractionalUnitDecimal)
                .longValueExact(),
                    trip.homeCurrencyCode!!
    )

    /**
     * Excluded spending spread over the whole trip, e.g. 10000 over 10 days gives 1000.
     */
    val dailyBudgetReduction = CurrencyAmount(
            excluded.fractionalUnitDecimal
                    .divide(BigDecimal(trip.length), BigDecimal.ROUND_HALF_UP)
                    .longValueExact(),
            trip.homeCurrencyCode!!)

    /**
     * Non-excluded spending dated after the moment each comparison runs.
     */
    val futureTotal = CurrencyAmount(
            transactions.asSequence()
                    .filter {it.datePaid.after(Date()) || it.datePaid == Date()}
                    .filter { !it.excludeFromAvg }
                    .filter { !it.isIncome }
                    .map { it.amountInHomeCurrency }
                    .sum(),
            trip.homeCurrencyCode!!)



    /**
     * Subtracts only non-excluded spending up to the plusDays(-1) cut-off, so today's spending
     * does not lower it.
     */
    val remainingBudget = CurrencyAmount(
        (budgetAmount.fractionalUnitDecimal - totalTillYesterdayNotExcluded.fractionalUnitDecimal).longValueExact(),
        trip.homeCurrencyCode!!)

    /**
     * With no days left, the whole remaining budget is returned; otherwise remaining minus
     * excluded is split over the days left, e.g. (70000 - 10000) / 5 = 12000.
     */
    val remainingDailyBudget =
        if (trip.lengthFromToday <= 0L) remainingBudget
        else CurrencyAmount(
                (remainingBudget.fractionalUnitDecimal - excluded.fractionalUnitDecimal)
                        .divide(BigDecimal(trip.lengthFromToday), BigDecimal.ROUND_HALF_UP).longValueExact(),
                trip.homeCurrencyCode!!)

    /**
     * Budget less excluded over the whole trip length, e.g. (100000 - 10000) / 10 = 9000.
     */
    val dailyBudget = CurrencyAmount(
            (budgetAmount.fractionalUnitDecimal - excluded.fractionalUnitDecimal).divide(BigDecimal(trip.length), BigDecimal.ROUND_HALF_UP).longValueExact(),
            trip.homeCurrencyCode!!)

    /**
     * Evaluated on each access, though budgetAmount itself is fixed at construction.
     */
    val hasBudget: Boolean
        get() = !budgetAmount.isZero()
}
