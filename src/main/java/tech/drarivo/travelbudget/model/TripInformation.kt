/*
 * Common trip contract, implemented by Trip and by TripWithTransactions, which delegates it to its
 * wrapped Trip.
 */
package tech.drarivo.travelbudget.model

import java.util.Date

interface TripInformation {
    var startDate: Date?

    fun isInTheFuture(): Boolean

    val length: Long

    val lengthToDate: Long

    val lengthFromToday: Long

    val budgetAmount: CurrencyAmount

    val dateCreated: Date
}
