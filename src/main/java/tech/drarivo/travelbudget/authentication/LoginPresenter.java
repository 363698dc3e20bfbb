/*
 * Drives the login screen: onLoginClicked validates the email and password read from the View,
 * signs in with Firebase email/password auth, then calls loginWithRealm, which runs
 * UserSession.signUp on the IO scheduler and reacts on the UI scheduler. Errors from each stage
 * are mapped to specific View messages, and a failed second stage signs the user out of Firebase
 * again. bindView must run before any other call because every path uses view. A ghost-login user
 * id, stored in UserSession by onGhostLogin, replaces the Firebase uid during the second stage.
 */
package tech.drarivo.travelbudget.authentication;

import android.util.Patterns;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseUser;

import io.reactivex.Scheduler;

import javax.inject.Inject;

import rx.subscriptions.CompositeSubscription;

import tech.drarivo.travelbudget.analytics.Analytics;
import tech.drarivo.travelbudget.common.UserSession;
import tech.drarivo.travelbudget.common.injection.application.IoScheduler;
import tech.drarivo.travelbudget.common.injection.application.UiScheduler;
import tech.drarivo.travelbudget.common.injection.view.PerView;

import timber.log.Timber;

@PerView
class LoginPresenter {

    /**
     * Contract the activity implements; each show method sets one field error or screen-level
     * message, and removeAllErrors clears the field errors.
     */
    interface View {

        String getEmail();

        String getPassword();

        void removeAllErrors();

        void showInvalidEmailError();

        void showEmptyEmailError();

        void showEmptyPasswordError();

        void showUserDoesNotExistError();

        void showLoginError();

        void showUnknownError();

        void startHomeFeedActivity();

        void showLoadingDialog();

        void hideLoadingDialog();

        void startResetPasswordActivity();

        void showApiIsDownError();

    }

    private final UserSession userSession;
    private final FirebaseAuth firebaseAuth;
    private final Scheduler ioScheduler;
    private final Scheduler uiScheduler;
    private final Analytics analytics;

    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Set by bindView and never cleared; every handler dereferences it without a null check.
     */
    private View view;

    @Inject
    LoginPresenter(UserSession userSession, FirebaseAuth firebaseAuth, Analytics analytics,
            @IoScheduler Scheduler ioScheduler, @UiScheduler Scheduler uiScheduler) {
        this.userSession = userSession;
        this.firebaseAuth = firebaseAuth;
        this.analytics = analytics;
        this.ioScheduler = ioScheduler;
        this.uiScheduler = uiScheduler;
    }

    private boolean isValidEmail(String email) {
        // Requires the whole string to match the platform email pattern; null is treated as
        // invalid.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    void bindView(View view) {
        this.view = view;
    }

    void unbindView() {
        subscriptions.clear();
    }

    void onLoginClicked() {
        String email = view.getEmail();
        String password = view.getPassword();

        // Remove all errors
        view.removeAllErrors();

        // Validate email and password
        if (email.isEmpty()) {
            view.showEmptyEmailError();
            return;
        }
        // Checks run in order and stop at the first failure, so only one error shows: "" gives the
        // empty-email error, "abc" the invalid-email error, and a valid email with an empty
        // password the empty-password error.
        if (!isValidEmail(email)) {
            view.showInvalidEmailError();
            return;
        }
        if (password.isEmpty()) {
            view.showEmptyPasswordError();
            return;
        }

        view.showLoadingDialog();
        // The dialog is hidden before loginWithRealm, which shows its own dialog when its
        // subscription starts.
        firebaseAuth.signInWithEmailAndPassword(email, password)
                .addOnSuccessListener((authResult) -> {
                    view.hideLoadingDialog();
                    FirebaseUser firebaseUser = authResult.getUser();
                    String userId = firebaseUser.getUid();
                    String userEmail = firebaseUser.getEmail();
                    loginWithRealm(userId, userEmail);
                })
                .addOnFailureListener((e) -> {
                    Timber.e(e);
                    // A missing user maps to the email-field error, wrong credentials to the
                    // password-field error, and anything else to the generic snackbar.
                    if (e instanceof FirebaseAuthInvalidUserException) {
                        view.showUserDoesNotExistError();
                    } else if (e instanceof FirebaseAuthInvalidCredentialsException) {
                        view.showLoginError();
                    } else {
                        view.showUnknownError();
                    }
                    view.hideLoadingDialog();
                });
    }

    private void loginWithRealm(String userId, String email) {
        // When a ghost-login id is set, it is used instead of the Firebase uid while the email
        // still comes from Firebase.
        String ghostLoginUserId = userSession.getGhostLoginUserId();
        if (ghostLoginUserId != null) {
            userId = ghostLoginUserId;
        }
        // signUp runs on the IO scheduler and its callbacks run on the UI scheduler, so the view
        // calls below happen on the main thread; doOnTerminate hides the dialog on both success
        // and error.
        userSession.signUp(userId, email, false)
                .subscribeOn(ioScheduler)
                .observeOn(uiScheduler)
                .doOnSubscribe(s -> view.showLoadingDialog())
                .doOnTerminate(() -> view.hideLoadingDialog())
                .subscribe(() -> {
                    analytics.trackLogin(userSession.getCurrentUserId());
                    // If signUp completes but the user is not in the database, the session is
                    // logged out and the login is treated as an unknown error instead of opening
                    // the home feed.
                    if (userSession.getDoesUserExistInDatabase()) {
                        view.startHomeFeedActivity();
                    } else {
                        analytics.trackLogout(false, userSession.getCurrentUserId());
                        userSession.logout();
                        view.showUnknownError();
                    }
                }, e -> {
                    Timber.e(e);
                    // Signing out of Firebase undoes the first stage, so a failed sign-up does not
                    // leave a Firebase session behind.
                    firebaseAuth.signOut();
                    if (e instanceof ApiIsDownException) {
                        view.showApiIsDownError();
                    } else {
                        view.showUnknownError();
                    }
                });
    }

    void onResetPasswordClicked() {
        view.startResetPasswordActivity();
    }

    /**
     * Only stores the id; it takes effect the next time loginWithRealm runs.
     */
    public void onGhostLogin(String userId) {
        userSession.setGhostLoginUserId(userId);
        Timber.d("Doing ghost login for userId: %s", userId);
    }
}
