/*
 * Runs the app's services against the local sync and FX servers, reaching them through the
 * component the tests share. Each sync test first signs up a new e-mail user. It then polls a
 * second SyncApiService client until the change shows on the server, because the app sends changes
 * in the background. The FX tests convert ten dollars to yen, once at the server's rate and once,
 * with the FX address pointed at a closed port, at the bundled rates. The JSON test writes
 * transactions to a temporary file, reads them back and compares them field by field.
 */
package tech.drarivo.travelbudget.app

import com.google.firebase.auth.FirebaseAuth
import io.realm.Realm
import okhttp3.OkHttpClient
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import tech.drarivo.travelbudget.TravelBudgetApp
import tech.drarivo.travelbudget.app.RepositoriesTest.Companion.complete
import tech.drarivo.travelbudget.json_export.JsonImportExportHelper
import tech.drarivo.travelbudget.localservers.LocalServers
import tech.drarivo.travelbudget.model.Category
import tech.drarivo.travelbudget.model.PaymentMethod
import tech.drarivo.travelbudget.model.Transaction
import tech.drarivo.travelbudget.model.Trip
import tech.drarivo.travelbudget.sync.Change
import tech.drarivo.travelbudget.sync.ResultMap
import tech.drarivo.travelbudget.sync.SyncApiService
import tech.drarivo.travelbudget.util.DateUtils
import java.io.File
import java.io.IOException
import java.math.BigDecimal
import java.net.ServerSocket
import java.util.Currency
import java.util.Date
import java.util.UUID


/** A new e-mail user, signed up as SignUpPresenter does it: the account first, then UserSession. */
private fun signUpNewUser(): String {
    // The address is built from nanoTime, so each call creates a new account and repeated sign-ups
    // never reuse an e-mail. The result is read without waiting, so the auth task must already be
    // finished at this point.
    val account = FirebaseAuth.getInstance().createUserWithEmailAndPassword("s${System.nanoTime()}@example.com", "secret123").result!!.user
    complete(component.userSession().signUp(account.uid, account.email, true))
    return account.uid
}

/**
 * Opens the default Realm, runs block on it and closes the Realm once block returns. Anything a
 * caller keeps must be copied out inside block, as copyFromRealm does below.
 */
private fun <T> read(block: (Realm) -> T): T = Realm.getDefaultInstance().let { realm -> block(realm).also { realm.close() } }

/**
 * Converts ten US dollars to yen at whatever rates the FX repository holds now: 151.5 yen to the
 * dollar gives 1515, and 150 gives 1500.
 */
private fun jpyForTenDollars() = component.fxRepository().convertToCurrency(BigDecimal("10"), Currency.getInstance("USD"), Currency.getInstance("JPY"))

/** The services under the repositories: sign-up, sync, FX rates, premium access, JSON export. */
class ServicesTest : AppTest() {

