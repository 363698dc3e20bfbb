/*
 * Sets the presenter field of an AddTravelerActivity through Dagger. create wraps a presenter
 * provider, and injectMembers asks that provider for a presenter on every call and assigns it
 * directly through injectPresenter.
 */
package tech.drarivo.travelbudget.share;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddTravelerActivity_MembersInjector implements MembersInjector<AddTravelerActivity> {
  private final Provider<AddTravelerPresenter> presenterProvider;


  public AddTravelerActivity_MembersInjector(
      Provider<AddTravelerPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<AddTravelerActivity> create(
      Provider<AddTravelerPresenter> presenterProvider) {
    return new AddTravelerActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(AddTravelerActivity instance) {
    // The provider is only queried here, so each injection gets whatever the provider returns at
    // that moment rather than a value fixed when the injector was built.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(AddTravelerActivity instance, AddTravelerPresenter presenter) {
    instance.presenter = presenter;
  }
}
