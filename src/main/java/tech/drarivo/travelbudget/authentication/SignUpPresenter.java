/*
 * Runs the email sign-up screen. onSignUpClicked reads the three fields from the bound View and
 * checks them in a fixed order: email format, then password length, then whether the confirmation
 * matches. It stops at the first failure and shows the matching error. Valid input may first go
 * through an opt-in dialog. signUp then either hands an email credential back to the View, or
 * creates a Firebase account and registers it with UserSession. bindView must be called before any
 * handler, because every handler uses view.
 */
package tech.drarivo.travelbudget.authentication;

import android.util.Patterns;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;

import io.reactivex.Completable;
import io.reactivex.Scheduler;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import rx.subscriptions.CompositeSubscription;

import tech.drarivo.travelbudget.analytics.Analytics;
import tech.drarivo.travelbudget.common.UserSession;
import tech.drarivo.travelbudget.common.injection.application.IoScheduler;
import tech.drarivo.travelbudget.common.injection.application.UiScheduler;
import tech.drarivo.travelbudget.common.injection.view.PerView;

import timber.log.Timber;

@PerView
class SignUpPresenter {

    private final Analytics analytics;

    private UserSession userSession;
    private final FirebaseAuth firebaseAuth;
    private View view;

    private final Scheduler ioScheduler;
    private final Scheduler uiScheduler;

    /**
     * Emptied by unbindView. clear() unsubscribes whatever it holds but keeps the composite usable
     * after a later bindView.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    @Inject
    SignUpPresenter(
            UserSession userSession,
            FirebaseAuth firebaseAuth,
            Analytics analytics,
            @IoScheduler Scheduler ioScheduler,
            @UiScheduler Scheduler uiScheduler
    ) {
        this.userSession = userSession;
        this.firebaseAuth = firebaseAuth;
        this.analytics = analytics;
        this.ioScheduler = ioScheduler;
        this.uiScheduler = uiScheduler;
    }

    void bindView(View view) {
        this.view = view;
    }

    void unbindView() {
        subscriptions.clear();
    }

    void onSignUpClicked() {
        String email = view.getEmail();
        String password = view.getPassword();
        String passwordConfirmation = view.getPasswordConfirmation();

        // Errors from the previous attempt are removed first, so each click leaves at most one
        // validation error on screen.
        view.removeAllErrors();

        if (!isValidEmail(email)) {
            view.showEmailError();
            return;
        }

        if (!isPasswordValid(password)) {
            view.showPasswordTooShortError();
            return;
        }

        if (!password.equals(passwordConfirmation)) {
            view.showPasswordsDifferent();
            return;
        }

        // Both branches end the same way. The dialog branch only waits for the user's answer
        // before signing up, and tracks the opt-in when it is accepted.
        if (view.shouldShowOptInDialog()) {
            view.showOptInDialog(optedIn -> {
                if (optedIn) {
                    analytics.trackMarketingOptIn();
                }

                view.showLoadingDialog();
                signUp(email, password);

                // The Kotlin Function1<Boolean, Unit> type needs a return value, so this Java
                // lambda returns null as its Unit result.
                return null;
            });
        } else {
            view.showLoadingDialog();
            signUp(email, password);
        }
    }

    /**
     * The IO scheduler does the UserSession work and the UI scheduler delivers the results, so the
     * view calls in the callbacks run on the UI thread. doFinally hides the loading dialog on
     * completion, error or disposal alike.
     */
    private Completable signUpWithRealm(String uid, String email) {
        return userSession.signUp(uid, email, true)
                .subscribeOn(ioScheduler)
                .observeOn(uiScheduler)
                .doOnSubscribe(disposable -> view.showLoadingDialog())
                .doFinally(() -> view.hideLoadingDialog());
    }

    private void signUp(String email, String password) {
        view.showLoadingDialog();
        // In this mode no account is created. The email and password are wrapped in an
        // EmailAuthProvider credential and handed to the View.
        if (view.shouldReturnCredentials()) {
            AuthCredential credential = EmailAuthProvider.getCredential(email, password);
            view.returnCredential(credential);
        } else {
            firebaseAuth.createUserWithEmailAndPassword(email, password)
                    .addOnSuccessListener(authResult -> {
                        FirebaseUser firebaseUser = authResult.getUser();

                        // The Firebase account exists by now. If the UserSession step fails, the
                        // error handler deletes the account and then signs out from the completion
                        // listener, which runs whether or not the delete succeeded.
                        signUpWithRealm(firebaseUser.getUid(), firebaseUser.getEmail())
                                .subscribe(() -> {
                                    // The user id is read from UserSession after its sign-up
                                    // completes, and "email" is recorded as the method.
                                    analytics.trackSignUp(userSession.getCurrentUserId(), "email");
                                    view.startHomeFeedActivity();
                                }, throwable -> {
                                    // Delete user on error
                                    firebaseUser.delete().addOnCompleteListener(t -> firebaseAuth.signOut());

                                    Timber.e(throwable);

                                    if (throwable instanceof ApiIsDownException) {
                                        view.showApiIsDownError();
                                    } else {
                                        view.showUnknownError();
                                    }
                                });
                    })
                    .addOnFailureListener(e -> {
                        Timber.e(e);
                        view.hideLoadingDialog();

                        // Firebase raises a collision when an account with this email already
                        // exists. After other errors are cleared, this case is shown as the
                        // invalid-credentials error.
                        if (e instanceof FirebaseAuthUserCollisionException) {
                            view.removeAllErrors();
                            view.showInvalidCredentialsError();
                        } else {
                            view.showUnknownError();
                        }
                    });
        }
    }

    private boolean isPasswordValid(String password) {
        // The length must be above 7, so "abcdefg" (7 characters) fails and "abcdefgh" (8
        // characters) passes.
        return password.length() > 7;
    }

    private boolean isValidEmail(String email) {
        // A null email fails before reaching the Android EMAIL_ADDRESS pattern, which must match
        // the whole string.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    void onOpenLoginClicked() {
        view.startLoginActivity();
    }

    interface View {

        String getEmail();

        String getPassword();

        String getPasswordConfirmation();

        void hideLoadingDialog();

        void removeAllErrors();

        void returnCredential(AuthCredential credential);

        void showApiIsDownError();

        void showEmailError();

        void showInvalidCredentialsError();

        void showLoadingDialog();

        void showUnknownError();

        void showPasswordTooShortError();

        void showPasswordsDifferent();

        void startHomeFeedActivity();

        void startLoginActivity();

        /**
         * When true, signUp returns a credential to the View instead of creating an account.
         */
        boolean shouldReturnCredentials();

        boolean shouldShowOptInDialog();

        /**
         * The presenter's callback gets true if the user opted in, and continues sign-up in both
         * cases.
         */
        void showOptInDialog(Function1<Boolean, Unit> function);

    }
}
