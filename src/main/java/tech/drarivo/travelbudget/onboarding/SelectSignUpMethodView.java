/*
 * Shows the onboarding page where the user picks email sign-up, Google sign-in, logging in to an
 * existing account, or skipping sign-up. The constructor inflates the layout, gets the presenter
 * injected and sends each button click to it. The presenter then calls the View methods here to
 * show dialogs and errors or to start the next activity. The presenter is bound while the view is
 * attached to a window, together with the Google authenticator's connection. The host activity
 * must implement ActivityResultProvider so that Google sign-in results come back to this view.
 */
package tech.drarivo.travelbudget.onboarding;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.material.snackbar.Snackbar;
import com.jakewharton.rxbinding.view.RxView;

import io.smooch.ui.ConversationActivity;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import tech.drarivo.travelbudget.R;
import tech.drarivo.travelbudget.authentication.ApiDownDialog;
import tech.drarivo.travelbudget.authentication.GoogleAuthenticator;
import tech.drarivo.travelbudget.authentication.LoginActivity;
import tech.drarivo.travelbudget.authentication.SignUpActivity;
import tech.drarivo.travelbudget.common.BaseActivity;
import tech.drarivo.travelbudget.common.BaseView;
import tech.drarivo.travelbudget.common.dialogs.ConfirmationDialogFragment;
import tech.drarivo.travelbudget.deeplinks.DeeplinkRoutesKt;
import tech.drarivo.travelbudget.survey.WelcomeSurveyActivity;

public class SelectSignUpMethodView extends BaseView implements SelectSignUpMethodPresenter.View {

    /**
     * Set by injection in the constructor; when the view is rendered in edit mode injection is
     * skipped and this stays null.
     */
    @Inject
    SelectSignUpMethodPresenter presenter;

    /**
     * Shared by all three show-loading methods: each show replaces the reference, and either hide
     * method dismisses whichever dialog it holds at that moment.
     */
    private ProgressDialog progress;

    /**
     * Built once in the constructor; on success it hands the result to the presenter, and on error
     * it hides the loading dialog and shows the generic error.
     */
    private final GoogleAuthenticator googleAuth;

    public SelectSignUpMethodView(Context context) {
        this(context, null);
    }

