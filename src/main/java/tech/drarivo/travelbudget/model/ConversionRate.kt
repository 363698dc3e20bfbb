/*
 * Represents an exchange rate as a Double amount of target currency per one unit of source
 * currency, and converts amounts between the two. Rates chain with compose and reverse with
 * invert. Both convertAmount overloads shift the result by the difference in the currencies'
 * fraction digits, so amounts in the source's minor units come out in the target's minor units.
 * getDisplayScale picks how many extra decimal places a small rate needs to be readable.
 */
package tech.drarivo.travelbudget.model

import java.math.BigDecimal
import java.math.MathContext
import java.util.Currency

import tech.drarivo.travelbudget.common.extension.fractionDigits
import tech.drarivo.travelbudget.util.MoneyUtils

// Amount of targetCurrencyCode per one unit of sourceCurrencyCode
class ConversionRate(val rate: Double, val sourceCurrencyCode: String, val targetCurrencyCode: String) {
    val decimal: BigDecimal
        get() = BigDecimal(rate, MathContext.DECIMAL64)

    val formatted: String
        get() = MoneyUtils.toDecimalString(decimal, targetCurrency)

    val sourceCurrency: Currency
        get() = Currency.getInstance(sourceCurrencyCode)

    val targetCurrency: Currency
        get() = Currency.getInstance(targetCurrencyCode)

    fun compose(other: ConversionRate): ConversionRate {
        // The middle currency must match: EUR to USD composed with USD to JPY gives EUR to JPY
        // with the two rates multiplied; any other pairing throws.
        if (targetCurrencyCode != other.sourceCurrencyCode) {
            throw IllegalArgumentException("Source other rate (" + other.sourceCurrencyCode + ") doesn't match target (" + targetCurrencyCode + ") ")
        }

        return ConversionRate(rate * other.rate, sourceCurrencyCode, other.targetCurrencyCode)
    }

    fun invert(): ConversionRate {
        // In Double arithmetic a zero rate gives Infinity here instead of throwing.
        val newRate = 1 / rate
        return ConversionRate(newRate, targetCurrencyCode, sourceCurrencyCode)
    }

    fun convertAmount(amount: CurrencyAmount): CurrencyAmount {
        // The amount is retagged with the target code before multiplying, then shifted by the same
        // fraction-digit difference as the Long overload.
        val digitDifference = targetCurrency.fractionDigits - sourceCurrency.fractionDigits
        return CurrencyAmount(
                amount.copy(targetCurrencyCode)
                        .fractionalUnitDecimal
                        .multiply(BigDecimal.valueOf(rate))
                        .scaleByPowerOfTen(digitDifference)
                        .toLong(),
                targetCurrencyCode
        )
    }

    fun convertAmount(amountInFractionalUnit:Long): Long {
        // Example: 1000 USD minor units (10.00, two digits) at rate 150 into JPY (zero digits) is
        // 150000 shifted by -2, giving 1500; toLong drops any remaining fraction.
        val digitDifference = targetCurrency.fractionDigits - sourceCurrency.fractionDigits
        return BigDecimal.valueOf(amountInFractionalUnit)
                .multiply(BigDecimal.valueOf(rate))
                .scaleByPowerOfTen(digitDifference)
                .toLong()
    }

    fun getDisplayScale(): Int {
        // Heuristic for displaying enough digits
        if (rate == 0.0) {
            return 0
        }
        var result = this.decimal
        var exp = 0
        // Raises the rate by powers of ten until it reaches 10^(2 - target digits); with USD the
        // threshold is 1, and 0.0123 stops at exp 2 (1.23), returning 1, while any rate already at
        // or above the threshold returns 0.
        while (result < BigDecimal.ONE.scaleByPowerOfTen(2 - targetCurrency.fractionDigits)) {
            exp++
            result = this.decimal.scaleByPowerOfTen(exp)
        }
        if (exp == 0) {
            return 0
        }
        return exp - 1
    }
}
