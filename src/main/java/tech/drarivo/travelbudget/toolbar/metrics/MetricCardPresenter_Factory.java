/*
 * Supplies MetricCardPresenter objects from seven providers: trip repository, money formatter,
 * preferences, analytics, user session and two RxJava schedulers. The constructor and create only
 * store the providers. get resolves all seven on every call and hands them to newInstance, which
 * calls the presenter constructor in the same order.
 */
package tech.drarivo.travelbudget.toolbar.metrics;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

import tech.drarivo.travelbudget.analytics.Analytics;
import tech.drarivo.travelbudget.common.Preferences;
import tech.drarivo.travelbudget.common.UserSession;
import tech.drarivo.travelbudget.repositories.TripRepository;
import tech.drarivo.travelbudget.util.MoneyFormatter;

public final class MetricCardPresenter_Factory implements Factory<MetricCardPresenter> {
  private final Provider<TripRepository> tripRepositoryProvider;

  private final Provider<MoneyFormatter> moneyFormatterProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<Analytics> analyticsProvider;

  private final Provider<UserSession> userSessionProvider;

  /**
   * The io and ui scheduler providers share the type Provider<Scheduler>, so only their position
   * tells them apart. Swapping them here, in create or in newInstance would still compile but give
   * the presenter each scheduler in place of the other.
   */
  private final Provider<Scheduler> ioSchedulerProvider;

  private final Provider<Scheduler> uiSchedulerProvider;

  public MetricCardPresenter_Factory(Provider<TripRepository> tripRepositoryProvider,
      Provider<MoneyFormatter> moneyFormatterProvider, Provider<Preferences> preferencesProvider,
      Provider<Analytics> analyticsProvider, Provider<UserSession> userSessionProvider,
      Provider<Scheduler> ioSchedulerProvider, Provider<Scheduler> uiSchedulerProvider) {
    this.tripRepositoryProvider = tripRepositoryProvider;
    this.moneyFormatterProvider = moneyFormatterProvider;
    this.preferencesProvider = preferencesProvider;
    this.analyticsProvider = analyticsProvider;
    this.userSessionProvider = userSessionProvider;
    this.ioSchedulerProvider = ioSchedulerProvider;
    this.uiSchedulerProvider = uiSchedulerProvider;
  }

  @Override
  public MetricCardPresenter get() {
    // Arguments are resolved left to right; a provider that throws stops the ones after it, and no
    // presenter is returned.
    return newInstance(tripRepositoryProvider.get(), moneyFormatterProvider.get(), preferencesProvider.get(), analyticsProvider.get(), userSessionProvider.get(), ioSchedulerProvider.get(), uiSchedulerProvider.get());
  }

  public static MetricCardPresenter_Factory create(
      Provider<TripRepository> tripRepositoryProvider,
      Provider<MoneyFormatter> moneyFormatterProvider, Provider<Preferences> preferencesProvider,
      Provider<Analytics> analyticsProvider, Provider<UserSession> userSessionProvider,
      Provider<Scheduler> ioSchedulerProvider, Provider<Scheduler> uiSchedulerProvider) {
    return new MetricCardPresenter_Factory(tripRepositoryProvider, moneyFormatterProvider, preferencesProvider, analyticsProvider, userSessionProvider, ioSchedulerProvider, uiSchedulerProvider);
  }

  public static MetricCardPresenter newInstance(TripRepository tripRepository,
      MoneyFormatter moneyFormatter, Preferences preferences, Analytics analytics,
      UserSession userSession, Scheduler ioScheduler, Scheduler uiScheduler) {
    // The last two arguments must stay in io-then-ui order to match the constructor, since the
    // compiler cannot catch a swap of two Scheduler values.
    return new MetricCardPresenter(tripRepository, moneyFormatter, preferences, analytics, userSession, ioScheduler, uiScheduler);
  }
}
