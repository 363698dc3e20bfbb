/*
 * Supplies EditCategoriesPresenter instances by resolving four providers each time get() runs: a
 * category repository, an io scheduler, a ui scheduler and a purchases helper. The providers are
 * stored once by the constructor or by create(). newInstance() offers the same construction path
 * for dependencies that are already resolved.
 */
package tech.drarivo.travelbudget.edit_categories;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

import tech.drarivo.travelbudget.premium.PurchasesHelper;
import tech.drarivo.travelbudget.repositories.CategoryRepository;

public final class EditCategoriesPresenter_Factory
    implements Factory<EditCategoriesPresenter> {
  private final Provider<CategoryRepository> categoryRepositoryProvider;

  private final Provider<Scheduler> ioSchedulerProvider;

  /**
   * Holds the same type as ioSchedulerProvider, and the two are kept apart only by their position
   * in the constructor, so reordering parameters would silently exchange the schedulers.
   */
  private final Provider<Scheduler> uiSchedulerProvider;

  private final Provider<PurchasesHelper> purchasesHelperProvider;

  public EditCategoriesPresenter_Factory(
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider,
      Provider<PurchasesHelper> purchasesHelperProvider) {
    this.categoryRepositoryProvider = categoryRepositoryProvider;
    this.ioSchedulerProvider = ioSchedulerProvider;
    this.uiSchedulerProvider = uiSchedulerProvider;
    this.purchasesHelperProvider = purchasesHelperProvider;
  }

  @Override
  public EditCategoriesPresenter get() {
    // Unlike the coupon and upsell presenters, the schedulers come before the purchases helper
    // here, matching this presenter's own constructor order.
    return new EditCategoriesPresenter(
        categoryRepositoryProvider.get(),
        ioSchedulerProvider.get(),
        uiSchedulerProvider.get(),
        purchasesHelperProvider.get());
  }

  public static EditCategoriesPresenter_Factory create(
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider,
      Provider<PurchasesHelper> purchasesHelperProvider) {
    return new EditCategoriesPresenter_Factory(
        categoryRepositoryProvider,
        ioSchedulerProvider,
        uiSchedulerProvider,
        purchasesHelperProvider);
  }

  /** Proxies {@link EditCategoriesPresenter#EditCategoriesPresenter(CategoryRepository, Scheduler, Scheduler, PurchasesHelper)}. */
  public static EditCategoriesPresenter newInstance(
      CategoryRepository categoryRepository,
      Scheduler ioScheduler,
      Scheduler uiScheduler,
      PurchasesHelper purchasesHelper) {
    // Any change to the presenter constructor's parameter order must also be made here, in get()
    // and in the field list.
    return new EditCategoriesPresenter(
        categoryRepository, ioScheduler, uiScheduler, purchasesHelper);
  }
}
