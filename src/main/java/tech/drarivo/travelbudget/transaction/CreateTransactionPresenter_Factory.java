/*
 * Builds a CreateTransactionPresenter for Dagger from eighteen providers. They cover currency
 * handling, the trip, traveler, transaction, FX, country, user, category and payment-method
 * repositories, the session, analytics, purchases, money formatting, interstitial ads, images,
 * preferences and two schedulers. The constructor and create() only keep the providers. get()
 * resolves all of them at call time and passes the values positionally to the presenter
 * constructor. newInstance() does the same from plain values, for code that already holds the
 * dependencies.
 */
package tech.drarivo.travelbudget.transaction;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

import tech.drarivo.travelbudget.analytics.Analytics;
import tech.drarivo.travelbudget.common.Preferences;
import tech.drarivo.travelbudget.common.UserSession;
import tech.drarivo.travelbudget.fx.FxRepository;
import tech.drarivo.travelbudget.images.ImageService;
import tech.drarivo.travelbudget.premium.PurchasesHelper;
import tech.drarivo.travelbudget.repositories.CategoryRepository;
import tech.drarivo.travelbudget.repositories.CountryRepository;
import tech.drarivo.travelbudget.repositories.PaymentMethodRepository;
import tech.drarivo.travelbudget.repositories.TransactionRepository;
import tech.drarivo.travelbudget.repositories.TravelerRepository;
import tech.drarivo.travelbudget.repositories.TripRepository;
import tech.drarivo.travelbudget.repositories.UserRepository;
import tech.drarivo.travelbudget.user.InterstitialAdManager;
import tech.drarivo.travelbudget.util.CurrencyHelper;
import tech.drarivo.travelbudget.util.MoneyFormatter;

public final class CreateTransactionPresenter_Factory implements Factory<CreateTransactionPresenter> {
  /**
   * Each field holds a provider rather than its value, so resolution is deferred to get(). Field
   * order matches the presenter's constructor arguments.
   */
  private final Provider<CurrencyHelper> currencyHelperProvider;

  private final Provider<TripRepository> tripRepositoryProvider;

  private final Provider<TravelerRepository> travelerRepositoryProvider;

  /**
   * The same repository type is also injected straight into CreateTransactionActivity by its
   * members injector. Whether the activity and the presenter share an instance depends on the
   * binding.
   */
  private final Provider<TransactionRepository> transactionRepositoryProvider;

  private final Provider<FxRepository> fxRepositoryProvider;

  private final Provider<CountryRepository> countryRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<UserSession> userSessionProvider;

  private final Provider<Analytics> analyticsProvider;

  /**
   * CategoryPickerPresenter_Factory also requires a purchases helper, alongside analytics and the
   * user session.
   */
  private final Provider<PurchasesHelper> purchasesHelperProvider;

  private final Provider<MoneyFormatter> moneyFormatterProvider;

  private final Provider<InterstitialAdManager> interstitialAdManagerProvider;

  /**
   * CategoryPickerPresenter_Factory also takes a category repository, so both presenters read
   * categories through the same repository type.
   */
  private final Provider<CategoryRepository> categoryRepositoryProvider;

  /**
   * Like every other provider, this one is only asked for a value inside get(), so building the
   * factory does not create an image service.
   */
  private final Provider<ImageService> imageServiceProvider;

  private final Provider<PaymentMethodRepository> paymentMethodRepositoryProvider;

  /**
   * Preferences are passed just before the two schedulers that end the presenter's argument list.
   */
  private final Provider<Preferences> preferencesProvider;

  /**
   * The UI and I/O schedulers share the Scheduler type, so the compiler cannot catch them being
   * swapped. Here the UI scheduler comes before the I/O one, the reverse of the order in
   * CategoryPickerPresenter_Factory, so copying argument lists between the two factories needs
   * care.
   */
  private final Provider<Scheduler> uiSchedulerProvider;

  private final Provider<Scheduler> ioSchedulerProvider;

