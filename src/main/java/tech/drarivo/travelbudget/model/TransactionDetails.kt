/*
 * Immutable snapshot of a transaction's values: home-currency amount, payment day and date, flags,
 * country code and a hash of its splits.
 */
package tech.drarivo.travelbudget.model

import java.util.Currency
import java.util.Date

data class TransactionDetails(
    val amountInHomeCurrency: Long,
    val yearMonthDayPaid: String,
    val datePaid: Date,
    val excludeFromAvg: Boolean,
    val creditCard: Boolean,
    val homeCurrency: Currency,
    val isIncome: Boolean,
    val addToBudget: Boolean,
    val countryCode: String?,
    val splitsHashCode: Int
)
