/*
 * Builds and hands out the application's shared objects from one ApplicationModule, through the
 * ApplicationComponent accessor and inject methods. The constructor runs initialize once, which
 * creates providers in dependency order, each taking the providers made before it. Providers
 * wrapped by DoubleCheck create their object on the first get and return that same object
 * afterwards; unwrapped ones add no caching here. Some accessors return a cached object, while
 * others build a fresh object on every call from cached parts and module-supplied values. The
 * inject methods fill the fields of receivers, services and workers created elsewhere, and
 * instances come only from Builder, which requires the module.
 */
package tech.drarivo.travelbudget.common.injection.application;

import android.app.Application;
import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import java.util.Locale;

import javax.inject.Provider;

import tech.drarivo.travelbudget.analytics.Analytics;
import tech.drarivo.travelbudget.analytics.CampaignTrackingReceiver;
import tech.drarivo.travelbudget.analytics.CampaignTrackingReceiver_MembersInjector;
import tech.drarivo.travelbudget.authentication.FirebaseTokenManager;
import tech.drarivo.travelbudget.authentication.FirebaseTokenManager_Factory;
import tech.drarivo.travelbudget.common.ConnectivityManager;
import tech.drarivo.travelbudget.common.ConnectivityManager_Factory;
import tech.drarivo.travelbudget.common.LanguageCodeProvider;
import tech.drarivo.travelbudget.common.LanguageCodeProvider_Factory;
import tech.drarivo.travelbudget.common.Preferences;
import tech.drarivo.travelbudget.common.Preferences_Factory;
import tech.drarivo.travelbudget.common.UserSession;
import tech.drarivo.travelbudget.common.UserSession_Factory;
import tech.drarivo.travelbudget.common.remoteconfig.RemoteConfig;
import tech.drarivo.travelbudget.common.remoteconfig.RemoteConfig_Factory;
import tech.drarivo.travelbudget.fx.CurrencyFractionalDigitsMigrations;
import tech.drarivo.travelbudget.fx.CurrencyFractionalDigitsMigrations_Factory;
import tech.drarivo.travelbudget.fx.FxRepository;
import tech.drarivo.travelbudget.fx.FxRepository_Factory;
import tech.drarivo.travelbudget.fx.api.FxApiService;
import tech.drarivo.travelbudget.images.DeleteImageWorker;
import tech.drarivo.travelbudget.images.DeleteImageWorker_MembersInjector;
import tech.drarivo.travelbudget.images.ImageApiService;
import tech.drarivo.travelbudget.images.ImageService;
import tech.drarivo.travelbudget.invite.InvitationHelper;
import tech.drarivo.travelbudget.invite.InvitationHelper_Factory;
import tech.drarivo.travelbudget.notifications.FirebaseNotificationService;
import tech.drarivo.travelbudget.notifications.FirebaseNotificationService_MembersInjector;
import tech.drarivo.travelbudget.notifications.NotificationTokenManager;
import tech.drarivo.travelbudget.notifications.NotificationTokenManager_Factory;
import tech.drarivo.travelbudget.payment_method.PaymentMethodResourceProvider;
import tech.drarivo.travelbudget.payment_method.PaymentMethodResourceProvider_Factory;
import tech.drarivo.travelbudget.places.PlacesApiService;
import tech.drarivo.travelbudget.premium.PurchasesHelper;
import tech.drarivo.travelbudget.premium.PurchasesHelper_Factory;
import tech.drarivo.travelbudget.realm.RealmInstanceManager;
import tech.drarivo.travelbudget.realm.RealmInstanceManager_Factory;
import tech.drarivo.travelbudget.realm.RealmProvider;
import tech.drarivo.travelbudget.realm.RealmProvider_Factory;
import tech.drarivo.travelbudget.realm.RealmUtils;
import tech.drarivo.travelbudget.realm.RealmUtils_Factory;
import tech.drarivo.travelbudget.repositories.CategoryRepository;
import tech.drarivo.travelbudget.repositories.CategoryRepository_Factory;
import tech.drarivo.travelbudget.repositories.CountryRepository;
import tech.drarivo.travelbudget.repositories.CountryRepository_Factory;
import tech.drarivo.travelbudget.repositories.DefaultCategoriesProvider;
import tech.drarivo.travelbudget.repositories.DefaultCategoriesProvider_Factory;
import tech.drarivo.travelbudget.repositories.PaymentMethodRepository;
import tech.drarivo.travelbudget.repositories.PaymentMethodRepository_Factory;
import tech.drarivo.travelbudget.repositories.SplitRepository;
import tech.drarivo.travelbudget.repositories.SplitRepository_Factory;
import tech.drarivo.travelbudget.repositories.TransactionRepository;
import tech.drarivo.travelbudget.repositories.TransactionRepository_Factory;
import tech.drarivo.travelbudget.repositories.TravelerRepository;
import tech.drarivo.travelbudget.repositories.TravelerRepository_Factory;
import tech.drarivo.travelbudget.repositories.TripRepository;
import tech.drarivo.travelbudget.repositories.TripRepository_Factory;
import tech.drarivo.travelbudget.repositories.UserRepository;
import tech.drarivo.travelbudget.repositories.UserRepository_Factory;
import tech.drarivo.travelbudget.sync.DatabaseObserver;
import tech.drarivo.travelbudget.sync.DatabaseObserver_Factory;
import tech.drarivo.travelbudget.sync.FullSyncWorker;
import tech.drarivo.travelbudget.sync.FullSyncWorker_MembersInjector;
import tech.drarivo.travelbudget.sync.IntegrityCheckWorker;
import tech.drarivo.travelbudget.sync.IntegrityCheckWorker_MembersInjector;
import tech.drarivo.travelbudget.sync.SyncApiService;
import tech.drarivo.travelbudget.sync.SyncAuthInterceptor;
import tech.drarivo.travelbudget.sync.SyncAuthInterceptor_Factory;
import tech.drarivo.travelbudget.sync.SyncService;
import tech.drarivo.travelbudget.sync.SyncService_Factory;
import tech.drarivo.travelbudget.sync.status.ApiStatusService;
import tech.drarivo.travelbudget.sync.status.ApiStatusService_Factory;
import tech.drarivo.travelbudget.user.InterstitialAdManager;
import tech.drarivo.travelbudget.util.DrawableProvider;
import tech.drarivo.travelbudget.util.DrawableProvider_Factory;
import tech.drarivo.travelbudget.util.LetterDrawableProvider;
import tech.drarivo.travelbudget.util.LetterDrawableProvider_Factory;
import tech.drarivo.travelbudget.util.RawResourceReader;
import tech.drarivo.travelbudget.util.RawResourceReader_Factory;

