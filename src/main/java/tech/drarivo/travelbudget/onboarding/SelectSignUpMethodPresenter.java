/*
 * Drives the sign-up method page: email sign-up and login just navigate, while the Google and skip
 * paths both end in signUpWithRealm. The Google path goes through an opt-in dialog and then a
 * loading dialog with the Google dialog, after which onGoogleSignUpComplete exchanges the ID token
 * for a Firebase credential. The skip path goes through a confirmation, an opt-in, then anonymous
 * Firebase sign-in. signUpWithRealm registers the Firebase uid with the user session off the UI
 * thread, records an analytics event, and either opens the home feed or undoes the sign-in.
 * bindView must run before any handler, because every handler calls the stored view.
 */
package tech.drarivo.travelbudget.onboarding;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import io.reactivex.Scheduler;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import rx.subscriptions.CompositeSubscription;

import tech.drarivo.travelbudget.analytics.Analytics;
import tech.drarivo.travelbudget.authentication.ApiIsDownException;
import tech.drarivo.travelbudget.common.UserSession;
import tech.drarivo.travelbudget.common.injection.application.IoScheduler;
import tech.drarivo.travelbudget.common.injection.application.UiScheduler;
import tech.drarivo.travelbudget.common.injection.view.PerView;

import timber.log.Timber;

@PerView
class SelectSignUpMethodPresenter {

    private final UserSession userSession;
    private final FirebaseAuth firebaseAuth;
    private final Analytics analytics;
    private final Scheduler ioScheduler;
    private final Scheduler uiScheduler;
    /**
     * Set by bindView; every handler and callback below dereferences it.
     */
    private SelectSignUpMethodPresenter.View view;
    private CompositeSubscription subscriptions = new CompositeSubscription();

    @Inject
    SelectSignUpMethodPresenter(UserSession userSession, FirebaseAuth firebaseAuth, Analytics analytics,
                                @IoScheduler Scheduler ioScheduler, @UiScheduler Scheduler uiScheduler) {
        this.userSession = userSession;
        this.firebaseAuth = firebaseAuth;
        this.analytics = analytics;
        this.ioScheduler = ioScheduler;
        this.uiScheduler = uiScheduler;
    }

    void bindView(SelectSignUpMethodPresenter.View view) {
        this.view = view;
    }

    void unbindView() {
        subscriptions.clear();
    }

    void onEmailSignUpClicked() {
        view.startSignUpActivity();
    }

    /**
     * Needs both an account and its ID token; if either is null, the loading dialog shown by
     * onGoogleSignUpClicked is hidden and a generic error appears.
     */
    void onGoogleSignUpComplete(GoogleSignInResult result) {
        GoogleSignInAccount account = result.getSignInAccount();
        if (account != null && account.getIdToken() != null) {
            // Only the ID token is used; the access token argument is null.
            AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
            firebaseAuth.signInWithCredential(credential)
                    .addOnSuccessListener(authResult -> {
                        // isNewUser later decides which analytics event fires and whether the
                        // Firebase user is deleted if session sign-up fails.
                        boolean isFirebaseUserNew = authResult.getAdditionalUserInfo().isNewUser();
                        FirebaseUser firebaseUser = authResult.getUser();

                        signUpWithRealm(firebaseUser, firebaseUser.getEmail(), isFirebaseUserNew, false);
                    })
                    .addOnFailureListener(e -> {
                        Timber.e(e);
                        view.hideLoadingDialog();
                        // Network failures get their own message; every other exception gets the
                        // generic one.
                        if (e instanceof FirebaseNetworkException) {
                            view.showNetworkError();
                        } else {
                            view.showUnknownError();
                        }
                    });
        } else {
            view.hideLoadingDialog();
            view.showUnknownError();
        }
    }

    /**
     * Two nested dialogs: confirmation first, then the opt-in without marketing text. The opt-in
     * choice is ignored, and anonymous sign-in runs with afterReset false.
     */
    void onSkipSignUpClicked() {
        view.showSkipSignUpConfirmationDialog(() ->
                view.showOptInDialog(false, marketingOptIn -> {
                    signInAnonymously(false);
                    // Returns null to satisfy the Kotlin Function1<Boolean, Unit> callback type.
                    return null;
                }));
    }

