package tech.drarivo.travelbudget.util

import java.util.Currency
import java.util.Locale
import javax.inject.Inject

class CurrencyHelper @Inject constructor(private val locale: Locale) {

    /**
     * The currency of an ISO 3166 country code, or null when the code is unknown or the country
     * has no currency (e.g. "AQ").
     */
    fun getCurrencyForCountryCode(countryCode: String): Currency? = try {
        Currency.getInstance(Locale(locale.language, countryCode))
    } catch (e: IllegalArgumentException) {
        null
    }

    /**
     * Like getCurrencyForCountryCode, falling back to the device's currency.
     */
    fun getCurrency(countryCode: String?): Currency =
            countryCode?.let { getCurrencyForCountryCode(it) } ?: getDeviceDefaultCurrency()
}
