/*
 * Drives the app's account flows end to end under Robolectric: each test launches real screens,
 * types into their fields, clicks, then checks the Firebase Auth user, the Realm-backed
 * repositories and the logged analytics events. Before each test, freshInstall deletes the default
 * local store and logs out; after it, stopObservers halts the database observers, so no test
 * inherits a signed-in user or data. Private helpers carry the common steps: type fills fields,
 * confirm accepts a ConfirmationDialogFragment, started polls for an intent a screen launched,
 * open builds the activity from that intent, and count reads row totals. After clicks, tests idle
 * the main looper or poll with waitUntil, because the app's work finishes later on the main
 * thread.
 */
package tech.drarivo.travelbudget.app

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.SyncConfiguration
import io.realm.SyncUser
import io.smooch.ui.ConversationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.TravelBudgetApp
import tech.drarivo.travelbudget.authentication.LoginActivity
import tech.drarivo.travelbudget.authentication.ResetPasswordActivity
import tech.drarivo.travelbudget.authentication.SignUpActivity
import tech.drarivo.travelbudget.change_email.ChangeEmailActivity
import tech.drarivo.travelbudget.common.dialogs.ConfirmationDialogFragment
import tech.drarivo.travelbudget.connect_account.ConnectAccountActivity
import tech.drarivo.travelbudget.main.MainActivity
import tech.drarivo.travelbudget.migration.MigrationRecoveryActivity
import tech.drarivo.travelbudget.model.Category
import tech.drarivo.travelbudget.model.PaymentMethod
import tech.drarivo.travelbudget.model.Traveler
import tech.drarivo.travelbudget.model.Trip
import tech.drarivo.travelbudget.model.User
import tech.drarivo.travelbudget.onboarding.OnboardingActivity
import tech.drarivo.travelbudget.onboarding.OptInDialog
import tech.drarivo.travelbudget.settings.SettingsActivity
import tech.drarivo.travelbudget.settings.SettingsFragment
import tech.drarivo.travelbudget.survey.FeatureSurveyActivity
import tech.drarivo.travelbudget.survey.UpgradeSurveyActivity
import tech.drarivo.travelbudget.survey.WelcomeSurveyActivity
import java.util.Date
import java.util.GregorianCalendar

/** Accounts: sign up, log in, no account, connect, change e-mail, log out; surveys, migration, help. */
class AccountTest : AppTest() {

    /**
     * A getter, not a stored value, so each use looks up the application of the test that is
     * running; auth below works the same way.
     */
    private val app get() = TravelBudgetApp[RuntimeEnvironment.getApplication()]
    private val auth get() = FirebaseAuth.getInstance()

    /**
     * The stand-ins' stores and sign-in outlive each test's app, and so do the database observers of
     * earlier tests' apps: every test starts as a fresh install, on a new local store.
     */
    @Before
    fun freshInstall() {
        // The file is deleted before anything in the test opens it, so counts and repository
        // lookups start empty.
        Realm.deleteRealm(RealmConfiguration.Builder().build())
        app.component.userSession().logout() // signs out; this app's observers move to the new store
        // Drops log lines from earlier tests, so the analytics checks in the survey and referrer
        // tests see only their own events.
        ShadowLog.clear()
    }

    /**
     * Stops every observer started through this app's databaseObserver; as freshInstall notes,
     * observers of earlier apps would otherwise keep running into later tests.
     */
    @After
    fun stopObservers() = app.component.databaseObserver().stopObservingAll()

