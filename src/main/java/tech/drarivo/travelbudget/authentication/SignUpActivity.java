/*
 * Sign-up screen that reads email, password and password confirmation fields and forwards clicks
 * to SignUpPresenter, which calls back through the View methods for errors, the progress dialog,
 * the opt-in dialog and navigation. Three boolean intent extras shape the flow: whether the login
 * button is shown, whether the result is returned to the caller as an AuthCredential, and whether
 * the opt-in dialog is shown. start leaves all three at their defaults of showing login, not
 * returning a credential and showing the opt-in dialog; startForCredential flips all three. In
 * credential mode, returnCredential finishes with RESULT_OK and the credential, and the caller
 * reads it back with getCredential.
 */
package tech.drarivo.travelbudget.authentication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.AuthCredential;
import com.jakewharton.rxbinding.view.RxView;

import io.smooch.ui.ConversationActivity;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import tech.drarivo.travelbudget.R;
import tech.drarivo.travelbudget.common.BaseActivity;
import tech.drarivo.travelbudget.common.deep_link.IntentUtilsKt;
import tech.drarivo.travelbudget.deeplinks.DeeplinkRoutesKt;
import tech.drarivo.travelbudget.onboarding.OptInDialog;
import tech.drarivo.travelbudget.survey.WelcomeSurveyActivity;
import tech.drarivo.travelbudget.util.ViewUtils;

public class SignUpActivity extends BaseActivity implements SignUpPresenter.View {

    /**
     * Request code used by startForCredential and checked by getCredential.
     */
    private static final int REQUEST_CODE_CREDENTIAL = 1;
    private static final String KEY_RESULT_CREDENTIAL = "KEY_RESULT_CREDENTIAL";
    private static final String KEY_ALLOW_LOGIN = "KEY_ALLOW_LOGIN";
    private static final String KEY_RETURN_CREDENTIALS = "KEY_RETURN_CREDENTIALS";
    private static final String KEY_SHOW_OPT_IN_DIALOG = "KEY_SHOW_OPT_IN_DIALOG";

    public static void start(Activity activity) {
        activity.startActivity(IntentUtilsKt.copyActionAndDataToNewIntent(activity, SignUpActivity.class));
    }

    /**
     * Credential mode: the login button is hidden, the opt-in dialog is skipped, and the caller
     * gets the credential back through its activity result.
     */
    public static void startForCredential(Activity activity) {
        Intent intent = IntentUtilsKt.copyActionAndDataToNewIntent(activity, SignUpActivity.class);
        intent.putExtra(KEY_ALLOW_LOGIN, false);
        intent.putExtra(KEY_RETURN_CREDENTIALS, true);
        intent.putExtra(KEY_SHOW_OPT_IN_DIALOG, false);
        activity.startActivityForResult(intent, REQUEST_CODE_CREDENTIAL);
    }