  /**
   * Stores the eighteen providers unchanged. The parameter order here is the order in which
   * create() must forward them.
   */
  public CreateTransactionPresenter_Factory(Provider<CurrencyHelper> currencyHelperProvider,
      Provider<TripRepository> tripRepositoryProvider,
      Provider<TravelerRepository> travelerRepositoryProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<FxRepository> fxRepositoryProvider,
      Provider<CountryRepository> countryRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<UserSession> userSessionProvider,
      Provider<Analytics> analyticsProvider, Provider<PurchasesHelper> purchasesHelperProvider,
      Provider<MoneyFormatter> moneyFormatterProvider,
      Provider<InterstitialAdManager> interstitialAdManagerProvider,
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<ImageService> imageServiceProvider,
      Provider<PaymentMethodRepository> paymentMethodRepositoryProvider,
      Provider<Preferences> preferencesProvider, Provider<Scheduler> uiSchedulerProvider,
      Provider<Scheduler> ioSchedulerProvider) {
    this.currencyHelperProvider = currencyHelperProvider;
    this.tripRepositoryProvider = tripRepositoryProvider;
    this.travelerRepositoryProvider = travelerRepositoryProvider;
    this.transactionRepositoryProvider = transactionRepositoryProvider;
    this.fxRepositoryProvider = fxRepositoryProvider;
    this.countryRepositoryProvider = countryRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.userSessionProvider = userSessionProvider;
    this.analyticsProvider = analyticsProvider;
    this.purchasesHelperProvider = purchasesHelperProvider;
    this.moneyFormatterProvider = moneyFormatterProvider;
    this.interstitialAdManagerProvider = interstitialAdManagerProvider;
    this.categoryRepositoryProvider = categoryRepositoryProvider;
    this.imageServiceProvider = imageServiceProvider;
    this.paymentMethodRepositoryProvider = paymentMethodRepositoryProvider;
    this.preferencesProvider = preferencesProvider;
    this.uiSchedulerProvider = uiSchedulerProvider;
    this.ioSchedulerProvider = ioSchedulerProvider;
  }

  /**
   * Calls get() on all eighteen providers in field order, so if any provider fails, this call
   * fails and no presenter is returned. Each call returns a new presenter.
   */
  @Override
  public CreateTransactionPresenter get() {
    return new CreateTransactionPresenter(currencyHelperProvider.get(), tripRepositoryProvider.get(), travelerRepositoryProvider.get(), transactionRepositoryProvider.get(), fxRepositoryProvider.get(), countryRepositoryProvider.get(), userRepositoryProvider.get(), userSessionProvider.get(), analyticsProvider.get(), purchasesHelperProvider.get(), moneyFormatterProvider.get(), interstitialAdManagerProvider.get(), categoryRepositoryProvider.get(), imageServiceProvider.get(), paymentMethodRepositoryProvider.get(), preferencesProvider.get(), uiSchedulerProvider.get(), ioSchedulerProvider.get());
  }

  /**
   * Static factory mirroring the constructor. The argument list must keep the same order because
   * several adjacent parameters, such as the two schedulers, share a type.
   */
  public static CreateTransactionPresenter_Factory create(
      Provider<CurrencyHelper> currencyHelperProvider,
      Provider<TripRepository> tripRepositoryProvider,
      Provider<TravelerRepository> travelerRepositoryProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<FxRepository> fxRepositoryProvider,
      Provider<CountryRepository> countryRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<UserSession> userSessionProvider,
      Provider<Analytics> analyticsProvider, Provider<PurchasesHelper> purchasesHelperProvider,
      Provider<MoneyFormatter> moneyFormatterProvider,
      Provider<InterstitialAdManager> interstitialAdManagerProvider,
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<ImageService> imageServiceProvider,
      Provider<PaymentMethodRepository> paymentMethodRepositoryProvider,
      Provider<Preferences> preferencesProvider, Provider<Scheduler> uiSchedulerProvider,
      Provider<Scheduler> ioSchedulerProvider) {
    return new CreateTransactionPresenter_Factory(currencyHelperProvider, tripRepositoryProvider, travelerRepositoryProvider, transactionRepositoryProvider, fxRepositoryProvider, countryRepositoryProvider, userRepositoryProvider, userSessionProvider, analyticsProvider, purchasesHelperProvider, moneyFormatterProvider, interstitialAdManagerProvider, categoryRepositoryProvider, imageServiceProvider, paymentMethodRepositoryProvider, preferencesProvider, uiSchedulerProvider, ioSchedulerProvider);
  }

  /**
   * Skips providers and builds the presenter from concrete values. It uses the same positional
   * order as get(), which is the only contract tying the two together.
   */
  public static CreateTransactionPresenter newInstance(CurrencyHelper currencyHelper,
      TripRepository tripRepository, TravelerRepository travelerRepository,
      TransactionRepository transactionRepository, FxRepository fxRepository,
      CountryRepository countryRepository, UserRepository userRepository, UserSession userSession,
      Analytics analytics, PurchasesHelper purchasesHelper, MoneyFormatter moneyFormatter,
      InterstitialAdManager interstitialAdManager, CategoryRepository categoryRepository,
      ImageService imageService, PaymentMethodRepository paymentMethodRepository,
      Preferences preferences, Scheduler uiScheduler, Scheduler ioScheduler) {
    return new CreateTransactionPresenter(currencyHelper, tripRepository, travelerRepository, transactionRepository, fxRepository, countryRepository, userRepository, userSession, analytics, purchasesHelper, moneyFormatter, interstitialAdManager, categoryRepository, imageService, paymentMethodRepository, preferences, uiScheduler, ioScheduler);
  }
}