    @Test
    fun signUpRefusesAShortPasswordThenSeedsTheUsersData() {
        // nanoTime keeps the address unique, so a run never collides with an account left behind
        // by an earlier one.
        val email = "new${System.nanoTime()}@example.com"
        val form = launch(SignUpActivity::class.java)
        // Both passwords match, so only the length rule can fail: "short12" has 7 characters
        // against a minimum of 8.
        type(form, R.id.input_email to email, R.id.input_password to "short12", R.id.input_password_confirmation to "short12")
        form.findViewById<View>(R.id.button_signup).performClick()
        idle()
        assertEquals("The password must be at least 8 characters long.", errorOf(form, R.id.input_layout_password))
        // The validation error stops sign-up before any account is created.
        assertNull(auth.currentUser)

        // Terms recreated with their screen (a rotation) have lost the screen's callback: they close.
        val rotated = Robolectric.buildActivity(SignUpActivity::class.java).setup()
        // This attempt passes validation, so the click opens the terms dialog instead of signing
        // up directly.
        type(rotated.get(), R.id.input_email to email, R.id.input_password to "secret123", R.id.input_password_confirmation to "secret123")
        rotated.get().findViewById<View>(R.id.button_signup).performClick()
        idle()
        rotated.recreate()
        idle()
        // No OptInDialog is left on the recreated screen, and because the terms were never
        // accepted nobody is signed in.
        assertTrue(rotated.get().supportFragmentManager.fragments.none { it is OptInDialog })
        assertNull(auth.currentUser)

        // The same address signs up here through AppTest.signUp; this works only because neither
        // earlier attempt created the account.
        val main = signUp(email)
        val uid = auth.currentUser!!.uid
        assertFalse(main.isFinishing)
        // Sign-up seeds the local store: a User and a Traveler carrying the e-mail, plus default
        // categories and payment methods.
        val user = app.component.userRepository().getUserByIdSync(uid)!!
        assertEquals(email, user.email)
        assertEquals(email, app.component.travelerRepository().getTravelerByUserIdSync(uid).email)
        assertTrue(count(Category::class.java) > 0)
        assertTrue(count(PaymentMethod::class.java) > 0)
    }

    @Test
    fun logInRefusesAWrongPasswordAndResetsThePassword() {
        val email = "back${System.nanoTime()}@example.com"
        signUp(email, "secret123")
        val uid = auth.currentUser!!.uid
        // Logout removes local data, so the test first waits until the user has reached the
        // server; otherwise the login below might have nothing to restore.
        waitUntil { app.component.preferences().lastSyncTimestamp != null } // the new user went to the sync server
        app.component.userSession().logout()
        // After logout the user's row is gone locally; the successful login below must bring it
        // back.
        assertNull(app.component.userRepository().getUserByIdSync(uid))

        val login = launch(LoginActivity::class.java)
        // Discards whatever the login screen started on launch, so the next check sees only what
        // the failed login starts.
        dropStarted(login)
        type(login, R.id.input_login_email to email, R.id.input_login_password to "wrong-password")
        login.findViewById<View>(R.id.button_login).performClick()
        idle()
        // A wrong password shows the combined user-or-password message on the password field and
        // opens no screen.
        assertEquals(login.getString(R.string.login_error_username_or_password), errorOf(login, R.id.input_layout_password))
        assertNull(shadowOf(login).peekNextStartedActivity())

        // Only the password is retyped; the e-mail field keeps its text.
        type(login, R.id.input_login_password to "secret123")
        login.findViewById<View>(R.id.button_login).performClick()
        started(login, MainActivity::class.java)
        // The row that logout deleted is back in the local store after a successful login.
        assertEquals(email, app.component.userRepository().getUserByIdSync(uid)!!.email)

        // The earlier started call drained the intent queue, so the next one can only find the
        // reset screen.
        login.findViewById<View>(R.id.button_reset_password).performClick()
        val reset = open<ResetPasswordActivity>(started(login, ResetPasswordActivity::class.java))
        type(reset, R.id.input_email to email)
        reset.findViewById<View>(R.id.button_reset_password).performClick()
        idle()
        // Success shows up as a visible text containing the address, found by walking the view
        // tree with textsOf.
        assertTrue(textsOf(reset).contains(reset.getString(R.string.reset_password_success, email)))
    }

    @Test
    fun continueWithoutAnAccount() {
        val main = continueWithoutAccount()
        assertTrue(auth.currentUser!!.isAnonymous)
        assertEquals("anonymous", app.component.userRepository().getUserByIdSync(auth.currentUser!!.uid)!!.email)
        assertFalse(main.isFinishing)
    }

