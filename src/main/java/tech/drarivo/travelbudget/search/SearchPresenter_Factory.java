/*
 * Supplies SearchPresenter objects by resolving nine providers and passing their values to the
 * SearchPresenter constructor. The constructor and create only keep the providers. get resolves
 * all of them on each call, in constructor-argument order, and delegates to newInstance, which
 * builds a new presenter every time. The presenter receives the trip, transaction, payment method
 * and user repositories, the user session, PurchasesHelper, Analytics and two schedulers.
 */
package tech.drarivo.travelbudget.search;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

import tech.drarivo.travelbudget.analytics.Analytics;
import tech.drarivo.travelbudget.common.UserSession;
import tech.drarivo.travelbudget.premium.PurchasesHelper;
import tech.drarivo.travelbudget.repositories.PaymentMethodRepository;
import tech.drarivo.travelbudget.repositories.TransactionRepository;
import tech.drarivo.travelbudget.repositories.TripRepository;
import tech.drarivo.travelbudget.repositories.UserRepository;

public final class SearchPresenter_Factory implements Factory<SearchPresenter> {
  private final Provider<TripRepository> tripRepositoryProvider;

  private final Provider<TransactionRepository> transactionRepositoryProvider;

  private final Provider<UserSession> userSessionProvider;

  private final Provider<PaymentMethodRepository> paymentMethodRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<PurchasesHelper> purchasesHelperProvider;

  private final Provider<Analytics> analyticsProvider;

  /**
   * ioSchedulerProvider and uiSchedulerProvider share the Scheduler type, so the compiler cannot
   * catch them being swapped. Their order in the constructor, get and newInstance has to stay
   * aligned with SearchPresenter's parameters.
   */
  private final Provider<Scheduler> ioSchedulerProvider;

  private final Provider<Scheduler> uiSchedulerProvider;

  public SearchPresenter_Factory(
      Provider<TripRepository> tripRepositoryProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<UserSession> userSessionProvider,
      Provider<PaymentMethodRepository> paymentMethodRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<PurchasesHelper> purchasesHelperProvider,
      Provider<Analytics> analyticsProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider) {
    this.tripRepositoryProvider = tripRepositoryProvider;
    this.transactionRepositoryProvider = transactionRepositoryProvider;
    this.userSessionProvider = userSessionProvider;
    this.paymentMethodRepositoryProvider = paymentMethodRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.purchasesHelperProvider = purchasesHelperProvider;
    this.analyticsProvider = analyticsProvider;
    this.ioSchedulerProvider = ioSchedulerProvider;
    this.uiSchedulerProvider = uiSchedulerProvider;
  }

  @Override
  public SearchPresenter get() {
    // The providers are resolved here, not when the factory is built, so the dependencies are
    // obtained on the first get and again on each later call, unless a provider caches its value.
    return newInstance(
        tripRepositoryProvider.get(),
        transactionRepositoryProvider.get(),
        userSessionProvider.get(),
        paymentMethodRepositoryProvider.get(),
        userRepositoryProvider.get(),
        purchasesHelperProvider.get(),
        analyticsProvider.get(),
        ioSchedulerProvider.get(),
        uiSchedulerProvider.get());
  }

  /**
   * Static alternative to the constructor that takes the same nine providers in the same order;
   * nothing is resolved until get runs.
   */
  public static SearchPresenter_Factory create(
      Provider<TripRepository> tripRepositoryProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<UserSession> userSessionProvider,
      Provider<PaymentMethodRepository> paymentMethodRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<PurchasesHelper> purchasesHelperProvider,
      Provider<Analytics> analyticsProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider) {
    return new SearchPresenter_Factory(
        tripRepositoryProvider,
        transactionRepositoryProvider,
        userSessionProvider,
        paymentMethodRepositoryProvider,
        userRepositoryProvider,
        purchasesHelperProvider,
        analyticsProvider,
        ioSchedulerProvider,
        uiSchedulerProvider);
  }

  /**
   * Builds the presenter directly from values that are already resolved. get relies on this
   * method, so both ways of building a SearchPresenter pass the arguments identically.
   */
  public static SearchPresenter newInstance(
      TripRepository tripRepository,
      TransactionRepository transactionRepository,
      UserSession userSession,
      PaymentMethodRepository paymentMethodRepository,
      UserRepository userRepository,
      PurchasesHelper purchasesHelper,
      Analytics analytics,
      Scheduler ioScheduler,
      Scheduler uiScheduler) {
    return new SearchPresenter(
        tripRepository,
        transactionRepository,
        userSession,
        paymentMethodRepository,
        userRepository,
        purchasesHelper,
        analytics,
        ioScheduler,
        uiScheduler);
  }
}
