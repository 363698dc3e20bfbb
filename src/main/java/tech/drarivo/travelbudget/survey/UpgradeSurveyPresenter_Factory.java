/*
 * Supplies UpgradeSurveyPresenter objects from three providers: analytics, the user session and
 * the user repository. The constructor and create only store the providers, so no dependency is
 * resolved until get runs. get then resolves all three on each call and passes them to
 * newInstance, which calls the presenter constructor in the same order.
 */
package tech.drarivo.travelbudget.survey;

import dagger.internal.Factory;

import javax.inject.Provider;

import tech.drarivo.travelbudget.analytics.Analytics;
import tech.drarivo.travelbudget.common.UserSession;
import tech.drarivo.travelbudget.repositories.UserRepository;

public final class UpgradeSurveyPresenter_Factory implements Factory<UpgradeSurveyPresenter> {
  private final Provider<Analytics> analyticsProvider;

  private final Provider<UserSession> userSessionProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public UpgradeSurveyPresenter_Factory(Provider<Analytics> analyticsProvider,
      Provider<UserSession> userSessionProvider, Provider<UserRepository> userRepositoryProvider) {
    this.analyticsProvider = analyticsProvider;
    this.userSessionProvider = userSessionProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public UpgradeSurveyPresenter get() {
    // Java evaluates these arguments left to right, so analytics is resolved first, then the
    // session, then the repository; if one provider throws, the later ones are not called and no
    // presenter is built.
    return newInstance(analyticsProvider.get(), userSessionProvider.get(), userRepositoryProvider.get());
  }

  public static UpgradeSurveyPresenter_Factory create(Provider<Analytics> analyticsProvider,
      Provider<UserSession> userSessionProvider, Provider<UserRepository> userRepositoryProvider) {
    return new UpgradeSurveyPresenter_Factory(analyticsProvider, userSessionProvider, userRepositoryProvider);
  }

  public static UpgradeSurveyPresenter newInstance(Analytics analytics, UserSession userSession,
      UserRepository userRepository) {
    return new UpgradeSurveyPresenter(analytics, userSession, userRepository);
  }
}
