/*
 * Produces TravelerBalancesCardPresenter instances for Dagger from providers of the trip and
 * category repositories, a MoneyFormatter, the user session, the purchases helper and two
 * Schedulers. The providers are stored at construction. get resolves all seven each time it is
 * called and builds a new presenter, and newInstance builds one from objects passed in directly.
 */
package tech.drarivo.travelbudget.stats.user_balances;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

import tech.drarivo.travelbudget.common.UserSession;
import tech.drarivo.travelbudget.premium.PurchasesHelper;
import tech.drarivo.travelbudget.repositories.CategoryRepository;
import tech.drarivo.travelbudget.repositories.TripRepository;
import tech.drarivo.travelbudget.util.MoneyFormatter;

public final class TravelerBalancesCardPresenter_Factory implements Factory<TravelerBalancesCardPresenter> {
  private final Provider<TripRepository> tripRepositoryProvider;

  private final Provider<CategoryRepository> categoryRepositoryProvider;

  private final Provider<MoneyFormatter> moneyFormatterProvider;

  private final Provider<UserSession> userSessionProvider;

  private final Provider<PurchasesHelper> purchasesHelperProvider;

  /**
   * This presenter takes its UI scheduler before its IO scheduler, the reverse of the other
   * presenter factories here. Because both are Scheduler, swapping them compiles but hands each
   * scheduler to the other's parameter.
   */
  private final Provider<Scheduler> uiSchedulerProvider;

  private final Provider<Scheduler> ioSchedulerProvider;

  public TravelerBalancesCardPresenter_Factory(
      Provider<TripRepository> tripRepositoryProvider,
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<MoneyFormatter> moneyFormatterProvider,
      Provider<UserSession> userSessionProvider,
      Provider<PurchasesHelper> purchasesHelperProvider,
      Provider<Scheduler> uiSchedulerProvider,
      Provider<Scheduler> ioSchedulerProvider) {
    this.tripRepositoryProvider = tripRepositoryProvider;
    this.categoryRepositoryProvider = categoryRepositoryProvider;
    this.moneyFormatterProvider = moneyFormatterProvider;
    this.userSessionProvider = userSessionProvider;
    this.purchasesHelperProvider = purchasesHelperProvider;
    this.uiSchedulerProvider = uiSchedulerProvider;
    this.ioSchedulerProvider = ioSchedulerProvider;
  }

  @Override
  public TravelerBalancesCardPresenter get() {
    // Each provider is queried left to right on every call, so the presenter receives whatever
    // those providers return now. The argument order must stay aligned with the constructor, with
    // uiScheduler sixth and ioScheduler seventh.
    return new TravelerBalancesCardPresenter(
        tripRepositoryProvider.get(),
        categoryRepositoryProvider.get(),
        moneyFormatterProvider.get(),
        userSessionProvider.get(),
        purchasesHelperProvider.get(),
        uiSchedulerProvider.get(),
        ioSchedulerProvider.get());
  }

  /**
   * Static creator equivalent to the constructor. It stores the providers without resolving or
   * checking any of them.
   */
  public static TravelerBalancesCardPresenter_Factory create(
      Provider<TripRepository> tripRepositoryProvider,
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<MoneyFormatter> moneyFormatterProvider,
      Provider<UserSession> userSessionProvider,
      Provider<PurchasesHelper> purchasesHelperProvider,
      Provider<Scheduler> uiSchedulerProvider,
      Provider<Scheduler> ioSchedulerProvider) {
    return new TravelerBalancesCardPresenter_Factory(
        tripRepositoryProvider,
        categoryRepositoryProvider,
        moneyFormatterProvider,
        userSessionProvider,
        purchasesHelperProvider,
        uiSchedulerProvider,
        ioSchedulerProvider);
  }

  /**
   * Same constructor call as get but with caller-supplied objects; keep uiScheduler ahead of
   * ioScheduler to match.
   */
  public static TravelerBalancesCardPresenter newInstance(
      TripRepository tripRepository,
      CategoryRepository categoryRepository,
      MoneyFormatter moneyFormatter,
      UserSession userSession,
      PurchasesHelper purchasesHelper,
      Scheduler uiScheduler,
      Scheduler ioScheduler) {
    return new TravelerBalancesCardPresenter(
        tripRepository,
        categoryRepository,
        moneyFormatter,
        userSession,
        purchasesHelper,
        uiScheduler,
        ioScheduler);
  }
}
