/*
 * Links a further sign-in credential, from Google or email, to the user already signed in to
 * Firebase and reports the outcome to a bound View. A click asks the View to start the matching
 * sign-up flow, and its result comes back through onGoogleSignUpComplete or onEmailSignUpComplete,
 * both of which end in linkWithUser. On success it records analytics, copies the email to the user
 * and traveler records in the background and sends the View home. On failure it picks a message by
 * exception type. bindView must come before any other call, since view is lateinit.
 */
package tech.drarivo.travelbudget.connect_account

import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.GoogleAuthProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import tech.drarivo.travelbudget.analytics.Analytics
import tech.drarivo.travelbudget.common.injection.view.PerView
import tech.drarivo.travelbudget.repositories.TravelerRepository
import tech.drarivo.travelbudget.repositories.UserRepository
import timber.log.Timber

@PerView
class ConnectAccountPresenter @Inject constructor(
        private val analytics: Analytics,
        private val firebaseAuth: FirebaseAuth,
        private val userRepository: UserRepository,
        private val travelerRepository: TravelerRepository) {

    // INTERACTIONS

    interface View {
        fun startGoogleSignUpDialog()
        fun startSignUpActivity()
        fun showLoadingDialog()
        fun hideLoadingDialog()
        fun showUnknownError()
        fun showNetworkError()
        fun showConflictError()
        fun showAccountConnectedMessage()
        fun startHomeFeedAcitivity()
        val marketingOptIn: Boolean
    }

    /**
     * Set by bindView; any use before that throws UninitializedPropertyAccessException.
     */
    private lateinit var view: View
    /**
     * Holds the email-update subscriptions so that unbindView can dispose them.
     */
    private val subscriptions = CompositeDisposable()

    // BIND VIEW

    fun bindView(view: View) {
        this.view = view
    }

    fun unbindView() {
        // clear disposes pending updates but keeps the container usable if a view binds again.
        subscriptions.clear()
    }

    // KICKOFF

    fun onGoogleSignUpClicked() {
        view.startGoogleSignUpDialog()
    }

    fun onEmailSignUpClicked() {
        view.startSignUpActivity()
    }

    fun onEmailSignUpComplete(credential: AuthCredential) {
        linkWithUser(credential)
    }

    fun onGoogleSignUpComplete(result: GoogleSignInResult) {
        // A missing account or ID token leads to the generic error; the access token passed to
        // getCredential is null.
        result.signInAccount?.idToken?.let { idToken ->
            val credential = GoogleAuthProvider.getCredential(idToken, null)
            linkWithUser(credential)
        } ?: run {
            view.showUnknownError()
        }
    }

    private fun linkWithUser(credential: AuthCredential) {
        view.showLoadingDialog()

        // Requires a signed-in Firebase user; with none the assertion throws before any listener
        // is added.
        val currentUser = firebaseAuth.currentUser!!
        currentUser.linkWithCredential(credential)
                .addOnSuccessListener { result ->
                    val uid = result.user!!.uid
                    val email = result.user!!.email
                    analytics.trackSignUp(uid, "connected account")
                    if (view.marketingOptIn) {
                        analytics.trackMarketingOptIn()
                    }

                    // Not awaited: the View is sent home at once while the email writes continue.
                    updateUserEmail(uid, email)

                    view.hideLoadingDialog()
                    view.showAccountConnectedMessage()
                    view.startHomeFeedAcitivity()
                }
                .addOnFailureListener { e ->
                    Timber.e(e, "failed to connect account")
                    view.hideLoadingDialog()
                    // Any other failure shows the generic error.
                    if (e is FirebaseNetworkException) {
                        view.showNetworkError()
                    } else if (e is FirebaseAuthUserCollisionException) {
                        view.showConflictError()
                    } else {
                        view.showUnknownError()
                    }
                }
    }

    private fun updateUserEmail(userId: String, email: String?) {
        subscriptions.add(userRepository.updateUserEmail(userId, email)
                .andThen(travelerRepository.updateTravelerEmail(userId, email))
                .subscribe({ }, { Timber.e(it) }))
    }
}
