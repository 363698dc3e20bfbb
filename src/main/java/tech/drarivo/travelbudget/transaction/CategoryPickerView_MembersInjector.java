/*
 * Fills the presenter and transactionRepository fields of a CategoryPickerView after the view
 * exists, taking each value from its provider. injectMembers() sets the presenter first and then
 * the repository. Each static inject method assigns one field and can be used without providers.
 */
package tech.drarivo.travelbudget.transaction;

import dagger.MembersInjector;

import javax.inject.Provider;

import tech.drarivo.travelbudget.repositories.TransactionRepository;

public final class CategoryPickerView_MembersInjector implements MembersInjector<CategoryPickerView> {
  private final Provider<CategoryPickerPresenter> presenterProvider;

  private final Provider<TransactionRepository> transactionRepositoryProvider;

  public CategoryPickerView_MembersInjector(
      Provider<CategoryPickerPresenter> presenterProvider,
      Provider<TransactionRepository> transactionRepositoryProvider) {
    this.presenterProvider = presenterProvider;
    this.transactionRepositoryProvider = transactionRepositoryProvider;
  }

  public static MembersInjector<CategoryPickerView> create(
      Provider<CategoryPickerPresenter> presenterProvider,
      Provider<TransactionRepository> transactionRepositoryProvider) {
    return new CategoryPickerView_MembersInjector(presenterProvider, transactionRepositoryProvider);
  }

  @Override
  public void injectMembers(CategoryPickerView instance) {
    // Both fields are assigned directly, so they must be visible to this package. Each run of
    // injectMembers replaces any earlier values.
    injectPresenter(instance, presenterProvider.get());
    injectTransactionRepository(instance, transactionRepositoryProvider.get());
  }

  public static void injectPresenter(CategoryPickerView instance,
      CategoryPickerPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectTransactionRepository(CategoryPickerView instance,
      TransactionRepository transactionRepository) {
    instance.transactionRepository = transactionRepository;
  }
}
