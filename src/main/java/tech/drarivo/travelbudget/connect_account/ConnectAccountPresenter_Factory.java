/*
 * Builds ConnectAccountPresenter objects for Dagger's object graph. It holds one
 * javax.inject.Provider per constructor argument and asks each for a value only when get() runs.
 * The four providers are fixed at construction, so each get() call pulls values from them in
 * constructor order and passes them straight to a new presenter. Whether those values are shared
 * instances depends on how each provider is scoped. The static create() wraps the same providers,
 * and newInstance() skips the providers entirely for callers that already hold the dependencies.
 */
package tech.drarivo.travelbudget.connect_account;

import com.google.firebase.auth.FirebaseAuth;

import dagger.internal.Factory;

import javax.inject.Provider;

import tech.drarivo.travelbudget.analytics.Analytics;
import tech.drarivo.travelbudget.repositories.TravelerRepository;
import tech.drarivo.travelbudget.repositories.UserRepository;

public final class ConnectAccountPresenter_Factory
    implements Factory<ConnectAccountPresenter> {
  private final Provider<Analytics> analyticsProvider;

  private final Provider<FirebaseAuth> firebaseAuthProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<TravelerRepository> travelerRepositoryProvider;

  public ConnectAccountPresenter_Factory(
      Provider<Analytics> analyticsProvider,
      Provider<FirebaseAuth> firebaseAuthProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<TravelerRepository> travelerRepositoryProvider) {
    this.analyticsProvider = analyticsProvider;
    this.firebaseAuthProvider = firebaseAuthProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.travelerRepositoryProvider = travelerRepositoryProvider;
  }

  @Override
  public ConnectAccountPresenter get() {
    // Each get() returns a new presenter, and the argument order must match the
    // ConnectAccountPresenter constructor: analytics, auth, user repository, traveler repository.
    return new ConnectAccountPresenter(
        analyticsProvider.get(),
        firebaseAuthProvider.get(),
        userRepositoryProvider.get(),
        travelerRepositoryProvider.get());
  }

  public static ConnectAccountPresenter_Factory create(
      Provider<Analytics> analyticsProvider,
      Provider<FirebaseAuth> firebaseAuthProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<TravelerRepository> travelerRepositoryProvider) {
    return new ConnectAccountPresenter_Factory(
        analyticsProvider, firebaseAuthProvider, userRepositoryProvider, travelerRepositoryProvider);
  }

  /** Proxies {@link ConnectAccountPresenter#ConnectAccountPresenter(Analytics, FirebaseAuth, UserRepository, TravelerRepository)}. */
  public static ConnectAccountPresenter newInstance(
      Analytics analytics,
      FirebaseAuth auth,
      UserRepository userRepository,
      TravelerRepository travelerRepository) {
    return new ConnectAccountPresenter(analytics, auth, userRepository, travelerRepository);
  }
}
