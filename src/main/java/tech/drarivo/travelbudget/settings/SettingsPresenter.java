/*
 * Drives the settings screen. On bindView it reads the purchase state, the signed-in Firebase user
 * and the stored location flag, and tells the view what to show. For clicks forwarded by the
 * activity, it decides which screen or dialog the view opens. Rx subscriptions are collected in
 * one CompositeDisposable, and an ID-token listener keeps the logged-in email label current.
 * unbindView removes both, so each bindView needs a matching unbindView.
 */
package tech.drarivo.travelbudget.settings;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.internal.IdTokenListener;

import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Inject;

import tech.drarivo.travelbudget.analytics.Analytics;
import tech.drarivo.travelbudget.common.UserSession;
import tech.drarivo.travelbudget.common.extension.FirebaseUserKt;
import tech.drarivo.travelbudget.common.injection.application.IoScheduler;
import tech.drarivo.travelbudget.common.injection.application.UiScheduler;
import tech.drarivo.travelbudget.common.injection.view.PerView;
import tech.drarivo.travelbudget.premium.CategoriesAccess;
import tech.drarivo.travelbudget.premium.PurchasesHelper;
import tech.drarivo.travelbudget.repositories.UserRepository;

import timber.log.Timber;

@PerView class SettingsPresenter {

    private final UserSession userSession;
    private final UserRepository userRepository;
    private final Analytics analytics;
    private final PurchasesHelper purchasesHelper;
    private final FirebaseAuth firebaseAuth;
    private final Scheduler ioScheduler;
    private final Scheduler uiScheduler;
    /**
     * unbindView calls clear(), not dispose(), so the container can take new subscriptions if the
     * presenter is bound again.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Kept as a field so unbindView can remove this same listener instance.
     */
    private IdTokenListener emailChangeListener;
    private View view;

    @Inject
    public SettingsPresenter(UserSession userSession, UserRepository userRepository,
                             Analytics analytics, PurchasesHelper purchasesHelper,
                             FirebaseAuth firebaseAuth, @IoScheduler Scheduler ioScheduler,
                             @UiScheduler Scheduler uiScheduler) {
        this.userSession = userSession;
        this.userRepository = userRepository;
        this.analytics = analytics;
        this.purchasesHelper = purchasesHelper;
        this.firebaseAuth = firebaseAuth;
        this.ioScheduler = ioScheduler;
        this.uiScheduler = uiScheduler;
    }

    void bindView(View view) {
        this.view = view;
        // Premium users get the upgrade and coupon entries removed; for anyone else the screen is
        // left unchanged.
        subscriptions.add(purchasesHelper.hasPremiumAccess(ioScheduler).subscribe(isPremium -> {
            if (isPremium) {
                view.hideUpgradeAndCouponButtons();
            }
        }));
        // With no signed-in user, none of the account-related changes below take place.
        if (firebaseAuth.getCurrentUser() != null) {
            if (firebaseAuth.getCurrentUser().isAnonymous()) {
                view.showCreateAccountButton();
            } else {
                view.showLoggedInAs(firebaseAuth.getCurrentUser().getEmail());
            }
            // The change-email entry is removed when the extension reports that the user did not
            // sign up with Google or email.
            if(!FirebaseUserKt.getSignedUpWithGoogleOrEmail(firebaseAuth.getCurrentUser())){
                view.hideChangeEmailButton();
            }
        }
        // Each time Firebase reports an ID token change, this re-reads the current user's email
        // and updates the logout title.
        emailChangeListener = tokenResult -> {
            if (firebaseAuth.getCurrentUser() != null) {
                view.showLoggedInAs(firebaseAuth.getCurrentUser().getEmail());
            }
        };
        firebaseAuth.addIdTokenListener(emailChangeListener);
        // The emitted value is the subscription url that the fragment puts into the manage link.
        // Errors are only logged, so in that case no manage entry appears.
        subscriptions.add(purchasesHelper.getActiveSubscription(ioScheduler).subscribe(url -> {
            view.showManageSubscriptionsButton(url);
        }, e -> Timber.e(e, "Error while checking purchases.")));
        // Reads the repository synchronously on the calling thread and sets the switch to the
        // current user's stored value.
        view.setUseLocation(userRepository.getUserByIdSync(userSession.getCurrentUserId()).getUseLocation());
    }

    public void unbindView() {
        firebaseAuth.removeIdTokenListener(emailChangeListener);
        subscriptions.clear();
    }

    public interface View {

        void hideUpgradeAndCouponButtons();

        void showCreateAccountButton();

        void startSignOnboardingActivityOnLastPage(Boolean logOutOnDone);

        void showLogoutConfirmationDialog(OnConfirmLogoutListener listener);

        void startUpgradeToPremiumActivity();

        void startFeatureUpsellActivity();

        void startEditCategoriesActivity();

        boolean shouldUseLocation();

        void setUseLocation(boolean useLocation);

        void showCouponDialog();

        void showLoggedInAs(String email);

        void showManageSubscriptionsButton(String url);

        void startChangeEmailActivity();

        void hideChangeEmailButton();
    }

    public interface OnConfirmLogoutListener {
        void onConfirmLogoutClicked();
    }

    void onLogoutClicked() {
        // Logout happens only after confirmation, which then opens onboarding on its last page
        // with logOutOnDone set to true.
        view.showLogoutConfirmationDialog(() -> view.startSignOnboardingActivityOnLastPage(true));
    }

    void onChangeEmailClicked() {
        view.startChangeEmailActivity();
    }

    void onUpgradeToPremiumClicked() {
        view.startUpgradeToPremiumActivity();
    }

    void onEditCategoriesClicked() {
        // observeOn moves the result to uiScheduler before view calls. Any access other than NONE
        // opens the category editor, NONE shows the categories upsell, and on error nothing opens.
        subscriptions.add(purchasesHelper.hasCategoriesAccess(ioScheduler)
                                         .observeOn(uiScheduler)
                                         .subscribe(access -> {
                                             if (access != CategoriesAccess.NONE) {
                                                 view.startEditCategoriesActivity();
                                             } else {
                                                 view.startFeatureUpsellActivity();
                                             }
                                         }, e -> {
                                             Timber.e(e, "Error while talking to billing api");
                                         }));
    }

    void useLocationUpdated() {
        // Saves the switch's current state for the current user.
        userRepository.setEnableLocation(userSession.getCurrentUserId(), view.shouldUseLocation());
    }

    void onEnterCouponClicked() {
        view.showCouponDialog();
    }
}
