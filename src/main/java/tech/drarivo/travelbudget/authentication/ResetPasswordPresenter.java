/*
 * Sends a Firebase password-reset email for the address read from the View, showing a progress
 * dialog while the request runs and mapping the outcome to a confirmation, a field error or a
 * generic error. bindView must run before onResetPasswordClicked, which dereferences view.
 */
package tech.drarivo.travelbudget.authentication;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;

import javax.inject.Inject;

import rx.subscriptions.CompositeSubscription;

import tech.drarivo.travelbudget.common.injection.view.PerView;

import timber.log.Timber;

@PerView
class ResetPasswordPresenter {

    interface View {

        void showPasswordResetMessage(String email);

        String getEmail();

        void showLoadingDialog();

        void hideLoadingDialog();

        void showUnknownUserError();

        void removeAllErrors();

        void showUnknownError();

    }

    private final FirebaseAuth firebaseAuth;

    private CompositeSubscription subscriptions = new CompositeSubscription();
    private View view;

    @Inject
    ResetPasswordPresenter(FirebaseAuth firebaseAuth) {
        this.firebaseAuth = firebaseAuth;
    }


    void bindView(View view) {
        this.view = view;
    }

    void unbindView() {
        subscriptions.clear();
    }

    void onResetPasswordClicked() {
        String email = view.getEmail();
        // A null or empty email skips the network call and shows the unknown-user field error
        // directly.
        if (email == null || email.isEmpty()) {
            view.removeAllErrors();
            view.showUnknownUserError();
            return;
        }
        view.showLoadingDialog();
        this.firebaseAuth.sendPasswordResetEmail(email)
                .addOnSuccessListener(v -> {
                    view.hideLoadingDialog();
                    // Errors are cleared after a successful send so a previous unknown-user
                    // message does not stay under the field.
                    view.removeAllErrors();
                    view.showPasswordResetMessage(email);
                })
                .addOnFailureListener((e) -> {
                    Timber.e(e);
                    view.hideLoadingDialog();
                    view.removeAllErrors();

                    // Only an invalid-user failure maps to the field error; every other failure
                    // shows the generic error.
                    if (e instanceof FirebaseAuthInvalidUserException) {
                        view.showUnknownUserError();
                    } else {
                        view.showUnknownError();
                    }
                });
    }

}
