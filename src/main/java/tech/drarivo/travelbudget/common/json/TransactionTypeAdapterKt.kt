@file:JvmName("TransactionTypeAdapterKt")

package tech.drarivo.travelbudget.common.json

import java.math.BigDecimal

/**
 * Removes all trailing zeros of this [BigDecimal]. Also normalizes zero values to just "0".
 */
fun BigDecimal.removeTrailingZeros(): BigDecimal {
    return when {
        // compareTo ignores scale, so 0.000 becomes plain 0.
        compareTo(BigDecimal.ZERO) == 0 -> BigDecimal.ZERO
        else -> stripTrailingZeros()
    }
}
