/*
 * Builds TravelerTransferPresenter instances from seven providers: user session, trip and
 * transaction repositories, FX repository, money formatter, default categories and analytics.
 * create wraps the providers in a factory, get resolves each one in turn, and newInstance passes
 * the results to the presenter constructor. Each dependency type appears once, so a change in
 * argument order is caught by the compiler.
 */
package tech.drarivo.travelbudget.traveler_transfer;

import dagger.internal.Factory;

import javax.inject.Provider;

import tech.drarivo.travelbudget.analytics.Analytics;
import tech.drarivo.travelbudget.common.UserSession;
import tech.drarivo.travelbudget.fx.FxRepository;
import tech.drarivo.travelbudget.repositories.DefaultCategoriesProvider;
import tech.drarivo.travelbudget.repositories.TransactionRepository;
import tech.drarivo.travelbudget.repositories.TripRepository;
import tech.drarivo.travelbudget.util.MoneyFormatter;

public final class TravelerTransferPresenter_Factory implements Factory<TravelerTransferPresenter> {
  private final Provider<UserSession> userSessionProvider;

  private final Provider<TripRepository> tripRepositoryProvider;

  private final Provider<TransactionRepository> transactionRepositoryProvider;

  private final Provider<FxRepository> fxRepositoryProvider;

  private final Provider<MoneyFormatter> moneyFormatterProvider;

  /**
   * Supplies DefaultCategoriesProvider instances; the constructor receives the resolved value
   * under the parameter name categories.
   */
  private final Provider<DefaultCategoriesProvider> categoriesProvider;

  private final Provider<Analytics> analyticsProvider;

  public TravelerTransferPresenter_Factory(Provider<UserSession> userSessionProvider,
      Provider<TripRepository> tripRepositoryProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<FxRepository> fxRepositoryProvider, Provider<MoneyFormatter> moneyFormatterProvider,
      Provider<DefaultCategoriesProvider> categoriesProvider,
      Provider<Analytics> analyticsProvider) {
    this.userSessionProvider = userSessionProvider;
    this.tripRepositoryProvider = tripRepositoryProvider;
    this.transactionRepositoryProvider = transactionRepositoryProvider;
    this.fxRepositoryProvider = fxRepositoryProvider;
    this.moneyFormatterProvider = moneyFormatterProvider;
    this.categoriesProvider = categoriesProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public TravelerTransferPresenter get() {
    // Each call creates a new presenter, resolving all seven providers in constructor order;
    // whether those objects are shared between presenters depends on the providers given to
    // create.
    return newInstance(userSessionProvider.get(), tripRepositoryProvider.get(), transactionRepositoryProvider.get(), fxRepositoryProvider.get(), moneyFormatterProvider.get(), categoriesProvider.get(), analyticsProvider.get());
  }

  public static TravelerTransferPresenter_Factory create(
      Provider<UserSession> userSessionProvider, Provider<TripRepository> tripRepositoryProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<FxRepository> fxRepositoryProvider, Provider<MoneyFormatter> moneyFormatterProvider,
      Provider<DefaultCategoriesProvider> categoriesProvider,
      Provider<Analytics> analyticsProvider) {
    return new TravelerTransferPresenter_Factory(userSessionProvider, tripRepositoryProvider, transactionRepositoryProvider, fxRepositoryProvider, moneyFormatterProvider, categoriesProvider, analyticsProvider);
  }

  public static TravelerTransferPresenter newInstance(UserSession userSession,
      TripRepository tripRepository, TransactionRepository transactionRepository,
      FxRepository fxRepository, MoneyFormatter moneyFormatter,
      DefaultCategoriesProvider categories, Analytics analytics) {
    // Any new dependency of TravelerTransferPresenter has to be added in the same position to the
    // fields, both constructors, create and get.
    return new TravelerTransferPresenter(userSession, tripRepository, transactionRepository, fxRepository, moneyFormatter, categories, analytics);
  }
}
