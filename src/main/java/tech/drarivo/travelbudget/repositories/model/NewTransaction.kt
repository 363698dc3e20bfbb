/*
 * Carries the values needed to record a new transaction against a category, a country and a trip.
 */
package tech.drarivo.travelbudget.repositories.model

import java.util.Currency
import java.util.Date

import tech.drarivo.travelbudget.model.Category
import tech.drarivo.travelbudget.model.Country
import tech.drarivo.travelbudget.model.Trip

/**
 * Amount is a Long rather than a decimal; unlike TransactionUpdate, country is non-null and there
 * is no traveler or payment method.
 */
data class NewTransaction(
    val amount: Long,
    val currency: Currency,
    val notes: String,
    val created: Date,
    val category: Category,
    val country: Country,
    val trip: Trip
)
