/*
 * Provides shared UI and data helpers for the trip and transaction tests, then tests trip
 * creation, editing, activation, leaving and deletion. The helpers find views by shown text, tap
 * rows, launch the activity another started, and hand picker results back to the caller. They also
 * create trips and expenses through the real screens and read trips and transactions back from the
 * repository and realm. Over HTTP, they act as another traveler's device against the sync server
 * whose base URL comes from a system property. freshInstall signs out and empties the database
 * before and after each TripTest test, so each starts with nobody signed in and nothing stored.
 */
package tech.drarivo.travelbudget.app

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.view.MenuItem
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import io.realm.RealmList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.TravelBudgetApp
import tech.drarivo.travelbudget.app.AppTest.Companion.idle
import tech.drarivo.travelbudget.app.AppTest.Companion.waitUntil
import tech.drarivo.travelbudget.common.injection.application.ApplicationComponent
import tech.drarivo.travelbudget.localservers.LocalServers
import tech.drarivo.travelbudget.main.MainActivity
import tech.drarivo.travelbudget.model.Transaction
import tech.drarivo.travelbudget.model.Traveler
import tech.drarivo.travelbudget.model.Trip
import tech.drarivo.travelbudget.trip.NewTripActivity
import tech.drarivo.travelbudget.trips.TripsActivity
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar
import java.util.Currency
import java.util.Date

// Helpers shared by TripTest and TransactionTest.

internal val component: ApplicationComponent get() = TravelBudgetApp.get(RuntimeEnvironment.getApplication()).component
/**
 * Read on each access, so it reflects whoever signed in most recently.
 */
internal val userId: String get() = component.userSession().currentUserId

/** The first shown view, depth first, showing exactly this text (fields aside). */
internal fun View.withText(text: String): View? {
    // Hidden or gone views and their whole subtree are skipped.
    if (visibility != View.VISIBLE) return null
    if (this is TextView && this !is EditText && this.text.toString() == text) return this
    // Depth-first search: the first matching descendant in child order wins.
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).withText(text)?.let { return it }
    return null
}

/**
 * Collects every TextView's text, EditText included, for use in failure messages.
 */
internal fun texts(v: View): List<String> = if (v is TextView) listOf(v.text.toString()) else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()

/** Taps the list row (or the view itself) showing this text, once it is on screen. */
internal fun View.tap(text: String) {
    // If waitUntil gives up with an IllegalStateException, it is rethrown as an AssertionError
    // that lists all texts on screen.
    try { waitUntil { withText(text) != null } } catch (e: IllegalStateException) { throw AssertionError("no $text in " + texts(this)) }
    var row: View = withText(text)!!
    // Climbs from the label to the nearest clickable ancestor, a RecyclerView item, or the topmost
    // View, so the click lands where the listener is.
    while (row.parent !is RecyclerView && row.parent is View && !row.hasOnClickListeners()) row = row.parent as View
    row.performClick()
    idle()
}

internal fun Activity.tap(text: String) = window.decorView.tap(text)

/** Launches the activity this one started last. */
internal fun startedBy(activity: Activity): Activity {
    // Consumes the recorded intent, so a second call sees the next one started or fails.
    val intent = shadowOf(activity).nextStartedActivity ?: error("${activity.javaClass.simpleName} started nothing")
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<Activity>
    // setup() runs the activity through create, start and resume; idle then settles any posted
    // work.
    return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
}

/** Opens the screen the caller started for a result, lets [use] drive it and hands its result back. */
internal fun answer(caller: Activity, use: (Activity) -> Unit) {
    val picker = startedBy(caller)
    use(picker)
    assertTrue("${picker.javaClass.simpleName} is still open", picker.isFinishing)
    // Delivers the picker's result code and data to the caller as its activity result, which
    // requires the picker to have finished.
    shadowOf(caller).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    idle()
}

/** Picks a currency on the currency screen the caller opened, searching by its code. */
internal fun pickCurrency(caller: Activity, code: String) = answer(caller) { picker ->
    picker.findViewById<EditText>(R.id.input_currency).setText(code)
    // The typed code narrows the list. The row is found by the currency's display name in the
    // default locale.
    picker.tap(Currency.getInstance(code).displayName)
}

