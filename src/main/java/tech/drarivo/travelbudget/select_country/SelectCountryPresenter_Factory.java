/*
 * Dagger factory that builds a SelectCountryPresenter from a CountryRepository provider. get()
 * fetches the repository and calls newInstance, so each call yields a new presenter with its own
 * search term and subscriptions.
 */
package tech.drarivo.travelbudget.select_country;

import dagger.internal.Factory;

import javax.inject.Provider;

import tech.drarivo.travelbudget.repositories.CountryRepository;

/**
 * SelectCountryPresenter is not in the tree yet. Its constructor (CountryRepository) is the one
 * the view component calls this factory with.
 */
public final class SelectCountryPresenter_Factory implements Factory<SelectCountryPresenter> {
  private final Provider<CountryRepository> countryRepositoryProvider;

  public SelectCountryPresenter_Factory(Provider<CountryRepository> countryRepositoryProvider) {
    this.countryRepositoryProvider = countryRepositoryProvider;
  }

  @Override
  public SelectCountryPresenter get() {
    return newInstance(countryRepositoryProvider.get());
  }

  public static SelectCountryPresenter_Factory create(
      Provider<CountryRepository> countryRepositoryProvider) {
    return new SelectCountryPresenter_Factory(countryRepositoryProvider);
  }

  /**
   * Each presenter starts with the empty search term, whatever earlier presenters were given.
   */
  public static SelectCountryPresenter newInstance(CountryRepository countryRepository) {
    return new SelectCountryPresenter(countryRepository);
  }
}
