/*
 * Sets the presenter field of an already-created MigrationRecoveryActivity. injectMembers requests
 * one presenter from the stored provider and passes it to the static injectPresenter, which
 * assigns the field directly. This must happen before the activity first uses presenter.
 */
package tech.drarivo.travelbudget.migration;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MigrationRecoveryActivity_MembersInjector implements MembersInjector<MigrationRecoveryActivity> {
  private final Provider<MigrationRecoveryPresenter> presenterProvider;

  public MigrationRecoveryActivity_MembersInjector(
      Provider<MigrationRecoveryPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<MigrationRecoveryActivity> create(
      Provider<MigrationRecoveryPresenter> presenterProvider) {
    return new MigrationRecoveryActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(MigrationRecoveryActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Assigns the field directly, so presenter must remain visible to this package.
   */
  public static void injectPresenter(MigrationRecoveryActivity instance,
      MigrationRecoveryPresenter presenter) {
    instance.presenter = presenter;
  }
}
