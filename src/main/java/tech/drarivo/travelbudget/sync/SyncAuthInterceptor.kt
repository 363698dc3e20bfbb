/*
 * Adds the Firebase ID token and a fixed User-Agent to each outgoing OkHttp request before passing
 * it down the chain.
 */
package tech.drarivo.travelbudget.sync

import javax.inject.Inject
import javax.inject.Singleton

import okhttp3.Interceptor
import okhttp3.Response

import tech.drarivo.travelbudget.authentication.FirebaseTokenManager

@Singleton
class SyncAuthInterceptor @Inject constructor(private val firebaseTokenManager: FirebaseTokenManager) : Interceptor {

    /**
     * The token is fetched on the OkHttp call thread for every request, and addHeader appends
     * rather than replaces any header already present.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        // Request customization: add request headers
        val requestBuilder = original.newBuilder()
                .addHeader(TOKEN_HEADER, firebaseTokenManager.getToken())
                .addHeader("User-Agent", "android-1.9.13")

        val request = requestBuilder.build()
        return chain.proceed(request)
    }

    companion object {
        /** Also the header the HTTP loggers redact. */
        const val TOKEN_HEADER = "X-Firebase-ID-Token"
    }
}
