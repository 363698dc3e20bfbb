/*
 * Sets the presenter field of a SettingsActivity from a Dagger provider. injectMembers fetches a
 * value from the provider on each call and assigns it through injectPresenter.
 */
package tech.drarivo.travelbudget.settings;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class SettingsActivity_MembersInjector implements MembersInjector<SettingsActivity> {
  private final Provider<SettingsPresenter> presenterProvider;

  public SettingsActivity_MembersInjector(Provider<SettingsPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<SettingsActivity> create(Provider<SettingsPresenter> presenterProvider) {
    return new SettingsActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(SettingsActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Takes an Object and casts it to SettingsPresenter, so any other type throws
   * ClassCastException.
   */
  public static void injectPresenter(SettingsActivity instance, Object presenter) {
    instance.presenter = (SettingsPresenter) presenter;
  }
}
