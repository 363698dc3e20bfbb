/*
 * Holds the onboarding screen's analytics and user session for a view-scoped lifetime. bindView
 * stores the view and records that the intro was seen. logout clears the session and then records
 * a logout with true and no user id. unbindView clears the subscription container.
 */
package tech.drarivo.travelbudget.onboarding;

import javax.inject.Inject;

import rx.subscriptions.CompositeSubscription;

import tech.drarivo.travelbudget.analytics.Analytics;
import tech.drarivo.travelbudget.common.UserSession;
import tech.drarivo.travelbudget.common.injection.view.PerView;

@PerView
class OnboardingPresenter {

    private final Analytics analytics;
    private final UserSession userSession;
    private View view;
    private CompositeSubscription subscriptions = new CompositeSubscription();

    @Inject
    OnboardingPresenter(Analytics analytics, UserSession userSession) {
        this.analytics = analytics;
        this.userSession = userSession;
    }

    void bindView(OnboardingPresenter.View view) {
        this.view = view;
        analytics.trackViewedIntro();
    }

    void unbindView() {
        subscriptions.clear();
    }

    void logout() {
        userSession.logout();
        analytics.trackLogout(true, null);
    }

    interface View {
        void showUnknownError();
    }
}
