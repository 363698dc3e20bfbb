/*
 * Extension functions for java.util.Date: shifting by minutes or days, counting days between
 * dates, inclusive comparisons, snapping to the start or end of a day, and cutting a range into
 * month or week Timespans. Day shifts, day counts and day snapping use the default time zone,
 * while minute shifts add raw milliseconds. monthsBetween and weeksBetween both call
 * beginningOfDay first and build their Timespan titles with DateUtils.getMonthName.
 */
package tech.drarivo.travelbudget.common.extension

import org.threeten.bp.DateTimeUtils
import org.threeten.bp.ZoneId
import org.threeten.bp.temporal.ChronoUnit
import tech.drarivo.travelbudget.util.DateUtils
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Adds absolute milliseconds without consulting a zone, so across a DST change the wall-clock time
 * moves by more or less than the given minutes.
 */
internal fun Date.plusMinutes(minutes: Long) : Date {
    val millis = TimeUnit.MINUTES.toMillis(minutes)
    return Date(this.time + millis)
}

/**
 * Adds days in the default-zone calendar, so the wall-clock time is kept across a DST change.
 */
internal fun Date.plusDays(days: Int): Date {
    return DateTimeUtils.toDate(
        DateTimeUtils.toInstant(this)
            .atZone(ZoneId.systemDefault())
            .plusDays(days.toLong())
            .toInstant()
    )
}

/**
 * Counts whole days between local date-times in the default zone, dropping any partial day: 23:00
 * on the 1st to 01:00 on the 2nd gives 0. The result is negative when date is earlier than this.
 */
internal fun Date.differenceInDays(date: Date): Long {
    return ChronoUnit.DAYS.between(
        DateTimeUtils.toInstant(this).atZone(ZoneId.systemDefault()),
        DateTimeUtils.toInstant(date).atZone(ZoneId.systemDefault())
    )
}

// Function form of the above, for the callers that pass both dates
@JvmName("differenceInDaysBetween")
internal fun differenceInDays(from: Date, to: Date): Long = from.differenceInDays(to)

internal fun Date.onOrBefore(date: Date) = before(date) or (this == date)

internal fun Date.onOrAfter(date: Date) = after(date) or (this == date)

/**
 * Set the time to 00:00:00.000
 */
internal fun Date.beginningOfDay(): Date = Calendar.getInstance(TimeZone.getDefault()).apply {
    time = this@beginningOfDay
    set(get(Calendar.YEAR), get(Calendar.MONTH), get(Calendar.DATE), 0, 0, 0)
    // Calendar.set(year, month, date, h, m, s) keeps the milliseconds, so these are subtracted:
    // 10:15:30.250 becomes 00:00:00.250 and then 00:00:00.000.
    timeInMillis -= time.time % 1000
}.time

/**
 * Set the time to 23:59:59, keeping the milliseconds
 */
internal fun Date.endOfDay(): Date = Calendar.getInstance(TimeZone.getDefault()).apply {
    time = this@endOfDay
    set(get(Calendar.YEAR), get(Calendar.MONTH), get(Calendar.DATE), 23, 59, 59)
}.time

/**
 * Return a list of months between this date and the [endDate]
 */
internal fun Date.monthsBetween(endDate: Date): List<Timespan> {
    val start = Calendar.getInstance()
    val end = Calendar.getInstance()
    start.time = beginningOfDay()
    end.time = endDate

    // Snaps the start to the 1st of its month at 00:00 and the end to the last day of its month.
    // For Jan 15 to Mar 10 the loop yields Jan 1–31, Feb 1–28 or 29, and Mar 1–31. Each span ends
    // at 00:00 of its last day.
    start.set(Calendar.DAY_OF_MONTH, start.getActualMinimum(Calendar.DAY_OF_MONTH))
    end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH))

    return ArrayList<Timespan>().apply {
        while (start.before(end)) {
            val startDate = start.time
            start.set(Calendar.DAY_OF_MONTH, start.getActualMaximum(Calendar.DAY_OF_MONTH))
            val endDate = start.time
            add(Timespan(DateUtils.getMonthName(startDate), startDate, endDate))
            start.add(Calendar.DATE, 1)
        }
    }
}

/**
 * Return a list of weeks between this date and the [endDate]
 */
internal fun Date.weeksBetween(endDate: Date): List<Timespan> {
    val start = Calendar.getInstance()
    val end = Calendar.getInstance()
    start.time = beginningOfDay()
    end.time = endDate

    // Snaps the range to whole months in the same way as monthsBetween. In a Gregorian calendar
    // the maximum DAY_OF_WEEK is 7, so each step moves forward 6 days, which gives 7-day spans
    // starting on the 1st. Each span is titled with the month of its first day.
    start.set(Calendar.DAY_OF_MONTH, start.getActualMinimum(Calendar.DAY_OF_MONTH))
    end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH))

    return ArrayList<Timespan>().apply {
        while (start.before(end)) {
            val min = start.time
            start.add(
                Calendar.DAY_OF_WEEK,
                start.getActualMaximum(Calendar.DAY_OF_WEEK) - 1
            )
            val max = start.time
            add(Timespan(DateUtils.getMonthName(min), min, max))
            start.add(Calendar.DATE, 1)
        }
    }
}
