/*
 * compareTo ignores scale, so 0.00 counts as zero where equals would not.
 */
package tech.drarivo.travelbudget.common.extension

import java.math.BigDecimal

fun BigDecimal.isZero(): Boolean {
    return this.compareTo(BigDecimal.ZERO) == 0
}