    @Test
    fun connectAccountThenChangeEmail() {
        // Starts anonymous, so the test can check that connecting an account keeps the same uid.
        continueWithoutAccount()
        val uid = auth.currentUser!!.uid
        val email = "linked${System.nanoTime()}@example.com"

        val connect = launch(ConnectAccountActivity::class.java)
        // Discards launches made when the connect screen opened, so the check after linking sees
        // only what the result starts.
        dropStarted(connect)
        connect.findViewById<View>(R.id.email_sign_up_button).performClick()
        // The form is started for a result; the request's intent is used both to build the form
        // and to deliver its result.
        val request = shadowOf(connect).nextStartedActivityForResult
        val form = open<SignUpActivity>(request.intent)
        type(form, R.id.input_email to email, R.id.input_password to "secret123", R.id.input_password_confirmation to "secret123")
        form.findViewById<View>(R.id.button_signup).performClick()
        idle()
        // In this flow the form finishes with a result rather than showing the terms dialog or
        // opening the main screen.
        assertTrue(form.isFinishing)
        // Robolectric does not pass results between activities on its own, so the form's result
        // code and intent are handed to the connect screen by hand.
        shadowOf(connect).receiveResult(request.intent, shadowOf(form).resultCode, shadowOf(form).resultIntent)
        idle()
        // The toast uses a custom layout, so its text is read from the toast_message view inside
        // it.
        assertEquals(connect.getString(R.string.connect_account_success),
            ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toast_message).text.toString())
        started(connect, MainActivity::class.java)
        // Linking upgrades the anonymous account in place: the uid is unchanged and the user is no
        // longer anonymous.
        assertEquals(uid, auth.currentUser!!.uid)
        assertFalse(auth.currentUser!!.isAnonymous)
        assertEquals(email, app.component.userRepository().getUserByIdSync(uid)!!.email)

