package tech.drarivo.travelbudget.model

data class SpreadPeriod(
    val id: String?,
    val firstYearMonthDayPaid: String,
    val days: Int,
    /**
     * The amount of the transaction, not the amount per day!
     */
    val amount: CurrencyAmount
) {
    /**
     * Recomputed from the whole amount and days on every read; nothing is cached.
     */
    val amountPerDay: CurrencyAmount
        get() = amount.spread(days)
}
