/*
 * Fills the dependency fields of an already-created MainActivity. injectMembers pulls one value
 * from each of the four providers stored at construction and hands each value to a static setter
 * that assigns the matching field directly. It must run before the activity reads presenter,
 * remoteConfig, userSession or analytics.
 */
package tech.drarivo.travelbudget.main;

import dagger.MembersInjector;

import javax.inject.Provider;

import tech.drarivo.travelbudget.analytics.Analytics;
import tech.drarivo.travelbudget.common.UserSession;
import tech.drarivo.travelbudget.common.remoteconfig.RemoteConfig;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<MainPresenter> presenterProvider;

  private final Provider<RemoteConfig> remoteConfigProvider;

  private final Provider<UserSession> userSessionProvider;

  private final Provider<Analytics> analyticsProvider;

  /**
   * Only stores the providers. No dependency is resolved until injectMembers runs.
   */
  public MainActivity_MembersInjector(Provider<MainPresenter> presenterProvider,
      Provider<RemoteConfig> remoteConfigProvider, Provider<UserSession> userSessionProvider,
      Provider<Analytics> analyticsProvider) {
    this.presenterProvider = presenterProvider;
    this.remoteConfigProvider = remoteConfigProvider;
    this.userSessionProvider = userSessionProvider;
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<MainPresenter> presenterProvider,
      Provider<RemoteConfig> remoteConfigProvider, Provider<UserSession> userSessionProvider,
      Provider<Analytics> analyticsProvider) {
    return new MainActivity_MembersInjector(presenterProvider, remoteConfigProvider, userSessionProvider, analyticsProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectPresenter(instance, presenterProvider.get());
    injectRemoteConfig(instance, remoteConfigProvider.get());
    injectUserSession(instance, userSessionProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
  }

  /**
   * The static setters assign the fields directly, so those fields must stay visible to this
   * package.
   */
  public static void injectPresenter(MainActivity instance, MainPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectRemoteConfig(MainActivity instance, RemoteConfig remoteConfig) {
    instance.remoteConfig = remoteConfig;
  }

  public static void injectUserSession(MainActivity instance, UserSession userSession) {
    instance.userSession = userSession;
  }

  public static void injectAnalytics(MainActivity instance, Analytics analytics) {
    instance.analytics = analytics;
  }
}
