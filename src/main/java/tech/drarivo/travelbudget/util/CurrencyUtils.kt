/*
 * Currency helpers: the device locale's currency with a US dollar fallback, plus digit grouping
 * and zero padding used when amounts are split into text.
 */
package tech.drarivo.travelbudget.util

import java.util.Currency
import java.util.Locale

fun getDeviceDefaultCurrency(): Currency {
    return try {
        Currency.getInstance(Locale.getDefault())
    } catch (e: NullPointerException) {
        currencyUsd
    } catch (e: IllegalArgumentException) {
        currencyUsd
    }
}

/**
 * Groups from the right, e.g. "1234567" with ',' gives "1,234,567".
 */
fun String.insertSeparators(groupingSeparator: Char): String =
        this.reversed().chunked(3).joinToString(groupingSeparator.toString()).reversed()

fun String.fillUpWithZeros(length: Int): String =
        this + "0".repeat(length - this.length)

private val currencyUsd = Currency.getInstance(Locale("en", "US"))
