/*
 * Turns money amounts into display text, either whole through a currency NumberFormat or split
 * into an integer part and a separator-prefixed fractional part. One currency formatter for the
 * default locale supplies the separators. It is reconfigured on every getIntegerPartWithSign and
 * format call, so its currency, rounding and digit settings carry over between calls on the same
 * instance.
 */
package tech.drarivo.travelbudget.util

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Currency
import javax.inject.Inject
import tech.drarivo.travelbudget.common.extension.getFractionDigits

class MoneyFormatter @Inject constructor() {

    private val amountFormat: java.text.NumberFormat = NumberFormat.getCurrencyInstance()
    private val decimalSeparator = (amountFormat as DecimalFormat).decimalFormatSymbols.monetaryDecimalSeparator
    private val groupingSeparator = (amountFormat as DecimalFormat).decimalFormatSymbols.groupingSeparator

    /**
     * Truncates toward zero and groups digits, e.g. -1234.9 gives "-1,234" with ',' grouping;
     * longValueExact throws ArithmeticException outside the Long range.
     */
    fun getIntegerPart(amount: BigDecimal, currency: Currency): String {

        val sign = if (amount.signum() < 0) "-" else ""
        val absVal = amount.setScale(0, RoundingMode.DOWN).longValueExact().toString().removePrefix("-")
        return sign + absVal.insertSeparators(groupingSeparator)
    }

    fun getIntegerPart(amount: Double, currency: Currency): String = getIntegerPart(BigDecimal(amount), currency)

    fun getFractionalPart(amount: BigDecimal, currency: Currency): String =
        if (currency.getFractionDigits() == 0) {
            ""
        } else {
            // The remainder keeps the sign and is truncated to the currency's digits, e.g. -12.5
            // with 2 digits gives "-0.50", then "50".
            val absVal = amount.remainder(BigDecimal.ONE)
                    .setScale(currency.getFractionDigits(), RoundingMode.DOWN).toString()
                    .removePrefix("0.").removePrefix("-0.")
                    .fillUpWithZeros(currency.getFractionDigits())
            "$decimalSeparator$absVal"
        }

    fun getIntegerPartWithSign(amount: BigDecimal, currency: Currency): String =
            getIntegerPartWithSign(amount.toDouble(), currency)

    /**
     * Truncates toward zero to whole units, so 12.9 and -12.9 show as 12 and -12 with the locale's
     * currency symbol.
     */
    fun getIntegerPartWithSign(amount: Double, currency: Currency): String {
        amountFormat.currency = currency
        amountFormat.maximumFractionDigits = 0
        amountFormat.roundingMode = RoundingMode.DOWN
        return amountFormat.format(amount)
    }

    private fun NumberFormat.removeSign() {
        val decimalFormat = this as DecimalFormat
        with (decimalFormat.decimalFormatSymbols) {
            currencySymbol = ""
            decimalFormat.decimalFormatSymbols = this
        }
    }

    /**
     * Rounds HALF_UP to exactly the currency's fraction digits, e.g. 2.345 in a two-digit currency
     * becomes 2.35, while zero-digit currencies show no decimal separator.
     */
    fun format(amount: BigDecimal, currency: Currency): String {
        amountFormat.currency = currency
        amountFormat.roundingMode = RoundingMode.HALF_UP
        amountFormat.minimumFractionDigits = currency.getFractionDigits()
        amountFormat.maximumFractionDigits = currency.getFractionDigits()
        return amountFormat.format(amount)
    }
}
