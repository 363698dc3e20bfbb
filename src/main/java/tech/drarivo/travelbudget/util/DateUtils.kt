package tech.drarivo.travelbudget.util

import android.content.Context
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import tech.drarivo.travelbudget.common.extension.beginningOfDay
import tech.drarivo.travelbudget.common.extension.differenceInDays
import tech.drarivo.travelbudget.common.extension.plusDays

/**
 * Date helpers. Days are stored as "yyyyMMdd" strings in the device's time zone.
 */
object DateUtils {

    private const val YEAR_MONTH_DAY = "yyyyMMdd"

    @JvmStatic
    fun getDateStringYearMonthDay(date: Date): String = SimpleDateFormat(YEAR_MONTH_DAY, Locale.US).format(date)

    /**
     * Midnight of that day; throws on a null or malformed string.
     */
    @JvmStatic
    fun getDateFromYearMonthDayString(yearMonthDay: String?): Date =
            SimpleDateFormat(YEAR_MONTH_DAY, Locale.US).parse(yearMonthDay!!)!!

    /**
     * Calendar days from start to end, both included: the 1st to the 3rd gives 3. 0 when either is
     * null; 0 or less when end is before start.
     */
    @JvmStatic
    fun getDaysCoveredByDateRange(startDate: Date?, endDate: Date?): Long {
        if (startDate == null || endDate == null) return 0L
        return startDate.beginningOfDay().differenceInDays(endDate.beginningOfDay()) + 1
    }

    /**
     * The earlier of the two; a null one is ignored.
     */
    @JvmStatic
    fun earliest(first: Date?, second: Date?): Date? = when {
        first == null -> second
        second == null -> first
        else -> if (second.before(first)) second else first
    }

    @JvmStatic
    fun latest(first: Date?, second: Date?): Date? = when {
        first == null -> second
        second == null -> first
        else -> if (second.after(first)) second else first
    }

    @JvmStatic
    fun isInTheFuture(date: Date?): Boolean = date != null && date.after(Date())

    @JvmStatic
    fun getBeginningOfDay(date: Date?): Date = date!!.beginningOfDay()

    @JvmStatic
    fun plusDays(date: Date, days: Int): Date = date.plusDays(days)

    /**
     * Stand-alone month name in the default locale, e.g. "March".
     */
    @JvmStatic
    fun getMonthName(date: Date): String = SimpleDateFormat("LLLL", Locale.getDefault()).format(date)

    /**
     * The given "today"/"yesterday" label for those days, else the full localized date.
     */
    @JvmStatic
    fun getDateString(date: Date, today: String, yesterday: String): String =
            relativeDay(date, today, yesterday) ?: DateFormat.getDateInstance(DateFormat.FULL).format(date)

    /**
     * Like getDateString, but day and abbreviated month (year only when not the current one).
     */
    @JvmStatic
    fun getShortDateString(date: Date, today: String, yesterday: String, context: Context): String =
            relativeDay(date, today, yesterday) ?: android.text.format.DateUtils.formatDateTime(
                    context, date.time,
                    android.text.format.DateUtils.FORMAT_SHOW_DATE or android.text.format.DateUtils.FORMAT_ABBREV_MONTH)

    private fun relativeDay(date: Date, today: String, yesterday: String): String? {
        val day = date.beginningOfDay()
        val now = Date().beginningOfDay()
        return when (day) {
            now -> today
            now.plusDays(-1) -> yesterday
            else -> null
        }
    }
}