internal fun setDate(calendar: Calendar) {
    // The cast fails unless a date button was just clicked and its DatePickerDialog is the latest
    // dialog.
    val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
    // Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects, so no adjustment is
    // needed.
    dialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idle()
}

/**
 * Negative values go back in time, for example -2 is two days ago at the current time of day.
 */
internal fun daysFromNow(days: Int): Calendar = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, days) }

internal fun sameDay(a: Date, b: Calendar) =
    Calendar.getInstance().apply { time = a }.let { it.get(Calendar.YEAR) == b.get(Calendar.YEAR) && it.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR) }

/** Creates a trip with the default dates through the "Add trip" card or the trips list's button. */
internal fun createTrip(from: Activity, name: String, currency: String): NewTripActivity {
    // The main screen offers an "Add trip" card. Any other caller is assumed to show the
    // fab_add_trip button.
    if (from is MainActivity) from.tap("Add trip") else from.findViewById<View>(R.id.fab_add_trip).performClick()
    val newTrip = startedBy(from) as NewTripActivity
    newTrip.findViewById<EditText>(R.id.name_text).setText(name)
    newTrip.findViewById<View>(R.id.base_currency).performClick()
    pickCurrency(newTrip, currency)
    newTrip.findViewById<View>(R.id.create).performClick()
    idle()
    assertTrue(newTrip.isFinishing)
    return newTrip
}

/** Saves an expense on the screen the main screen's add button opens. */
internal fun addExpense(main: Activity, category: String, amount: String, currency: String) {
    main.findViewById<View>(R.id.fab_add_transaction).performClick()
    val expense = startedBy(main)
    expense.tap(category)
    expense.findViewById<EditText>(R.id.amount_spent).setText(amount)
    expense.findViewById<View>(R.id.currency_button).performClick()
    pickCurrency(expense, currency)
    // Neither idles nor waits after saving; callers wait for the transaction themselves, as with
    // transactions().size == 1.
    expense.findViewById<View>(R.id.save_button).performClick()
}

internal fun trips(): List<Trip> = component.tripRepository().getAllTripsSync()

internal fun transactions(): List<Transaction> {
    val realm = component.realmInstanceManager().defaultRealmInstance
    // The results are copied out before close(), so the returned list stays usable after the realm
    // instance is closed.
    return realm.copyFromRealm(realm.where(Transaction::class.java).findAll()).also { realm.close() }
}

/** Calls a stand-in server the way another traveler's device would. */
internal fun call(method: String, url: String, user: String, body: String? = null): String {
    val connection = URL(url).openConnection() as HttpURLConnection
    connection.requestMethod = method
    // The user string is sent as the ID token header, which the server here takes as the caller's
    // identity.
    connection.setRequestProperty("X-Firebase-ID-Token", user)
    if (body != null) {
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        // Kotlin's toByteArray encodes the body as UTF-8.
        connection.outputStream.use { it.write(body.toByteArray()) }
    }
    // Any status other than 200 throws IllegalStateException with the method, URL and code.
    check(connection.responseCode == 200) { "$method $url: ${connection.responseCode}" }
    return connection.inputStream.bufferedReader().readText()
}

/**
 * Another traveler shares a trip: their device stores it on the sync server and grants an access
 * id; this user opens the invitation, which lands on the trips screen. Returns that screen.
 */
