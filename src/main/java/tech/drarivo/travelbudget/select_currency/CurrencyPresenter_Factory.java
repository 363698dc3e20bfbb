/*
 * Dagger factory for CurrencyPresenter, which depends on an FxRepository, a money formatter, the
 * trip repository and the user session. get() resolves the four providers in field order and
 * passes them to newInstance, which runs the constructor. create() and the constructor only store
 * providers.
 */
package tech.drarivo.travelbudget.select_currency;

import dagger.internal.Factory;

import javax.inject.Provider;

import tech.drarivo.travelbudget.common.UserSession;
import tech.drarivo.travelbudget.fx.FxRepository;
import tech.drarivo.travelbudget.repositories.TripRepository;
import tech.drarivo.travelbudget.util.MoneyFormatter;

public final class CurrencyPresenter_Factory implements Factory<CurrencyPresenter> {
  private final Provider<FxRepository> fxRepositoryProvider;

  private final Provider<MoneyFormatter> moneyFormatterProvider;

  private final Provider<TripRepository> tripRepositoryProvider;

  /**
   * UserSession is also handed to PremiumSubscriptionsPresenter_Factory, so whether presenters
   * share one session depends on how its provider is scoped.
   */
  private final Provider<UserSession> userSessionProvider;

  public CurrencyPresenter_Factory(Provider<FxRepository> fxRepositoryProvider,
      Provider<MoneyFormatter> moneyFormatterProvider,
      Provider<TripRepository> tripRepositoryProvider, Provider<UserSession> userSessionProvider) {
    this.fxRepositoryProvider = fxRepositoryProvider;
    this.moneyFormatterProvider = moneyFormatterProvider;
    this.tripRepositoryProvider = tripRepositoryProvider;
    this.userSessionProvider = userSessionProvider;
  }

  @Override
  public CurrencyPresenter get() {
    // Argument order mirrors the constructor, and all four types differ, so a misplaced provider
    // fails to compile. Each call returns a new presenter.
    return newInstance(fxRepositoryProvider.get(), moneyFormatterProvider.get(), tripRepositoryProvider.get(), userSessionProvider.get());
  }

  public static CurrencyPresenter_Factory create(Provider<FxRepository> fxRepositoryProvider,
      Provider<MoneyFormatter> moneyFormatterProvider,
      Provider<TripRepository> tripRepositoryProvider, Provider<UserSession> userSessionProvider) {
    return new CurrencyPresenter_Factory(fxRepositoryProvider, moneyFormatterProvider, tripRepositoryProvider, userSessionProvider);
  }

  public static CurrencyPresenter newInstance(FxRepository fxRepository,
      MoneyFormatter moneyFormatter, TripRepository tripRepository, UserSession userSession) {
    return new CurrencyPresenter(fxRepository, moneyFormatter, tripRepository, userSession);
  }
}
