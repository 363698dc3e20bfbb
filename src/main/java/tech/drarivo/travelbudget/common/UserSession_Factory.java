/*
 * Builds UserSession for Dagger from eighteen providers: storage, repositories, sync and API
 * status services, Firebase auth, preferences, notification tokens, purchases, currency migrations
 * and an IO scheduler. The component calls create once to store the providers. Each get() call
 * resolves every provider exactly once and passes the values in constructor order through
 * newInstance. Callers outside Dagger can use newInstance directly with their own instances. The
 * factory keeps no state apart from the final provider fields, so get() returns a new UserSession
 * on each call unless the component wraps this factory in a scope.
 */
package tech.drarivo.travelbudget.common;

import com.google.firebase.auth.FirebaseAuth;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

import tech.drarivo.travelbudget.fx.CurrencyFractionalDigitsMigrations;
import tech.drarivo.travelbudget.fx.FxRepository;
import tech.drarivo.travelbudget.notifications.NotificationTokenManager;
import tech.drarivo.travelbudget.premium.PurchasesHelper;
import tech.drarivo.travelbudget.realm.RealmInstanceManager;
import tech.drarivo.travelbudget.repositories.CategoryRepository;
import tech.drarivo.travelbudget.repositories.CountryRepository;
import tech.drarivo.travelbudget.repositories.PaymentMethodRepository;
import tech.drarivo.travelbudget.repositories.TransactionRepository;
import tech.drarivo.travelbudget.repositories.TravelerRepository;
import tech.drarivo.travelbudget.repositories.UserRepository;
import tech.drarivo.travelbudget.sync.DatabaseObserver;
import tech.drarivo.travelbudget.sync.SyncApiService;
import tech.drarivo.travelbudget.sync.SyncService;
import tech.drarivo.travelbudget.sync.status.ApiStatusService;

/**
 * Each field holds one constructor dependency of UserSession, in the same order the constructor
 * takes them.
 */
public final class UserSession_Factory implements Factory<UserSession> {
  private final Provider<RealmInstanceManager> realmInstanceManagerProvider;

  private final Provider<TravelerRepository> travelerRepositoryProvider;

  private final Provider<SyncService> syncServiceProvider;

  private final Provider<SyncApiService> syncApiServiceProvider;

  private final Provider<ApiStatusService> apiStatusServiceProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<FxRepository> fxRepositoryProvider;

  private final Provider<CountryRepository> countryRepositoryProvider;

  private final Provider<CategoryRepository> categoryRepositoryProvider;

  private final Provider<FirebaseAuth> firebaseAuthProvider;

  private final Provider<DatabaseObserver> databaseObserverProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<NotificationTokenManager> notificationTokenManagerProvider;

  private final Provider<PurchasesHelper> purchasesHelperProvider;

  private final Provider<TransactionRepository> transactionRepositoryProvider;

  private final Provider<CurrencyFractionalDigitsMigrations> currencyFractionalDigitsMigrationsProvider;

  private final Provider<PaymentMethodRepository> paymentMethodRepositoryProvider;

  /**
   * Declared here as a plain Scheduler with no qualifier. Which scheduler it supplies depends on
   * the binding the component passes to create.
   */
  private final Provider<Scheduler> ioSchedulerProvider;

  public UserSession_Factory(Provider<RealmInstanceManager> realmInstanceManagerProvider,
      Provider<TravelerRepository> travelerRepositoryProvider,
      Provider<SyncService> syncServiceProvider,
      Provider<SyncApiService> syncApiServiceProvider,
      Provider<ApiStatusService> apiStatusServiceProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<FxRepository> fxRepositoryProvider,
      Provider<CountryRepository> countryRepositoryProvider,
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<FirebaseAuth> firebaseAuthProvider,
      Provider<DatabaseObserver> databaseObserverProvider, Provider<Preferences> preferencesProvider,
      Provider<NotificationTokenManager> notificationTokenManagerProvider,
      Provider<PurchasesHelper> purchasesHelperProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<CurrencyFractionalDigitsMigrations> currencyFractionalDigitsMigrationsProvider,
      Provider<PaymentMethodRepository> paymentMethodRepositoryProvider,
      Provider<Scheduler> ioSchedulerProvider) {
    // The constructor only stores the providers. No dependency is resolved or checked until get()
    // runs.
    this.realmInstanceManagerProvider = realmInstanceManagerProvider;
    this.travelerRepositoryProvider = travelerRepositoryProvider;
    this.syncServiceProvider = syncServiceProvider;
    this.syncApiServiceProvider = syncApiServiceProvider;
    this.apiStatusServiceProvider = apiStatusServiceProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.fxRepositoryProvider = fxRepositoryProvider;
    this.countryRepositoryProvider = countryRepositoryProvider;
    this.categoryRepositoryProvider = categoryRepositoryProvider;
    this.firebaseAuthProvider = firebaseAuthProvider;
    this.databaseObserverProvider = databaseObserverProvider;
    this.preferencesProvider = preferencesProvider;
    this.notificationTokenManagerProvider = notificationTokenManagerProvider;
    this.purchasesHelperProvider = purchasesHelperProvider;
    this.transactionRepositoryProvider = transactionRepositoryProvider;
    this.currencyFractionalDigitsMigrationsProvider = currencyFractionalDigitsMigrationsProvider;
    this.paymentMethodRepositoryProvider = paymentMethodRepositoryProvider;
    this.ioSchedulerProvider = ioSchedulerProvider;
  }