    public SelectSignUpMethodView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectSignUpMethodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.onboarding_third_page, this, true);

        if (!isInEditMode()) {
            getComponent().inject(this);
        }

        final Button emailButton = findViewById(R.id.button_email);
        emailButton.setOnClickListener((v) -> presenter.onEmailSignUpClicked());

        final Button loginButton = findViewById(R.id.button_open_login);
        final String loginText = getContext().getString(R.string.signup_login);
        final String fullText = getContext().getString(R.string.signup_have_an_account, loginText);

        // The bold part is taken to be the last loginText.length() characters; e.g. if fullText
        // were "Have an account? Log in" (23 chars) and loginText "Log in" (6), then start = 17
        // and end = 23.
        int start = fullText.length() - loginText.length();
        int end = fullText.length();

        // Add span to make "login" bold
        SpannableStringBuilder sb = new SpannableStringBuilder(fullText);
        sb.setSpan(new TypefaceSpan(getContext().getString(R.string.font_family_heavy)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        loginButton.setText(sb);
        // Each click emitted by the RxView observable is forwarded to the presenter.
        RxView.clicks(loginButton).subscribe((v) -> presenter.openLoginClicked());

        final Button skipSignUpButton = findViewById(R.id.button_skip_sign_up);
        RxView.clicks(skipSignUpButton).subscribe((v) -> presenter.onSkipSignUpClicked());

        final Button googleButton = findViewById(R.id.button_google_sign_in);
        googleAuth = new GoogleAuthenticator(getContext()) {
            @Override
            public void onRegistrationComplete(GoogleSignInResult accountResult) {
                presenter.onGoogleSignUpComplete(accountResult);
            }

            @Override
            public void onError() {
                hideLoadingDialog();
                showUnknownError();
            }
        };
        ((ActivityResultProvider) getContext()).setOnActivityResultListener(googleAuth::onActivityResult);
        googleButton.setOnClickListener((v) -> presenter.onGoogleSignUpClicked());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Bind first so the presenter has a view before any Google callback can arrive;
        // onDetachedFromWindow undoes both steps in reverse order.
        presenter.bindView(this);
        googleAuth.connect();
    }

    @Override
    protected void onDetachedFromWindow() {
        googleAuth.disconnect();
        presenter.unbindView();
        super.onDetachedFromWindow();
    }

    @Override
    public void startGoogleSignUpDialog() {
        // Launched through the host activity so that the result returns there and reaches
        // googleAuth through the listener registered in the constructor.
        final Intent signInIntent = googleAuth.getSignInIntent();
        ((FragmentActivity) getContext()).startActivityForResult(signInIntent, GoogleAuthenticator.RC_SIGN_IN);
    }

    @Override
    public void showUnknownError() {
        // The help action opens the in-app conversation screen.
        Snackbar.make(getSnackbarView(getContext()), R.string.unknown_error, Snackbar.LENGTH_LONG)
                .setAction(R.string.common_help, view -> ConversationActivity.show(getContext()))
                .show();
    }

    @Override
    public void showNetworkError() {
        showSnackbar(getContext().getString(R.string.no_internet_error), Snackbar.LENGTH_LONG);
    }

    @Override
    public void startSignUpActivity() {
        SignUpActivity.start((Activity) getContext());
    }

    @Override
    public void startLoginActivity() {
        LoginActivity.start((Activity) getContext());
    }

    @Override
    public void showLoadingDialog() {
        progress = ProgressDialog.show(getContext(), "", getContext().getString(R.string.google_signup_loading),
                true);
    }

    @Override
    public void hideLoadingDialog() {
        // Does nothing if no dialog was shown yet or it is already gone.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    @Override
    public void showSkipSignUpLoadingDialog() {
        progress = ProgressDialog.show(getContext(), "", getContext().getString(R.string.skip_signup_loading), true);
    }

    @Override
    public void hideSkipSignUpLoadingDialog() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    @Override
    public void showLoadingAfterResetDialog() {
        // Has no dedicated hide method; because it shares the progress field, either hide method
        // dismisses it.
        progress = ProgressDialog
                .show(getContext(), "", getContext().getString(R.string.login_after_reset_loading), true);
    }

    @Override
    public void showOptInDialog(boolean newsletter, Function1<Boolean, Unit> logAnalyticsEvent) {
        OptInDialog.Companion.show(((BaseActivity) getContext()).getSupportFragmentManager(), newsletter,
                logAnalyticsEvent);
    }

    @Override
    public void showApiIsDownError() {
        // The dialog takes a Kotlin function, so the lambda returns Unit.INSTANCE after opening
        // the conversation screen.
        ApiDownDialog.Companion.show(((BaseActivity) getContext()).getSupportFragmentManager(), () -> {
            ConversationActivity.show(getContext());
            return Unit.INSTANCE;
        });
    }

    @Override
    public void showSkipSignUpConfirmationDialog(SelectSignUpMethodPresenter.OnConfirmSkipSignUpListener onConfirmListener) {
        ConfirmationDialogFragment
                .newInstance(getContext().getString(R.string.sign_up_method_skip_dialog_message),
                        getContext().getString(R.string.sign_up_method_skip_dialog_confirm),
                        getContext().getString(R.string.sign_up_method_skip_dialog_cancel),
                        onConfirmListener::onConfirmSkipSignUpClicked)
                .show(((BaseActivity) getContext()).getSupportFragmentManager(), ConfirmationDialogFragment.class.getSimpleName());
    }

    @Override
    public void startHomeFeedActivity(boolean showWelcomeSurvey) {
        // Opens a pending deep link or the main activity first, then starts the welcome survey
        // only when showWelcomeSurvey is true.
        DeeplinkRoutesKt.openDeepLinkOrMainActivity((Activity) getContext(), true);
        if(showWelcomeSurvey) {
            WelcomeSurveyActivity.Companion.start((Activity) getContext());
        }
    }

    /**
     * The constructor casts its context to this type, so the activity hosting the view has to
     * implement it.
     */
    interface ActivityResultProvider {
        void setOnActivityResultListener(OnActivityResultListener onActivityResultListener);
    }

    /**
     * Has the same parameters as Activity.onActivityResult, so googleAuth::onActivityResult fits
     * as a method reference.
     */
    interface OnActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
