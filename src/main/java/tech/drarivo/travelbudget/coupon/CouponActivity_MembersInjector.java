/*
 * Fills the presenter field of an already constructed CouponActivity from a provider fixed when
 * the injector is made.
 */
package tech.drarivo.travelbudget.coupon;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CouponActivity_MembersInjector
    implements MembersInjector<CouponActivity> {
  private final Provider<CouponPresenter> presenterProvider;

  public CouponActivity_MembersInjector(Provider<CouponPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<CouponActivity> create(Provider<CouponPresenter> presenterProvider) {
    return new CouponActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(CouponActivity instance) {
    // Pulls a presenter from the provider on every injection, so injecting twice may assign a
    // different instance unless the provider is scoped.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(CouponActivity instance, CouponPresenter presenter) {
    // Writes the field directly, so the field must stay non-private and visible from this package.
    instance.presenter = presenter;
  }
}
