/*
 * Dagger factory that builds CurrencyFractionalDigitsMigrations from three providers. Each get()
 * call asks every provider for a value and passes them to the static newInstance in a fixed order:
 * realm instance manager, user repository, analytics. newInstance calls the constructor directly.
 * create() only wraps the providers in a new factory, and nothing is cached here, so whether the
 * dependencies are shared depends entirely on the providers passed in.
 */
package tech.drarivo.travelbudget.fx;

import dagger.internal.Factory;

import javax.inject.Provider;

import tech.drarivo.travelbudget.analytics.Analytics;
import tech.drarivo.travelbudget.realm.RealmInstanceManager;
import tech.drarivo.travelbudget.repositories.UserRepository;

public final class CurrencyFractionalDigitsMigrations_Factory implements Factory<CurrencyFractionalDigitsMigrations> {
  private final Provider<RealmInstanceManager> realmInstanceManagerProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<Analytics> analyticsProvider;

  public CurrencyFractionalDigitsMigrations_Factory(
      Provider<RealmInstanceManager> realmInstanceManagerProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<Analytics> analyticsProvider) {
    this.realmInstanceManagerProvider = realmInstanceManagerProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public CurrencyFractionalDigitsMigrations get() {
    // Providers are resolved at call time rather than in the constructor, so every get() yields a
    // new migrations object.
    return newInstance(realmInstanceManagerProvider.get(), userRepositoryProvider.get(), analyticsProvider.get());
  }

  public static CurrencyFractionalDigitsMigrations_Factory create(
      Provider<RealmInstanceManager> realmInstanceManagerProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<Analytics> analyticsProvider) {
    return new CurrencyFractionalDigitsMigrations_Factory(realmInstanceManagerProvider, userRepositoryProvider, analyticsProvider);
  }

  public static CurrencyFractionalDigitsMigrations newInstance(
      RealmInstanceManager realmInstanceManager, UserRepository userRepository,
      Analytics analytics) {
    return new CurrencyFractionalDigitsMigrations(realmInstanceManager, userRepository, analytics);
  }
}
