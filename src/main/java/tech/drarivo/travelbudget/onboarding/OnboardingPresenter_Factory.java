/*
 * Builds OnboardingPresenter instances from providers of its analytics and user-session
 * dependencies.
 */
package tech.drarivo.travelbudget.onboarding;

import dagger.internal.Factory;

import javax.inject.Provider;

import tech.drarivo.travelbudget.analytics.Analytics;
import tech.drarivo.travelbudget.common.UserSession;

public final class OnboardingPresenter_Factory implements Factory<OnboardingPresenter> {
  private final Provider<Analytics> analyticsProvider;

  private final Provider<UserSession> userSessionProvider;

  public OnboardingPresenter_Factory(Provider<Analytics> analyticsProvider,
      Provider<UserSession> userSessionProvider) {
    this.analyticsProvider = analyticsProvider;
    this.userSessionProvider = userSessionProvider;
  }

  @Override
  public OnboardingPresenter get() {
    // No caching happens here: each call pulls fresh values from both providers and constructs a
    // new presenter.
    return newInstance(analyticsProvider.get(), userSessionProvider.get());
  }

  public static OnboardingPresenter_Factory create(Provider<Analytics> analyticsProvider,
      Provider<UserSession> userSessionProvider) {
    // Only stores the providers; nothing is resolved until get.
    return new OnboardingPresenter_Factory(analyticsProvider, userSessionProvider);
  }

  /**
   * Skips the providers, for callers that already hold both dependencies.
   */
  public static OnboardingPresenter newInstance(Analytics analytics, UserSession userSession) {
    return new OnboardingPresenter(analytics, userSession);
  }
}
