/*
 * Rounds a Double to a number of decimal places, or formats it with a fixed number of decimals.
 */
package tech.drarivo.travelbudget.common.extension

import java.util.Locale
import kotlin.math.pow

/**
 * For 1.23456 rounded to 2 places: 123.456 is rounded to 123, then divided by 100, which gives
 * 1.23.
 */
internal fun Double.roundToDecimals(numDecimalPlaces: Int): Double {
    val multiplier = 10.0.pow(numDecimalPlaces.toDouble())
    return Math.round(this * multiplier) / multiplier
}

/**
 * Locale.ENGLISH makes the decimal separator a dot whatever the device locale is.
 */
internal fun Double.toString(numDecimalPlaces: Int): String =
    String.format(Locale.ENGLISH, "%.${numDecimalPlaces}f", this)
