/*
 * Builds TripsPresenter instances for Dagger from ten providers, one per constructor parameter.
 * The providers are stored at construction. Each get() queries every provider again and passes the
 * results in constructor order, so any sharing of dependencies is up to the providers. create
 * wraps a set of providers in a factory, and newInstance calls the constructor directly with
 * values already resolved.
 */
package tech.drarivo.travelbudget.trips;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

import tech.drarivo.travelbudget.analytics.Analytics;
import tech.drarivo.travelbudget.common.UserSession;
import tech.drarivo.travelbudget.premium.PurchasesHelper;
import tech.drarivo.travelbudget.repositories.TransactionRepository;
import tech.drarivo.travelbudget.repositories.TravelerRepository;
import tech.drarivo.travelbudget.repositories.TripRepository;
import tech.drarivo.travelbudget.repositories.UserRepository;
import tech.drarivo.travelbudget.sync.SyncApiService;

public final class TripsPresenter_Factory implements Factory<TripsPresenter> {
  /**
   * Each provider matches one TripsPresenter constructor parameter, and get() must pass them in
   * that constructor's order.
   */
  private final Provider<TripRepository> tripRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<TravelerRepository> travelerRepositoryProvider;

  private final Provider<UserSession> userSessionProvider;

  private final Provider<Analytics> analyticsProvider;

  private final Provider<TransactionRepository> transactionRepositoryProvider;

  private final Provider<SyncApiService> syncApiServiceProvider;

  private final Provider<PurchasesHelper> purchasesHelperProvider;

  private final Provider<Scheduler> uiSchedulerProvider;

  private final Provider<Scheduler> ioSchedulerProvider;

  /**
   * Only stores the providers; no dependency is requested until get().
   */
  public TripsPresenter_Factory(Provider<TripRepository> tripRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<TravelerRepository> travelerRepositoryProvider,
      Provider<UserSession> userSessionProvider, Provider<Analytics> analyticsProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<SyncApiService> syncApiServiceProvider,
      Provider<PurchasesHelper> purchasesHelperProvider,
      Provider<Scheduler> uiSchedulerProvider, Provider<Scheduler> ioSchedulerProvider) {
    this.tripRepositoryProvider = tripRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.travelerRepositoryProvider = travelerRepositoryProvider;
    this.userSessionProvider = userSessionProvider;
    this.analyticsProvider = analyticsProvider;
    this.transactionRepositoryProvider = transactionRepositoryProvider;
    this.syncApiServiceProvider = syncApiServiceProvider;
    this.purchasesHelperProvider = purchasesHelperProvider;
    this.uiSchedulerProvider = uiSchedulerProvider;
    this.ioSchedulerProvider = ioSchedulerProvider;
  }

  @Override
  public TripsPresenter get() {
    // A new presenter is returned on each call, because this method caches nothing itself.
    return new TripsPresenter(
        tripRepositoryProvider.get(),
        userRepositoryProvider.get(),
        travelerRepositoryProvider.get(),
        userSessionProvider.get(),
        analyticsProvider.get(),
        transactionRepositoryProvider.get(),
        syncApiServiceProvider.get(),
        purchasesHelperProvider.get(),
        uiSchedulerProvider.get(),
        ioSchedulerProvider.get());
  }

  /**
   * Static entry point that only wraps the providers; none is queried until get().
   */
  public static TripsPresenter_Factory create(Provider<TripRepository> tripRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<TravelerRepository> travelerRepositoryProvider,
      Provider<UserSession> userSessionProvider, Provider<Analytics> analyticsProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<SyncApiService> syncApiServiceProvider,
      Provider<PurchasesHelper> purchasesHelperProvider,
      Provider<Scheduler> uiSchedulerProvider, Provider<Scheduler> ioSchedulerProvider) {
    return new TripsPresenter_Factory(tripRepositoryProvider, userRepositoryProvider, travelerRepositoryProvider, userSessionProvider, analyticsProvider, transactionRepositoryProvider, syncApiServiceProvider, purchasesHelperProvider, uiSchedulerProvider, ioSchedulerProvider);
  }

  /**
   * Builds a presenter straight from ready values, without going through any provider.
   */
  public static TripsPresenter newInstance(TripRepository tripRepository,
      UserRepository userRepository, TravelerRepository travelerRepository,
      UserSession userSession, Analytics analytics, TransactionRepository transactionRepository,
      SyncApiService syncApiService, PurchasesHelper purchasesHelper, Scheduler uiScheduler,
      Scheduler ioScheduler) {
    return new TripsPresenter(tripRepository, userRepository, travelerRepository, userSession, analytics, transactionRepository, syncApiService, purchasesHelper, uiScheduler, ioScheduler);
  }
}
