/*
 * Builds a CategoryPickerPresenter for Dagger from seven providers: the category and transaction
 * repositories, the purchases helper, analytics, the user session, and an I/O and a UI scheduler.
 * The constructor and create() only store the providers, and nothing is resolved until get().
 * get() asks every provider for a value and passes the values in constructor order. newInstance()
 * skips providers and builds the presenter from values the caller already holds.
 */
package tech.drarivo.travelbudget.transaction;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

import tech.drarivo.travelbudget.analytics.Analytics;
import tech.drarivo.travelbudget.common.UserSession;
import tech.drarivo.travelbudget.premium.PurchasesHelper;
import tech.drarivo.travelbudget.repositories.CategoryRepository;
import tech.drarivo.travelbudget.repositories.TransactionRepository;

public final class CategoryPickerPresenter_Factory implements Factory<CategoryPickerPresenter> {
  private final Provider<CategoryRepository> categoryRepositoryProvider;

  private final Provider<TransactionRepository> transactionRepositoryProvider;

  private final Provider<PurchasesHelper> purchasesHelperProvider;

  private final Provider<Analytics> analyticsProvider;

  private final Provider<UserSession> userSessionProvider;

  /**
   * The two Scheduler providers share a type, so only their position tells them apart. Here I/O
   * comes before UI, and swapping them would still compile.
   */
  private final Provider<Scheduler> ioSchedulerProvider;

  private final Provider<Scheduler> uiSchedulerProvider;

  public CategoryPickerPresenter_Factory(
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<PurchasesHelper> purchasesHelperProvider, Provider<Analytics> analyticsProvider,
      Provider<UserSession> userSessionProvider, Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider) {
    this.categoryRepositoryProvider = categoryRepositoryProvider;
    this.transactionRepositoryProvider = transactionRepositoryProvider;
    this.purchasesHelperProvider = purchasesHelperProvider;
    this.analyticsProvider = analyticsProvider;
    this.userSessionProvider = userSessionProvider;
    this.ioSchedulerProvider = ioSchedulerProvider;
    this.uiSchedulerProvider = uiSchedulerProvider;
  }

  /**
   * Each call resolves all seven providers again and returns a new presenter. Whether the
   * dependencies are shared between presenters depends on how their providers are bound.
   */
  @Override
  public CategoryPickerPresenter get() {
    return new CategoryPickerPresenter(categoryRepositoryProvider.get(), transactionRepositoryProvider.get(), purchasesHelperProvider.get(), analyticsProvider.get(), userSessionProvider.get(), ioSchedulerProvider.get(), uiSchedulerProvider.get());
  }

  /**
   * Static alternative to the constructor, taking the same arguments in the same order.
   */
  public static CategoryPickerPresenter_Factory create(
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<PurchasesHelper> purchasesHelperProvider, Provider<Analytics> analyticsProvider,
      Provider<UserSession> userSessionProvider, Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider) {
    return new CategoryPickerPresenter_Factory(categoryRepositoryProvider, transactionRepositoryProvider, purchasesHelperProvider, analyticsProvider, userSessionProvider, ioSchedulerProvider, uiSchedulerProvider);
  }

  /**
   * Builds the presenter directly from values, without providers, in the same argument order as
   * get().
   */
  public static CategoryPickerPresenter newInstance(CategoryRepository categoryRepository,
      TransactionRepository transactionRepository, PurchasesHelper purchasesHelper,
      Analytics analytics, UserSession userSession, Scheduler ioScheduler, Scheduler uiScheduler) {
    return new CategoryPickerPresenter(categoryRepository, transactionRepository, purchasesHelper, analytics, userSession, ioScheduler, uiScheduler);
  }
}