        val newEmail = "changed${System.nanoTime()}@example.com"
        val change = launch(ChangeEmailActivity::class.java)
        assertEquals(email, change.findViewById<TextView>(R.id.current_email).text.toString())
        // A wrong password is told as such, not as a wrong email.
        type(change, R.id.new_email to newEmail, R.id.password to "wrong-password")
        change.findViewById<View>(R.id.change_email_button).performClick()
        // The change goes through the auth service, so the test polls for the error rather than
        // idling once.
        waitUntil { change.findViewById<TextInputLayout>(R.id.input_layout_password).error != null }
        assertNull(change.findViewById<TextInputLayout>(R.id.input_layout_email).error)
        type(change, R.id.new_email to newEmail, R.id.password to "secret123")
        change.findViewById<View>(R.id.change_email_button).performClick()
        // updated_description becomes visible only after a successful change; the new address must
        // then show on screen, on the auth user and in both local records.
        waitUntil { change.findViewById<View>(R.id.updated_description).visibility == View.VISIBLE }
        assertEquals(newEmail, change.findViewById<TextView>(R.id.current_email).text.toString())
        assertEquals(newEmail, auth.currentUser!!.email)
        assertEquals(newEmail, app.component.userRepository().getUserByIdSync(uid)!!.email)
        assertEquals(newEmail, app.component.travelerRepository().getTravelerByUserIdSync(uid).email)
    }

    @Test
    fun logOutFromTheSettingsWipesTheLocalData() {
        val main = signUp()
        // Fires the main screen's options item directly, without drawing the menu.
        shadowOf(main).clickMenuItem(R.id.action_settings)
        val settings = open<SettingsActivity>(started(main, SettingsActivity::class.java))
        // The settings screen holds a platform fragment, so the lookup uses fragmentManager rather
        // than the support one.
        val fragment = settings.fragmentManager.findFragmentById(R.id.seettings_fragment) as SettingsFragment
        val logout = fragment.findPreference(settings.getString(R.string.preference_key_logout))
        // Calls the preference's listener directly, as a tap on the row would.
        logout.onPreferenceClickListener.onPreferenceClick(logout)
        // Logging out asks for confirmation first; confirm accepts it.
        confirm(settings)

        val onboarding = open<OnboardingActivity>(started(settings, OnboardingActivity::class.java))
        assertNull(auth.currentUser)
        // Both the user and the seeded categories are gone, so logout wipes the local data, not
        // only the session.
        assertEquals(0L, count(User::class.java))
        assertEquals(0L, count(Category::class.java))
        assertEquals(2, onboarding.findViewById<ViewPager>(R.id.view_pager).currentItem) // the sign-up page
    }

    @Test
    fun surveysTrackTheirAnswers() {
        val data = TripData(signUp())
        val welcome = launch(WelcomeSurveyActivity::class.java)
        // One ticked answer and one free-text answer, both expected in the submitted event checked
        // at the end.
        welcome.findViewById<CheckBox>(R.id.question_1_answer_couple).isChecked = true
        type(welcome, R.id.question_1_answer_other to "friends")
        welcome.findViewById<View>(R.id.submit_button).performClick()
        assertTrue(welcome.isFinishing)

        // After the 11th transaction the main screen opens the feature survey, once.
        repeat(10) { data.expense(day(0), 100, "Restaurants", "Coffee") }
        // After ten transactions a fresh main screen starts no feature survey.
        assertFalse(FeatureSurveyActivity::class.java.name in mainStarts())
        data.expense(day(0), 100, "Restaurants", "Coffee")
        // The eleventh transaction makes the next main screen start the survey.
        val survey = open<FeatureSurveyActivity>(started(launch(MainActivity::class.java), FeatureSurveyActivity::class.java))
        // Checked before the survey is answered: being started once is enough to stop it from
        // starting again.
        assertFalse(FeatureSurveyActivity::class.java.name in mainStarts())
        survey.findViewById<View>(R.id.submit_button).performClick() // nothing ticked, no text
        // An empty submission counts as a skip: the log below records skipped_feature_survey, and
        // the flow returns to the main screen.
        started(survey, MainActivity::class.java)
        val feature = launch(FeatureSurveyActivity::class.java)
        // A survey opened directly with two boxes ticked; its event must report statistics and
        // cost_splitting as true and search as false.
        feature.findViewById<CheckBox>(R.id.answer_categories).isChecked = true
        feature.findViewById<CheckBox>(R.id.answer_split_costs).isChecked = true
        feature.findViewById<View>(R.id.submit_button).performClick()
        started(feature, MainActivity::class.java)

        val upgrade = launch(UpgradeSurveyActivity::class.java)
        assertEquals(View.GONE, upgrade.findViewById<View>(R.id.answer_unlimited_trips).visibility)
        // Closing without answering is logged as a skip.
        upgrade.findViewById<View>(R.id.close_button).performClick()
        started(upgrade, MainActivity::class.java)

        // Keeps only survey events, in logged order: welcome submitted, feature skipped, feature
        // submitted, upgrade skipped.
        val events = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }.filter { "survey" in it }
        assertEquals(4, events.size)
        assertTrue(events[0], events[0].startsWith("event submitted_welcome_survey") && "couple=true" in events[0] && "other=friends" in events[0])
        assertEquals("event skipped_feature_survey", events[1])
        assertTrue(events[2], events[2].startsWith("event submitted_feature_survey") && "statistics=true" in events[2] &&
            "cost_splitting=true" in events[2] && "search=false" in events[2])
        assertEquals("event skipped_upgrade_survey", events[3])
    }

    @Test
    fun migrationRecoveryEndsOnTheMainScreen() {
        // Clears launches already queued, so the MainActivity found below comes from the recovery
        // screen.
        dropStarted(signUp())
        val uid = auth.currentUser!!.uid
        val recovery = launch(MigrationRecoveryActivity::class.java)
        started(recovery, MainActivity::class.java)
        // Recovery finishes itself after handing over to the main screen, and the user is still in
        // the local store.
        assertTrue(recovery.isFinishing)
        assertNotNull(app.component.userRepository().getUserByIdSync(uid))
    }

    /**
     * A legacy synced user whose session expired: the start opens the recovery screen, whose retry moves the trips
     * with the access ids the old app implied; the main screen shows the active trip and the sync goes on.
     */
    @Test
    fun aFailedMigrationOpensTheRecoveryScreenAndRetryCopiesTheLegacyTrips() {
        dropStarted(signUp())
        val uid = auth.currentUser!!.uid
        // A Traveler keyed by the user's uid, listed as a member of both legacy trips.
        val me = app.component.travelerRepository().getTravelerByUserIdSync(uid).let { Traveler(uid, it.uid, it.email) }
        // GregorianCalendar months count from zero, so month - 1 turns 12 into December.
        fun day(year: Int, month: Int, day: Int) = GregorianCalendar(year, month - 1, day).time
        // The finally block resets the test sync user even when an assertion fails, so later tests
        // do not inherit it.
        try {
            SyncUser.setCurrentForTesting(true, false)
            // Writes two trips into the legacy synced store at /<uid>/default: one belonging to
            // this user alone, one shared from another traveler with that traveler's own store
            // path.
            Realm.getInstance(SyncConfiguration.Builder(SyncUser.current(), "/$uid/default").build()).executeTransaction {
                // Lapland ended in February 2019 and is over; the Oslo trip runs from yesterday to
                // a week ahead and is the active one.
                it.copyToRealmOrUpdate(Trip("legacy-trip-lapland", "Lapland 2019", "EUR", day(2018, 12, 1), day(2019, 2, 1), day(2019, 2, 9),
                        150_000, null, null, RealmList(me)))
                it.copyToRealmOrUpdate(Trip("legacy-trip-erik", "Oslo with Erik", "NOK", Date(), daysFromNow(-1).time, daysFromNow(7).time,
                        800_000, "/erik-legacy/default", null, RealmList(Traveler("erik-legacy", "traveler-erik", "erik@example.com", "Erik"), me)))
            }
            SyncUser.setCurrentForTesting(true, true)
            // Starting the main screen finds the legacy data, and because the migration fails, the
            // recovery screen opens.
            val recovery = open<MigrationRecoveryActivity>(started(launch(MainActivity::class.java), MigrationRecoveryActivity::class.java))
            waitUntil { recovery.findViewById<View>(R.id.button_retry).visibility == View.VISIBLE }
            // The failed attempt copied none of the trips.
            assertNull(app.component.tripRepository().getTripSync("legacy-trip-erik"))

            SyncUser.setCurrentForTesting(true, false)
            // Retry repeats the copy and then hands over to the main screen.
            recovery.findViewById<View>(R.id.button_retry).performClick()
            val main = open<MainActivity>(started(recovery, MainActivity::class.java))
            // An own trip takes the user's uid as access id; a shared trip joins owner uid,
            // "-shared-" and trip id: erik-legacy + -shared- + legacy-trip-erik.
            assertEquals(mapOf("Lapland 2019" to uid, "Oslo with Erik" to "erik-legacy-shared-legacy-trip-erik"),
                    trips().associate { it.name to it.accessId })
            waitUntil { main.window.decorView.withText("Oslo with Erik") != null }
            dropStarted(main)
            addExpense(main, "Restaurants", "240", "NOK")
            // An expense added after migration must reach the server as exactly one transaction,
            // showing that sync continues.
            syncedUp { onServer(uid, "transaction").size == 1 }
        } finally {
            // Runs whether or not the test passed.
            SyncUser.setCurrentForTesting(false, false)
        }
    }

    @Test
    fun helpOpensTheSupportChatAndTheInstallReferrerIsTracked() {
        val main = signUp()
        shadowOf(main).clickMenuItem(R.id.action_help)
        val chat = open<ConversationActivity>(started(main, ConversationActivity::class.java))
        // single() also fails if the chat shows more than one text.
        assertTrue(textsOf(chat).single().startsWith("Support chat"))

        // The referrer is URL-encoded; decoded it reads
        // utm_source=newsletter&utm_campaign=spring&broken, and the trailing part without a value
        // must not be tracked.
        main.sendBroadcast(Intent("com.android.vending.INSTALL_REFERRER")
            .putExtra("referrer", "utm_source%3Dnewsletter%26utm_campaign%3Dspring%26broken"))
        idle()
        val properties = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }.filter { "utm_" in it }
        // Each utm_ pair becomes one user property, in the order it appears in the referrer.
        assertEquals(listOf("user property utm_source=newsletter", "user property utm_campaign=spring"), properties)
    }

    // ---- helpers ----

    /** Onboarding's skip button, its confirmation, the terms: an anonymous user on the main screen. */
    private fun continueWithoutAccount(): MainActivity {
        val onboarding = launch(OnboardingActivity::class.java)
        onboarding.findViewById<View>(R.id.button_skip_sign_up).performClick()
        idle()
        confirm(onboarding)
        // single() fails if the terms dialog is missing or shown twice; requireView gives access
        // to its checkbox and button.
        val terms = onboarding.supportFragmentManager.fragments.filterIsInstance<OptInDialog>().single().requireView()
        terms.findViewById<CheckBox>(R.id.check_box_toc).isChecked = true
        terms.findViewById<View>(R.id.button_confirm).performClick()
        return open(started(onboarding, MainActivity::class.java))
    }

    /**
     * Each pair is a view id and the text that replaces the content of that EditText.
     */
    private fun type(activity: Activity, vararg fields: Pair<Int, String>) =
        fields.forEach { (id, text) -> activity.findViewById<EditText>(id).setText(text) }

    /**
     * Null when the field shows no error.
     */
    private fun errorOf(activity: Activity, layout: Int) = activity.findViewById<TextInputLayout>(layout).error?.toString()

    /**
     * Idles first so a dialog shown by posted work is attached; single() fails when there is no
     * confirmation dialog or more than one.
     */
    private fun confirm(activity: FragmentActivity) {
        idle()
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<ConfirmationDialogFragment>().single().dialog as AlertDialog
        // The positive button accepts; the idle after it lets the click's work run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Waits until a screen of this class has been started; the screens started before it are dropped. */
    private fun started(activity: Activity, screen: Class<*>): Intent {
        // Kept across polls, because every pass drains the queue and a match seen in an earlier
        // pass would otherwise be lost.
        var found: Intent? = null
        waitUntil {
            // Takes every intent queued so far; the ones that do not match are discarded, which is
            // how the screens started earlier get dropped.
            val intents = generateSequence { shadowOf(activity).nextStartedActivity }.toList()
            // The first match in a batch wins, and a batch with no match keeps the earlier find:
            // searching Settings in [Main, Settings] succeeds on the first pass.
            found = intents.firstOrNull { it.component?.className == screen.name } ?: found
            found != null
        }
        // waitUntil throws on timeout, so found is set whenever this line runs.
        return found!!
    }

    /** The screens a new main screen starts, once its checks have run (it shows the ad slot to an unpaid user). */
    private fun mainStarts(): List<String?> {
        // A new main screen on each call, so its start-up checks run again.
        val main = launch(MainActivity::class.java)
        // The ad slot becoming visible marks the end of the start-up checks; reading the queue
        // earlier could miss a survey launch.
        waitUntil { main.findViewById<View>(R.id.ad_view).visibility == View.VISIBLE }
        // Class names of every started screen, null for an intent with no component.
        return generateSequence { shadowOf(main).nextStartedActivity }.map { it.component?.className }.toList()
    }

    /**
     * count() forces the sequence so every queued intent is consumed; the number itself is not
     * used.
     */
    private fun dropStarted(activity: Activity) = generateSequence { shadowOf(activity).nextStartedActivity }.count()

    /**
     * The cast is unchecked: if T differs from the class named in the intent, a ClassCastException
     * comes where the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> open(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get().also { idle() }

    /**
     * Closes the instance after counting, so no call leaves a Realm open.
     */
    private fun <T : RealmModel> count(type: Class<T>): Long {
        val realm = app.component.realmInstanceManager().defaultRealmInstance
        return realm.where(type).count().also { realm.close() }
    }
}