    /**
     * afterReset only chooses which loading dialog is shown; the sign-in flow is the same for
     * both.
     */
    void signInAnonymously(boolean afterReset) {
        if (afterReset) {
            view.showLoadingAfterResetDialog();
        } else {
            view.showSkipSignUpLoadingDialog();
        }
        firebaseAuth.signInAnonymously()
                .addOnSuccessListener(authResult -> {
                    Timber.d("signInAnonymously:success");

                    FirebaseUser firebaseUser = authResult.getUser();
                    // Anonymous users are registered with the literal email "anonymous" and are
                    // always treated as new and anonymous.
                    signUpWithRealm(firebaseUser, "anonymous", true, true);
                })
                .addOnFailureListener(e -> {
                    Timber.e(e, "signInAnonymously:failure");

                    view.showUnknownError();
                    view.hideSkipSignUpLoadingDialog();
                });
    }

    private void signUpWithRealm(FirebaseUser firebaseUser, String email, boolean isFirebaseUserNew, boolean isAnonymous) {
        // Sign-up work runs on the IO scheduler, and results come back on the UI scheduler so the
        // view calls below happen on the UI thread.
        userSession.signUp(firebaseUser.getUid(), email, isFirebaseUserNew)
                .subscribeOn(ioScheduler)
                .observeOn(uiScheduler)
                .doOnError(Timber::e)
                .doOnTerminate(() -> {
                    view.hideLoadingDialog();
                    view.hideSkipSignUpLoadingDialog();
                })
                .subscribe(() -> {
                    // Picks one event: anonymous gives an anonymous sign-up, a new Google user
                    // gives a "google" sign-up, and a returning Google user gives a login.
                    if (isAnonymous) {
                        analytics.trackAnonymousSignUp(userSession.getCurrentUserId());
                    } else if (isFirebaseUserNew) {
                        analytics.trackSignUp(userSession.getCurrentUserId(), "google");
                    } else {
                        analytics.trackLogin(userSession.getCurrentUserId());
                    }

                    // New users always go to the home feed; a returning user goes only if the
                    // session reports a database entry.
                    if (isFirebaseUserNew || userSession.getDoesUserExistInDatabase()) {
                        view.startHomeFeedActivity(isFirebaseUserNew);
                    } else {
                        // Known user without a database entry: log out again and report an error
                        analytics.trackLogout(false, userSession.getCurrentUserId());
                        // Comes after the logout event, so the user id passed there is read before
                        // the session logs out.
                        userSession.logout();
                        view.showUnknownError();
                    }
                }, throwable -> {
                    Timber.e(throwable);
                    // A newly created Firebase user is deleted, and sign-out follows once deletion
                    // completes, successful or not. An existing user is only signed out, so both
                    // paths end signed out of Firebase.
                    if (isFirebaseUserNew) {
                        firebaseUser.delete()
                                .addOnCompleteListener(task -> firebaseAuth.signOut());
                    } else {
                        firebaseAuth.signOut();
                    }
                    // An unreachable API gets its own message; every other error gets the generic
                    // one.
                    if (throwable instanceof ApiIsDownException) {
                        view.showApiIsDownError();
                    } else {
                        view.showUnknownError();
                    }
                });
    }

    void openLoginClicked() {
        view.startLoginActivity();
    }

    void onGoogleSignUpClicked() {
        // true shows the marketing text; the event is tracked only on opt-in. The loading dialog
        // shown here is hidden later by onGoogleSignUpComplete or by signUpWithRealm's terminate
        // step.
        view.showOptInDialog(true, marketingOptIn -> {
            if (marketingOptIn) {
                analytics.trackMarketingOptIn();
            }
            view.showLoadingDialog();
            view.startGoogleSignUpDialog();
            return null;
        });
    }

    interface View {
        void startHomeFeedActivity(boolean isFirebaseUserNew);

        void startGoogleSignUpDialog();

        void startSignUpActivity();

        void startLoginActivity();

        void hideLoadingDialog();

        void hideSkipSignUpLoadingDialog();

        void showUnknownError();

        void showNetworkError();

        void showSkipSignUpConfirmationDialog(SelectSignUpMethodPresenter.OnConfirmSkipSignUpListener onConfirmSkipSignUpListener);

        void showLoadingAfterResetDialog();

        void showSkipSignUpLoadingDialog();

        void showLoadingDialog();

        /**
         * The callback is a Kotlin Function1, so Java lambdas passed here must return null.
         */
        void showOptInDialog(boolean showMarketingOptInText, Function1<Boolean, Unit> onOptInSelected);

        void showApiIsDownError();
    }

    /**
     * Passed to the confirmation dialog; the skip path's next step runs from
     * onConfirmSkipSignUpClicked.
     */
    interface OnConfirmSkipSignUpListener {
        void onConfirmSkipSignUpClicked();
    }
}
