/*
 * Builds CurrencyAmount values in fractional units from decimals or decimal strings.
 */
@file:JvmName("CurrencyAmountKt")

package tech.drarivo.travelbudget.model

import java.math.BigDecimal
import java.util.Currency

import tech.drarivo.travelbudget.common.extension.fractionDigits

fun BigDecimal.toCurrencyAmount(currencyCode: String): CurrencyAmount {
    val currency = Currency.getInstance(currencyCode)
    // For example, 12.345 in a two-digit currency scales to 1234.5, and toLong truncates that to
    // 1234.
    val amountInFractionalUnit = scaleByPowerOfTen(currency.fractionDigits)
        .toLong()

    return CurrencyAmount(
        amountInFractionalUnit = amountInFractionalUnit,
        currencyCode = currencyCode
    )
}

fun String.toCurrencyAmount(currencyCode: String): CurrencyAmount {
    // Accepts "2,50" as well as "2.50".
    val decimal = replace(',', '.').toBigDecimal()
    return decimal.toCurrencyAmount(currencyCode)
}
