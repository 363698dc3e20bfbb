/*
 * Fills three fields of an existing TravelerBalancesCardView from Dagger providers: its presenter,
 * MoneyFormatter and Analytics. injectMembers resolves each provider once per call and hands the
 * value to a matching static setter that assigns the field directly, so those view fields cannot
 * be private. The static setters can also be called on their own to set a single field.
 */
package tech.drarivo.travelbudget.stats.user_balances;

import dagger.MembersInjector;

import javax.inject.Provider;

import tech.drarivo.travelbudget.analytics.Analytics;
import tech.drarivo.travelbudget.util.MoneyFormatter;

public final class TravelerBalancesCardView_MembersInjector implements
    MembersInjector<TravelerBalancesCardView> {
  private final Provider<TravelerBalancesCardPresenter> presenterProvider;
  private final Provider<MoneyFormatter> moneyFormatterProvider;
  private final Provider<Analytics> analyticsProvider;

  public TravelerBalancesCardView_MembersInjector(
      Provider<TravelerBalancesCardPresenter> presenterProvider,
      Provider<MoneyFormatter> moneyFormatterProvider,
      Provider<Analytics> analyticsProvider) {
    this.presenterProvider = presenterProvider;
    this.moneyFormatterProvider = moneyFormatterProvider;
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<TravelerBalancesCardView> create(
      Provider<TravelerBalancesCardPresenter> presenterProvider,
      Provider<MoneyFormatter> moneyFormatterProvider,
      Provider<Analytics> analyticsProvider) {
    return new TravelerBalancesCardView_MembersInjector(presenterProvider, moneyFormatterProvider, analyticsProvider);
  }

  /**
   * Fields are set in the order presenter, formatter, analytics. If a provider throws, the earlier
   * fields stay set and the later ones are left unchanged.
   */
  @Override public void injectMembers(TravelerBalancesCardView instance) {
    injectPresenter(instance, presenterProvider.get());
    injectMoneyFormatter(instance, moneyFormatterProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
  }

  public static void injectPresenter(TravelerBalancesCardView instance,
      TravelerBalancesCardPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectMoneyFormatter(TravelerBalancesCardView instance,
      MoneyFormatter moneyFormatter) {
    instance.moneyFormatter = moneyFormatter;
  }

  public static void injectAnalytics(TravelerBalancesCardView instance,
      Analytics analytics) {
    instance.analytics = analytics;
  }
}
