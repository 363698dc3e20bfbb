/*
 * Declares the Retrofit endpoints for syncing changes, registering a push token, checking
 * integrity, API status and access ids. The same POST /api/sync call is offered in three forms
 * that differ only in how the result and HTTP errors reach the caller.
 */
package tech.drarivo.travelbudget.sync

import io.reactivex.Completable
import io.reactivex.Single

import kotlinx.coroutines.Deferred

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface SyncApiService {

    /**
     * This is the coroutine form, and the caller inspects the Response for the HTTP status.
     */
    @POST("/api/sync")
    fun sendChangeSetDeferred(
            @Query("userId") userId: String,
            @Query("lastUpdatedAt") lastUpdatedAt: Long,
            @Body updates: List<@JvmSuppressWildcards Any>
    ): Deferred<Response<SyncResponse>>

    /**
     * Non-2xx statuses arrive here as a Response value rather than as an error.
     */
    @POST("/api/sync")
    fun sendChangeSet(
            @Query("userId") userId: String,
            @Query("lastUpdatedAt") lastUpdatedAt: Long,
            @Body updates: List<@JvmSuppressWildcards Any>
    ): Single<Response<SyncResponse>>

    /**
     * Because the Single emits the bare body, the RxJava adapter signals non-2xx statuses as an
     * error.
     */
    @POST("/api/sync")
    fun sendChangeSetEmitErrors(
            @Query("userId") userId: String,
            @Query("lastUpdatedAt") lastUpdatedAt: Long,
            @Body updates: List<@JvmSuppressWildcards Any>
    ): Single<SyncResponse>

    @POST("/api/push")
    fun sendRegistrationToken(
            @Query("userId") userId: String,
            @Body token: TokenObject
    ): Completable

    /**
     * Sends MD5 hashes per data type, and the wrapped Response lets callers tell HTTP failures
     * from network errors.
     */
    @POST("/api/sync/integrity")
    fun getSyncIntegrity(
            @Query("userId") userId: String,
            @Query("lastUpdatedAt") lastUpdatedAt: Long,
            @Body hashes: SyncIntegrityRequest
    ): Single<Response<SyncIntegrityResponse>>

    @GET("/api/status")
    fun getApiStatus(): Single<Response<ApiStatusResponse>>

    @POST("/api/access")
    fun sendAccessIds(
            @Query("userId") userId: String,
            @Body accessIds: List<String>
    ): Completable

    /**
     * This is the deferred form of sendAccessIds, with the server's reply read as a String body.
     */
    @POST("/api/access")
    fun sendAccessIdsDeferred(
            @Query("userId") userId: String,
            @Body accessIds: List<String>
    ): Deferred<Response<String>>

    @GET("/api/access")
    fun getAccessIds(
            @Query("userId") userId: String
    ): Single<AccessResponse>

    @DELETE("/api/access")
    fun deleteAccessId(
            @Query("userId") userId: String,
            @Query("accessId") accessId: String
    ): Completable
}
