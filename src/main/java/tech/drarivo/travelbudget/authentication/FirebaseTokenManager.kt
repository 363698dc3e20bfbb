/*
 * Fetches the current Firebase user's ID token synchronously. It blocks the calling thread on a
 * latch until the asynchronous token task answers or ten seconds pass. Every failure path reports
 * a reason to Analytics and returns empty text instead of throwing. Task listeners added without
 * an executor run on the main thread, so calling getToken there would block them and end in the
 * timeout.
 */
package tech.drarivo.travelbudget.authentication

import com.google.firebase.auth.FirebaseAuth
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import tech.drarivo.travelbudget.analytics.Analytics
import timber.log.Timber

/**
 * Manager class to fetch firebase auth token.
 */
@Singleton
class FirebaseTokenManager
@Inject
constructor(
    private val firebaseAuth: FirebaseAuth,
    private val analytics: Analytics
) {

    fun getToken(): String {
        if (firebaseAuth.currentUser == null) {
            analytics.trackCouldnGetFirebaseToken("User was null")
            return ""
        }

        val idToken = StringBuilder()
        val latch = CountDownLatch(1)

        val currentTime = System.currentTimeMillis()
        // false means no forced refresh, so a cached unexpired token may be returned.
        firebaseAuth.currentUser!!.getIdToken(false)
            .addOnSuccessListener {
                // A success carrying a null token yields empty text.
                idToken.append(it.token ?: "")
                latch.countDown()
            }
            .addOnFailureListener {
                Timber.e(it, "Couldn't to obtain token")
                analytics.trackCouldnGetFirebaseToken("Token task failed", it)
                latch.countDown()
            }

        try {
            latch.await(10, TimeUnit.SECONDS)
            // await's result is ignored; a count still at 1 means neither listener ran within ten
            // seconds.
            if (latch.count == 1L) {
                analytics.trackCouldnGetFirebaseToken("Timed out")
            }
            Timber.d("Token task took ${System.currentTimeMillis() - currentTime}ms")
        } catch (e: InterruptedException) {
            Timber.e(e, "Token task was interrupted")
            analytics.trackCouldnGetFirebaseToken("Interrupted")
            // Restores the interrupt flag that throwing InterruptedException cleared, so callers
            // can still see it.
            Thread.currentThread().interrupt()
        }
        return idToken.toString()
    }
}
