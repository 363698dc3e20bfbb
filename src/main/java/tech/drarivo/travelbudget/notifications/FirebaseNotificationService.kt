/*
 * Handles Firebase Cloud Messaging events. When the token is refreshed, the new token goes to
 * analytics and, if a user is logged in, to the sync API. Each incoming message goes to the Smooch
 * FCM service first and is then routed. A message whose data has a "reason" key is a sync push,
 * and it can start a sync from the API. Otherwise, a message with a notification payload is shown
 * as a system notification that opens either a deep link or the main screen. The lateinit
 * dependencies are filled in onCreate, so the callbacks can use them only after it has run.
 */
package tech.drarivo.travelbudget.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import io.reactivex.Scheduler
import io.smooch.core.FcmService

import javax.inject.Inject

import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.TravelBudgetApp
import tech.drarivo.travelbudget.analytics.Analytics
import tech.drarivo.travelbudget.common.Preferences
import tech.drarivo.travelbudget.common.UserSession
import tech.drarivo.travelbudget.common.deep_link.DeepLinkActivity
import tech.drarivo.travelbudget.common.injection.application.IoScheduler
import tech.drarivo.travelbudget.main.MainActivity
import tech.drarivo.travelbudget.sync.SyncApiService
import tech.drarivo.travelbudget.sync.SyncService
import tech.drarivo.travelbudget.sync.TokenObject

import timber.log.Timber

class FirebaseNotificationService : FirebaseMessagingService() {


    @Inject
    internal lateinit var preferences: Preferences

    @Inject
    internal lateinit var syncApiService: SyncApiService

    @Inject
    internal lateinit var syncService: SyncService

    @Inject
    internal lateinit var userSession: UserSession

    @Inject
    @IoScheduler
    internal lateinit var ioScheduler: Scheduler

    @Inject
    internal lateinit var analytics: Analytics

    override fun onCreate() {
        Timber.d("onNewToken onCreate")
        val app = TravelBudgetApp.get(this)
        // Injection has to happen before any callback reads the lateinit fields, or reading them
        // throws UninitializedPropertyAccessException.
        app.component.inject(this)
        super.onCreate()
    }


    companion object {
        /**
         * All notifications share this fixed id, so a new one replaces any earlier one still on
         * screen.
         */
        const val NOTIFICATION_ID = 1234
    }

    override fun onNewToken(refreshedToken: String) {
        Timber.d("onNewToken ")
        analytics.updateFcmToken(refreshedToken)
        if (userSession.isLoggedIn) {
            // The upload runs as fire-and-forget on the IO scheduler, and a failure is only
            // logged.
            syncApiService.sendRegistrationToken(userSession.currentUserId, TokenObject(refreshedToken))
                    .subscribeOn(ioScheduler)
                    .subscribe({ }, { Timber.e(it) })
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        // Every message reaches Smooch first, whichever branch follows.
        FcmService.triggerSmoochNotification(remoteMessage.data, applicationContext)

        // A data "reason" key takes precedence, so a message that also carries a notification
        // payload is handled only as a sync push.
        if(remoteMessage.data.containsKey("reason")) {
            handleSyncServerPush(remoteMessage)
        } else if(remoteMessage.notification != null) {
            sendNotification(remoteMessage)
        }
    }

    private fun sendNotification(message: RemoteMessage) {
        // If the data has a "deeplink" value, it is parsed into the intent's URI for
        // DeepLinkActivity; if not, MainActivity is opened plainly.
        val intent = message.data["deeplink"]?.let {
            Intent(this, DeepLinkActivity::class.java).apply {
                data = Uri.parse(it)
            }
        } ?: Intent(this, MainActivity::class.java)

        // CLEAR_TASK only takes effect together with NEW_TASK, so the target activity starts in a
        // fresh task that replaces any existing one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        val pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT)

        // The !! holds because onMessageReceived calls this method only when notification is
        // non-null.
        val title = message.notification!!.title
        val body = message.notification!!.body
        val channelId = getString(R.string.default_notification_channel_id)
        // Default sound, vibration and lights.
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)

        val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            // On Oreo and later, a notification is not shown without a channel, and creating a
            // channel that already exists changes nothing.
            mNotificationManager.createNotificationChannel(NotificationChannel(channelId,
                    getString(R.string.notification_channel_messages),
                    NotificationManager.IMPORTANCE_DEFAULT))

        mNotificationManager.notify(NOTIFICATION_ID, notificationBuilder.build())
    }

    private fun handleSyncServerPush(message: RemoteMessage) {

        val syncReason = message.data["reason"]

        if(syncReason == "sync") {
            // A "sync" push must carry a numeric syncTimestamp, or this line throws.
            val syncTime = message.data["syncTimestamp"]!!.toLong()

            // If no sync has been stored yet, 0 is used, so a push with syncTimestamp 1500
            // compares 1500 > 0 and starts a sync.
            val lastSyncTimestamp = preferences.lastSyncTimestamp ?: 0L

            if (userSession.isLoggedIn && syncTime > lastSyncTimestamp) {
                val userId = userSession.currentUserId

                // The stored value is passed as it is, possibly null, not the 0 default used in
                // the comparison.
                syncService.getSyncFromApi(userId, preferences.lastSyncTimestamp)
                        .subscribeOn(ioScheduler)
                        .subscribe({ }, { Timber.e(it) })
            }
        }
    }

}