  @Override
  public UserSession get() {
    // Resolves all eighteen providers from left to right in constructor order. Any provider that
    // builds new objects does so once for every UserSession created. If any provider throws, no
    // UserSession is built.
    return newInstance(realmInstanceManagerProvider.get(), travelerRepositoryProvider.get(), syncServiceProvider.get(), syncApiServiceProvider.get(), apiStatusServiceProvider.get(), userRepositoryProvider.get(), fxRepositoryProvider.get(), countryRepositoryProvider.get(), categoryRepositoryProvider.get(), firebaseAuthProvider.get(), databaseObserverProvider.get(), preferencesProvider.get(), notificationTokenManagerProvider.get(), purchasesHelperProvider.get(), transactionRepositoryProvider.get(), currencyFractionalDigitsMigrationsProvider.get(), paymentMethodRepositoryProvider.get(), ioSchedulerProvider.get());
  }

  public static UserSession_Factory create(
      Provider<RealmInstanceManager> realmInstanceManagerProvider,
      Provider<TravelerRepository> travelerRepositoryProvider,
      Provider<SyncService> syncServiceProvider, Provider<SyncApiService> syncApiServiceProvider,
      Provider<ApiStatusService> apiStatusServiceProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<FxRepository> fxRepositoryProvider,
      Provider<CountryRepository> countryRepositoryProvider,
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<FirebaseAuth> firebaseAuthProvider,
      Provider<DatabaseObserver> databaseObserverProvider, Provider<Preferences> preferencesProvider,
      Provider<NotificationTokenManager> notificationTokenManagerProvider,
      Provider<PurchasesHelper> purchasesHelperProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<CurrencyFractionalDigitsMigrations> currencyFractionalDigitsMigrationsProvider,
      Provider<PaymentMethodRepository> paymentMethodRepositoryProvider,
      Provider<Scheduler> ioSchedulerProvider) {
    // Used by the component when wiring. It is the same as calling the constructor and exists so
    // callers do not depend on it directly.
    return new UserSession_Factory(realmInstanceManagerProvider, travelerRepositoryProvider, syncServiceProvider, syncApiServiceProvider, apiStatusServiceProvider, userRepositoryProvider, fxRepositoryProvider, countryRepositoryProvider, categoryRepositoryProvider, firebaseAuthProvider, databaseObserverProvider, preferencesProvider, notificationTokenManagerProvider, purchasesHelperProvider, transactionRepositoryProvider, currencyFractionalDigitsMigrationsProvider, paymentMethodRepositoryProvider, ioSchedulerProvider);
  }

  public static UserSession newInstance(RealmInstanceManager realmInstanceManager,
      TravelerRepository travelerRepository, SyncService syncService,
      SyncApiService syncApiService, ApiStatusService apiStatusService,
      UserRepository userRepository, FxRepository fxRepository,
      CountryRepository countryRepository, CategoryRepository categoryRepository,
      FirebaseAuth firebaseAuth, DatabaseObserver databaseObserver, Preferences preferences,
      NotificationTokenManager notificationTokenManager, PurchasesHelper purchasesHelper,
      TransactionRepository transactionRepository,
      CurrencyFractionalDigitsMigrations currencyFractionalDigitsMigrations,
      PaymentMethodRepository paymentMethodRepository, Scheduler ioScheduler) {
    // The argument order must match the UserSession constructor exactly. Several parameters are
    // repositories that a mistaken swap would not always expose, so get() and newInstance must be
    // changed together with that constructor.
    return new UserSession(realmInstanceManager, travelerRepository, syncService, syncApiService, apiStatusService, userRepository, fxRepository, countryRepository, categoryRepository, firebaseAuth, databaseObserver, preferences, notificationTokenManager, purchasesHelper, transactionRepository, currencyFractionalDigitsMigrations, paymentMethodRepository, ioScheduler);
  }
}
