/*
 * Fills six fields of an existing FeedView: its presenter, two Schedulers, a
 * TransactionRepository, a MoneyFormatter and an FxRepository. injectMembers pulls each value from
 * its provider and calls the matching static inject method, which assigns the field directly. Each
 * static method can also be called on its own to set one field with a chosen value.
 */
package tech.drarivo.travelbudget.feed;

import dagger.MembersInjector;

import io.reactivex.Scheduler;

import javax.inject.Provider;

import tech.drarivo.travelbudget.common.injection.application.IoScheduler;
import tech.drarivo.travelbudget.common.injection.application.UiScheduler;
import tech.drarivo.travelbudget.fx.FxRepository;
import tech.drarivo.travelbudget.repositories.TransactionRepository;
import tech.drarivo.travelbudget.util.MoneyFormatter;

public final class FeedView_MembersInjector implements MembersInjector<FeedView> {
  private final Provider<FeedPresenter> presenterProvider;

  /**
   * Both scheduler providers have the same type, Scheduler, so only their position among the
   * constructor arguments tells them apart: ioSchedulerProvider must come before
   * uiSchedulerProvider.
   */
  private final Provider<Scheduler> ioSchedulerProvider;

  private final Provider<Scheduler> uiSchedulerProvider;

  private final Provider<TransactionRepository> transactionRepositoryProvider;

  private final Provider<MoneyFormatter> moneyFormatterProvider;

  private final Provider<FxRepository> fxRepositoryProvider;

  public FeedView_MembersInjector(Provider<FeedPresenter> presenterProvider,
      Provider<Scheduler> ioSchedulerProvider, Provider<Scheduler> uiSchedulerProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<MoneyFormatter> moneyFormatterProvider,
      Provider<FxRepository> fxRepositoryProvider) {
    this.presenterProvider = presenterProvider;
    this.ioSchedulerProvider = ioSchedulerProvider;
    this.uiSchedulerProvider = uiSchedulerProvider;
    this.transactionRepositoryProvider = transactionRepositoryProvider;
    this.moneyFormatterProvider = moneyFormatterProvider;
    this.fxRepositoryProvider = fxRepositoryProvider;
  }

  public static MembersInjector<FeedView> create(Provider<FeedPresenter> presenterProvider,
      Provider<Scheduler> ioSchedulerProvider, Provider<Scheduler> uiSchedulerProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<MoneyFormatter> moneyFormatterProvider,
      Provider<FxRepository> fxRepositoryProvider) {
    return new FeedView_MembersInjector(presenterProvider, ioSchedulerProvider, uiSchedulerProvider, transactionRepositoryProvider, moneyFormatterProvider, fxRepositoryProvider);
  }

  @Override
  public void injectMembers(FeedView instance) {
    // Fields are set in the order listed, each from a fresh provider call; nothing here checks for
    // null, so a null from a provider is stored.
    injectPresenter(instance, presenterProvider.get());
    injectIoScheduler(instance, ioSchedulerProvider.get());
    injectUiScheduler(instance, uiSchedulerProvider.get());
    injectTransactionRepository(instance, transactionRepositoryProvider.get());
    injectMoneyFormatter(instance, moneyFormatterProvider.get());
    injectFxRepository(instance, fxRepositoryProvider.get());
  }

  public static void injectPresenter(FeedView instance, FeedPresenter presenter) {
    instance.presenter = presenter;
  }

  /**
   * Carries the IoScheduler qualifier, which together with the field name is all that separates
   * this method from injectUiScheduler.
   */
  @IoScheduler
  public static void injectIoScheduler(FeedView instance, Scheduler ioScheduler) {
    instance.ioScheduler = ioScheduler;
  }

  /**
   * Carries UiScheduler, the qualifier that pairs with uiSchedulerProvider; swapping the two
   * providers would put the wrong Scheduler into uiScheduler with no error, since both have the
   * same type.
   */
  @UiScheduler
  public static void injectUiScheduler(FeedView instance, Scheduler uiScheduler) {
    instance.uiScheduler = uiScheduler;
  }

  public static void injectTransactionRepository(FeedView instance,
      TransactionRepository transactionRepository) {
    instance.transactionRepository = transactionRepository;
  }

  public static void injectMoneyFormatter(FeedView instance, MoneyFormatter moneyFormatter) {
    instance.moneyFormatter = moneyFormatter;
  }

  public static void injectFxRepository(FeedView instance, FxRepository fxRepository) {
    // This is the last field written; by this point the other five are already set.
    instance.fxRepository = fxRepository;
  }
}
