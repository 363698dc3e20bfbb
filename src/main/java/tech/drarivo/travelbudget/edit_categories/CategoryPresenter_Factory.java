/*
 * Builds CategoryPresenter objects from four dependencies, a DefaultCategoriesProvider, a
 * TransactionRepository, Analytics and a CategoryRepository, each taken from its own provider. The
 * constructor and create() only keep the providers; get() resolves all four and passes them to
 * newInstance, which calls the presenter's constructor directly.
 */
package tech.drarivo.travelbudget.edit_categories;

import dagger.internal.Factory;

import javax.inject.Provider;

import tech.drarivo.travelbudget.analytics.Analytics;
import tech.drarivo.travelbudget.repositories.CategoryRepository;
import tech.drarivo.travelbudget.repositories.DefaultCategoriesProvider;
import tech.drarivo.travelbudget.repositories.TransactionRepository;

public final class CategoryPresenter_Factory implements Factory<CategoryPresenter> {
  /**
   * This is a Provider wrapping the DefaultCategoriesProvider, so its get() returns that object
   * rather than any categories.
   */
  private final Provider<DefaultCategoriesProvider> defaultCategoriesProvider;

  private final Provider<TransactionRepository> transactionRepositoryProvider;

  private final Provider<Analytics> analyticsProvider;

  private final Provider<CategoryRepository> categoryRepositoryProvider;

  public CategoryPresenter_Factory(Provider<DefaultCategoriesProvider> defaultCategoriesProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<Analytics> analyticsProvider,
      Provider<CategoryRepository> categoryRepositoryProvider) {
    this.defaultCategoriesProvider = defaultCategoriesProvider;
    this.transactionRepositoryProvider = transactionRepositoryProvider;
    this.analyticsProvider = analyticsProvider;
    this.categoryRepositoryProvider = categoryRepositoryProvider;
  }

  @Override
  public CategoryPresenter get() {
    // The argument order must match CategoryPresenter's constructor, which takes the default
    // categories first and the category repository last; each call resolves all four and builds a
    // new presenter.
    return newInstance(defaultCategoriesProvider.get(), transactionRepositoryProvider.get(), analyticsProvider.get(), categoryRepositoryProvider.get());
  }

  public static CategoryPresenter_Factory create(
      Provider<DefaultCategoriesProvider> defaultCategoriesProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<Analytics> analyticsProvider,
      Provider<CategoryRepository> categoryRepositoryProvider) {
    return new CategoryPresenter_Factory(defaultCategoriesProvider, transactionRepositoryProvider, analyticsProvider, categoryRepositoryProvider);
  }

  public static CategoryPresenter newInstance(DefaultCategoriesProvider defaultCategoriesProvider,
      TransactionRepository transactionRepository, Analytics analytics,
      CategoryRepository categoryRepository) {
    return new CategoryPresenter(defaultCategoriesProvider, transactionRepository, analytics, categoryRepository);
  }
}
