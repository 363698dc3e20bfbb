/*
 * Sets the moneyFormatter field of a SpreadExpenseDialog from a provider, resolving the provider
 * each time injectMembers() runs. injectMoneyFormatter() assigns a given formatter directly,
 * without a provider.
 */
package tech.drarivo.travelbudget.transaction;

import dagger.MembersInjector;

import javax.inject.Provider;

import tech.drarivo.travelbudget.util.MoneyFormatter;

public final class SpreadExpenseDialog_MembersInjector implements MembersInjector<SpreadExpenseDialog> {
  private final Provider<MoneyFormatter> moneyFormatterProvider;

  public SpreadExpenseDialog_MembersInjector(Provider<MoneyFormatter> moneyFormatterProvider) {
    this.moneyFormatterProvider = moneyFormatterProvider;
  }

  public static MembersInjector<SpreadExpenseDialog> create(
      Provider<MoneyFormatter> moneyFormatterProvider) {
    return new SpreadExpenseDialog_MembersInjector(moneyFormatterProvider);
  }

  @Override
  public void injectMembers(SpreadExpenseDialog instance) {
    injectMoneyFormatter(instance, moneyFormatterProvider.get());
  }

  /**
   * Writes the field directly, so moneyFormatter must stay non-private and visible within this
   * package.
   */
  public static void injectMoneyFormatter(SpreadExpenseDialog instance,
      MoneyFormatter moneyFormatter) {
    instance.moneyFormatter = moneyFormatter;
  }
}
