/*
 * Assigns the presenter field of a PaymentMethodListActivity that already exists. injectMembers
 * fetches a presenter from the provider on every call, and the static injectPresenter can set the
 * field directly with a ready value.
 */
package tech.drarivo.travelbudget.payment_method;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PaymentMethodListActivity_MembersInjector implements MembersInjector<PaymentMethodListActivity> {
  private final Provider<PaymentMethodListPresenter> presenterProvider;

  public PaymentMethodListActivity_MembersInjector(
      Provider<PaymentMethodListPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<PaymentMethodListActivity> create(
      Provider<PaymentMethodListPresenter> presenterProvider) {
    return new PaymentMethodListActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(PaymentMethodListActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(PaymentMethodListActivity instance,
      PaymentMethodListPresenter presenter) {
    // A direct field write, so presenter cannot be private in the activity.
    instance.presenter = presenter;
  }
}
