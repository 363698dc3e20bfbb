/*
 * Injects a MoneyFormatter into a SplitDialog's moneyFormatter field: create wraps the provider,
 * and injectMembers fetches one instance from it and hands it to the static setter.
 */
package tech.drarivo.travelbudget.transaction.splitting;

import dagger.MembersInjector;

import javax.inject.Provider;

import tech.drarivo.travelbudget.util.MoneyFormatter;

public final class SplitDialog_MembersInjector implements MembersInjector<SplitDialog> {
  private final Provider<MoneyFormatter> moneyFormatterProvider;

  public SplitDialog_MembersInjector(Provider<MoneyFormatter> moneyFormatterProvider) {
    this.moneyFormatterProvider = moneyFormatterProvider;
  }

  public static MembersInjector<SplitDialog> create(
      Provider<MoneyFormatter> moneyFormatterProvider) {
    return new SplitDialog_MembersInjector(moneyFormatterProvider);
  }

  @Override
  public void injectMembers(SplitDialog instance) {
    // Calls get() once per injection, so each dialog receives whatever that provider returns at
    // that moment.
    injectMoneyFormatter(instance, moneyFormatterProvider.get());
  }

  public static void injectMoneyFormatter(SplitDialog instance, MoneyFormatter moneyFormatter) {
    instance.moneyFormatter = moneyFormatter;
  }
}
