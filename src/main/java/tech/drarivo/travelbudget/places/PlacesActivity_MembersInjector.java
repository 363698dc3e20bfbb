/*
 * Fills the presenter field of a PlacesActivity from a Dagger Provider: injectMembers takes one
 * presenter from the provider and hands it to the static setter, which callers holding a presenter
 * can also use directly.
 */
package tech.drarivo.travelbudget.places;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlacesActivity_MembersInjector implements MembersInjector<PlacesActivity> {
  private final Provider<PlacesPresenter> presenterProvider;

  public PlacesActivity_MembersInjector(Provider<PlacesPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<PlacesActivity> create(
      Provider<PlacesPresenter> presenterProvider) {
    return new PlacesActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(PlacesActivity instance) {
    // Each injection calls presenterProvider.get() again, so injecting the same activity twice
    // overwrites the field with whatever the provider returns then.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(PlacesActivity instance, PlacesPresenter presenter) {
    instance.presenter = presenter;
  }
}
