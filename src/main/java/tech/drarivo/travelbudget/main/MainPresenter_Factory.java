/*
 * Builds MainPresenter instances by holding thirteen providers and resolving them when a presenter
 * is requested. The constructor and create only wrap the providers. get resolves all of them and
 * passes the results to the MainPresenter constructor. newInstance skips providers for callers
 * that already hold the dependencies. Every path passes arguments in the positional order of the
 * MainPresenter constructor, so that order is the contract between this class and the presenter.
 */
package tech.drarivo.travelbudget.main;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

import tech.drarivo.travelbudget.analytics.Analytics;
import tech.drarivo.travelbudget.common.Preferences;
import tech.drarivo.travelbudget.common.UserSession;
import tech.drarivo.travelbudget.common.remoteconfig.RemoteConfig;
import tech.drarivo.travelbudget.json_export.JsonImportExportHelper;
import tech.drarivo.travelbudget.premium.PurchasesHelper;
import tech.drarivo.travelbudget.repositories.CategoryRepository;
import tech.drarivo.travelbudget.repositories.CountryRepository;
import tech.drarivo.travelbudget.repositories.TransactionRepository;
import tech.drarivo.travelbudget.repositories.TripRepository;
import tech.drarivo.travelbudget.repositories.UserRepository;

public final class MainPresenter_Factory implements Factory<MainPresenter> {
  private final Provider<TripRepository> tripRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<TransactionRepository> transactionRepositoryProvider;

  private final Provider<UserSession> userSessionProvider;

  private final Provider<JsonImportExportHelper> jsonImportExportHelperProvider;

  private final Provider<Analytics> analyticsProvider;

  private final Provider<PurchasesHelper> purchasesHelperProvider;

  private final Provider<CountryRepository> countryRepositoryProvider;

  private final Provider<CategoryRepository> categoryRepositoryProvider;

  private final Provider<RemoteConfig> remoteConfigProvider;

  private final Provider<Preferences> preferencesProvider;

  /**
   * uiSchedulerProvider and ioSchedulerProvider have the same type, Provider<Scheduler>, so only
   * their position tells them apart. Swapping them in a constructor call would still compile but
   * would give each scheduler to the wrong presenter parameter.
   */
  private final Provider<Scheduler> uiSchedulerProvider;

  private final Provider<Scheduler> ioSchedulerProvider;

  /**
   * Keeps each provider as given and resolves nothing here. A provider that cannot supply its
   * value only fails later, inside get.
   */
  public MainPresenter_Factory(Provider<TripRepository> tripRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<UserSession> userSessionProvider,
      Provider<JsonImportExportHelper> jsonImportExportHelperProvider,
      Provider<Analytics> analyticsProvider, Provider<PurchasesHelper> purchasesHelperProvider,
      Provider<CountryRepository> countryRepositoryProvider,
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<RemoteConfig> remoteConfigProvider, Provider<Preferences> preferencesProvider,
      Provider<Scheduler> uiSchedulerProvider, Provider<Scheduler> ioSchedulerProvider) {
    this.tripRepositoryProvider = tripRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.transactionRepositoryProvider = transactionRepositoryProvider;
    this.userSessionProvider = userSessionProvider;
    this.jsonImportExportHelperProvider = jsonImportExportHelperProvider;
    this.analyticsProvider = analyticsProvider;
    this.purchasesHelperProvider = purchasesHelperProvider;
    this.countryRepositoryProvider = countryRepositoryProvider;
    this.categoryRepositoryProvider = categoryRepositoryProvider;
    this.remoteConfigProvider = remoteConfigProvider;
    this.preferencesProvider = preferencesProvider;
    this.uiSchedulerProvider = uiSchedulerProvider;
    this.ioSchedulerProvider = ioSchedulerProvider;
  }

  @Override
  public MainPresenter get() {
    return new MainPresenter(tripRepositoryProvider.get(), userRepositoryProvider.get(), transactionRepositoryProvider.get(), userSessionProvider.get(), jsonImportExportHelperProvider.get(), analyticsProvider.get(), purchasesHelperProvider.get(), countryRepositoryProvider.get(), categoryRepositoryProvider.get(), remoteConfigProvider.get(), preferencesProvider.get(), uiSchedulerProvider.get(), ioSchedulerProvider.get());
  }

  /**
   * Static equivalent of the constructor: returns a factory over the same providers without
   * calling any of them.
   */
  public static MainPresenter_Factory create(Provider<TripRepository> tripRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<UserSession> userSessionProvider,
      Provider<JsonImportExportHelper> jsonImportExportHelperProvider,
      Provider<Analytics> analyticsProvider, Provider<PurchasesHelper> purchasesHelperProvider,
      Provider<CountryRepository> countryRepositoryProvider,
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<RemoteConfig> remoteConfigProvider, Provider<Preferences> preferencesProvider,
      Provider<Scheduler> uiSchedulerProvider, Provider<Scheduler> ioSchedulerProvider) {
    return new MainPresenter_Factory(tripRepositoryProvider, userRepositoryProvider, transactionRepositoryProvider, userSessionProvider, jsonImportExportHelperProvider, analyticsProvider, purchasesHelperProvider, countryRepositoryProvider, categoryRepositoryProvider, remoteConfigProvider, preferencesProvider, uiSchedulerProvider, ioSchedulerProvider);
  }

  /**
   * Builds a presenter straight from already-resolved dependencies, bypassing every provider. The
   * arguments go to the constructor in the same order as in get, with uiScheduler before
   * ioScheduler.
   */
  public static MainPresenter newInstance(TripRepository tripRepository,
      UserRepository userRepository, TransactionRepository transactionRepository,
      UserSession userSession, JsonImportExportHelper jsonImportExportHelper, Analytics analytics,
      PurchasesHelper purchasesHelper, CountryRepository countryRepository,
      CategoryRepository categoryRepository, RemoteConfig remoteConfig, Preferences preferences,
      Scheduler uiScheduler, Scheduler ioScheduler) {
    return new MainPresenter(tripRepository, userRepository, transactionRepository, userSession, jsonImportExportHelper, analytics, purchasesHelper, countryRepository, categoryRepository, remoteConfig, preferences, uiScheduler, ioScheduler);
  }
}