internal fun joinSharedTrip(main: Activity, name: String, currency: String): TripsActivity {
    // nanoTime makes the owner, trip and access ids distinct on every call.
    val owner = "owner${System.nanoTime()}"
    val tripId = "trip-$owner"
    val accessId = "$owner-shared-$tripId"
    val ownerTraveler = Traveler(owner, "traveler-$owner", "$owner@example.com", "Olivia")
    // The trip runs from yesterday to 20 days ahead and lists only the owner as a traveler.
    val trip = Trip(tripId, name, currency, Date(), daysFromNow(-1).time, daysFromNow(20).time, 0,
            "currencies_1", accessId, RealmList(ownerTraveler), "")
    val sync = System.getProperty(LocalServers.SYNC)
    // Grants the access id to the owner before the trip is stored under it.
    call("POST", "$sync/api/access?userId=$owner", owner, "[\"$accessId\"]")
    val update = mapOf("uid" to tripId, "data" to trip, "accessId" to accessId, "type" to "trip", "lastUpdateType" to "write")
    // lastUpdatedAt=0 pushes the trip as a fresh write record, serialized with the app's own Gson.
    call("POST", "$sync/api/sync?userId=$owner&lastUpdatedAt=0", owner, component.gson().toJson(listOf(update)))
    return openInvite(main, accessId, owner, tripId)
}

/** Opens the trips screen with an invitation's parameters, as the invite route does; waits for the trip to join. */
internal fun openInvite(from: Activity, accessId: String, owner: String, tripId: String): TripsActivity {
    val invite = Intent(from, TripsActivity::class.java).putExtra("is_deep_link_flag", true)
            .putExtra("accessId", accessId).putExtra("userId", owner).putExtra("tripId", tripId)
    val trips = Robolectric.buildActivity(TripsActivity::class.java, invite).setup().get()
    // Joining is complete once the invited trip is this user's active trip with two travelers, the
    // owner plus this user.
    waitUntil { component.tripRepository().getActiveTripSync(userId)?.let { it.uid == tripId && it.travelers!!.size == 2 } == true }
    return trips
}

/** Opens the overflow menu of a trip's row and picks an item. */
internal fun tripMenu(trips: Activity, name: String, item: Int) {
    waitUntil { trips.window.decorView.withText(name) != null }
    var row = trips.window.decorView.withText(name)!!
    // No guard for the root: the name must sit inside a RecyclerView row, or the cast fails.
    while (row.parent !is RecyclerView) row = row.parent as View
    row.findViewById<View>(R.id.more_button).performClick()
    idle()
    val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.first(ListView::class.java)!!
    // single() fails if no menu item, or more than one, has this id.
    val position = (0 until list.adapter.count).single { (list.adapter.getItem(it) as MenuItem).itemId == item }
    // A real row view and item id are passed so the adapter's click listener gets complete
    // arguments.
    list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
    idle()
}

/**
 * Depth-first search that returns this view itself when it matches, before looking at children.
 */
internal fun <T : View> View.first(type: Class<T>): T? = if (type.isInstance(this)) type.cast(this)
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { g.getChildAt(it).first(type) }.firstOrNull() }

internal fun confirm(activity: FragmentActivity) {
    waitUntil { activity.supportFragmentManager.fragments.any { it is DialogFragment } }
    // Takes the most recently added DialogFragment; its dialog must be an AlertDialog.
    val dialog = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog as AlertDialog
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idle()
}

/** A fresh install, run before and after each test: nobody signed in, an empty database. */
internal fun freshInstall() {
    component.firebaseAuth().signOut()
    // deleteAll runs in a transaction and the default instance is closed afterwards.
    io.realm.Realm.getDefaultInstance().run { executeTransaction { it.deleteAll() }; close() }
}

class TripTest : AppTest() {

    /**
     * Running before and after keeps one test's user and data from leaking into the next.
     */
    @org.junit.Before
    @org.junit.After
    fun fresh() = freshInstall()

