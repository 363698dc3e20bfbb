/*
 * Fills the three injected fields of TripsActivity: the presenter, the money formatter and the
 * user session. create wraps the providers, injectMembers resolves each one once and passes it to
 * its static setter, and the activity calls this before building its adapter. The presenter setter
 * accepts Object and casts, while the other two are typed.
 */
package tech.drarivo.travelbudget.trips;

import dagger.MembersInjector;

import javax.inject.Provider;

import tech.drarivo.travelbudget.common.UserSession;
import tech.drarivo.travelbudget.util.MoneyFormatter;

public final class TripsActivity_MembersInjector implements MembersInjector<TripsActivity> {
  private final Provider<TripsPresenter> presenterProvider;

  private final Provider<MoneyFormatter> moneyFormatterProvider;

  private final Provider<UserSession> userSessionProvider;

  public TripsActivity_MembersInjector(Provider<TripsPresenter> presenterProvider,
      Provider<MoneyFormatter> moneyFormatterProvider,
      Provider<UserSession> userSessionProvider) {
    this.presenterProvider = presenterProvider;
    this.moneyFormatterProvider = moneyFormatterProvider;
    this.userSessionProvider = userSessionProvider;
  }

  public static MembersInjector<TripsActivity> create(Provider<TripsPresenter> presenterProvider,
      Provider<MoneyFormatter> moneyFormatterProvider,
      Provider<UserSession> userSessionProvider) {
    return new TripsActivity_MembersInjector(presenterProvider, moneyFormatterProvider, userSessionProvider);
  }

  @Override
  public void injectMembers(TripsActivity instance) {
    // Sets presenter, moneyFormatter and userSession in that order, calling get() once per field;
    // all three must be set before TripsActivity constructs its TripsAdapter.
    injectPresenter(instance, presenterProvider.get());
    injectMoneyFormatter(instance, moneyFormatterProvider.get());
    injectUserSession(instance, userSessionProvider.get());
  }

  /**
   * The parameter is typed Object and cast to TripsPresenter, so an argument of any other type
   * fails with ClassCastException when injection runs, not at compile time.
   */
  public static void injectPresenter(TripsActivity instance, Object presenter) {
    instance.presenter = (tech.drarivo.travelbudget.trips.TripsPresenter) presenter;
  }

  public static void injectMoneyFormatter(TripsActivity instance, MoneyFormatter moneyFormatter) {
    instance.moneyFormatter = moneyFormatter;
  }

  public static void injectUserSession(TripsActivity instance, UserSession userSession) {
    instance.userSession = userSession;
  }
}
