/*
 * Sets the presenter and moneyFormatter fields of a SearchActivity that already exists.
 * injectMembers takes one value from each stored provider and assigns it through the two static
 * helpers, presenter first. The activity's fields hold these dependencies only after injectMembers
 * has run on it.
 */
package tech.drarivo.travelbudget.search;

import dagger.MembersInjector;

import javax.inject.Provider;

import tech.drarivo.travelbudget.util.MoneyFormatter;

public final class SearchActivity_MembersInjector implements MembersInjector<SearchActivity> {
  private final Provider<SearchPresenter> presenterProvider;

  private final Provider<MoneyFormatter> moneyFormatterProvider;

  public SearchActivity_MembersInjector(
      Provider<SearchPresenter> presenterProvider,
      Provider<MoneyFormatter> moneyFormatterProvider) {
    this.presenterProvider = presenterProvider;
    this.moneyFormatterProvider = moneyFormatterProvider;
  }

  public static MembersInjector<SearchActivity> create(
      Provider<SearchPresenter> presenterProvider,
      Provider<MoneyFormatter> moneyFormatterProvider) {
    return new SearchActivity_MembersInjector(presenterProvider, moneyFormatterProvider);
  }

  @Override
  public void injectMembers(SearchActivity instance) {
    // Each call fetches new values from the providers, so injecting the same activity twice
    // overwrites both fields.
    injectPresenter(instance, presenterProvider.get());
    injectMoneyFormatter(instance, moneyFormatterProvider.get());
  }

  public static void injectPresenter(SearchActivity instance, SearchPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectMoneyFormatter(SearchActivity instance, MoneyFormatter moneyFormatter) {
    instance.moneyFormatter = moneyFormatter;
  }
}
