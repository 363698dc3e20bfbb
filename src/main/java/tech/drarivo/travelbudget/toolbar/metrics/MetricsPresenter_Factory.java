/*
 * Builds MetricsPresenter objects from a trip repository and a user session. The constructor, or
 * create, stores the two providers. Each get() reads the trip repository provider first, then the
 * user session provider, and passes both values through newInstance to the presenter's
 * constructor, so every call gives a separate presenter. newInstance also serves callers that
 * already hold both values.
 */
package tech.drarivo.travelbudget.toolbar.metrics;

import dagger.internal.Factory;

import javax.inject.Provider;

import tech.drarivo.travelbudget.common.UserSession;
import tech.drarivo.travelbudget.repositories.TripRepository;

public final class MetricsPresenter_Factory implements Factory<MetricsPresenter> {
  private final Provider<TripRepository> tripRepositoryProvider;

  private final Provider<UserSession> userSessionProvider;

  public MetricsPresenter_Factory(Provider<TripRepository> tripRepositoryProvider,
      Provider<UserSession> userSessionProvider) {
    this.tripRepositoryProvider = tripRepositoryProvider;
    this.userSessionProvider = userSessionProvider;
  }

  @Override
  public MetricsPresenter get() {
    return newInstance(tripRepositoryProvider.get(), userSessionProvider.get());
  }

  public static MetricsPresenter_Factory create(Provider<TripRepository> tripRepositoryProvider,
      Provider<UserSession> userSessionProvider) {
    return new MetricsPresenter_Factory(tripRepositoryProvider, userSessionProvider);
  }

  public static MetricsPresenter newInstance(TripRepository tripRepository,
      UserSession userSession) {
    return new MetricsPresenter(tripRepository, userSession);
  }
}
