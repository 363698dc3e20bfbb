package tech.drarivo.travelbudget.model

/**
 * Throws if any yearMonthDayPaid is null. Splits are passed only as a hash code.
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
