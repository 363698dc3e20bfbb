package tech.drarivo.travelbudget.util

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Currency
import tech.drarivo.travelbudget.common.extension.fractionDigits

/**
 * Converts between amounts in the fractional unit (e.g. cents) and decimal amounts, using the
 * app's own fraction digits per currency.
 */
object MoneyUtils {

    // A negative digit count (pseudo-currencies such as XXX) is treated as 0.
    private fun scale(currency: Currency) = maxOf(currency.fractionDigits, 0)

    /**
     * 1234 cents in EUR give 12.34; 1500 in JPY give 1500.
     */
    @JvmStatic
    fun toDecimal(amount: Long, currency: Currency): BigDecimal = BigDecimal.valueOf(amount, scale(currency))

    @JvmStatic
    fun toDecimalString(amount: Long, currency: Currency): String = toDecimal(amount, currency).toPlainString()

    /**
     * Keeps significant digits beyond the currency's (e.g. for rates) and pads to at least the
     * currency's digits: 12.3 EUR gives "12.30", 0.891200 gives "0.8912".
     */
    @JvmStatic
    fun toDecimalString(amount: BigDecimal, currency: Currency): String {
        val stripped = amount.stripTrailingZeros()
        return if (stripped.scale() < scale(currency)) stripped.setScale(scale(currency)).toPlainString()
        else stripped.toPlainString()
    }

    /**
     * Accepts a comma or a dot as decimal separator; with both, the comma is taken as grouping.
     */
    @JvmStatic
    fun parse(amount: String): BigDecimal {
        val trimmed = amount.trim().replace(" ", "")
        val normalized = if (trimmed.contains('.')) trimmed.replace(",", "") else trimmed.replace(',', '.')
        return BigDecimal(normalized)
    }

    /**
     * Rounds half up to whole fractional units: 12.345 EUR gives 1235.
     */
    @JvmStatic
    fun toFractionalUnit(amount: BigDecimal, currency: Currency): Long =
            amount.setScale(scale(currency), RoundingMode.HALF_UP).unscaledValue().toLong()
}
