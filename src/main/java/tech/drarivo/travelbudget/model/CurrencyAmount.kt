package tech.drarivo.travelbudget.model

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency

import kotlin.math.abs
import kotlin.math.pow

import tech.drarivo.travelbudget.common.extension.fractionDigits
import tech.drarivo.travelbudget.util.fillUpWithZeros
import tech.drarivo.travelbudget.util.insertSeparators
import tech.drarivo.travelbudget.util.MoneyFormatter
import tech.drarivo.travelbudget.util.MoneyUtils

class CurrencyAmount(
        /** Hint: The fractional unit (a.k.a. the minor unit, the smallest amount) of currency is e.g. 1 cent (1/100 of Euro). */
        val amountInFractionalUnit: Long,
        val currencyCode: String
) {

    /**
     * Separators follow the device's default locale, not the amount's currency.
     */
    private val amountFormat: NumberFormat = NumberFormat.getCurrencyInstance()

    private val decimalSeparator = (amountFormat as DecimalFormat).decimalFormatSymbols.monetaryDecimalSeparator
    private val groupingSeparator = (amountFormat as DecimalFormat).decimalFormatSymbols.groupingSeparator

    /**
     * Resolved on every access; Currency.getInstance throws IllegalArgumentException for an
     * unknown code.
     */
    val currency: Currency
        get() = Currency.getInstance(currencyCode)

    val decimal: BigDecimal
        get() {
            val decimalAmount = BigDecimal(amountInFractionalUnit)
            // Dividing by 10^fractionDigits at that same scale is always exact, so UNNECESSARY
            // never throws here; e.g. 1234 cents in EUR gives 12.34.
            return decimalAmount.divide(BigDecimal(10.0.pow(currency.fractionDigits)), currency.fractionDigits, RoundingMode.UNNECESSARY)
        }

    val fractionalUnitDecimal
        get() = BigDecimal(amountInFractionalUnit)

    val integerPartWithPlusIfNegative: String
        get() {
            // Stripping the minus from invertedSign leaves "+" for negative amounts and nothing
            // otherwise; e.g. -210 cents gives "+2".
            return invertedSign.removePrefix("-") + decimal.setScale(0, RoundingMode.DOWN).longValueExact().toString()
                    .removePrefix("-")
                    .insertSeparators(groupingSeparator)
        }

    val invertedSign: String
        get() = if (decimal.signum() < 0) "+" else "-"

    val sign: String
        get() = if (decimal.signum() < 0) "-" else "+"

    val integerPart: String
        /**
         * Returns the part of the payment amount that is before the dot (e.g. "-2" in the amount "-2,10€").
         * Defaults to a "-" in front if the amount is negative.
         */
        get() {
            // The sign comes from the whole amount, not the truncated part, because -0.50
            // truncates toward zero to "0". The sign must be kept here, or it would be "-0".
            return sign + decimal.setScale(0, RoundingMode.DOWN).longValueExact().toString()
                    .removePrefix("-")
                    .insertSeparators(groupingSeparator)
        }

    val integerPartNoSign: String
        /**
         * Returns the part of the payment amount that is before the dot without any sign (e.g. "2" in the amount "-2,10€").
         */
        get() {
            return decimal.setScale(0, RoundingMode.DOWN).longValueExact().toString()
                    .removePrefix("-")
                    .insertSeparators(groupingSeparator)
        }

    val fractionalPart: String
        /**
         * Returns the part of the payment amount that is after the dot (e.g. ",10" in the amount "-2,10€").
         * Includes the decimal separator.
         */
        get() {
            if (currency.fractionDigits == 0) return ""
            // The remainder keeps the amount's sign and scale; e.g. -2.10 gives "-0.10", so both
            // prefixes are stripped, leaving "10".
            val remainder = decimal.remainder(BigDecimal.ONE)
                    .toString()
                    .removePrefix("0.")
                    .removePrefix("-0.")
                    .fillUpWithZeros(currency.fractionDigits)
            return "$decimalSeparator$remainder"
        }

    val absoluteValue: CurrencyAmount
        get() = CurrencyAmount(
                amountInFractionalUnit = abs(amountInFractionalUnit),
                currencyCode = currencyCode
        )

    fun isZero() = amountInFractionalUnit == 0L

    fun isLessThanZero() = amountInFractionalUnit < 0L

    fun getDecimalString(): String = MoneyUtils.toDecimalString(amountInFractionalUnit, currency)

    fun format(moneyFormatter: MoneyFormatter): String = moneyFormatter.format(decimal, currency)

    fun spread(numberOfDays: Int): CurrencyAmount {
        // Rounds half up to whole fractional units, so days times the daily amount can differ from
        // the total; e.g. 1000 over 3 days gives 333. Zero days throws ArithmeticException.
        val dailyAmount = fractionalUnitDecimal.divide(BigDecimal(numberOfDays), 0, RoundingMode.HALF_UP).longValueExact()
        return CurrencyAmount(
                amountInFractionalUnit = dailyAmount,
                currencyCode = currencyCode
        )
    }

    /**
     * Keeps the raw units and only swaps the code; no conversion, so 100 EUR cents become 100 yen.
     */
    fun copy(currencyCode: String) =
            CurrencyAmount(amountInFractionalUnit, currencyCode)

    companion object {
        /** The fractional unit (a.k.a. the minor unit, the smallest amount) of currency e.g. 1 cent (1/100 of Euro) */
        fun fromFractionalAmount(amount: Long, currencyCode: String) =
                CurrencyAmount(amount, currencyCode)

    }
}