    /** A new trip with name, budget, home currency and dates; editing its currency reconverts its expenses. */
    @Test
    fun createAndEditATrip() {
        val main = signUp()
        main.tap("Add trip")
        val newTrip = startedBy(main) as NewTripActivity
        newTrip.findViewById<EditText>(R.id.name_text).setText("Japan")
        newTrip.findViewById<EditText>(R.id.budget_text).setText("2000")
        newTrip.findViewById<View>(R.id.base_currency).performClick()
        pickCurrency(newTrip, "EUR")
        newTrip.findViewById<View>(R.id.start_date_button).performClick()
        setDate(daysFromNow(-2))
        newTrip.findViewById<View>(R.id.end_date_button).performClick()
        setDate(daysFromNow(12))
        newTrip.findViewById<View>(R.id.create).performClick()
        idle()
        assertTrue(newTrip.isFinishing)

        // Creating the trip makes it the active trip.
        val trip = component.tripRepository().getActiveTripSync(userId)!!
        assertEquals("Japan", trip.name)
        assertEquals("EUR", trip.homeCurrencyCode)
        // The typed budget of 2000 is stored as 200000, that is, in hundredths.
        assertEquals(200000L, trip.rawBudget)
        assertTrue(sameDay(trip.startDate!!, daysFromNow(-2)) && sameDay(trip.endDate!!, daysFromNow(12)))

        // An expense of 1000 yen, then the trip's home currency becomes the US dollar.
        addExpense(main, "Restaurants", "1000", "JPY")
        waitUntil { transactions().size == 1 }

        // Tapping the title opens the trips list.
        main.findViewById<View>(R.id.title).performClick()
        val tripsList = startedBy(main)
        tripMenu(tripsList, "Japan", R.id.action_menu_edit_trip)
        val edit = startedBy(tripsList) as NewTripActivity
        waitUntil { edit.findViewById<EditText>(R.id.name_text).text.toString() == "Japan" }
        // Only digits are kept, since the shown budget may carry separators. For example, 2000.00
        // reduces to "200000".
        assertEquals("200000", edit.findViewById<EditText>(R.id.budget_text).text.toString().filter { it.isDigit() })
        edit.findViewById<EditText>(R.id.name_text).setText("Japan & Korea")
        edit.findViewById<View>(R.id.base_currency).performClick()
        pickCurrency(edit, "USD")
        edit.findViewById<View>(R.id.update).performClick()
        idle()
        assertTrue(edit.isFinishing)

        val edited = component.tripRepository().getTripSync(trip.uid!!)!!
        assertEquals("Japan & Korea", edited.name)
        assertEquals("USD", edited.homeCurrencyCode)
        val converted = transactions().single()
        assertEquals("USD", converted.homeCurrencyCode)
        // 1000 JPY at the FX server's 151.5 yen to the dollar: $6.60 (the bundled rates would give $6.67).
        assertEquals(660L, converted.amountInHomeCurrency)
    }

    /** The trips list activates a trip, leaves a shared one and deletes one. */
    @Test
    fun activateLeaveAndDeleteTrips() {
        val main = signUp()
        // The joined trip becomes the active one.
        joinSharedTrip(main, "Rome", "EUR")
        main.findViewById<View>(R.id.title).performClick()
        val list = startedBy(main)
        createTrip(list, "Lisbon", "EUR")
        waitUntil { listOf("Lisbon", "Rome").all { list.window.decorView.withText(it) != null } }
        // Creating Lisbon from the list does not make it active; Rome stays active.
        assertEquals("Rome", component.tripRepository().getActiveTripSync(userId)!!.name)

        tripMenu(list, "Lisbon", R.id.action_menu_select_trip)
        waitUntil { component.tripRepository().getActiveTripSync(userId)!!.name == "Lisbon" }

        // Rome is read before deletion so its access id can be checked afterwards.
        val rome = trips().single { it.name == "Rome" }
        tripMenu(list, "Rome", R.id.action_menu_delete_trip)
        confirm(list as FragmentActivity)
        waitUntil { trips().none { it.name == "Rome" } && list.window.decorView.withText("Rome") == null }
        val held = call("GET", "${System.getProperty(LocalServers.SYNC)}/api/access?userId=$userId", userId)
        // Leaving a shared trip must also remove its access id from this user's grants on the sync
        // server.
        assertFalse(held, held.contains(rome.accessId!!))

        tripMenu(list, "Lisbon", R.id.action_menu_delete_trip)
        confirm(list)
        // Deleting the last trip leaves the repository empty and the list without its row.
        waitUntil { trips().isEmpty() && list.window.decorView.withText("Lisbon") == null }
    }
}