    /** What the sync server holds for this user, read by a second client of the app's SyncApiService. */
    private fun server(userId: String): ResultMap {
        // Every request carries the user's uid in the X-Firebase-ID-Token header, the identity
        // this client sends to the sync server.
        val http = OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().addHeader("X-Firebase-ID-Token", userId).build())
        }.build()
        // Built with the app's own Gson, so the server's JSON maps onto the same model classes the
        // app reads.
        val api = Retrofit.Builder().baseUrl(System.getProperty(LocalServers.SYNC)).client(http)
            .addConverterFactory(GsonConverterFactory.create(component.gson()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build().create(SyncApiService::class.java)
        // A change set with no changes and lastUpdatedAt 0 sends nothing and asks for everything,
        // so the result map is the server's full copy for this user.
        return api.sendChangeSet(userId, 0, emptyList()).blockingGet().body()!!.resultMap
    }

    @Test
    fun signUpCreatesTheUserTravelerCategoriesAndPaymentMethodsAndSyncsThem() {
        val userId = signUpNewUser()

        val user = component.userRepository().getUserByIdSync(userId)!!
        assertEquals(userId, user.traveler!!.userId)
        // Sign-up gives the user exactly these two payment methods, cash before card.
        assertEquals(listOf(PaymentMethod.METHOD_CASH.uid, PaymentMethod.METHOD_CARD.uid), user.paymentMethods!!.map { it.uid })
        // Expects more than five expense categories and at least one income category in the local
        // database.
        read { realm ->
            assertTrue(realm.where(Category::class.java).equalTo("isIncome", false).count() > 5)
            assertTrue(realm.where(Category::class.java).equalTo("isIncome", true).count() > 0)
        }

        // Read by uid: the Realm stand-in outlives the test, so earlier users' pending changes go up too.
        waitUntil { server(userId).user.orEmpty().any { it.uid == userId && it.data?.traveler != null && it.data?.paymentMethods?.size == 2 } }
        // single fails if the server holds more than one user entry under this uid.
        val onServer = server(userId).user!!.single { it.uid == userId }.data!!
        assertEquals(user.traveler!!.uid, onServer.traveler!!.uid)
        assertEquals(user.email, onServer.email)
    }

    @Test
    fun aTripEditIsObservedAndReachesTheServer() {
        val userId = signUpNewUser()
        val trips = component.tripRepository()
        val trip = Trip(UUID.randomUUID().toString(), "Lisbon", "EUR", Date(), Date(), DateUtils.plusDays(Date(), 5),
            50000, "currencies_1", userId, null, null)
        trips.addTrip(userId, trip)
        // A Change row for the trip's uid means the edit is still waiting to be sent. Zero rows,
        // with the trip on the server, means it went up.
        fun pending() = read { it.where(Change::class.java).equalTo("uid", trip.uid).count() }
        // The sync that sign-up started sends it.
        waitUntil { pending() == 0L && server(userId).trip.orEmpty().any { it.uid == trip.uid } }

        // Renames the trip and raises the budget from 50000 to 80000, the values the next wait
        // looks for in the server's copy.
        trips.updateTrip(trip.uid!!, "Lisbon & Porto", 80000, Currency.getInstance("EUR"), trip.startDate!!, trip.endDate!!, null)
        waitUntil { server(userId).trip.orEmpty().any { it.data?.name == "Lisbon & Porto" && it.data?.rawBudget == 80000L } }
    }

    @Test
    fun fxRatesComeFromTheServer() {
        // The refresh completes before the conversion, so the conversion uses the server's rate:
        // 10 × 151.5 = 1515.
        complete(component.fxRepository().refreshFxRates())
        // The server quotes USDJPY 151.5; the rates bundled with the app say 150.
        assertEquals(1515, jpyForTenDollars())
    }

    @Test
    fun aNewUserHasNoPremiumAccess() {
        signUpNewUser()
        // test() subscribes at once and the answer arrives on the io scheduler. The wait therefore
        // polls until a value or an error has arrived before asserting.
        val access = component.purchasesHelper().hasPremiumAccess(io.reactivex.schedulers.Schedulers.io()).test()
        waitUntil { access.valueCount() > 0 || access.errorCount() > 0 }
        // assertValue also fails if an error arrived instead of a value.
        access.assertValue(false)
    }

    @Test
    fun jsonExportThenImportGivesTheSameTransactions() {
        val userId = signUpNewUser()
        // A zero-budget trip in yen, matching the transactions below, which use rate 1.00000000
        // and a home amount equal to the amount.
        val trip = Trip(UUID.randomUUID().toString(), "Kyoto", "JPY", Date(), Date(), DateUtils.plusDays(Date(), 3),
            0, "currencies_1", userId, null, null)
        component.tripRepository().addTrip(userId, trip)
        val me = component.travelerRepository().getTravelerByUserIdSync(userId)
        // Copied out of the Realm so the category stays usable after read closes it.
        val coffee = read { it.copyFromRealm(it.where(Category::class.java).equalTo("uid", "category_drinks").findFirst()!!) }
        // Accented and CJK characters check that the file round trip keeps non-ASCII text intact.
        val notes = listOf("Café au lait", "Matcha 抹茶")
        // The amounts 450 and 451 come from the index, which gives the sorts below a fixed order:
        // Café au lait first, Matcha second.
        component.transactionRepository().addTransactions(notes.mapIndexed { i, note ->
            Transaction(uid = UUID.randomUUID().toString(), amount = 450L + i, currencyCode = "JPY", amountInHomeCurrency = 450L + i,
                homeCurrencyCode = "JPY", notes = note, yearMonthDayPaid = DateUtils.getDateStringYearMonthDay(Date()),
                dateCreated = Date(), category = coffee, tripId = trip.uid, accessId = userId, traveler = me, rate = "1.00000000",
                paymentMethod = PaymentMethod.METHOD_CARD)
        })
        val exported = component.transactionRepository().getTransactionsSync(trip.uid!!).sortedBy { it.amount }

        val helper = JsonImportExportHelper(RuntimeEnvironment.getApplication())
        val file = File.createTempFile("transactions", ".json")
        helper.writeTransactionsToJsonFile(exported, file.outputStream())
        // blockingFirst waits for the helper's first emission, the whole list as read from the
        // file.
        val imported = helper.readTransactionsFromJsonFile(file.inputStream()).blockingFirst().sortedBy { it.amount }

        assertEquals(notes, imported.map { it.notes })
        // Compares a chosen list of fields rather than whole objects. dateCreated is not in the
        // list, so a changed creation time would not fail the check.
        fun Transaction.content() = listOf(uid, amount, currencyCode, amountInHomeCurrency, homeCurrencyCode, notes,
            yearMonthDayPaid, tripId, category, traveler, paymentMethod, rate)
        assertEquals(exported.map { it.content() }, imported.map { it.content() })
    }
}

/** With the FX server unreachable, the rates bundled with the app (raw/fxrates) are used. */
@RunWith(RobolectricTestRunner::class)
class FxFallbackTest {

    @Test
    fun theBundledRatesStandInWhenTheServerIsDown() {
        // This only builds the chain and runs nothing yet; initFxRates, which loads the bundled
        // rates, takes over if the refresh fails.
        val refresh = component.fxRepository().refreshFxRates().onErrorResumeNext { component.fxRepository().initFxRates() }
        // Completable.blockingGet returns the error the refresh ended with, so this checks that
        // the refresh on its own fails with an IOException.
        assertTrue(component.fxRepository().refreshFxRates().blockingGet() is IOException)
        complete(refresh)
        // Ten dollars at the bundled 150 yen each gives 1500.
        assertEquals(1500, jpyForTenDollars())
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun pointAtAClosedPort() {
            // Binding to port 0 picks a free port. use closes the socket at once, so nothing
            // listens there afterwards.
            val port = ServerSocket(0).use { it.localPort }
            // Set before any test in the class runs, so every FX refresh in it goes to the closed
            // port.
            System.setProperty(LocalServers.FX, "http://127.0.0.1:$port/fxrates/")
        }

        @JvmStatic
        @AfterClass
        fun clear() {
            // Removes the property so later test classes do not inherit the closed-port address.
            System.clearProperty(LocalServers.FX)
        }
    }
}
