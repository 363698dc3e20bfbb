/*
 * Names the five kinds of grouping a SpendingGroup can carry.
 */
package tech.drarivo.travelbudget.repositories.model

enum class SpendingGroupType {
    CATEGORY, COUNTRY, TRAVELER, PAYMENT_METHOD, MONTH
}
