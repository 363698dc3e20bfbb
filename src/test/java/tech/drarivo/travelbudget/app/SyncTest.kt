package tech.drarivo.travelbudget.app

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.work.WorkManager
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.realm.RealmList
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.TravelBudgetApp
import tech.drarivo.travelbudget.app.AppTest.Companion.waitUntil
import tech.drarivo.travelbudget.localservers.LocalServers
import tech.drarivo.travelbudget.model.Category
import tech.drarivo.travelbudget.model.Transaction
import tech.drarivo.travelbudget.model.Traveler
import tech.drarivo.travelbudget.model.PaymentMethod
import tech.drarivo.travelbudget.model.Split
import tech.drarivo.travelbudget.model.Trip
import tech.drarivo.travelbudget.notifications.FirebaseNotificationService
import tech.drarivo.travelbudget.share.AddTravelerActivity
import tech.drarivo.travelbudget.sync.Change
import tech.drarivo.travelbudget.sync.SyncIntegrityResponse
import tech.drarivo.travelbudget.util.DateUtils
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import java.util.UUID
import java.util.logging.Logger
import java.util.logging.SimpleFormatter
import java.util.logging.StreamHandler

internal fun component() = TravelBudgetApp.get(RuntimeEnvironment.getApplication()).component

/** A trip from yesterday to next week, as the new-trip screen stores it; with an expense paid now when [expense] is given. */
internal fun addTrip(userId: String, name: String, expense: String? = null): Trip {
    val c = component()
    val now = Date()
    val day = 86_400_000L
    val trip = Trip(UUID.randomUUID().toString(), name, "EUR", now, Date(now.time - day), Date(now.time + 7 * day), 100_000, null, userId, RealmList())
    c.tripRepository().addTrip(userId, trip)
    if (expense != null) {
        val realm = c.realmInstanceManager().getDefaultRealmInstance()
        val category = realm.copyFromRealm(realm.where(Category::class.java).findFirst()!!)
        val traveler = realm.copyFromRealm(realm.where(Traveler::class.java).equalTo("userId", userId).findFirst()!!)
        realm.close()
        val uid = UUID.randomUUID().toString()
        // As the expense screen stores it: paid in cash, the whole amount split to the payer.
        c.transactionRepository().addTransactions(listOf(Transaction(uid = uid, amount = 1250,
            currencyCode = "EUR", amountInHomeCurrency = 1250, homeCurrencyCode = "EUR", notes = expense,
            yearMonthDayPaid = DateUtils.getDateStringYearMonthDay(now), dateCreated = now, category = category,
            tripId = trip.uid, accessId = userId, traveler = traveler, paymentMethod = PaymentMethod.METHOD_CASH,
            splits = RealmList(Split(Split.generateSplitId(uid, traveler.uid!!), trip.uid, traveler.uid, 1250, 1250)))))
    }
    return trip
}

internal fun pendingChanges(): Int {
    val realm = component().realmInstanceManager().getDefaultRealmInstance()
    return realm.where(Change::class.java).findAll().size.also { realm.close() }
}

/** A call to the sync server as another app would make it for [user] (the ID token is the uid). */
internal fun api(user: String, method: String, path: String, body: String): String {
    val url = URL(System.getProperty(LocalServers.SYNC) + "/" + path + (if ('?' in path) "&" else "?") + "userId=" + user)
    val http = url.openConnection() as HttpURLConnection
    http.requestMethod = method
    http.setRequestProperty("X-Firebase-ID-Token", user)
    http.setRequestProperty("Content-Type", "application/json")
    http.doOutput = true
    http.outputStream.use { it.write(body.toByteArray()) }
    assertEquals(200, http.responseCode)
    return http.inputStream.bufferedReader().readText()
}

/** The [type] objects the server holds for [user], as another of their devices reads them. */
internal fun onServer(user: String, type: String): List<JsonObject> =
    JsonParser().parse(api(user, "POST", "api/sync?lastUpdatedAt=0", "[]")).asJsonObject
        .getAsJsonObject("resultMap").getAsJsonArray(type)?.map { it.asJsonObject }.orEmpty()

/** Waits, with no further step, until the server holds what [done] asks and no local change is left. */
internal fun syncedUp(done: () -> Boolean) = waitUntil { done() && pendingChanges() == 0 }

/** Syncing and sharing through the sync server replacement: the app starts the sync itself. */
class SyncTest : AppTest() {

    @org.junit.Before
    @org.junit.After
    fun fresh() = freshInstall()

    private fun transactionNotes(tripId: String) = component().transactionRepository().getTransactionsSync(tripId).map { it.notes }

