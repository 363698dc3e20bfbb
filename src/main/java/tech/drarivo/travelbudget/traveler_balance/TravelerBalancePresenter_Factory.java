/*
 * Builds TravelerBalancePresenter instances from six providers: trip and traveler repositories,
 * the user session, the purchases helper and two RxJava schedulers. create wraps the providers in
 * a factory, get resolves each of them, and newInstance calls the presenter constructor with the
 * results. The two Scheduler providers share a type and are told apart only by their position.
 */
package tech.drarivo.travelbudget.traveler_balance;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

import tech.drarivo.travelbudget.common.UserSession;
import tech.drarivo.travelbudget.premium.PurchasesHelper;
import tech.drarivo.travelbudget.repositories.TravelerRepository;
import tech.drarivo.travelbudget.repositories.TripRepository;

public final class TravelerBalancePresenter_Factory implements Factory<TravelerBalancePresenter> {
  private final Provider<TripRepository> tripRepositoryProvider;

  private final Provider<TravelerRepository> travelerRepositoryProvider;

  private final Provider<UserSession> userSessionProvider;

  private final Provider<PurchasesHelper> purchasesHelperProvider;

  private final Provider<Scheduler> uiSchedulerProvider;

  private final Provider<Scheduler> ioSchedulerProvider;

  public TravelerBalancePresenter_Factory(Provider<TripRepository> tripRepositoryProvider,
      Provider<TravelerRepository> travelerRepositoryProvider,
      Provider<UserSession> userSessionProvider,
      Provider<PurchasesHelper> purchasesHelperProvider, Provider<Scheduler> uiSchedulerProvider,
      Provider<Scheduler> ioSchedulerProvider) {
    this.tripRepositoryProvider = tripRepositoryProvider;
    this.travelerRepositoryProvider = travelerRepositoryProvider;
    this.userSessionProvider = userSessionProvider;
    this.purchasesHelperProvider = purchasesHelperProvider;
    this.uiSchedulerProvider = uiSchedulerProvider;
    this.ioSchedulerProvider = ioSchedulerProvider;
  }

  @Override
  public TravelerBalancePresenter get() {
    // Each call builds a new presenter, calling get() on every provider in constructor order;
    // whether the dependencies are shared across presenters depends on the providers passed in.
    return newInstance(tripRepositoryProvider.get(), travelerRepositoryProvider.get(),
        userSessionProvider.get(), purchasesHelperProvider.get(), uiSchedulerProvider.get(), ioSchedulerProvider.get());
  }

  public static TravelerBalancePresenter_Factory create(
      Provider<TripRepository> tripRepositoryProvider,
      Provider<TravelerRepository> travelerRepositoryProvider,
      Provider<UserSession> userSessionProvider,
      Provider<PurchasesHelper> purchasesHelperProvider, Provider<Scheduler> uiSchedulerProvider,
      Provider<Scheduler> ioSchedulerProvider) {
    // Parameter order matters: uiSchedulerProvider comes before ioSchedulerProvider, and both are
    // Provider<Scheduler>, so a swap would still compile.
    return new TravelerBalancePresenter_Factory(tripRepositoryProvider, travelerRepositoryProvider, userSessionProvider, purchasesHelperProvider, uiSchedulerProvider, ioSchedulerProvider);
  }

  public static TravelerBalancePresenter newInstance(TripRepository tripRepository,
      TravelerRepository travelerRepository, UserSession userSession,
      PurchasesHelper purchasesHelper, Scheduler uiScheduler, Scheduler ioScheduler) {
    // Arguments go to the constructor by position, so the UI and IO schedulers must keep this
    // order; since both are Scheduler, the type check cannot catch a mix-up.
    return new TravelerBalancePresenter(tripRepository, travelerRepository, userSession, purchasesHelper, uiScheduler, ioScheduler);
  }
}
