package tech.drarivo.travelbudget.transaction.splitting

import kotlin.math.abs

/**
 * Compares the amounts with an error tolerance. If every amount differs from the first one
 * by at most [maxDelta], the amounts are considered equal.
 */
fun List<Long>.areAmountsEqual(maxDelta: Int): Boolean {
    if (isEmpty()) {
        return true
    }
    val firstValue = this[0]
    // Integer form of "at most maxDelta": with 1, amounts 100 and 101 match but 102 does not.
    return all { abs(it - firstValue) < maxDelta + 1 }
}
