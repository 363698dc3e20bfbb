/*
 * Lets the signed-in user link a Google account or an email sign-up, with a marketing opt-in
 * checkbox. The activity is the passive View of ConnectAccountPresenter: button clicks go to the
 * presenter, which calls back to open the Google sign-in or SignUpActivity. Their results return
 * through onActivityResult and are passed to the presenter, which then drives the loading dialog,
 * the error messages and the final move to MainActivity. Injection has to happen before bindView,
 * and the presenter is unbound when the activity is destroyed.
 */
package tech.drarivo.travelbudget.connect_account

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import javax.inject.Inject
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.authentication.GoogleAuthenticator
import tech.drarivo.travelbudget.authentication.SignUpActivity
import tech.drarivo.travelbudget.common.BaseActivity
import tech.drarivo.travelbudget.common.deep_link.showErrorToast
import tech.drarivo.travelbudget.common.deep_link.showInfoToast
import tech.drarivo.travelbudget.main.MainActivity
import tech.drarivo.travelbudget.util.ViewUtils

class ConnectAccountActivity : BaseActivity(), ConnectAccountPresenter.View {

    companion object {

        /**
         * Reuses GoogleAuthenticator's own request code so that googleAuth.onActivityResult
         * recognises the result of the intent started here.
         */
        private const val REQUEST_GOOGLE_SIGN_UP = GoogleAuthenticator.RC_SIGN_IN

        fun start(context: Context) {
            val intent = Intent(context, ConnectAccountActivity::class.java)
            context.startActivity(intent)
        }
    }

    @Inject lateinit var presenter: ConnectAccountPresenter

    /**
     * Read from the checkbox each time the presenter asks, which is when linking succeeds, so its
     * state at that moment counts.
     */
    override val marketingOptIn: Boolean
        get() {
            val checkBoxMarketing = findViewById<CheckBox>(R.id.check_box_marketing)
            return checkBoxMarketing.isChecked
        }

    private lateinit var googleAuth: GoogleAuthenticator
    private var progress: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connect_account)
        // The lateinit presenter is only set here, so this must run before the click listeners or
        // bindView can use it.
        component.inject(this)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The assertion relies on setSupportActionBar having just installed the toolbar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        findViewById<MaterialButton>(R.id.google_sign_up_button).setOnClickListener { presenter.onGoogleSignUpClicked() }
        findViewById<MaterialButton>(R.id.email_sign_up_button).setOnClickListener { presenter.onEmailSignUpClicked() }

        // Routes a Google result to the presenter; on error it closes any loading dialog before
        // showing the snackbar.
        googleAuth = object : GoogleAuthenticator(this@ConnectAccountActivity) {
            override fun onRegistrationComplete(result: GoogleSignInResult) {
                presenter.onGoogleSignUpComplete(result)
            }

            override fun onError() {
                hideLoadingDialog()
                showUnknownError()
            }
        }

        presenter.bindView(this)
    }

    override fun onDestroy() {
        // Dismisses the dialog before the window goes away, then disposes the presenter's pending
        // subscriptions.
        hideLoadingDialog()
        presenter.unbindView()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is offered to both handlers: googleAuth for the Google request, then
        // SignUpActivity.getCredential, whose result reaches the presenter only when it is not
        // null.
        googleAuth.onActivityResult(requestCode, resultCode, data)
        val credential = SignUpActivity.getCredential(requestCode, resultCode, data)
        credential?.let { presenter.onEmailSignUpComplete(it) }
    }

    override fun startGoogleSignUpDialog() {
        startActivityForResult(googleAuth.signInIntent, REQUEST_GOOGLE_SIGN_UP)
    }

    override fun startSignUpActivity() {
        SignUpActivity.startForCredential(this)
    }

    override fun showLoadingDialog() {
        // Indeterminate dialog with an empty title; the reference is kept so hideLoadingDialog can
        // dismiss it.
        progress = ProgressDialog.show(this, "", getString(R.string.connect_account_loading), true)
    }

    override fun hideLoadingDialog() {
        // Does nothing when no dialog was shown or it is no longer showing.
        if (progress != null && progress!!.isShowing) {
            progress!!.dismiss()
        }
    }

    override fun showUnknownError() {
        val rootView = findViewById<View>(android.R.id.content)
        Snackbar.make(rootView, R.string.unknown_error, Snackbar.LENGTH_LONG).show()
        // The keyboard is hidden as well as the snackbar being shown.
        ViewUtils.hideKeyboard(this)
    }

    override fun showNetworkError() {
        showErrorToast(getString(R.string.no_internet_error))
    }

    override fun showConflictError() {
        showErrorToast(getString(R.string.connect_account_error_conflict))
    }

    override fun showAccountConnectedMessage() {
        showInfoToast(getString(R.string.connect_account_success))
    }

    override fun startHomeFeedAcitivity() {
        MainActivity.startWithoutBackStack(this)
    }
}
