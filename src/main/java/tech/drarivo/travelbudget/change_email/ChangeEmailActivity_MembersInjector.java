/*
 * Puts a ChangeEmailPresenter into a ChangeEmailActivity for Dagger. injectMembers takes one value
 * from the provider on each call and hands it to the static injectPresenter. injectPresenter
 * writes the activity's presenter field directly, so that field has to be visible from this
 * package.
 */
package tech.drarivo.travelbudget.change_email;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChangeEmailActivity_MembersInjector implements MembersInjector<ChangeEmailActivity> {
  private final Provider<ChangeEmailPresenter> presenterProvider;

  public ChangeEmailActivity_MembersInjector(Provider<ChangeEmailPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ChangeEmailActivity> create(
      Provider<ChangeEmailPresenter> presenterProvider) {
    return new ChangeEmailActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(ChangeEmailActivity instance) {
    // Whether this is a new presenter or a shared one depends on how the provider is bound.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(ChangeEmailActivity instance, ChangeEmailPresenter presenter) {
    instance.presenter = presenter;
  }
}
