package tech.drarivo.travelbudget.localservers

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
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
import org.robolectric.annotation.Config
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import tech.drarivo.travelbudget.images.ImageApiService
import tech.drarivo.travelbudget.sync.AccessResponse
import tech.drarivo.travelbudget.sync.ApiStatusResponse
import tech.drarivo.travelbudget.sync.SyncHashes
import tech.drarivo.travelbudget.sync.SyncIntegrityRequest
import tech.drarivo.travelbudget.sync.SyncIntegrityResponse
import tech.drarivo.travelbudget.sync.TokenObject
import tech.drarivo.travelbudget.sync.Update
import tech.drarivo.travelbudget.util.md5

/**
 * Talks to LocalServers the way ApplicationModule builds its clients: Retrofit with Gson and
 * RxJava2CallAdapterFactory on the URL from the system property, the Firebase ID token in
 * X-Firebase-ID-Token. ImageApiService and the sync data classes are the app's own; SyncApiService,
 * FxApiService and PlacesApiService can't compile yet (model classes, ApiFxRates, R), so the
 * interfaces below repeat their annotations and read the replies as JSON. Robolectric because
 * Retrofit takes its Android platform whenever android.os.Build is on the class path.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LocalServersTest {

    interface SyncApi {
        @GET("/api/status") fun getApiStatus(): Single<Response<ApiStatusResponse>>
        @POST("/api/access") fun sendAccessIds(@Query("userId") userId: String, @Body accessIds: List<String>): Completable
        @GET("/api/access") fun getAccessIds(@Query("userId") userId: String): Single<AccessResponse>
        @POST("/api/push") fun sendRegistrationToken(@Query("userId") userId: String, @Body token: TokenObject): Completable
        @POST("/api/sync") fun sendChangeSet(
            @Query("userId") userId: String, @Query("lastUpdatedAt") lastUpdatedAt: Long,
            @Body updates: List<@JvmSuppressWildcards Any>
        ): Single<Response<JsonObject>>
        @POST("/api/sync/integrity") fun getSyncIntegrity(
            @Query("userId") userId: String, @Query("lastUpdatedAt") lastUpdatedAt: Long,
            @Body hashes: SyncIntegrityRequest
        ): Single<Response<SyncIntegrityResponse>>
    }

    interface FxApi {
        @get:GET("live") val allFxRates: Observable<JsonObject>
    }

    interface PlacesApi {
        @GET("autosuggest?result_types=place,address&size=40&cs=pds")
        fun autosuggest(@Query("app_id") appId: String, @Query("app_code") appCode: String,
                        @Query("at") coordinates: String, @Query("q") query: String): Single<Response<JsonObject>>
        @GET("browse?result_types=place,address&size=40&cs=pds")
        fun browse(@Query("app_id") appId: String, @Query("app_code") appCode: String,
                   @Query("at") coordinates: String): Single<Response<JsonObject>>
    }

    private val gson: Gson = GsonBuilder().setLenient().create()
    private val hashingGson: Gson = GsonBuilder().disableHtmlEscaping().create()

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

    private fun sync(token: String) = client(SyncApi::class.java, LocalServers.SYNC, "https://sync.budget-app.example", token)

    @Test
    fun twoUsersShareATripThroughAnAccessId() {
        val alice = sync("alice:issued-by-test")
        val bob = sync("bob")
        assertTrue(alice.getApiStatus().blockingGet().body()!!.isApiUp())
        val shared = "alice-shared-t1"
        alice.sendAccessIds("alice", listOf("alice", shared)).blockingAwait()
        bob.sendAccessIds("bob", listOf("bob", shared)).blockingAwait()
        bob.sendRegistrationToken("bob", TokenObject("push-token")).blockingAwait()
        assertEquals(listOf("bob", shared), bob.getAccessIds("bob").blockingGet().result)

        val trip = linkedMapOf<String, Any>("uid" to "t1", "name" to "Lisbon & Porto", "rawBudget" to 150000L, "accessId" to shared)
        val aliceUser = linkedMapOf<String, Any>("uid" to "alice", "email" to "alice@example.org")
        val first = alice.sendChangeSet("alice", 0, listOf(
            Update("t1", trip, shared, "trip", "write", null),
            Update("alice", aliceUser, null, "user", "write", null))).blockingGet().body()!!
        assertEquals(0, first.getAsJsonObject("resultMap").getAsJsonArray("trip").size())

        // Bob sees the shared trip, not Alice's own user object, and adds an expense to it.
        val bobsFirst = bob.sendChangeSet("bob", 0, emptyList()).blockingGet().body()!!
        val trips = bobsFirst.getAsJsonObject("resultMap").getAsJsonArray("trip")
        assertEquals(1, trips.size())
        assertEquals("Lisbon & Porto", trips[0].asJsonObject.getAsJsonObject("data").get("name").asString)
        assertEquals(0, bobsFirst.getAsJsonObject("resultMap").getAsJsonArray("user").size())
        val expense = linkedMapOf<String, Any>("accessId" to shared, "amount" to 1250L, "notes" to "Tram 28", "tripId" to "t1", "uid" to "x1")
        bob.sendChangeSet("bob", bobsFirst.get("syncTimestamp").asLong,
            listOf(Update("x1", expense, shared, "transaction", "write", null))).blockingGet()

        // Alice gets only what changed since her last sync.
        val second = alice.sendChangeSet("alice", first.get("syncTimestamp").asLong, emptyList()).blockingGet().body()!!
        val changes = second.getAsJsonObject("resultMap")
        assertEquals("x1", changes.getAsJsonArray("transaction")[0].asJsonObject.get("uid").asString)
        assertEquals(0, changes.getAsJsonArray("trip").size())
        assertTrue(second.get("syncTimestamp").asLong > first.get("syncTimestamp").asLong)

        // Integrity: hashes made the way the repositories make them match the server's.
        val bobsHashes = SyncHashes(hashingGson.toJson(listOf(expense)).md5(), hashingGson.toJson(listOf(trip)).md5(), "[]".md5())
        val check = bob.getSyncIntegrity("bob", 0, SyncIntegrityRequest(bobsHashes)).blockingGet().body()!!
        assertTrue(check.notMatching.toString(), check.match)
        val stale = SyncHashes("[]".md5(), bobsHashes.trip, bobsHashes.user)
        assertEquals(listOf("transaction"), bob.getSyncIntegrity("bob", 0, SyncIntegrityRequest(stale)).blockingGet().body()!!.notMatching)

        // A token for another user is refused.
        assertEquals(403, bob.sendChangeSet("alice", 0, emptyList()).blockingGet().code())
    }

    @Test
    fun fxRatesAreUsdQuotes() {
        val fx = client(FxApi::class.java, LocalServers.FX, "https://www.budget-app.example/fxrates/")
        val quotes = fx.allFxRates.blockingFirst().getAsJsonObject("quotes")
        assertTrue(quotes.size() >= 30)
        assertTrue(quotes.get("USDEUR").asDouble in 0.5..1.5)
        assertTrue(quotes.keySet().all { it.startsWith("USD") && it.length == 6 })
    }

    @Test
    fun imageUploadThenDelete() {
        val images = client(ImageApiService::class.java, LocalServers.IMAGES, "https://image-service.example/", "alice")
        val bytes = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0x0D, 0x0A, 0x2D, 0x2D, 1, 2, 3, 0xFF.toByte(), 0xD9.toByte())
        val part = MultipartBody.Part.createFormData("image", "image.jpg", RequestBody.create(MediaType.parse("image/jpeg"), bytes))
        val uploaded = images.uploadImage("alice", part).blockingGet().body()!!.result
        assertTrue(uploaded.url.endsWith(uploaded.filename))
        val http = OkHttpClient()
        fun fetch(url: String) = http.newCall(Request.Builder().url(url).build()).execute()
        fetch(uploaded.url).use { assertArrayEquals(bytes, it.body()!!.bytes()) }

        val otherUser = client(ImageApiService::class.java, LocalServers.IMAGES, "https://image-service.example/", "bob")
        assertEquals(403, otherUser.deleteImage("bob", uploaded.url).blockingGet().code())
        assertTrue(images.deleteImage("alice", uploaded.url).blockingGet().isSuccessful)
        fetch(uploaded.url).use { assertEquals(404, it.code()) }
    }

    @Test
    fun placesAutosuggestAndBrowse() {
        val places = client(PlacesApi::class.java, LocalServers.PLACES, "https://places.api.here.com/places/v1/")
        val suggested = places.autosuggest("id", "code", "52.5163,13.3777", "brandenburger").blockingGet().body()!!
            .getAsJsonArray("results")
        assertEquals(1, suggested.size())
        val place = suggested[0].asJsonObject
        assertEquals("Brandenburger Tor", place.get("title").asString)
        assertEquals("place", place.get("resultType").asString)
        assertTrue(place.get("category").asString.startsWith("300"))

        val items = places.browse("id", "code", "48.8584,2.2945").blockingGet().body()!!
            .getAsJsonObject("results").getAsJsonArray("items").map { it.asJsonObject }
        assertEquals("Tour Eiffel", items.first().get("title").asString)
        assertTrue(items.all { it.get("vicinity").asString.endsWith("Paris") })
        assertEquals(items.map { it.get("distance").asInt }.sorted(), items.map { it.get("distance").asInt })
        assertFalse(items.isEmpty())
    }

    companion object {
        private lateinit var servers: LocalServers

        @BeforeClass @JvmStatic fun startServers() { servers = LocalServers.start() }

        @AfterClass @JvmStatic fun stopServers() { servers.stop() }
    }
}
