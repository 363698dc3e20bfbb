/*
 * Holds a titled date range, as produced by monthsBetween and weeksBetween.
 */
package tech.drarivo.travelbudget.common.extension

import java.util.Date

data class Timespan(
    val title: String,
    val startDate: Date,
    val endDate: Date
) {
    /**
     * Both ends are excluded, so a date equal to startDate or endDate returns false.
     */
    fun contains(date: Date): Boolean =
        startDate.before(date) and endDate.after(date)
}
