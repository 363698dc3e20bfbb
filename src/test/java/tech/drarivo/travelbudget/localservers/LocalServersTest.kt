/*
 * Runs four of the app's service interfaces (sync, FX rates, images, places) against LocalServers,
 * which the companion starts once before the class's tests and stops after them. Each test gets
 * its services from client(), and each reactive call is forced to finish with blockingGet,
 * blockingAwait or blockingFirst before its reply is asserted. The sync test depends on order:
 * access IDs are registered before any change set, and each later sync or integrity check passes
 * either 0 or a timestamp from an earlier reply.
 */
package tech.drarivo.travelbudget.localservers

import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import tech.drarivo.travelbudget.common.injection.application.ApplicationModule
import tech.drarivo.travelbudget.common.injection.application.ApplicationModule_ProvideGsonFactory
import tech.drarivo.travelbudget.common.injection.application.ApplicationModule_ProvideGsonForHashingFactory
import tech.drarivo.travelbudget.fx.api.FxApiService
import tech.drarivo.travelbudget.images.ImageApiService
import tech.drarivo.travelbudget.places.HereCategory
import tech.drarivo.travelbudget.places.PlacesApiService
import tech.drarivo.travelbudget.sync.SyncApiService
import tech.drarivo.travelbudget.sync.SyncHashes
import tech.drarivo.travelbudget.sync.SyncIntegrityRequest
import tech.drarivo.travelbudget.sync.TokenObject
import tech.drarivo.travelbudget.sync.Update
import tech.drarivo.travelbudget.util.md5

