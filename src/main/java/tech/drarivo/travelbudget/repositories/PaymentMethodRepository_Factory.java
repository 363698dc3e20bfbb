/*
 * Dagger factory for PaymentMethodRepository, which depends on the trip and transaction
 * repositories, a Realm instance manager, a PaymentMethodResourceProvider and an io scheduler.
 * get() resolves the five providers in order and forwards them to newInstance. create() mirrors
 * the constructor.
 */
package tech.drarivo.travelbudget.repositories;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

import tech.drarivo.travelbudget.payment_method.PaymentMethodResourceProvider;
import tech.drarivo.travelbudget.realm.RealmInstanceManager;

public final class PaymentMethodRepository_Factory implements Factory<PaymentMethodRepository> {
  /**
   * TransactionRepository_Factory in this package builds a TransactionRepository from a
   * DatabaseObserver, a Realm instance manager and Gson.
   */
  private final Provider<TripRepository> tripRepositoryProvider;

  private final Provider<TransactionRepository> transactionRepositoryProvider;

  private final Provider<RealmInstanceManager> realmInstanceManagerProvider;

  /**
   * The field is named resourceProvider, but it still yields PaymentMethodResourceProvider values,
   * fourth in constructor order.
   */
  private final Provider<PaymentMethodResourceProvider> resourceProvider;

  /**
   * Only an io scheduler is injected here. Unlike the presenter factories, there is just one
   * Provider<Scheduler> argument, so no two arguments of the same type can be swapped.
   */
  private final Provider<Scheduler> ioSchedulerProvider;

  public PaymentMethodRepository_Factory(Provider<TripRepository> tripRepositoryProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<RealmInstanceManager> realmInstanceManagerProvider,
      Provider<PaymentMethodResourceProvider> resourceProvider,
      Provider<Scheduler> ioSchedulerProvider) {
    this.tripRepositoryProvider = tripRepositoryProvider;
    this.transactionRepositoryProvider = transactionRepositoryProvider;
    this.realmInstanceManagerProvider = realmInstanceManagerProvider;
    this.resourceProvider = resourceProvider;
    this.ioSchedulerProvider = ioSchedulerProvider;
  }

  @Override
  public PaymentMethodRepository get() {
    // Each get() calls all five providers and returns a new repository.
    return newInstance(tripRepositoryProvider.get(), transactionRepositoryProvider.get(), realmInstanceManagerProvider.get(), resourceProvider.get(), ioSchedulerProvider.get());
  }

  public static PaymentMethodRepository_Factory create(
      Provider<TripRepository> tripRepositoryProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<RealmInstanceManager> realmInstanceManagerProvider,
      Provider<PaymentMethodResourceProvider> resourceProvider,
      Provider<Scheduler> ioSchedulerProvider) {
    return new PaymentMethodRepository_Factory(tripRepositoryProvider, transactionRepositoryProvider, realmInstanceManagerProvider, resourceProvider, ioSchedulerProvider);
  }

  public static PaymentMethodRepository newInstance(TripRepository tripRepository,
      TransactionRepository transactionRepository, RealmInstanceManager realmInstanceManager,
      PaymentMethodResourceProvider resourceProvider, Scheduler ioScheduler) {
    return new PaymentMethodRepository(tripRepository, transactionRepository, realmInstanceManager, resourceProvider, ioScheduler);
  }
}
