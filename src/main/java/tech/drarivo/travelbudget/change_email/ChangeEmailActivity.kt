/*
 * Shows the screen where a signed-in user replaces their account email by typing a new address and
 * their password, with all decisions left to an injected ChangeEmailPresenter. The activity serves
 * as the presenter's passive view: the presenter reads the two input fields through the getters
 * and drives the screen through the show, hide and start methods. Google sign-in is a side path:
 * authenticateWithGoogle launches the sign-in screen, onActivityResult hands the answer to
 * googleAuth, and googleAuth reports back to the presenter. Injection and googleAuth must both be
 * set up before bindView, and unbindView runs on destroy.
 */
package tech.drarivo.travelbudget.change_email

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import io.smooch.ui.ConversationActivity
import javax.inject.Inject
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.authentication.ApiDownDialog
import tech.drarivo.travelbudget.authentication.GoogleAuthenticator
import tech.drarivo.travelbudget.authentication.ResetPasswordActivity
import tech.drarivo.travelbudget.common.BaseActivity
import tech.drarivo.travelbudget.common.deep_link.copyActionAndDataToNewIntent
import tech.drarivo.travelbudget.common.extension.getCompatColor
import tech.drarivo.travelbudget.deeplinks.openDeepLinkOrMainActivity
import tech.drarivo.travelbudget.util.ViewUtils

class ChangeEmailActivity : BaseActivity(), ChangeEmailPresenter.View {

    @Inject lateinit var presenter: ChangeEmailPresenter

    private lateinit var googleAuth: GoogleAuthenticator
    private var progress: ProgressDialog? = null

