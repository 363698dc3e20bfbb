/*
 * Fills the presenter and transactionRepository fields of a CreateTransactionActivity from two
 * providers once the activity exists. injectMembers() resolves the presenter provider first and
 * then the repository provider. Each static inject method assigns a single field and works without
 * providers, for callers that already hold the value.
 */
package tech.drarivo.travelbudget.transaction;

import dagger.MembersInjector;

import javax.inject.Provider;

import tech.drarivo.travelbudget.repositories.TransactionRepository;

public final class CreateTransactionActivity_MembersInjector implements MembersInjector<CreateTransactionActivity> {
  private final Provider<CreateTransactionPresenter> presenterProvider;

  private final Provider<TransactionRepository> transactionRepositoryProvider;

  public CreateTransactionActivity_MembersInjector(
      Provider<CreateTransactionPresenter> presenterProvider,
      Provider<TransactionRepository> transactionRepositoryProvider) {
    this.presenterProvider = presenterProvider;
    this.transactionRepositoryProvider = transactionRepositoryProvider;
  }

  /**
   * Returns the same injector the constructor would build, typed as the interface.
   */
  public static MembersInjector<CreateTransactionActivity> create(
      Provider<CreateTransactionPresenter> presenterProvider,
      Provider<TransactionRepository> transactionRepositoryProvider) {
    return new CreateTransactionActivity_MembersInjector(presenterProvider, transactionRepositoryProvider);
  }

  @Override
  public void injectMembers(CreateTransactionActivity instance) {
    // Fields are written directly, not through setters, so they cannot be private. A second call
    // overwrites both with fresh provider values.
    injectPresenter(instance, presenterProvider.get());
    injectTransactionRepository(instance, transactionRepositoryProvider.get());
  }

  public static void injectPresenter(CreateTransactionActivity instance,
      CreateTransactionPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectTransactionRepository(CreateTransactionActivity instance,
      TransactionRepository transactionRepository) {
    instance.transactionRepository = transactionRepository;
  }
}