    /**
     * Returns the credential only for this screen's request code with RESULT_OK and non-null data;
     * a cancelled sign-up or any other result gives null.
     */
    public static AuthCredential getCredential(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE_CREDENTIAL && resultCode == RESULT_OK && intent != null) {
            return intent.getParcelableExtra(KEY_RESULT_CREDENTIAL);
        }
        return null;
    }

    @Inject
    SignUpPresenter presenter;

    private TextInputLayout emailInputLayout;
    private EditText emailEditText;
    private TextInputLayout passwordInputLayout;
    private EditText passwordEditText;
    private TextInputLayout passwordConfirmationInputLayout;
    private EditText passwordConfirmationEditText;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // Injection must come before bindView, since presenter is null until then.
        getComponent().inject(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        emailInputLayout = (TextInputLayout) findViewById(R.id.input_layout_email);
        emailEditText = (EditText) findViewById(R.id.input_email);
        passwordInputLayout = (TextInputLayout) findViewById(R.id.input_layout_password);
        passwordEditText = (EditText) findViewById(R.id.input_password);
        passwordConfirmationInputLayout = (TextInputLayout) findViewById(R.id.input_layout_password_confirmation);
        passwordConfirmationEditText = (EditText) findViewById(R.id.input_password_confirmation);

        presenter.bindView(this);

        Button signupButton = (Button) findViewById(R.id.button_signup);
        RxView.clicks(signupButton).subscribe(click -> presenter.onSignUpClicked());

        Button openLoginButton = (Button) findViewById(R.id.button_open_login);
        RxView.clicks(openLoginButton).subscribe(click -> presenter.onOpenLoginClicked());
        String loginString = getString(R.string.signup_login);
        String haveAnAccountString = getString(R.string.signup_have_an_account, loginString);
        // The span covers the last loginString.length() characters, so the format string must
        // place the login word at its end; with a 25-character result and a 6-character login
        // word, the heavy font covers indices 19 to 25.
        int spanStart = haveAnAccountString.length() - loginString.length();
        int spanEnd = haveAnAccountString.length();
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(haveAnAccountString);
        stringBuilder.setSpan(new TypefaceSpan(getString(R.string.font_family_heavy)), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        openLoginButton.setText(stringBuilder);

        // The default of true keeps the login button for plain start; only an explicit false hides
        // it.
        if (!getIntent().getBooleanExtra(KEY_ALLOW_LOGIN, true)) {
            openLoginButton.setVisibility(android.view.View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses any dialog still showing before the presenter is unbound and the activity is
        // destroyed.
        hideLoadingDialog();
        presenter.unbindView();
        super.onDestroy();
    }

    @Override
    public boolean shouldReturnCredentials() {
        // Besides answering the flag, this hides the keyboard each time it is called.
        ViewUtils.hideKeyboard(this);
        return getIntent().getBooleanExtra(KEY_RETURN_CREDENTIALS, false);
    }

    @Override
    public boolean shouldShowOptInDialog() {
        // Defaults to true, so only startForCredential suppresses the opt-in dialog.
        return getIntent().getBooleanExtra(KEY_SHOW_OPT_IN_DIALOG, true);
    }

    @Override
    public String getEmail() {
        return emailEditText.getText().toString();
    }

    @Override
    public String getPassword() {
        return passwordEditText.getText().toString();
    }

    @Override
    public String getPasswordConfirmation() {
        return passwordConfirmationEditText.getText().toString();
    }

    @Override
    public void removeAllErrors() {
        emailInputLayout.setErrorEnabled(false);
        passwordInputLayout.setErrorEnabled(false);
        passwordConfirmationInputLayout.setErrorEnabled(false);
    }

    @Override
    public void showEmailError() {
        emailInputLayout.setErrorEnabled(true);
        emailInputLayout.setError(getString(R.string.signup_error_invalid_email));
    }

    @Override
    public void showPasswordTooShortError() {
        passwordInputLayout.setErrorEnabled(true);
        passwordInputLayout.setError(getString(R.string.signup_error_short_password));
    }

    @Override
    public void showPasswordsDifferent() {
        passwordConfirmationInputLayout.setErrorEnabled(true);
        passwordConfirmationInputLayout.setError(getString(R.string.signup_error_passwords_do_not_match));
    }

    @Override
    public void showApiIsDownError() {
        ApiDownDialog.Companion.show(getSupportFragmentManager(), () -> {
            ConversationActivity.show(this);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void showUnknownError() {
        IntentUtilsKt.showErrorToast(this, getString(R.string.unknown_error));
        ViewUtils.hideKeyboard(this);
    }

    @Override
    public void showInvalidCredentialsError() {
        emailInputLayout.setErrorEnabled(true);
        // Uses the existing-email message, so invalid credentials are shown against the email
        // field.
        emailInputLayout.setError(getString(R.string.signup_error_existing_email));
    }

    @Override
    public void startHomeFeedActivity() {
        DeeplinkRoutesKt.openDeepLinkOrMainActivity(this, true);
        // Opens the deep link or main activity and then the welcome survey on top of it.
        WelcomeSurveyActivity.Companion.start(this);
    }

    @Override
    public void showLoadingDialog() {
        // Shows a new dialog only when none is showing, so repeated calls do not stack dialogs and
        // hideLoadingDialog can dismiss the only one.
        if (progress == null || !progress.isShowing()) {
            progress = ProgressDialog.show(this, "", getString(R.string.signup_loading), true);
        }
    }

    @Override
    public void hideLoadingDialog() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    @Override
    public void startLoginActivity() {
        LoginActivity.start(this);
    }

    @Override
    public void showOptInDialog(Function1<Boolean, Unit> onDecide) {
        // The user's choice is passed to onDecide as a Boolean; the Kotlin function type requires
        // it to return Unit.
        OptInDialog.Companion.show(getSupportFragmentManager(), true, onDecide);
    }

    /**
     * The credential travels as a parcelable extra under KEY_RESULT_CREDENTIAL, which
     * getCredential reads on the caller's side; finish returns control there.
     */
    @Override
    public void returnCredential(AuthCredential credential) {
        Intent intent = new Intent();
        intent.putExtra(KEY_RESULT_CREDENTIAL, credential);
        setResult(RESULT_OK, intent);
        finish();
    }
}
