package tech.drarivo.travelbudget.repositories

import io.realm.RealmQuery
import java.util.Date
import tech.drarivo.travelbudget.common.extension.monthsBetween
import tech.drarivo.travelbudget.model.Transaction
import tech.drarivo.travelbudget.util.DateUtils

/**
 * Transactions are matched by whole months. Days before the start or after the end, but within
 * those months, are included.
 */
fun RealmQuery<Transaction>.between(startDate: Date, endDate: Date): RealmQuery<Transaction> {
    var query = this
    val timeSpans = monthsBetween(startDate, endDate)
    for (timeSpan in timeSpans) {
        val yearMonthDayPaidStartDate = DateUtils.getDateStringYearMonthDay(timeSpan.startDate)
        // Keeps the first six characters as the month prefix.
        val yearMonthPaid = yearMonthDayPaidStartDate.substring(0..5)
        query = query.beginsWith("yearMonthDayPaid", yearMonthPaid)
                .or()
    }
    // Closes the trailing or(). With no months, the query matches nothing.
    return query.alwaysFalse()
}
