/*
 * Fills the presenter, money formatter and preferences fields of a SelectCurrencyActivity from
 * three Dagger providers. injectMembers takes a value from each provider on every call and passes
 * it to a static setter that assigns the activity field directly. The static setters can also be
 * called on their own with an already built value.
 */
package tech.drarivo.travelbudget.select_currency;

import dagger.MembersInjector;

import javax.inject.Provider;

import tech.drarivo.travelbudget.common.Preferences;
import tech.drarivo.travelbudget.util.MoneyFormatter;

@SuppressWarnings("ALL")
public final class SelectCurrencyActivity_MembersInjector implements MembersInjector<SelectCurrencyActivity> {
  private final Provider<SelectCurrencyPresenter> presenterProvider;

  private final Provider<MoneyFormatter> moneyFormatterProvider;

  private final Provider<Preferences> preferencesProvider;

  public SelectCurrencyActivity_MembersInjector(Provider<SelectCurrencyPresenter> presenterProvider,
      Provider<MoneyFormatter> moneyFormatterProvider, Provider<Preferences> preferencesProvider) {
    this.presenterProvider = presenterProvider;
    this.moneyFormatterProvider = moneyFormatterProvider;
    this.preferencesProvider = preferencesProvider;
  }

  /**
   * Factory that does the same as the constructor, with the providers in the same order.
   */
  public static MembersInjector<SelectCurrencyActivity> create(Provider<SelectCurrencyPresenter> presenterProvider, Provider<MoneyFormatter> moneyFormatterProvider, Provider<Preferences> preferencesProvider) {
    return new SelectCurrencyActivity_MembersInjector(presenterProvider, moneyFormatterProvider, preferencesProvider);
  }

  @Override
  public void injectMembers(SelectCurrencyActivity instance) {
    // Calls get() on each provider once per injection, in the order presenter, money formatter,
    // preferences.
    injectPresenter(instance, presenterProvider.get());
    injectMoneyFormatter(instance, moneyFormatterProvider.get());
    injectPreferences(instance, preferencesProvider.get());
  }

  public static void injectPresenter(SelectCurrencyActivity instance, SelectCurrencyPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectMoneyFormatter(SelectCurrencyActivity instance, MoneyFormatter moneyFormatter) {
    instance.moneyFormatter = moneyFormatter;
  }

  public static void injectPreferences(SelectCurrencyActivity instance, Preferences preferences) {
    instance.preferences = preferences;
  }
}