/**
 * Every cached object lives in instance fields, so two components built from the same module share
 * no singletons.
 */
public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * Each provider field is assigned in initialize, which the constructor calls, so none is null
   * once construction returns; they are not final because they are set there rather than in the
   * constructor body.
   */
  private Provider<ApiStatusService> apiStatusServiceProvider;

  private Provider<CategoryRepository> categoryRepositoryProvider;

  private Provider<ConnectivityManager> connectivityManagerProvider;

  private Provider<CountryRepository> countryRepositoryProvider;

  private Provider<CurrencyFractionalDigitsMigrations>
      currencyFractionalDigitsMigrationsProvider;

  private Provider<DatabaseObserver> databaseObserverProvider;

  private Provider<DefaultCategoriesProvider> defaultCategoriesProvider;

  private Provider<DrawableProvider> drawableProvider;

  private Provider<FirebaseTokenManager> firebaseTokenManagerProvider;

  private Provider<FxRepository> fxRepositoryProvider;

  private Provider<InvitationHelper> invitationHelperProvider;

  private Provider<LanguageCodeProvider> languageCodeProvider;

  private Provider<LetterDrawableProvider> letterDrawableProvider;

  private Provider<NotificationTokenManager> notificationTokenManagerProvider;

  private Provider<PaymentMethodRepository> paymentMethodRepositoryProvider;

  private Provider<PaymentMethodResourceProvider> paymentMethodResourceProvider;

  private Provider<Preferences> preferencesProvider;

  private Provider<Analytics> provideAnalyticsProvider;

  /**
   * Not wrapped in DoubleCheck, so each get goes back to the module's factory; whether the same
   * Context returns is up to the module.
   */
  private Provider<Context> provideContextProvider;

  private Provider<Locale> provideDefaultLocaleProvider;

  private Provider<FirebaseAuth> provideFirebaseAuthProvider;

  private Provider<FirebaseRemoteConfig> provideFirebaseRemoteConfigProvider;

  private Provider<FxApiService> provideFxApiServiceProvider;

  /**
   * A Gson separate from provideGsonProvider; it goes to the repositories and is exposed by
   * gsonForHashing, so changing either binding leaves the other alone.
   */
  private Provider<Gson> provideGsonForHashingProvider;

  private Provider<Gson> provideGsonProvider;

  private Provider<ImageApiService> provideImageApiServiceProvider;

  /**
   * Both scheduler providers are uncached here, so each get asks the module again.
   */
  private Provider<Scheduler> provideIoSchedulerProvider;

  private Provider<PlacesApiService> providePlacesApiServiceProvider;

  private Provider<SyncApiService> provideSyncApiServiceProvider;

  private Provider<Scheduler> provideUiSchedulerProvider;

  private Provider<PurchasesHelper> purchasesHelperProvider;

  private Provider<RawResourceReader> rawResourceReaderProvider;

  private Provider<RealmInstanceManager> realmInstanceManagerProvider;

  private Provider<RealmProvider> realmProvider;

  private Provider<RealmUtils> realmUtilsProvider;

  private Provider<RemoteConfig> remoteConfigProvider;

  private Provider<SyncAuthInterceptor> syncAuthInterceptorProvider;

  private Provider<SyncService> syncServiceProvider;

  private Provider<TransactionRepository> transactionRepositoryProvider;

  private Provider<TravelerRepository> travelerRepositoryProvider;

  private Provider<TripRepository> tripRepositoryProvider;

  private Provider<UserRepository> userRepositoryProvider;

  private Provider<UserSession> userSessionProvider;

  /**
   * Kept so accessors such as context(), uiScheduler() and ioScheduler() can call module factory
   * methods directly without a provider.
   */
  private final ApplicationModule applicationModule;

  /**
   * Private so construction only happens through Builder.build, after the module has been checked
   * for null.
   */
  private DaggerApplicationComponent(ApplicationModule applicationModuleParam) {
    this.applicationModule = applicationModuleParam;
    // Must finish before any accessor or inject method runs, since they all read the provider
    // fields set there.
    initialize(applicationModuleParam);

  }

  /**
   * Typical use is builder().applicationModule(module).build(); build fails if the module step is
   * skipped.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * A new reader on each call, built from the module's context; fxRepository() uses it instead of
   * rawResourceReaderProvider.
   */
  private RawResourceReader getRawResourceReader() {
    return RawResourceReader_Factory.newInstance(ApplicationModule_ProvideContextFactory.provideContext(applicationModule));
  }

  /**
   * A new RealmUtils on each call, but each wraps the one cached RealmInstanceManager, so all
   * copies work against the same manager.
   */
  private RealmUtils getRealmUtils() {
    return new RealmUtils(realmInstanceManagerProvider.get());
  }

  /**
   * Order matters: each factory receives the provider fields as they are at that moment, so a
   * provider must be assigned before any line that passes it; moving the SyncAuthInterceptor
   * assignment below the sync API service would hand that factory a null. Objects behind
   * DoubleCheck are created on their first get, not here.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final ApplicationModule applicationModuleParam) {
    // Gson comes first because the FX, sync, places and image API services, FxRepository and
    // CountryRepository all take this provider.
    this.provideGsonProvider = DoubleCheck.provider(ApplicationModule_ProvideGsonFactory.create(applicationModuleParam));
    this.provideFxApiServiceProvider = DoubleCheck.provider(ApplicationModule_ProvideFxApiServiceFactory.create(applicationModuleParam, provideGsonProvider));
    // The Realm provider and the RealmInstanceManager built on it are both cached, so every
    // repository and service below shares one manager.
    this.realmProvider = DoubleCheck.provider(RealmProvider_Factory.create());
    this.realmInstanceManagerProvider = DoubleCheck.provider(RealmInstanceManager_Factory.create(realmProvider));
    // The Context provider is uncached and feeds Preferences, Analytics, the language code
    // provider and the drawable and resource helpers.
    this.provideContextProvider = ApplicationModule_ProvideContextFactory.create(applicationModuleParam);
    this.preferencesProvider = DoubleCheck.provider(Preferences_Factory.create(provideContextProvider));
    this.provideFirebaseRemoteConfigProvider = DoubleCheck.provider(ApplicationModule_ProvideFirebaseRemoteConfigFactory.create(applicationModuleParam));
    this.provideIoSchedulerProvider = ApplicationModule_ProvideIoSchedulerFactory.create(applicationModuleParam);
    // Assigned only after both of its inputs exist; Analytics below needs it, so the cached
    // Analytics holds the same RemoteConfig that remoteConfig() returns.
    this.remoteConfigProvider = DoubleCheck.provider(RemoteConfig_Factory.create(provideFirebaseRemoteConfigProvider, provideIoSchedulerProvider));
    this.provideAnalyticsProvider = DoubleCheck.provider(ApplicationModule_ProvideAnalyticsFactory.create(applicationModuleParam, provideContextProvider, remoteConfigProvider));
    this.provideUiSchedulerProvider = ApplicationModule_ProvideUiSchedulerFactory.create(applicationModuleParam);
    // One DatabaseObserver is shared by TripRepository, TransactionRepository, SyncService and
    // UserSession, since all receive this cached provider.
    this.databaseObserverProvider = DoubleCheck.provider(DatabaseObserver_Factory.create(provideAnalyticsProvider, realmInstanceManagerProvider, provideUiSchedulerProvider));
    this.provideGsonForHashingProvider = DoubleCheck.provider(ApplicationModule_ProvideGsonForHashingFactory.create(applicationModuleParam));
    this.provideDefaultLocaleProvider = DoubleCheck.provider(ApplicationModule_ProvideDefaultLocaleFactory.create(applicationModuleParam));
    // RealmUtils and TravelerRepository providers are not wrapped, so this component keeps no
    // single instance of either.
    this.realmUtilsProvider = RealmUtils_Factory.create(realmInstanceManagerProvider);
    this.travelerRepositoryProvider = TravelerRepository_Factory.create(realmInstanceManagerProvider, realmUtilsProvider);
    this.languageCodeProvider = LanguageCodeProvider_Factory.create(provideContextProvider);
    // Needs languageCodeProvider, assigned just above; the resulting FirebaseAuth is cached and
    // also used by PurchasesHelper and UserSession.
    this.provideFirebaseAuthProvider = DoubleCheck.provider(ApplicationModule_ProvideFirebaseAuthFactory.create(applicationModuleParam, languageCodeProvider));
    // Chain FirebaseAuth and Analytics into the token manager, then the interceptor, then the sync
    // API service; all three are cached.
    this.firebaseTokenManagerProvider = DoubleCheck.provider(FirebaseTokenManager_Factory.create(provideFirebaseAuthProvider, provideAnalyticsProvider));
    this.syncAuthInterceptorProvider = DoubleCheck.provider(SyncAuthInterceptor_Factory.create(firebaseTokenManagerProvider));
    this.provideSyncApiServiceProvider = DoubleCheck.provider(ApplicationModule_ProvideSyncApiServiceFactory.create(applicationModuleParam, provideGsonProvider, syncAuthInterceptorProvider));
    this.rawResourceReaderProvider = RawResourceReader_Factory.create(provideContextProvider);
    // Not cached, so each consumer that pulls through this provider gets its own FxRepository,
    // while the API service, Gson, Realm manager and preferences inside it are shared singletons.
    this.fxRepositoryProvider = FxRepository_Factory.create(provideFxApiServiceProvider, rawResourceReaderProvider, provideGsonProvider, realmInstanceManagerProvider, realmUtilsProvider, preferencesProvider);
    // SplitRepository's factory is created inline with no field, so nothing else shares it; the
    // same happens again for CategoryRepository.
    this.tripRepositoryProvider = TripRepository_Factory.create(fxRepositoryProvider, SplitRepository_Factory.create(), realmInstanceManagerProvider, realmUtilsProvider, databaseObserverProvider, provideGsonForHashingProvider, provideIoSchedulerProvider, provideUiSchedulerProvider);
    this.transactionRepositoryProvider = TransactionRepository_Factory.create(databaseObserverProvider, realmInstanceManagerProvider, provideGsonForHashingProvider);
    this.userRepositoryProvider = UserRepository_Factory.create(realmInstanceManagerProvider, provideGsonForHashingProvider);
    this.connectivityManagerProvider = ConnectivityManager_Factory.create(provideContextProvider);
    // A first get here resolves the whole chain: the sync API service pulls Gson and the
    // interceptor, which pulls the token manager, which pulls FirebaseAuth and Analytics; later
    // gets return the cached SyncService with no further construction.
    this.syncServiceProvider = DoubleCheck.provider(SyncService_Factory.create(provideSyncApiServiceProvider, realmInstanceManagerProvider, tripRepositoryProvider, transactionRepositoryProvider, userRepositoryProvider, databaseObserverProvider, connectivityManagerProvider, provideAnalyticsProvider, provideIoSchedulerProvider, preferencesProvider));
    this.apiStatusServiceProvider = ApiStatusService_Factory.create(provideSyncApiServiceProvider);
    this.countryRepositoryProvider = CountryRepository_Factory.create(rawResourceReaderProvider, provideGsonProvider, realmInstanceManagerProvider, realmUtilsProvider, preferencesProvider);
    this.defaultCategoriesProvider = DefaultCategoriesProvider_Factory.create(provideContextProvider);
    this.drawableProvider = DrawableProvider_Factory.create(provideContextProvider);
    this.letterDrawableProvider = LetterDrawableProvider_Factory.create(provideContextProvider);
    // Takes twelve providers, all assigned above; in this component it is only passed to
    // UserSession's factory.
    this.categoryRepositoryProvider = CategoryRepository_Factory.create(defaultCategoriesProvider, tripRepositoryProvider, transactionRepositoryProvider, realmInstanceManagerProvider, realmUtilsProvider, preferencesProvider, languageCodeProvider, drawableProvider, letterDrawableProvider, countryRepositoryProvider, SplitRepository_Factory.create(), provideIoSchedulerProvider);
    this.notificationTokenManagerProvider = DoubleCheck.provider(NotificationTokenManager_Factory.create(provideSyncApiServiceProvider));
    this.purchasesHelperProvider = PurchasesHelper_Factory.create(provideFirebaseAuthProvider, userRepositoryProvider, provideAnalyticsProvider, provideContextProvider);
    this.currencyFractionalDigitsMigrationsProvider = CurrencyFractionalDigitsMigrations_Factory.create(realmInstanceManagerProvider, userRepositoryProvider, provideAnalyticsProvider);
    this.paymentMethodResourceProvider = PaymentMethodResourceProvider_Factory.create(provideContextProvider);
    this.paymentMethodRepositoryProvider = PaymentMethodRepository_Factory.create(tripRepositoryProvider, transactionRepositoryProvider, realmInstanceManagerProvider, paymentMethodResourceProvider, provideIoSchedulerProvider);
    // Takes eighteen providers, so it must follow all of them; being cached, its whole tree is
    // resolved once, on the first userSession() call or first injection that needs it.
    this.userSessionProvider = DoubleCheck.provider(UserSession_Factory.create(realmInstanceManagerProvider, travelerRepositoryProvider, syncServiceProvider, provideSyncApiServiceProvider, apiStatusServiceProvider, userRepositoryProvider, fxRepositoryProvider, countryRepositoryProvider, categoryRepositoryProvider, provideFirebaseAuthProvider, databaseObserverProvider, preferencesProvider, notificationTokenManagerProvider, purchasesHelperProvider, transactionRepositoryProvider, currencyFractionalDigitsMigrationsProvider, paymentMethodRepositoryProvider, provideIoSchedulerProvider));
    // Comes after UserSession because it takes userSessionProvider, so InvitationHelper holds the
    // same UserSession instance.
    this.invitationHelperProvider = DoubleCheck.provider(InvitationHelper_Factory.create(userRepositoryProvider, userSessionProvider, provideSyncApiServiceProvider, realmInstanceManagerProvider));
    this.providePlacesApiServiceProvider = DoubleCheck.provider(ApplicationModule_ProvidePlacesApiServiceFactory.create(applicationModuleParam, provideGsonProvider));
    // Reuses the cached SyncAuthInterceptor, so image and sync API calls go through one
    // interceptor instance.
    this.provideImageApiServiceProvider = DoubleCheck.provider(ApplicationModule_ProvideImageApiServiceFactory.create(applicationModuleParam, provideGsonProvider, syncAuthInterceptorProvider));
  }

  @Override
  public Context context() {
    // Calls the module directly; the result is whatever the module returns each time.
    return ApplicationModule_ProvideContextFactory.provideContext(applicationModule);
  }

  @Override
  public Application application() {
    return ApplicationModule_ProvideApplicationFactory.provideApplication(applicationModule);
  }

  @Override
  public Scheduler uiScheduler() {
    return ApplicationModule_ProvideUiSchedulerFactory.provideUiScheduler(applicationModule);
  }

  @Override
  public Scheduler ioScheduler() {
    return ApplicationModule_ProvideIoSchedulerFactory.provideIoScheduler(applicationModule);
  }

  @Override
  public FxApiService fxApiService() {
    // Cached, so every caller gets the same FxApiService.
    return provideFxApiServiceProvider.get();
  }

  @Override
  public FxRepository fxRepository() {
    // A new FxRepository on each call; two calls give two distinct objects that share the same
    // FxApiService, Gson, RealmInstanceManager and Preferences, while each gets its own
    // RawResourceReader and RealmUtils.
    return new FxRepository(provideFxApiServiceProvider.get(), getRawResourceReader(), provideGsonProvider.get(), realmInstanceManagerProvider.get(), getRealmUtils(), preferencesProvider.get());
  }

  @Override
  public TransactionRepository transactionRepository() {
    // A new TransactionRepository on each call around the shared DatabaseObserver, Realm manager
    // and hashing Gson.
    return new TransactionRepository(databaseObserverProvider.get(), realmInstanceManagerProvider.get(), provideGsonForHashingProvider.get());
  }

  @Override
  public TripRepository tripRepository() {
    // Calls fxRepository(), so each TripRepository gets its own FxRepository and a new
    // SplitRepository; the schedulers come straight from the module rather than the providers.
    return new TripRepository(fxRepository(), new SplitRepository(), realmInstanceManagerProvider.get(), getRealmUtils(), databaseObserverProvider.get(), provideGsonForHashingProvider.get(), ApplicationModule_ProvideIoSchedulerFactory.provideIoScheduler(applicationModule), ApplicationModule_ProvideUiSchedulerFactory.provideUiScheduler(applicationModule));
  }

  @Override
  public Locale defaultLocale() {
    return provideDefaultLocaleProvider.get();
  }

  @Override
  public UserSession userSession() {
    // Cached, so this and every injection return one UserSession.
    return userSessionProvider.get();
  }

  @Override
  public Gson gson() {
    return provideGsonProvider.get();
  }

  @Override
  public Gson gsonForHashing() {
    // Differs from gson(): it is the hashing binding, a separately cached instance.
    return provideGsonForHashingProvider.get();
  }

  @Override
  public Preferences preferences() {
    return preferencesProvider.get();
  }

  @Override
  public RealmProvider realmProvider() {
    return realmProvider.get();
  }

  @Override
  public FirebaseAuth firebaseAuth() {
    return provideFirebaseAuthProvider.get();
  }

  @Override
  public FirebaseTokenManager firebaseTokenManager() {
    return firebaseTokenManagerProvider.get();
  }

  @Override
  public Analytics analytics() {
    return provideAnalyticsProvider.get();
  }

  @Override
  public InvitationHelper invitationHelper() {
    return invitationHelperProvider.get();
  }

  @Override
  public RealmInstanceManager realmInstanceManager() {
    return realmInstanceManagerProvider.get();
  }

  @Override
  public RemoteConfig remoteConfig() {
    return remoteConfigProvider.get();
  }

  @Override
  public SyncService syncService() {
    return syncServiceProvider.get();
  }

  @Override
  public SyncApiService syncApiService() {
    return provideSyncApiServiceProvider.get();
  }

  @Override
  public DatabaseObserver databaseObserver() {
    return databaseObserverProvider.get();
  }

  @Override
  public NotificationTokenManager notificationTokenManager() {
    return notificationTokenManagerProvider.get();
  }

  @Override
  public DrawableProvider drawableProvider() {
    // A new DrawableProvider on each call; the one CategoryRepository receives goes through
    // drawableProvider instead.
    return new DrawableProvider(ApplicationModule_ProvideContextFactory.provideContext(applicationModule));
  }

  @Override
  public InterstitialAdManager interstitialAdManager() {
    // Each call also builds a new TransactionRepository and a new PurchasesHelper through the
    // accessors below, while Preferences and RemoteConfig are the shared cached objects.
    return new InterstitialAdManager(preferencesProvider.get(), remoteConfigProvider.get(), transactionRepository(), purchasesHelper(), ApplicationModule_ProvideIoSchedulerFactory.provideIoScheduler(applicationModule));
  }

  @Override
  public PurchasesHelper purchasesHelper() {
    // New on each call, and userRepository() inside it is new too; only FirebaseAuth and Analytics
    // are shared.
    return new PurchasesHelper(provideFirebaseAuthProvider.get(), userRepository(), provideAnalyticsProvider.get(), ApplicationModule_ProvideContextFactory.provideContext(applicationModule));
  }

  @Override
  public IntegrityCheckWorker.Scheduler integrityCheckWorkerScheduler() {
    // Taken straight from the module on each call, with no provider or caching here.
    return ApplicationModule_IntegrityCheckWorkerSchedulerFactory.integrityCheckWorkerScheduler(applicationModule);
  }

  @Override
  public PlacesApiService placesApiService() {
    return providePlacesApiServiceProvider.get();
  }

  @Override
  public ImageService imageService() {
    // A new ImageService on each call, wrapping the cached ImageApiService that shares the sync
    // interceptor.
    return new ImageService(provideImageApiServiceProvider.get());
  }

  @Override
  public CurrencyFractionalDigitsMigrations currencyFractionalDigitsMigration() {
    // New on each call with its own UserRepository; the Realm manager and Analytics are shared.
    return new CurrencyFractionalDigitsMigrations(realmInstanceManagerProvider.get(), userRepository(), provideAnalyticsProvider.get());
  }

  @Override
  public TravelerRepository travelerRepository() {
    return new TravelerRepository(realmInstanceManagerProvider.get(), getRealmUtils());
  }

  @Override
  public UserRepository userRepository() {
    // Created through the factory's newInstance rather than the constructor, with the shared Realm
    // manager and hashing Gson.
    return UserRepository_Factory.newInstance(realmInstanceManagerProvider.get(), provideGsonForHashingProvider.get());
  }

  @Override
  public void inject(CampaignTrackingReceiver campaignTrackingReceiver) {
    // Each public inject delegates to a private helper; the helper returns the instance, but the
    // result is discarded here since the caller already holds it.
    injectCampaignTrackingReceiver(campaignTrackingReceiver);
  }

  @Override
  public void inject(FirebaseNotificationService firebaseNotificationService) {
    injectFirebaseNotificationService(firebaseNotificationService);
  }

  @Override
  public void inject(IntegrityCheckWorker integrityCheckWorker) {
    injectIntegrityCheckWorker(integrityCheckWorker);
  }

  @Override
  public void inject(DeleteImageWorker deleteImageWorker) {
    injectDeleteImageWorker(deleteImageWorker);
  }

  @Override
  public void inject(FullSyncWorker fullSyncWorker) {
    injectFullSyncWorker(fullSyncWorker);
  }

  /**
   * Sets fields on an instance created outside this component, so the caller must call inject
   * before those fields are read.
   */
  private CampaignTrackingReceiver injectCampaignTrackingReceiver(CampaignTrackingReceiver instance) {
    CampaignTrackingReceiver_MembersInjector.injectAnalytics(instance, provideAnalyticsProvider.get());
    return instance;
  }

  private FirebaseNotificationService injectFirebaseNotificationService(FirebaseNotificationService instance) {
    // The service gets the same SyncService, UserSession, Preferences, Analytics and sync API
    // service singletons used elsewhere, plus the io scheduler fetched from the module.
    FirebaseNotificationService_MembersInjector.injectSyncService(instance, syncServiceProvider.get());
    FirebaseNotificationService_MembersInjector.injectUserSession(instance, userSessionProvider.get());
    FirebaseNotificationService_MembersInjector.injectPreferences(instance, preferencesProvider.get());
    FirebaseNotificationService_MembersInjector.injectAnalytics(instance, provideAnalyticsProvider.get());
    FirebaseNotificationService_MembersInjector.injectSyncApiService(instance, provideSyncApiServiceProvider.get());
    FirebaseNotificationService_MembersInjector.injectIoScheduler(instance, ApplicationModule_ProvideIoSchedulerFactory.provideIoScheduler(applicationModule));
    return instance;
  }

  private IntegrityCheckWorker injectIntegrityCheckWorker(IntegrityCheckWorker instance) {
    // This worker and FullSyncWorker share the one cached SyncService and Analytics.
    IntegrityCheckWorker_MembersInjector.injectSyncService(instance, syncServiceProvider.get());
    IntegrityCheckWorker_MembersInjector.injectAnalytics(instance, provideAnalyticsProvider.get());
    return instance;
  }

  private DeleteImageWorker injectDeleteImageWorker(DeleteImageWorker instance) {
    // Each injection gives the worker a fresh ImageService and a fresh TransactionRepository,
    // built through the accessors.
    DeleteImageWorker_MembersInjector.injectImageService(instance, imageService());
    DeleteImageWorker_MembersInjector.injectTransactionRepository(instance, transactionRepository());
    return instance;
  }

  private FullSyncWorker injectFullSyncWorker(FullSyncWorker instance) {
    FullSyncWorker_MembersInjector.injectSyncService(instance, syncServiceProvider.get());
    FullSyncWorker_MembersInjector.injectAnalytics(instance, provideAnalyticsProvider.get());
    return instance;
  }

  /**
   * Holds the one required module until build is called.
   */
  public static final class Builder {
    private ApplicationModule applicationModule;

    private Builder() {
    }

    public Builder applicationModule(ApplicationModule applicationModule) {
      // checkNotNull throws NullPointerException here on a null module, so the mistake surfaces at
      // this call rather than at build.
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }

    public ApplicationComponent build() {
      // Throws IllegalStateException if applicationModule was never called, since the field is
      // then still null.
      Preconditions.checkBuilderRequirement(applicationModule, ApplicationModule.class);
      // Each build makes a new component with its own set of cached objects.
      return new DaggerApplicationComponent(applicationModule);
    }
  }
}
