/*
 * Drives the settings screen, the main menu's backup export and import, and the reminder job with
 * Robolectric, each starting from a signed-up user's main activity. Screens are reached the way
 * the app opens them: startedAfter catches the intent a tap starts, and the activity is built from
 * that intent. Hidden framework methods are called by reflection: Preference.performClick for
 * taps, and android-job's creator holder and Job setters to run the reminder without its
 * scheduler. Results are checked in the repositories, the preferences, the written file and the
 * posted notifications.
 */
package tech.drarivo.travelbudget.app

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceScreen
import android.preference.SwitchPreference
import android.view.View
import android.widget.EditText
import com.evernote.android.job.Job
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.coupon.CouponActivity
import tech.drarivo.travelbudget.coupon.CouponCodeDialog
import tech.drarivo.travelbudget.feature_upsell.FeatureUpsellActivity
import tech.drarivo.travelbudget.premium.PremiumSubscriptionsActivity
import tech.drarivo.travelbudget.settings.SettingsActivity
import tech.drarivo.travelbudget.settings.SettingsFragment
import tech.drarivo.travelbudget.transaction_reminder.ReminderJob
import java.io.File

/** The settings screen, the backup export and import on the main menu, and the daily reminder. */
class SettingsTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Drains the activities already started, runs action, then polls until a new start appears and
     * returns its intent. nextStartedActivity removes each intent it returns, so earlier starts
     * cannot be mistaken for the action's.
     */
    private fun startedAfter(action: () -> Unit): Intent {
        val shadow = shadowOf(app)
        generateSequence { shadow.nextStartedActivity }.toList()
        action()
        var next: Intent? = null
        waitUntil { shadow.nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    /** A tap on a settings entry, as the list delivers it (Preference.performClick is hidden). */
    private fun tap(fragment: SettingsFragment, key: Int) {
        // Finds the preference by its key string and invokes the hidden
        // performClick(PreferenceScreen) on it, then idles so the work the click triggers can run.
        Preference::class.java.getDeclaredMethod("performClick", PreferenceScreen::class.java).apply { isAccessible = true }
            .invoke(fragment.findPreference(app.getString(key)), fragment.preferenceScreen)
        idle()
    }

    /** Runs the scheduled reminder as android-job's executor does: the registered creator makes the job for the request. */
    private fun runReminderJob() {
        // first() throws if no request is scheduled under ReminderJob.TAG, so this also checks
        // that the reminder was scheduled.
        val manager = JobManager.instance()
        val request = manager.getAllJobRequestsForTag(ReminderJob.TAG).first()
        // Reflection reaches JobManager's creator holder, so the job comes from the app's
        // registered creator for the tag.
        val holder = JobManager::class.java.getDeclaredMethod("getJobCreatorHolder").apply { isAccessible = true }.invoke(manager)
        val job = holder.javaClass.getMethod("createJob", String::class.java).apply { isAccessible = true }.invoke(holder, ReminderJob.TAG) as Job
        Job::class.java.getDeclaredMethod("setContext", Context::class.java).apply { isAccessible = true }.invoke(job, app)
        // The job gets its context and then its request, with a null extras bundle, before runJob
        // is invoked directly on the test thread.
        Job::class.java.getDeclaredMethod("setRequest", JobRequest::class.java, Bundle::class.java).apply { isAccessible = true }.invoke(job, request, null)
        Job::class.java.getDeclaredMethod("runJob").apply { isAccessible = true }.invoke(job)
    }

    @Test
    fun togglesAreStoredAndEntriesOpenTheirScreens() {
        val main = signUp()
        val c = component()
        val settingsIntent = startedAfter { shadowOf(main).clickMenuItem(R.id.action_settings) }
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, settingsIntent).setup().get()
        idle()
        val fragment = settings.fragmentManager.findFragmentById(R.id.seettings_fragment) as SettingsFragment

        val location = fragment.findPreference(app.getString(R.string.preference_key_use_location)) as SwitchPreference
        // The starting state is read rather than assumed, so the check holds whatever the switch's
        // default is.
        val useLocation = location.isChecked
        tap(fragment, R.string.preference_key_use_location)
        assertEquals(!useLocation, location.isChecked)
        // The toggle is also stored on the current user in the user repository, not only in the
        // switch.
        assertEquals(!useLocation, c.userRepository().getUserByIdSync(c.userSession().currentUserId)!!.useLocation)
        // Reminders start enabled, and one tap on their entry turns them off in the preferences.
        assertTrue(c.preferences().getReminderNotificationsEnabled())
        tap(fragment, R.string.preference_key_reminder_notifications)
        assertFalse(c.preferences().getReminderNotificationsEnabled())

        assertEquals(PremiumSubscriptionsActivity::class.java.name,
            startedAfter { tap(fragment, R.string.preference_key_upgrade_to_premium) }.component!!.className)
        val categories = startedAfter { tap(fragment, R.string.preference_key_edit_categories) }
        // The categories entry starts a screen whose intent carries CATEGORIES as the upsell
        // feature.
        assertEquals(FeatureUpsellActivity.Feature.CATEGORIES, categories.getSerializableExtra(FeatureUpsellActivity.KEY_FEATURE))

        tap(fragment, R.string.preference_key_enter_coupon)
        // Exactly one CouponCodeDialog must be showing; requireView throws if its view has not
        // been created.
        val coupon = settings.supportFragmentManager.fragments.filterIsInstance<CouponCodeDialog>().single().requireView()
        coupon.findViewById<EditText>(R.id.coupon_code).setText("SPRING")
        // Redeem starts a screen whose intent carries the typed code under
        // CouponActivity.KEY_CODE.
        val couponScreen = startedAfter { coupon.findViewById<View>(R.id.button_redeem).performClick() }
        assertEquals("SPRING", couponScreen.getStringExtra(CouponActivity.KEY_CODE))
    }

    @Test
    fun theActiveTripIsExportedAsJsonAndImportedBack() {
        val main = signUp()
        val c = component()
        val user = c.userSession().currentUserId
        addTrip(user, "Lisbon", "Tram tickets")
        // Storage permissions are granted up front so the app's permission checks pass for both
        // export and import.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        idle()

        val file = File.createTempFile("backup", ".json")
        shadowOf(main).clickMenuItem(R.id.action_export_to_file)
        // The export asks for a document to create; the test answers with the temporary file's uri
        // as the chosen location.
        val create = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.action)
        shadowOf(main).receiveResult(create.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // The file is written after the result arrives, so the test polls the file's text for the
        // expense note.
        waitUntil { file.readText().contains("Tram tickets") }

        // Imported into another active trip, the expense joins that trip.
        val porto = addTrip(user, "Porto")
        // Porto is made the active trip, the trip the import adds the expense to.
        c.tripRepository().markAsActive(porto.uid!!, user)
        shadowOf(main).clickMenuItem(R.id.action_import)
        val open = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.intent.action)
        shadowOf(main).receiveResult(open.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // Done once the Lisbon note appears among Porto's transactions.
        waitUntil { c.transactionRepository().getTransactionsSync(porto.uid!!).any { it.notes == "Tram tickets" } }
    }

    @Test
    fun theDailyReminderAsksForTodaysExpenses() {
        signUp()
        val user = component().userSession().currentUserId
        // Robolectric's shadow of this manager records every notification posted to it.
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notifications = shadowOf(manager)
        addTrip(user, "Lisbon")
        runReminderJob()
        // With a trip but no expense yet, the job posts a notification under NOTIFICATION_ID with
        // the add-expense title.
        val reminder = notifications.getNotification(ReminderJob.NOTIFICATION_ID)!!
        assertEquals(app.getString(R.string.notification_add_expense_title), shadowOf(reminder).contentTitle.toString())

        // Clearing first means a null afterwards shows that the second run posted nothing.
        manager.cancelAll()
        // Giving addTrip a note adds an expense paid now, so today already has one.
        addTrip(user, "Porto", "Coffee")
        runReminderJob()
        assertNull(notifications.getNotification(ReminderJob.NOTIFICATION_ID))
    }
}
