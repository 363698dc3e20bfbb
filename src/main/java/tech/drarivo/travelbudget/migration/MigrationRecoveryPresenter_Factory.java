/*
 * Produces MigrationRecoveryPresenter instances from eight providers: a FirebaseTokenManager,
 * FirebaseAuth, the user session, the user repository, connectivity, analytics and two schedulers.
 * The constructor and create only store the providers. get resolves each provider and calls the
 * presenter constructor, while newInstance takes already-resolved values. In every path the
 * argument order must match the presenter constructor, which takes the io scheduler before the ui
 * scheduler.
 */
package tech.drarivo.travelbudget.migration;

import com.google.firebase.auth.FirebaseAuth;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

import tech.drarivo.travelbudget.analytics.Analytics;
import tech.drarivo.travelbudget.authentication.FirebaseTokenManager;
import tech.drarivo.travelbudget.common.ConnectivityManager;
import tech.drarivo.travelbudget.common.UserSession;
import tech.drarivo.travelbudget.repositories.UserRepository;

public final class MigrationRecoveryPresenter_Factory implements Factory<MigrationRecoveryPresenter> {
  private final Provider<FirebaseTokenManager> firebaseTokenManagerProvider;

  private final Provider<FirebaseAuth> firebaseAuthProvider;

  private final Provider<UserSession> userSessionProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<ConnectivityManager> connectivityManagerProvider;

  private final Provider<Analytics> analyticsProvider;

  /**
   * ioSchedulerProvider and uiSchedulerProvider have the same type, so the compiler cannot catch a
   * swap between them. Here io comes first, the reverse of the order used for MainPresenter.
   */
  private final Provider<Scheduler> ioSchedulerProvider;

  private final Provider<Scheduler> uiSchedulerProvider;

  /**
   * Only stores the providers. A broken binding surfaces on the first get, not here.
   */
  public MigrationRecoveryPresenter_Factory(
      Provider<FirebaseTokenManager> firebaseTokenManagerProvider,
      Provider<FirebaseAuth> firebaseAuthProvider, Provider<UserSession> userSessionProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<Analytics> analyticsProvider, Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider) {
    this.firebaseTokenManagerProvider = firebaseTokenManagerProvider;
    this.firebaseAuthProvider = firebaseAuthProvider;
    this.userSessionProvider = userSessionProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.analyticsProvider = analyticsProvider;
    this.ioSchedulerProvider = ioSchedulerProvider;
    this.uiSchedulerProvider = uiSchedulerProvider;
  }

  @Override
  public MigrationRecoveryPresenter get() {
    return new MigrationRecoveryPresenter(firebaseTokenManagerProvider.get(), firebaseAuthProvider.get(), userSessionProvider.get(), userRepositoryProvider.get(), connectivityManagerProvider.get(), analyticsProvider.get(), ioSchedulerProvider.get(), uiSchedulerProvider.get());
  }

  /**
   * Returns a factory over the given providers without resolving them.
   */
  public static MigrationRecoveryPresenter_Factory create(
      Provider<FirebaseTokenManager> firebaseTokenManagerProvider,
      Provider<FirebaseAuth> firebaseAuthProvider, Provider<UserSession> userSessionProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<Analytics> analyticsProvider, Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider) {
    return new MigrationRecoveryPresenter_Factory(firebaseTokenManagerProvider, firebaseAuthProvider, userSessionProvider, userRepositoryProvider, connectivityManagerProvider, analyticsProvider, ioSchedulerProvider, uiSchedulerProvider);
  }

  /**
   * Skips the providers and passes already-built dependencies straight to the constructor, in the
   * same order as get: io scheduler before ui scheduler.
   */
  public static MigrationRecoveryPresenter newInstance(
      FirebaseTokenManager firebaseTokenManager, FirebaseAuth firebaseAuth,
      UserSession userSession, UserRepository userRepository,
      ConnectivityManager connectivityManager, Analytics analytics, Scheduler ioScheduler,
      Scheduler uiScheduler) {
    return new MigrationRecoveryPresenter(firebaseTokenManager, firebaseAuth, userSession, userRepository, connectivityManager, analytics, ioScheduler, uiScheduler);
  }
}
