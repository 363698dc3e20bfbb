/*
 * Holds the full set of values for an existing transaction, identified by uid, including amounts
 * in both transaction and home currency, paid and created dates, location, splits and flags.
 */
package tech.drarivo.travelbudget.repositories.model

import java.util.Currency
import java.util.Date

import tech.drarivo.travelbudget.model.Category
import tech.drarivo.travelbudget.model.Country
import tech.drarivo.travelbudget.model.PaymentMethod
import tech.drarivo.travelbudget.model.Split
import tech.drarivo.travelbudget.model.Traveler

/**
 * Rate, latitude and longitude are Strings, not numbers; country, locationName, latitude,
 * longitude, imageUrl and paymentMethod may be null, while category and traveler may not.
 */
data class TransactionUpdate (
    val uid: String,
    val amount: Long,
    val amountInHomeCurrency: Long,
    val currency: Currency,
    val rate: String,
    val notes: String,
    val dateCreated: Date,
    val datePaid: Date,
    val yearMonthDayPaid: String,
    val category: Category,
    val country: Country?,
    val traveler: Traveler,
    val excludeFromAvg: Boolean,
    val locationName: String?,
    val latitude: String?,
    val longitude: String?,
    val imageUrl: String?,
    val addToBudget: Boolean,
    val splits: List<Split>,
    val paymentMethod: PaymentMethod?
)