    companion object {
        /**
         * Builds the intent with copyActionAndDataToNewIntent instead of a plain intent, so
         * whatever that helper carries over from the calling activity reaches this screen.
         */
        fun start(activity: Activity) {
            activity.startActivity(
                activity.copyActionAndDataToNewIntent(ChangeEmailActivity::class.java)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_email)
        // Must run before any use of presenter; reading the lateinit field before injection throws
        // UninitializedPropertyAccessException.
        component.inject(this)

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        // The non-null assertion holds because setSupportActionBar has just installed a toolbar as
        // the action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Successful Google results go to the presenter, but failures are handled here, so this
        // callback hides the loading dialog itself rather than waiting for the presenter to do it.
        googleAuth = object : GoogleAuthenticator(this) {
            override fun onRegistrationComplete(result: GoogleSignInResult) {
                presenter.onGoogleSignUpComplete(result)
            }
            override fun onError() {
                hideLoadingDialog()
                showUnknownError()
            }
        }

        findViewById<MaterialButton>(R.id.change_email_button).setOnClickListener {
            presenter.onChangeEmailClicked()
        }

        // Called last, so if the presenter calls back into the view while binding, the click
        // listener, the views and googleAuth are already in place.
        presenter.bindView(this)
    }

    override fun onDestroy() {
        // The progress dialog is dismissed before the activity goes away, because a dialog still
        // showing on a destroyed activity leaks its window.
        hideLoadingDialog()
        presenter.unbindView()
        super.onDestroy()
    }

    override fun setCurrentEmail(email: String) {
        findViewById<TextView>(R.id.current_email).text = email
    }

    override fun highlightCurrentEmail() {
        findViewById<TextView>(R.id.current_email).setTextColor(this.getCompatColor(R.color.colorAccent))
    }

    /**
     * Read fresh from the field on each access with nothing cached; an empty field gives an empty
     * string.
     */
    override val newEmailText: String get() {
        return findViewById<EditText>(R.id.new_email).text.toString()
    }

    override val passwordText: String get() {
        return findViewById<EditText>(R.id.password).text.toString()
    }

    /**
     * Turning the error off also clears the message and the space kept for it, so a new validation
     * pass starts from two clean fields.
     */
    override fun removeAllErrors() {
        findViewById<TextInputLayout>(R.id.input_layout_email).isErrorEnabled = false
        findViewById<TextInputLayout>(R.id.input_layout_password).isErrorEnabled = false
    }

    /**
     * Each error method touches only its own field, so an earlier error on the other field stays
     * visible unless removeAllErrors runs first.
     */
    override fun showInvalidEmailError() {
        findViewById<TextInputLayout>(R.id.input_layout_email).isErrorEnabled = true
        findViewById<TextInputLayout>(R.id.input_layout_email)
                .error = getString(R.string.login_error_email_invalid)
    }

    override fun showExistingEmailError() {
        findViewById<TextInputLayout>(R.id.input_layout_email).isErrorEnabled = true
        findViewById<TextInputLayout>(R.id.input_layout_email)
                .error = getString(R.string.signup_error_existing_email)
    }

    override fun showEmptyEmailError() {
        findViewById<TextInputLayout>(R.id.input_layout_email).isErrorEnabled = true
        findViewById<TextInputLayout>(R.id.input_layout_email)
                .error = getString(R.string.login_error_username_empty)
    }

    override fun showEmptyPasswordError() {
        findViewById<TextInputLayout>(R.id.input_layout_password).isErrorEnabled = true
        findViewById<TextInputLayout>(R.id.input_layout_password)
                .error = getString(R.string.login_error_password_empty)
    }

    override fun showInvalidPasswordError() {
        findViewById<TextInputLayout>(R.id.input_layout_password).isErrorEnabled = true
        findViewById<TextInputLayout>(R.id.input_layout_password)
                .error = getString(R.string.change_email_password_error)
    }

    override fun showNetworkError() {
        Snackbar.make(view, R.string.no_internet_error, Snackbar.LENGTH_LONG).show()
        ViewUtils.hideKeyboard(this)
    }

    override fun showUnknownError() {
        // The help action opens the support conversation screen so the user can report the
        // failure.
        Snackbar.make(view, R.string.unknown_error, Snackbar.LENGTH_LONG)
                .setAction(R.string.common_help) { ConversationActivity.show(this) }
                .show()
        ViewUtils.hideKeyboard(this)
    }

    override fun startHomeFeedActivity() {
        openDeepLinkOrMainActivity(true)
    }

    override fun showLoadingDialog() {
        // Shows an indeterminate dialog with an empty title that the user cannot cancel, and keeps
        // it in progress so hideLoadingDialog can close it.
        progress = ProgressDialog.show(
                this,
                "",
                getString(R.string.change_email_progress),
                true
        )
    }

    override fun hideLoadingDialog() {
        // progress stays null until the first showLoadingDialog, and a dismissed dialog is no
        // longer showing, so calling this repeatedly or before any dialog exists does nothing.
        if (progress != null && progress!!.isShowing) {
            progress!!.dismiss()
        }
    }

    override fun startResetPasswordActivity() {
        ResetPasswordActivity.start(this)
    }

    override fun showApiIsDownError() {
        ApiDownDialog.show(supportFragmentManager) {
            ConversationActivity.show(this)
        }
    }

    override fun authenticateWithGoogle() {
        // The result comes back through onActivityResult under RC_SIGN_IN.
        val googleSignInIntent = googleAuth.signInIntent
        startActivityForResult(googleSignInIntent, GoogleAuthenticator.RC_SIGN_IN)
    }

    override fun showGoogleExplanation() {
        findViewById<TextView>(R.id.google_explanation).visibility = View.VISIBLE
    }

    /**
     * Only the text is emptied; error messages on the input layouts are left as they are.
     */
    override fun clearInputs() {
        findViewById<EditText>(R.id.new_email).setText("")
        findViewById<EditText>(R.id.password).setText("")
        ViewUtils.hideKeyboard(this)
    }

    /**
     * Hides the whole form, including the Google explanation, and shows only the confirmation
     * text; the current email view is not touched.
     */
    override fun showUpdateSuccessful() {
        findViewById<TextInputLayout>(R.id.input_layout_email).visibility = View.GONE
        findViewById<TextInputLayout>(R.id.input_layout_password).visibility = View.GONE
        findViewById<MaterialButton>(R.id.change_email_button).visibility = View.GONE
        findViewById<TextView>(R.id.google_explanation).visibility = View.GONE

        findViewById<TextView>(R.id.updated_description).visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded to googleAuth whatever its request code, so RC_SIGN_IN is not
        // checked here.
        googleAuth.onActivityResult(requestCode, resultCode, data)
    }

}