/**
 * Talks to LocalServers through the app's own Retrofit interfaces, built as ApplicationModule
 * builds them: Retrofit with the app's Gson and RxJava2CallAdapterFactory on the URL from the
 * system property, the Firebase ID token in X-Firebase-ID-Token (here any user's, to play two).
 * Robolectric because Retrofit takes its Android platform whenever android.os.Build is on the
 * class path.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LocalServersTest {

    /**
     * The module's own providers supply both Gson instances: gson converts request and reply
     * bodies, while hashingGson only serializes lists for the MD5 hashes of the integrity check.
     */
    private val module = ApplicationModule(RuntimeEnvironment.getApplication())
    private val gson: Gson = ApplicationModule_ProvideGsonFactory.provideGson(module)
    private val hashingGson: Gson = ApplicationModule_ProvideGsonForHashingFactory.provideGsonForHashing(module)

    /**
     * property names the system property that holds the base URL, and default applies when it is
     * unset. Each call makes a fresh OkHttpClient, so one user's token never rides on another
     * user's service, and a null token, as for FX and places, adds no header.
     */
    private fun <T> client(service: Class<T>, property: String, default: String, token: String? = null): T {
        val http = OkHttpClient.Builder().apply {
            if (token != null) addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().addHeader("X-Firebase-ID-Token", token).build())
            }
        }.build()
        return Retrofit.Builder()
            .baseUrl(System.getProperty(property, default))
            .client(http)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(service)
    }

    private fun sync(token: String) = client(SyncApiService::class.java, LocalServers.SYNC, "https://sync.budget-app.example", token)

    @Test
    fun twoUsersShareATripThroughAnAccessId() {
        val alice = sync("alice:issued-by-test")
        val bob = sync("bob")
        assertTrue(alice.getApiStatus().blockingGet().body()!!.isApiUp())
        // Both users list the shared access ID beside their own uid, and the trip and the expense
        // below carry it, while Alice's user object does not.
        val shared = "alice-shared-t1"
        alice.sendAccessIds("alice", listOf("alice", shared)).blockingAwait()
        bob.sendAccessIds("bob", listOf("bob", shared)).blockingAwait()
        bob.sendRegistrationToken("bob", TokenObject("push-token")).blockingAwait()
        assertEquals(listOf("bob", shared), bob.getAccessIds("bob").blockingGet().result)

        // linkedMapOf keeps insertion order, so when this same map is hashed below, hashingGson
        // writes its keys in this order; the MD5 of that exact text is what must match.
        val trip = linkedMapOf<String, Any>("uid" to "t1", "name" to "Lisbon & Porto", "rawBudget" to 150000L, "accessId" to shared)
        val aliceUser = linkedMapOf<String, Any>("uid" to "alice", "email" to "alice@example.org")
        val first = alice.sendChangeSet("alice", 0, listOf(
            Update("t1", trip, shared, "trip", "write", null),
            Update("alice", aliceUser, null, "user", "write", null))).blockingGet().body()!!
        // The reply holds no trips, so the trip Alice just wrote is not sent back to her.
        assertEquals(0, first.resultMap.trip!!.size)

        // Bob sees the shared trip, not Alice's own user object, and adds an expense to it.
        val bobsFirst = bob.sendChangeSet("bob", 0, emptyList()).blockingGet().body()!!
        val trips = bobsFirst.resultMap.trip!!
        assertEquals(1, trips.size)
        assertEquals("Lisbon & Porto", trips[0].data!!.name)
        assertEquals(0, bobsFirst.resultMap.user!!.size)
        val expense = linkedMapOf<String, Any>("accessId" to shared, "amount" to 1250L, "notes" to "Tram 28", "tripId" to "t1", "uid" to "x1")
        // Bob passes his first reply's syncTimestamp; the call is only awaited and its body goes
        // unchecked.
        bob.sendChangeSet("bob", bobsFirst.syncTimestamp,
            listOf(Update("x1", expense, shared, "transaction", "write", null))).blockingGet()

        // Alice gets only what changed since her last sync.
        val second = alice.sendChangeSet("alice", first.syncTimestamp, emptyList()).blockingGet().body()!!
        val changes = second.resultMap
        assertEquals("x1", changes.transaction!![0].uid)
        assertEquals("Tram 28", changes.transaction!![0].data!!.notes)
        assertEquals(0, changes.trip!!.size)
        assertTrue(second.syncTimestamp > first.syncTimestamp)

        // Integrity: hashes made the way the repositories make them match the server's.
        val bobsHashes = SyncHashes(hashingGson.toJson(listOf(expense)).md5(), hashingGson.toJson(listOf(trip)).md5(), "[]".md5())
        val check = bob.getSyncIntegrity("bob", 0, SyncIntegrityRequest(bobsHashes)).blockingGet().body()!!
        assertTrue(check.notMatching.toString(), check.match)
        // Only the transaction hash now differs, so transaction is the one type reported.
        val stale = SyncHashes("[]".md5(), bobsHashes.trip, bobsHashes.user)
        assertEquals(listOf("transaction"), bob.getSyncIntegrity("bob", 0, SyncIntegrityRequest(stale)).blockingGet().body()!!.notMatching)

        // A token for another user is refused.
        assertEquals(403, bob.sendChangeSet("alice", 0, emptyList()).blockingGet().code())
    }

    @Test
    fun fxRatesAreUsdQuotes() {
        val fx = client(FxApiService::class.java, LocalServers.FX, "https://www.budget-app.example/fxrates/")
        // blockingFirst waits for the Observable's first emission. Keys must be USD plus three
        // more characters, as in USDEUR, whose rate must lie between 0.5 and 1.5.
        val quotes = fx.allFxRates.blockingFirst().rates
        assertTrue(quotes.size >= 30)
        assertTrue(quotes["USDEUR"]!! in 0.5..1.5)
        assertTrue(quotes.keys.all { it.startsWith("USD") && it.length == 6 })
    }

    @Test
    fun imageUploadThenDelete() {
        val images = client(ImageApiService::class.java, LocalServers.IMAGES, "https://image-service.example/", "alice")
        val bytes = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0x0D, 0x0A, 0x2D, 0x2D, 1, 2, 3, 0xFF.toByte(), 0xD9.toByte())
        // The bytes are sent as form field "image", file image.jpg, type image/jpeg, and fetching
        // the returned URL must give back exactly these bytes.
        val part = MultipartBody.Part.createFormData("image", "image.jpg", RequestBody.create(MediaType.parse("image/jpeg"), bytes))
        val uploaded = images.uploadImage("alice", part).blockingGet().body()!!.result
        assertTrue(uploaded.url.endsWith(uploaded.filename))
        // This is a plain client with no token header, so the image must be readable by its URL
        // alone.
        val http = OkHttpClient()
        fun fetch(url: String) = http.newCall(Request.Builder().url(url).build()).execute()
        fetch(uploaded.url).use { assertArrayEquals(bytes, it.body()!!.bytes()) }

        val otherUser = client(ImageApiService::class.java, LocalServers.IMAGES, "https://image-service.example/", "bob")
        // Bob's delete is tried while the image still exists, so its 403 is a refusal rather than
        // a missing file. Alice's delete then succeeds, and the URL answers 404.
        assertEquals(403, otherUser.deleteImage("bob", uploaded.url).blockingGet().code())
        assertTrue(images.deleteImage("alice", uploaded.url).blockingGet().isSuccessful)
        fetch(uploaded.url).use { assertEquals(404, it.code()) }
    }

    @Test
    fun placesAutosuggestAndBrowse() {
        val places = client(PlacesApiService::class.java, LocalServers.PLACES, "https://places.api.here.com/places/v1/")
        // Near 52.5163,13.3777 the query "brandenburger" must give exactly one suggestion, and its
        // category must map to HereCategory.SIGHTS.
        val suggested = places.autosuggest("id", "code", "52.5163,13.3777", "brandenburger").blockingGet().body()!!.results
        assertEquals(1, suggested.size)
        assertEquals("Brandenburger Tor", suggested[0].title)
        assertEquals(HereCategory.SIGHTS, suggested[0].getHereCategory())

        // Browsing near 48.8584,2.2945 must return items nearest first, led by Tour Eiffel, with
        // every address line ending in Paris.
        val items = places.browse("id", "code", "48.8584,2.2945").blockingGet().body()!!.results.items
        assertEquals("Tour Eiffel", items.first().title)
        assertTrue(items.all { it.getAddressLine().endsWith("Paris") })
        assertEquals(items.map { it.distance }.sorted(), items.map { it.distance })
        assertFalse(items.isEmpty())
    }

    companion object {
        private lateinit var servers: LocalServers

        @BeforeClass @JvmStatic fun startServers() { servers = LocalServers.start() }

        @AfterClass @JvmStatic fun stopServers() { servers.stop() }
    }
}
