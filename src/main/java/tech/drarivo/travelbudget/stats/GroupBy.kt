/*
 * Enumerates five grouping keys: category, country, traveler, payment method and month.
 */
package tech.drarivo.travelbudget.stats

enum class GroupBy {
    CATEGORY, COUNTRY, TRAVELER, PAYMENT_METHOD, MONTH
}
