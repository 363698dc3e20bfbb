/*
 * Pairs a spend total with an income total, both as Long, with data-class value equality.
 */
package tech.drarivo.travelbudget.repositories.model

data class DailyTotals(
    val spend: Long,
    val income: Long
)
