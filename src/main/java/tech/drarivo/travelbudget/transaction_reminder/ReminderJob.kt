/*
 * Posts a daily reminder to add an expense, run by the android-job library as a DailyJob in a
 * 17:00 to 18:00 window. scheduleJob registers the daily request once per tag. On each run
 * onRunDailyJob checks for an ongoing trip, today's transaction count and the user's preference.
 * Only when all three pass does it record an analytics event and call sendNotification, which
 * posts a one-shot deep link into transaction creation.
 */
package tech.drarivo.travelbudget.transaction_reminder

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.os.Bundle

import androidx.core.app.NotificationCompat

import com.evernote.android.job.DailyJob
import com.evernote.android.job.Job
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest

import java.util.concurrent.TimeUnit

import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.analytics.Analytics
import tech.drarivo.travelbudget.common.Preferences
import tech.drarivo.travelbudget.deeplinks.createTransaction
import tech.drarivo.travelbudget.repositories.TransactionRepository
import tech.drarivo.travelbudget.repositories.TripRepository
import tech.drarivo.travelbudget.transaction.CreateTransactionActivity

/**
 * ReminderJobCreator supplies these dependencies and builds a fresh instance for each run.
 */
class ReminderJob(private val transactionRepository: TransactionRepository,
                  private val tripRepository: TripRepository,
                  private val preferences: Preferences,
                  private val analytics: Analytics) : DailyJob() {

    override fun onRunDailyJob(params: Job.Params): DailyJobResult {
        val hasOngoingTrip = tripRepository.hasOngoingTrip()
        val isNoTransactionToday = transactionRepository.getTransactionsTodayCount() == 0L
        // All three conditions must hold, e.g. an ongoing trip, zero transactions today and
        // reminders enabled posts the notification, while any one failing skips it.
        if (hasOngoingTrip && isNoTransactionToday && preferences.getReminderNotificationsEnabled()) {
            analytics.trackTriggeredReminderNotification()
            sendNotification()
        }

        // SUCCESS is returned even when nothing was sent, so the library keeps the job scheduled
        // for the next day.
        return DailyJobResult.SUCCESS
    }

    private fun sendNotification() {
        val extras = Bundle().apply {
            putBoolean(CreateTransactionActivity.EXTRA_OPENED_FROM_NOTIFICATION, true)
        }
        // FLAG_ONE_SHOT lets the intent fire once, and the extra tells the opened screen it was
        // reached from this notification.
        val pendingIntent = createTransaction(context, extras)
                .getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT)

        val titleString = context.getString(R.string.notification_add_expense_title)
        val descriptionString = context.getString(R.string.notification_add_expense_description)
        val channelId = context.getString(R.string.reminder_notification_channel_id)
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(context, channelId)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(titleString)
                .setContentText(descriptionString)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // From API 26 a notification needs a registered channel, so it is created before notify,
        // and re-creating an existing channel ID does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                    channelId,
                    context.getString(R.string.notification_channel_reminders),
                    NotificationManager.IMPORTANCE_DEFAULT)

            manager.createNotificationChannel(channel)
        }

        // A fixed ID makes a new reminder replace one that is still shown instead of stacking.
        manager.notify(NOTIFICATION_ID, builder.build())
    }

    companion object {
        const val TAG = "job_expense_reminder"
        const val NOTIFICATION_ID = 5678

        fun scheduleJob() {
            val jobRequest = JobManager.instance().getAllJobRequestsForTag(TAG)
            // Any pending request with this tag means the job is already scheduled, so repeated
            // calls add no duplicates.
            if (jobRequest.isNotEmpty()) {
                return
            }

            val jobBuilder = JobRequest.Builder(TAG)
            // The times are milliseconds after midnight, so the window runs from 17:00 to 18:00
            // device time.
            DailyJob.schedule(jobBuilder,
                    TimeUnit.HOURS.toMillis(17),
                    TimeUnit.HOURS.toMillis(18))
        }
    }
}
