/*
 * Rescales stored money amounts for every currency whose legacy fraction-digit count differs from
 * its current one. runMigrations compares the user's currenciesVersion with CURRENCIES_VERSION and
 * selects the trips not yet marked with CURRENCIES_VERSION_STRING in realmUrl. For each trip it
 * opens one write transaction, calls migrateCurrency for each differing currency, and marks the
 * trip. Only after all trips are done does it close the Realm and save the new version on the
 * user.
 */
package tech.drarivo.travelbudget.fx

import io.realm.Realm
import java.math.RoundingMode
import java.util.Currency
import javax.inject.Inject
import tech.drarivo.travelbudget.analytics.Analytics
import tech.drarivo.travelbudget.common.extension.getFractionDigits
import tech.drarivo.travelbudget.common.extension.getLegacyFractionDigits
import tech.drarivo.travelbudget.model.CurrencyAmount
import tech.drarivo.travelbudget.model.Transaction
import tech.drarivo.travelbudget.model.Trip
import tech.drarivo.travelbudget.realm.RealmInstanceManager
import tech.drarivo.travelbudget.repositories.UserRepository
import timber.log.Timber

class CurrencyFractionalDigitsMigrations @Inject constructor(
    private val realmInstanceManager: RealmInstanceManager,
    private val userRepository: UserRepository,
    private val analytics: Analytics
) {

    fun runMigrations(userId: String) {
        // A user with no stored version counts as version 0, so they are always migrated.
        val version = userRepository.getUserByIdSync(userId).currenciesVersion ?: 0

        if (version < CURRENCIES_VERSION) {
            val realmInstance = realmInstanceManager.defaultRealmInstance
            // Selecting by the marker skips trips finished in an earlier run, so an interrupted
            // run never rescales a trip twice.
            val tripsNotUpdated = realmInstance.where(Trip::class.java).notEqualTo("realmUrl", CURRENCIES_VERSION_STRING).findAll()
            for (trip in tripsNotUpdated) {
                // If anything throws inside this block, the trip's rescaled amounts and its marker
                // are rolled back together.
                realmInstance.executeTransaction {
                    val currencies = java.util.Currency.getAvailableCurrencies()
                    for (currency in currencies) {
                        // Currencies whose two counts match need no change and are skipped.
                        if (currency.getLegacyFractionDigits() != currency.getFractionDigits()) {
                            Timber.d("migrate ${currency.currencyCode}: ${currency.getLegacyFractionDigits()} != ${currency.getFractionDigits()}, tripId: ${trip.uid}")
                            migrateCurrency(
                                realmInstance,
                                trip = trip,
                                currencyCode = currency.currencyCode,
                                oldFractionalDigits = currency.getLegacyFractionDigits(),
                                newFractionalDigits = currency.getFractionDigits()
                            )
                        }
                    }
                    // The trip is marked in the same transaction as its rescaled amounts
                    trip.realmUrl = CURRENCIES_VERSION_STRING
                }
            }
            // If a transaction above throws, execution never reaches this point, so the user's
            // version stays old and the next run retries the unmarked trips.
            realmInstance.close()
            userRepository.setCurrenciesVersion(userId, CURRENCIES_VERSION)
        }
    }

    /**
     * Every amount in this trip stored in currencyCode is rescaled. The caller holds the write
     * transaction; the budget is written before the transactions' amounts.
     */
    private fun migrateCurrency(realm: Realm, trip: Trip, currencyCode: String, oldFractionalDigits: Int, newFractionalDigits: Int) {
        // trip budget
        if (trip.homeCurrencyCode == currencyCode) {
            // The event is recorded before the budget is rewritten, one event per migrated field.
            analytics.trackMigrateCurrency(currencyCode, oldFractionalDigits, newFractionalDigits, "Trip.rawBudget")
            run {
                trip.rawBudget = trip.budgetAmount.changeFractionDigits(oldFractionalDigits, newFractionalDigits)
            }
        }

        // amountInHomeCurrency
        val transactionsHomeCurrency = realm.where(Transaction::class.java)
            .equalTo("tripId", trip.uid)
            .equalTo("homeCurrencyCode", currencyCode)
            .findAll()
        // Both result sets are read before any transaction amount is written. They filter on trip
        // and currency codes only, so writing amounts cannot change which rows they contain.
        if (transactionsHomeCurrency.isNotEmpty()) {
            analytics.trackMigrateCurrency(currencyCode, oldFractionalDigits, newFractionalDigits, "Transaction.amountInHomeCurrency")
        }

        // amount
        val transactions = realm.where(Transaction::class.java)
            .equalTo("tripId", trip.uid)
            .equalTo("currencyCode", currencyCode)
            .findAll()
        if (transactions.isNotEmpty()) {
            analytics.trackMigrateCurrency(currencyCode, oldFractionalDigits, newFractionalDigits, "Transaction.amount")
        }

        // Both home-currency and transaction-currency amounts are written in the caller's
        // transaction, so for this trip either all of them change or none do.
        run {
            // amountInHomeCurrency
            transactionsHomeCurrency.forEach {
                // A transaction whose home and own currency are both currencyCode appears in both
                // result sets, and each of its fields is rescaled once.
                it.amountInHomeCurrency = it.homeCurrencyAmount
                    .changeFractionDigits(oldFractionalDigits, newFractionalDigits)
            }
            transactions.forEach {
                // amount
                it.amount = it.currencyAmount
                    .changeFractionDigits(oldFractionalDigits, newFractionalDigits)

                // spreadAmount
                it.spreadPeriod?.let { spreadPeriod ->
                    it.spreadAmount = spreadPeriod.amount
                        .changeFractionDigits(oldFractionalDigits, newFractionalDigits)
                }
            }
        }
    }

    /**
     * The change in digit count shifts the decimal point, then the result is rounded half up to
     * whole units. For example, going from 2 digits to 0, a fractionalUnitDecimal of 1250 becomes
     * 12.50 and then 13. Going from 0 to 2, 13 becomes 1300. longValueExact throws
     * ArithmeticException if the result does not fit in a Long.
     */
    private fun CurrencyAmount.changeFractionDigits(oldFractionDigits: Int, newFractionlDigits: Int) =
        this.fractionalUnitDecimal.movePointRight(newFractionlDigits - oldFractionDigits).setScale(0, RoundingMode.HALF_UP).longValueExact()

    companion object {
        // Raising this value also changes CURRENCIES_VERSION_STRING, so every trip is selected
        // again.
        const val CURRENCIES_VERSION = 1

        const val CURRENCIES_VERSION_STRING = "currencies_$CURRENCIES_VERSION"
    }
}
