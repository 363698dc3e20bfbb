/*
 * Maps a tag to a job for the android-job JobManager: the reminder tag yields a new ReminderJob
 * sharing this creator's repositories, preferences and analytics, and any other tag yields null so
 * this creator does not handle it.
 */
package tech.drarivo.travelbudget.transaction_reminder

import com.evernote.android.job.Job
import com.evernote.android.job.JobCreator

import tech.drarivo.travelbudget.analytics.Analytics
import tech.drarivo.travelbudget.common.Preferences
import tech.drarivo.travelbudget.repositories.TransactionRepository
import tech.drarivo.travelbudget.repositories.TripRepository

class ReminderJobCreator(private val transactionRepository: TransactionRepository,
                         private val tripRepository: TripRepository,
                         private val preferences: Preferences,
                         private val analytics: Analytics) : JobCreator {

    override fun create(tag: String): Job? = when (tag) {
        ReminderJob.TAG -> ReminderJob(transactionRepository, tripRepository, preferences, analytics)
        else -> null
    }
}
