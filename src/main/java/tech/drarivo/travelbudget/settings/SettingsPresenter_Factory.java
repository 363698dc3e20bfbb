/*
 * Supplies SettingsPresenter objects through dependency injection. The constructor, or create,
 * stores seven providers. Each get() reads one value from each provider and passes them through
 * newInstance to the presenter's constructor, so every get() produces a separate presenter.
 * FirebaseAuth arrives through a provider in the same way as the other dependencies. newInstance
 * builds a presenter from values already in hand, with no providers involved.
 */
package tech.drarivo.travelbudget.settings;

import com.google.firebase.auth.FirebaseAuth;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

import tech.drarivo.travelbudget.analytics.Analytics;
import tech.drarivo.travelbudget.common.UserSession;
import tech.drarivo.travelbudget.premium.PurchasesHelper;
import tech.drarivo.travelbudget.repositories.UserRepository;

public final class SettingsPresenter_Factory implements Factory<SettingsPresenter> {
  private final Provider<UserSession> userSessionProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<Analytics> analyticsProvider;

  private final Provider<PurchasesHelper> purchasesHelperProvider;

  private final Provider<FirebaseAuth> firebaseAuthProvider;

  /**
   * Here the I/O scheduler precedes the UI scheduler in every parameter list, the opposite of
   * SelectCurrencyPresenter_Factory. Both are plain Scheduler, so a swapped argument still
   * compiles.
   */
  private final Provider<Scheduler> ioSchedulerProvider;

  private final Provider<Scheduler> uiSchedulerProvider;

  public SettingsPresenter_Factory(Provider<UserSession> userSessionProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<Analytics> analyticsProvider,
      Provider<PurchasesHelper> purchasesHelperProvider,
      Provider<FirebaseAuth> firebaseAuthProvider, Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider) {
    this.userSessionProvider = userSessionProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.analyticsProvider = analyticsProvider;
    this.purchasesHelperProvider = purchasesHelperProvider;
    this.firebaseAuthProvider = firebaseAuthProvider;
    this.ioSchedulerProvider = ioSchedulerProvider;
    this.uiSchedulerProvider = uiSchedulerProvider;
  }

  @Override
  public SettingsPresenter get() {
    // Providers are queried left to right in parameter order. If one throws, the later ones are
    // not queried and no presenter is built.
    return newInstance(userSessionProvider.get(), userRepositoryProvider.get(), analyticsProvider.get(), purchasesHelperProvider.get(), firebaseAuthProvider.get(), ioSchedulerProvider.get(), uiSchedulerProvider.get());
  }

  public static SettingsPresenter_Factory create(Provider<UserSession> userSessionProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<Analytics> analyticsProvider,
      Provider<PurchasesHelper> purchasesHelperProvider,
      Provider<FirebaseAuth> firebaseAuthProvider, Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider) {
    return new SettingsPresenter_Factory(userSessionProvider, userRepositoryProvider, analyticsProvider, purchasesHelperProvider, firebaseAuthProvider, ioSchedulerProvider, uiSchedulerProvider);
  }

  public static SettingsPresenter newInstance(UserSession userSession,
      UserRepository userRepository, Analytics analytics, PurchasesHelper purchasesHelper,
      FirebaseAuth firebaseAuth, Scheduler ioScheduler, Scheduler uiScheduler) {
    // The sixth and seventh arguments reach the presenter's I/O and UI scheduler parameters by
    // position alone.
    return new SettingsPresenter(userSession, userRepository, analytics, purchasesHelper, firebaseAuth, ioScheduler, uiScheduler);
  }
}