    @Test
    fun localChangesGoUpAndAnotherUsersChangesComeBackOnPush() {
        val httpLog = ByteArrayOutputStream()
        val httpLogHandler = StreamHandler(httpLog, SimpleFormatter())
        val httpLogger = Logger.getLogger(OkHttpClient::class.java.name).apply { addHandler(httpLogHandler) }
        signUp()
        val c = component()
        val userA = c.userSession().currentUserId
        // Sign-up's own writes are up first: a change made while an earlier one of the same
        // object is being sent is dropped with it.
        syncedUp { onServer(userA, "user").isNotEmpty() }
        val trip = addTrip(userA, "Lisbon", "Tram tickets")
        syncedUp { onServer(userA, "transaction").any { it.getAsJsonObject("data").get("notes").asString == "Tram tickets" } }

        // A second user who was given the trip's access id sees the expense and adds one.
        val userB = "second-" + UUID.randomUUID()
        api(userB, "POST", "api/access", "[\"$userA\"]")
        val pulled = onServer(userB, "transaction")
        val tram = pulled.single { it.getAsJsonObject("data").get("notes").asString == "Tram tickets" }
        val dinner = tram.getAsJsonObject("data").deepCopy().apply {
            addProperty("uid", UUID.randomUUID().toString())
            addProperty("notes", "Dinner")
        }
        val update = JsonObject().apply {
            addProperty("uid", dinner.get("uid").asString); add("data", dinner); addProperty("accessId", userA)
            addProperty("type", "transaction"); addProperty("lastUpdateType", "write")
        }
        val syncTimestamp = JsonParser().parse(api(userB, "POST", "api/sync?lastUpdatedAt=0", "[$update]")).asJsonObject
            .get("syncTimestamp").asLong

        // The server's push brings it to the first user.
        val push = Robolectric.buildService(FirebaseNotificationService::class.java).create().get()
        push.onMessageReceived(RemoteMessage.Builder("server").addData("reason", "sync").addData("syncTimestamp", syncTimestamp.toString()).build())
        waitUntil { "Dinner" in transactionNotes(trip.uid!!) }

        // Applied changes from the server are not sent back as local ones, and the integrity check agrees.
        Thread.sleep(500)
        idle()
        assertEquals(0, pendingChanges())
        // What IntegrityCheckWorker asks: local and server hashes agree.
        var integrity: SyncIntegrityResponse? = null
        c.syncService().checkSyncIntegrity(userA).subscribeOn(Schedulers.io()).subscribe { it -> integrity = it.body() }
        waitUntil { integrity != null }
        assertTrue(integrity!!.notMatching.joinToString(), integrity!!.match)

        // The HTTP log shows the requests' headers, but not the user's token.
        httpLogHandler.flush()
        httpLogger.removeHandler(httpLogHandler)
        val tokenLines = httpLog.toString().lines().filter { "X-Firebase-ID-Token" in it }
        assertTrue(tokenLines.isNotEmpty() && tokenLines.all { it.substringAfter("X-Firebase-ID-Token:").none(Char::isLetterOrDigit) })
    }

    /** A trip and an expense made on the screens go up by themselves; a second user, invited, loads the trip. */
    @Test
    fun aTripMadeOnTheScreensIsSharedWithAnInvitedUser() {
        val main = signUp("ana@example.com")
        val ana = component().userSession().currentUserId
        createTrip(main, "Rome with Ana", "EUR")
        addExpense(main, "Restaurants", "24", "EUR")
        val trip = trips().single()
        syncedUp { onServer(ana, "trip").any { it.get("uid").asString == trip.uid } && onServer(ana, "transaction").size == 1 }

        val add = launch(AddTravelerActivity::class.java)
        add.findViewById<View>(R.id.invite).performClick()
        var shared: Intent? = null
        waitUntil { generateSequence { shadowOf(add).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_CHOOSER }?.also { shared = it } != null }
        val link = Uri.parse(shared!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        val accessId = link.getQueryParameter("accessId")!!
        syncedUp { onServer(ana, "trip").single().get("accessId").asString == accessId }

        component().userSession().logout()
        signUp()
        val tripsScreen = openInvite(main, accessId, link.getQueryParameter("userId")!!, link.getQueryParameter("tripId")!!)
        assertEquals(listOf("Rome with Ana"), trips().map { it.name })
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true && dialogTexts().isNotEmpty() }
        assertTrue(tripsScreen.window.decorView.withText("Rome with Ana") != null)
        assertEquals("You joined the trip Rome with Ana, shared by ana@example.com.", dialogTexts().first())
    }

    /** A start with a signed-in user syncs what is made after it, and schedules the integrity check. */
    @Test
    fun aStartWithASignedInUserSyncsAndSchedulesTheIntegrityCheck() {
        signUp()
        val app = TravelBudgetApp[RuntimeEnvironment.getApplication()]
        // The process ends and the app starts again, the user still signed in.
        app.onTerminate()
        app.component.databaseObserver().stopObservingAll()
        app.onCreate()
        idle()
        val user = app.component.userSession().currentUserId
        val trip = addTrip(user, "Porto")
        syncedUp { onServer(user, "trip").any { it.get("uid").asString == trip.uid } }
        assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork("integrity_check").get().isNotEmpty())
    }
}
