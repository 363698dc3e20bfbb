/*
 * Builds a ChangeEmailPresenter for Dagger from four providers: Firebase auth, analytics, the user
 * repository and the traveler repository. The component calls create to wire the providers in.
 * Each get() call then takes one value from every provider and passes them through newInstance to
 * the presenter's constructor. Code outside Dagger can call newInstance with its own dependencies.
 */
package tech.drarivo.travelbudget.change_email;

import com.google.firebase.auth.FirebaseAuth;

import dagger.internal.Factory;

import javax.inject.Provider;

import tech.drarivo.travelbudget.analytics.Analytics;
import tech.drarivo.travelbudget.repositories.TravelerRepository;
import tech.drarivo.travelbudget.repositories.UserRepository;

public final class ChangeEmailPresenter_Factory implements Factory<ChangeEmailPresenter> {
  private final Provider<FirebaseAuth> firebaseAuthProvider;

  private final Provider<Analytics> analyticsProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<TravelerRepository> travelerRepositoryProvider;

  public ChangeEmailPresenter_Factory(Provider<FirebaseAuth> firebaseAuthProvider,
      Provider<Analytics> analyticsProvider, Provider<UserRepository> userRepositoryProvider,
      Provider<TravelerRepository> travelerRepositoryProvider) {
    this.firebaseAuthProvider = firebaseAuthProvider;
    this.analyticsProvider = analyticsProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.travelerRepositoryProvider = travelerRepositoryProvider;
  }

  @Override
  public ChangeEmailPresenter get() {
    // Each call takes a fresh value from all four providers. Whether those values are shared
    // across presenters depends on how each provider is scoped, not on this factory.
    return newInstance(firebaseAuthProvider.get(), analyticsProvider.get(), userRepositoryProvider.get(), travelerRepositoryProvider.get());
  }

  public static ChangeEmailPresenter_Factory create(
      Provider<FirebaseAuth> firebaseAuthProvider, Provider<Analytics> analyticsProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<TravelerRepository> travelerRepositoryProvider) {
    // Holds only the providers. Nothing is resolved until get() runs.
    return new ChangeEmailPresenter_Factory(firebaseAuthProvider, analyticsProvider, userRepositoryProvider, travelerRepositoryProvider);
  }

  public static ChangeEmailPresenter newInstance(FirebaseAuth firebaseAuth, Analytics analytics,
      UserRepository userRepository, TravelerRepository travelerRepository) {
    // The argument order has to match the ChangeEmailPresenter constructor: auth, analytics, user
    // repository, traveler repository.
    return new ChangeEmailPresenter(firebaseAuth, analytics, userRepository, travelerRepository);
  }
}
