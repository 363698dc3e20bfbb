/*
 * Creates StatsPresenter instances for Dagger from ten providers. They cover the user session, the
 * category, trip and payment-method repositories, the purchases helper, a LetterDrawableProvider,
 * analytics, preferences and two Schedulers. The constructor and create only keep the providers;
 * get resolves all ten on each call and passes them by position to a new StatsPresenter.
 * newInstance does the same with objects the caller supplies. Nothing is cached, so each get call
 * yields a separate presenter.
 */
package tech.drarivo.travelbudget.stats;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

import tech.drarivo.travelbudget.analytics.Analytics;
import tech.drarivo.travelbudget.common.Preferences;
import tech.drarivo.travelbudget.common.UserSession;
import tech.drarivo.travelbudget.premium.PurchasesHelper;
import tech.drarivo.travelbudget.repositories.CategoryRepository;
import tech.drarivo.travelbudget.repositories.PaymentMethodRepository;
import tech.drarivo.travelbudget.repositories.TripRepository;
import tech.drarivo.travelbudget.util.LetterDrawableProvider;

public final class StatsPresenter_Factory implements Factory<StatsPresenter> {
  private final Provider<UserSession> userSessionProvider;

  private final Provider<CategoryRepository> categoryRepositoryProvider;

  private final Provider<TripRepository> tripRepositoryProvider;

  private final Provider<PurchasesHelper> purchasesHelperProvider;

  /**
   * Unlike the other fields, this one has no extra Provider suffix. It holds the Provider of a
   * LetterDrawableProvider, not the LetterDrawableProvider itself, and calling get on it is what
   * yields the object.
   */
  private final Provider<LetterDrawableProvider> letterDrawableProvider;

  private final Provider<PaymentMethodRepository> paymentMethodRepositoryProvider;

  private final Provider<Analytics> analyticsProvider;

  private final Provider<Preferences> preferencesProvider;

  /**
   * The IO and UI schedulers share one type, so the compiler cannot catch them being swapped.
   * Here, as in get and newInstance, IO comes before UI.
   */
  private final Provider<Scheduler> ioSchedulerProvider;

  private final Provider<Scheduler> uiSchedulerProvider;

  public StatsPresenter_Factory(
      Provider<UserSession> userSessionProvider,
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<TripRepository> tripRepositoryProvider,
      Provider<PurchasesHelper> purchasesHelperProvider,
      Provider<LetterDrawableProvider> letterDrawableProvider,
      Provider<PaymentMethodRepository> paymentMethodRepositoryProvider,
      Provider<Analytics> analyticsProvider,
      Provider<Preferences> preferencesProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider) {
    this.userSessionProvider = userSessionProvider;
    this.categoryRepositoryProvider = categoryRepositoryProvider;
    this.tripRepositoryProvider = tripRepositoryProvider;
    this.purchasesHelperProvider = purchasesHelperProvider;
    this.letterDrawableProvider = letterDrawableProvider;
    this.paymentMethodRepositoryProvider = paymentMethodRepositoryProvider;
    this.analyticsProvider = analyticsProvider;
    this.preferencesProvider = preferencesProvider;
    this.ioSchedulerProvider = ioSchedulerProvider;
    this.uiSchedulerProvider = uiSchedulerProvider;
  }

  @Override
  public StatsPresenter get() {
    // All ten get calls run in argument order before the constructor runs. The order must match
    // StatsPresenter's parameter list, and for the two Scheduler arguments only their position
    // decides which one is the IO scheduler and which the UI scheduler.
    return new StatsPresenter(
        userSessionProvider.get(),
        categoryRepositoryProvider.get(),
        tripRepositoryProvider.get(),
        purchasesHelperProvider.get(),
        letterDrawableProvider.get(),
        paymentMethodRepositoryProvider.get(),
        analyticsProvider.get(),
        preferencesProvider.get(),
        ioSchedulerProvider.get(),
        uiSchedulerProvider.get());
  }

  /**
   * Returns a new factory each time. It performs no validation, so a null provider only fails once
   * get calls it.
   */
  public static StatsPresenter_Factory create(
      Provider<UserSession> userSessionProvider,
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<TripRepository> tripRepositoryProvider,
      Provider<PurchasesHelper> purchasesHelperProvider,
      Provider<LetterDrawableProvider> letterDrawableProvider,
      Provider<PaymentMethodRepository> paymentMethodRepositoryProvider,
      Provider<Analytics> analyticsProvider,
      Provider<Preferences> preferencesProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider) {
    return new StatsPresenter_Factory(
        userSessionProvider,
        categoryRepositoryProvider,
        tripRepositoryProvider,
        purchasesHelperProvider,
        letterDrawableProvider,
        paymentMethodRepositoryProvider,
        analyticsProvider,
        preferencesProvider,
        ioSchedulerProvider,
        uiSchedulerProvider);
  }

  /**
   * The parameter named letterDrawableProvider here is the LetterDrawableProvider object, already
   * resolved, whereas the field of the same name holds its Provider.
   */
  public static StatsPresenter newInstance(
      UserSession userSession,
      CategoryRepository categoryRepository,
      TripRepository tripRepository,
      PurchasesHelper purchasesHelper,
      LetterDrawableProvider letterDrawableProvider,
      PaymentMethodRepository paymentMethodRepository,
      Analytics analytics,
      Preferences preferences,
      Scheduler ioScheduler,
      Scheduler uiScheduler) {
    return new StatsPresenter(
        userSession,
        categoryRepository,
        tripRepository,
        purchasesHelper,
        letterDrawableProvider,
        paymentMethodRepository,
        analytics,
        preferences,
        ioScheduler,
        uiScheduler);
  }
}
