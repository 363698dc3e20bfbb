/*
 * Drives a change-email screen on top of FirebaseAuth, then copies the new auth email into the
 * user and traveler records. bindView must run first because every other method uses the lateinit
 * view, and unbindView clears pending record updates. If signedUpWithEmail is true, the user is
 * re-authenticated with the current email and the entered password before updateEmail. Otherwise
 * updateEmail runs first and the entered password is then set with updatePassword. Failures from
 * each step become view messages, mostly through handleFirebaseError.
 */
package tech.drarivo.travelbudget.change_email

import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.GoogleAuthProvider

import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import tech.drarivo.travelbudget.analytics.Analytics
import tech.drarivo.travelbudget.common.extension.signedUpWithEmail
import tech.drarivo.travelbudget.common.extension.signedUpWithGoogle
import tech.drarivo.travelbudget.common.injection.view.PerView
import tech.drarivo.travelbudget.repositories.TravelerRepository
import tech.drarivo.travelbudget.repositories.UserRepository

import timber.log.Timber

@PerView
class ChangeEmailPresenter
@Inject constructor(
        private val firebaseAuth: FirebaseAuth,
        private val analytics: Analytics,
        private val userRepository: UserRepository,
        private val travelerRepository: TravelerRepository
) {
    // Reading this before bindView throws UninitializedPropertyAccessException, so bindView has to
    // come before any click or callback.
    private lateinit var view: View
    // Holds only the storeAuthEmail subscriptions; clear() disposes them but keeps the composite
    // usable for a later bindView.
    private val subscriptions = CompositeDisposable()

    fun bindView(view: View) {
        this.view = view
        // Both non-null assertions throw if there is no signed-in user or the user has no email,
        // so this screen needs a signed-in user with an email.
        val email = firebaseAuth.currentUser!!.email!!
        view.setCurrentEmail(email)

        // Show explanation when user signed up with Google
        if (!firebaseAuth.currentUser!!.signedUpWithEmail && firebaseAuth.currentUser!!.signedUpWithGoogle) {
            // Runs only when signedUpWithEmail is false and signedUpWithGoogle is true; the result
            // comes back through onGoogleSignUpComplete.
            view.showGoogleExplanation()
            view.authenticateWithGoogle() // Google Auth method will re-autheticate the user
        }
    }

    fun unbindView() {
        subscriptions.clear()
    }

    fun onGoogleSignUpComplete(result: GoogleSignInResult) {
        // The Google ID token is passed with a null access token, and the assertion throws if the
        // result carries no sign-in account.
        val credential = GoogleAuthProvider.getCredential(result.signInAccount!!.idToken, null)
        // The outcome is only logged, so the view gets no success or error message from this step.
        firebaseAuth.currentUser!!.reauthenticate(credential).addOnCompleteListener {
            Timber.d("Google Sign in complete")
        }
    }

    // Each known exception type maps to one message, while null or any other type falls through to
    // the unknown error.
    private fun handleFirebaseError(error: Exception?) {
        if (error is FirebaseAuthInvalidCredentialsException) {
            view.showInvalidEmailError()
        } else if (error is FirebaseAuthUserCollisionException) {
            view.showExistingEmailError()
        } else if (error is FirebaseNetworkException) {
            view.showNetworkError()
        } else {
            view.showUnknownError()
        }
    }

    private fun handleSuccessfulEmailChange() {
        // The current user's email is read after updateEmail succeeded, so the view shows the new
        // address.
        analytics.trackUpdatedEmail()
        view.clearInputs()
        view.setCurrentEmail(firebaseAuth.currentUser!!.email!!)
        view.highlightCurrentEmail()

        // A failure in either record is logged and shown as an unknown error, and
        // showUpdateSuccessful is not called.
        subscriptions.add(
                storeAuthEmail()
                        .subscribe(
                                { view.showUpdateSuccessful() },
                                {
                                    Timber.e(it, "Couldn't update email")
                                    view.showUnknownError()
                                }
                        )
        )
    }

    // The traveler record updates only after the user record completes.
    private fun storeAuthEmail(): Completable {
        val uid = firebaseAuth.currentUser!!.uid
        val newEmail = firebaseAuth.currentUser!!.email!!
        // With andThen, an error from the user update ends the chain, so the traveler update is
        // never subscribed.
        return userRepository.updateUserEmail(uid, newEmail)
                .andThen(travelerRepository.updateTravelerEmail(uid, newEmail))
    }

    fun onChangeEmailClicked() {
        view.removeAllErrors()
        // The password is checked before the email, so with both fields empty only the password
        // error shows.
        if (view.passwordText.isEmpty()) {
            view.showEmptyPasswordError()
            return
        }

        if (view.newEmailText.isEmpty()) {
            view.showEmptyEmailError()
            return
        }
        // Each path below hides this dialog exactly once, in whichever callback ends that path.
        view.showLoadingDialog()
        if (firebaseAuth.currentUser!!.signedUpWithEmail) {
            // Step 1: re-authenticate
            val email = firebaseAuth.currentUser!!.email!!
            // This credential pairs the current, not the new, email with the password typed in the
            // form.
            val credential = EmailAuthProvider.getCredential(email, view.passwordText)
            // The new email is read from the view inside the later callback, so it is the field's
            // value when re-authentication finishes.
            firebaseAuth.currentUser!!.reauthenticate(credential).addOnCompleteListener { authResult ->
                if (authResult.isSuccessful) {
                    // Step 2: update email
                    firebaseAuth.currentUser!!.updateEmail(view.newEmailText).addOnCompleteListener {
                        view.hideLoadingDialog()
                        if (it.isSuccessful) {
                            handleSuccessfulEmailChange()
                        } else {
                            handleFirebaseError(it.exception)
                        }
                    }
                } else {
                    view.hideLoadingDialog()
                    // Invalid credentials on re-authentication mean a wrong password here, so this
                    // case is handled before handleFirebaseError, where the same exception would
                    // show an invalid-email message.
                    if (authResult.exception is FirebaseAuthInvalidCredentialsException) {
                        view.showInvalidPasswordError()
                    } else {
                        handleFirebaseError(authResult.exception)
                    }
                }
            }
        } else {
            // Accounts without an email sign-up get the new email first, then the entered password
            firebaseAuth.currentUser!!.updateEmail(view.newEmailText).addOnCompleteListener { emailChangeResult ->
                if (emailChangeResult.isSuccessful) {
                    firebaseAuth.currentUser!!.updatePassword(view.passwordText).addOnCompleteListener {
                        view.hideLoadingDialog()
                        if (it.isSuccessful) {
                            handleSuccessfulEmailChange()
                        } else {
                            // The email is already changed in auth, so the records follow it, and the
                            // form stays for another password.
                            subscriptions.add(storeAuthEmail()
                                    .subscribe({ }, { error -> Timber.e(error, "Couldn't update email") }))
                            if (it.exception is FirebaseAuthInvalidCredentialsException) {
                                view.showInvalidPasswordError()
                            } else {
                                handleFirebaseError(it.exception)
                            }
                        }
                    }
                } else {
                    view.hideLoadingDialog()
                    handleFirebaseError(emailChangeResult.exception)
                }
            }
        }
    }

    // Implemented by the screen; passwordText and newEmailText are read when the click is handled
    // and again inside the Firebase callbacks.
    interface View {
        val passwordText: String
        val newEmailText: String
        fun clearInputs()
        fun showEmptyPasswordError()
        fun showInvalidPasswordError()
        fun showEmptyEmailError()
        fun highlightCurrentEmail()
        fun showExistingEmailError()
        fun showInvalidEmailError()
        fun showNetworkError()
        fun showUnknownError()
        fun startHomeFeedActivity()
        fun startResetPasswordActivity()
        fun showUpdateSuccessful()
        fun showApiIsDownError()
        fun authenticateWithGoogle()
        fun showGoogleExplanation()
        fun removeAllErrors()
        fun setCurrentEmail(email: String)
        fun hideLoadingDialog()
        fun showLoadingDialog()
    }
}
