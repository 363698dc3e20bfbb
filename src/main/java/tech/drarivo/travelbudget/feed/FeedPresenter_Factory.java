/*
 * Builds FeedPresenter instances from eleven dependencies: four repositories, a user session,
 * analytics, FirebaseAuth, a purchases helper, preferences and two RxJava schedulers. Each
 * dependency is reached through a provider stored by the constructor, which create() simply calls,
 * and get() resolves all eleven at call time before constructing a new presenter. newInstance()
 * builds the same presenter from values the caller has already resolved. All parameters travel by
 * position, so the constructor, create(), get() and newInstance() must keep one order, the
 * presenter constructor's order.
 */
package tech.drarivo.travelbudget.feed;

import com.google.firebase.auth.FirebaseAuth;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

import tech.drarivo.travelbudget.analytics.Analytics;
import tech.drarivo.travelbudget.common.Preferences;
import tech.drarivo.travelbudget.common.UserSession;
import tech.drarivo.travelbudget.premium.PurchasesHelper;
import tech.drarivo.travelbudget.repositories.TransactionRepository;
import tech.drarivo.travelbudget.repositories.TravelerRepository;
import tech.drarivo.travelbudget.repositories.TripRepository;
import tech.drarivo.travelbudget.repositories.UserRepository;

public final class FeedPresenter_Factory implements Factory<FeedPresenter> {
  private final Provider<TripRepository> tripRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<TravelerRepository> travelerRepositoryProvider;

  private final Provider<TransactionRepository> transactionRepositoryProvider;

  private final Provider<UserSession> userSessionProvider;

  private final Provider<Analytics> analyticsProvider;

  private final Provider<FirebaseAuth> firebaseAuthProvider;

  private final Provider<PurchasesHelper> purchasesHelperProvider;

  private final Provider<Preferences> preferencesProvider;

  /**
   * Here the ui scheduler provider comes before the io one, the reverse of the coupon, upsell and
   * edit-categories factories. Both have the type Provider<Scheduler>, so a mixup compiles without
   * error.
   */
  private final Provider<Scheduler> uiSchedulerProvider;

  private final Provider<Scheduler> ioSchedulerProvider;

  /**
   * Stores all eleven providers without calling get() on any, so creating the factory resolves no
   * dependency; resolution waits for get().
   */
  public FeedPresenter_Factory(
      Provider<TripRepository> tripRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<TravelerRepository> travelerRepositoryProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<UserSession> userSessionProvider,
      Provider<Analytics> analyticsProvider,
      Provider<FirebaseAuth> firebaseAuthProvider,
      Provider<PurchasesHelper> purchasesHelperProvider,
      Provider<Preferences> preferencesProvider,
      Provider<Scheduler> uiSchedulerProvider,
      Provider<Scheduler> ioSchedulerProvider) {
    this.tripRepositoryProvider = tripRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.travelerRepositoryProvider = travelerRepositoryProvider;
    this.transactionRepositoryProvider = transactionRepositoryProvider;
    this.userSessionProvider = userSessionProvider;
    this.analyticsProvider = analyticsProvider;
    this.firebaseAuthProvider = firebaseAuthProvider;
    this.purchasesHelperProvider = purchasesHelperProvider;
    this.preferencesProvider = preferencesProvider;
    this.uiSchedulerProvider = uiSchedulerProvider;
    this.ioSchedulerProvider = ioSchedulerProvider;
  }

  @Override
  public FeedPresenter get() {
    // Every call asks all eleven providers for values, so whether this presenter shares a
    // dependency with earlier ones depends on how that provider is scoped.
    return new FeedPresenter(
        tripRepositoryProvider.get(),
        userRepositoryProvider.get(),
        travelerRepositoryProvider.get(),
        transactionRepositoryProvider.get(),
        userSessionProvider.get(),
        analyticsProvider.get(),
        firebaseAuthProvider.get(),
        purchasesHelperProvider.get(),
        preferencesProvider.get(),
        uiSchedulerProvider.get(),
        ioSchedulerProvider.get());
  }

  public static FeedPresenter_Factory create(
      Provider<TripRepository> tripRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<TravelerRepository> travelerRepositoryProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<UserSession> userSessionProvider,
      Provider<Analytics> analyticsProvider,
      Provider<FirebaseAuth> firebaseAuthProvider,
      Provider<PurchasesHelper> purchasesHelperProvider,
      Provider<Preferences> preferencesProvider,
      Provider<Scheduler> uiSchedulerProvider,
      Provider<Scheduler> ioSchedulerProvider) {
    // Passes the providers through unchanged, in the constructor's order.
    return new FeedPresenter_Factory(
        tripRepositoryProvider,
        userRepositoryProvider,
        travelerRepositoryProvider,
        transactionRepositoryProvider,
        userSessionProvider,
        analyticsProvider,
        firebaseAuthProvider,
        purchasesHelperProvider,
        preferencesProvider,
        uiSchedulerProvider,
        ioSchedulerProvider);
  }

  /** Proxies {@link FeedPresenter#FeedPresenter(TripRepository, UserRepository, TravelerRepository, TransactionRepository, UserSession, Analytics, FirebaseAuth, PurchasesHelper, Preferences, Scheduler, Scheduler)}. */
  public static FeedPresenter newInstance(TripRepository tripRepository,
      UserRepository userRepository, TravelerRepository travelerRepository,
      TransactionRepository transactionRepository, UserSession userSession, Analytics analytics,
      FirebaseAuth firebaseAuth, PurchasesHelper purchasesHelper, Preferences preferences,
      Scheduler uiScheduler, Scheduler ioScheduler) {
    // Arguments pass in the same order as in get(), ending with the ui scheduler and then the io
    // scheduler.
    return new FeedPresenter(tripRepository, userRepository, travelerRepository,
        transactionRepository, userSession, analytics, firebaseAuth, purchasesHelper, preferences,
        uiScheduler, ioScheduler);
  }
}
