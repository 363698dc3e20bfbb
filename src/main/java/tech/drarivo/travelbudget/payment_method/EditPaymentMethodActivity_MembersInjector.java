/*
 * Assigns the presenterEdit field of an EditPaymentMethodActivity that already exists.
 * injectMembers asks the provider for a presenter each time it runs, so whether activities share a
 * presenter depends on that provider.
 */
package tech.drarivo.travelbudget.payment_method;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditPaymentMethodActivity_MembersInjector implements MembersInjector<EditPaymentMethodActivity> {
  private final Provider<EditPaymentMethodPresenter> presenterEditProvider;

  public EditPaymentMethodActivity_MembersInjector(
      Provider<EditPaymentMethodPresenter> presenterEditProvider) {
    this.presenterEditProvider = presenterEditProvider;
  }

  public static MembersInjector<EditPaymentMethodActivity> create(
      Provider<EditPaymentMethodPresenter> presenterEditProvider) {
    return new EditPaymentMethodActivity_MembersInjector(presenterEditProvider);
  }

  @Override
  public void injectMembers(EditPaymentMethodActivity instance) {
    injectPresenterEdit(instance, presenterEditProvider.get());
  }

  public static void injectPresenterEdit(EditPaymentMethodActivity instance,
      EditPaymentMethodPresenter presenterEdit) {
    // A plain field write, so the activity's presenterEdit field cannot be private.
    instance.presenterEdit = presenterEdit;
  }
}
