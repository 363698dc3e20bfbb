/*
 * Fills the presenter and moneyFormatter fields of a CurrencyActivity. injectMembers takes one
 * value from each provider, presenter first, and writes it through a static setter that assigns
 * the field directly.
 */
package tech.drarivo.travelbudget.select_currency;

import dagger.MembersInjector;

import javax.inject.Provider;

import tech.drarivo.travelbudget.util.MoneyFormatter;

public final class CurrencyActivity_MembersInjector implements MembersInjector<CurrencyActivity> {
  private final Provider<CurrencyPresenter> presenterProvider;

  /**
   * CurrencyPresenter_Factory also takes a MoneyFormatter provider, so the activity and its
   * presenter each receive a formatter; whether it is the same instance depends on the binding.
   */
  private final Provider<MoneyFormatter> moneyFormatterProvider;

  public CurrencyActivity_MembersInjector(Provider<CurrencyPresenter> presenterProvider,
      Provider<MoneyFormatter> moneyFormatterProvider) {
    this.presenterProvider = presenterProvider;
    this.moneyFormatterProvider = moneyFormatterProvider;
  }

  public static MembersInjector<CurrencyActivity> create(
      Provider<CurrencyPresenter> presenterProvider,
      Provider<MoneyFormatter> moneyFormatterProvider) {
    return new CurrencyActivity_MembersInjector(presenterProvider, moneyFormatterProvider);
  }

  @Override
  public void injectMembers(CurrencyActivity instance) {
    injectPresenter(instance, presenterProvider.get());
    injectMoneyFormatter(instance, moneyFormatterProvider.get());
  }

  public static void injectPresenter(CurrencyActivity instance, CurrencyPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectMoneyFormatter(CurrencyActivity instance,
      MoneyFormatter moneyFormatter) {
    instance.moneyFormatter = moneyFormatter;
  }
}
