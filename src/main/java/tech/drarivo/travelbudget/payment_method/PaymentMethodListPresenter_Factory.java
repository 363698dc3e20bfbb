/*
 * Builds PaymentMethodListPresenter for Dagger from providers of the payment-method repository,
 * trip repository, user session and user repository. The constructor and create only keep the
 * providers. get resolves all four in constructor order and hands them to newInstance, which calls
 * the presenter constructor directly. Each call therefore builds a new presenter, unless the
 * component caches the result.
 */
package tech.drarivo.travelbudget.payment_method;

import dagger.internal.Factory;

import javax.inject.Provider;

import tech.drarivo.travelbudget.common.UserSession;
import tech.drarivo.travelbudget.repositories.PaymentMethodRepository;
import tech.drarivo.travelbudget.repositories.TripRepository;
import tech.drarivo.travelbudget.repositories.UserRepository;

public final class PaymentMethodListPresenter_Factory implements Factory<PaymentMethodListPresenter> {
  private final Provider<PaymentMethodRepository> paymentMethodRepositoryProvider;

  private final Provider<TripRepository> tripRepositoryProvider;

  private final Provider<UserSession> userSessionProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public PaymentMethodListPresenter_Factory(
      Provider<PaymentMethodRepository> paymentMethodRepositoryProvider,
      Provider<TripRepository> tripRepositoryProvider, Provider<UserSession> userSessionProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.paymentMethodRepositoryProvider = paymentMethodRepositoryProvider;
    this.tripRepositoryProvider = tripRepositoryProvider;
    this.userSessionProvider = userSessionProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public PaymentMethodListPresenter get() {
    // Providers are read in constructor order. One that throws stops the build before the
    // presenter exists.
    return newInstance(paymentMethodRepositoryProvider.get(), tripRepositoryProvider.get(), userSessionProvider.get(), userRepositoryProvider.get());
  }

  public static PaymentMethodListPresenter_Factory create(
      Provider<PaymentMethodRepository> paymentMethodRepositoryProvider,
      Provider<TripRepository> tripRepositoryProvider, Provider<UserSession> userSessionProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new PaymentMethodListPresenter_Factory(paymentMethodRepositoryProvider, tripRepositoryProvider, userSessionProvider, userRepositoryProvider);
  }

  public static PaymentMethodListPresenter newInstance(
      PaymentMethodRepository paymentMethodRepository, TripRepository tripRepository,
      UserSession userSession, UserRepository userRepository) {
    // Takes values that are already resolved, so a presenter can be built without any Provider.
    return new PaymentMethodListPresenter(paymentMethodRepository, tripRepository, userSession, userRepository);
  }
}
