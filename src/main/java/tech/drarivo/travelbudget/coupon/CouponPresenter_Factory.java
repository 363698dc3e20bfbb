/*
 * Creates CouponPresenter instances on demand from four providers held since construction: a
 * purchases helper, analytics and two RxJava schedulers. get() resolves each provider at call time
 * and builds a new presenter, while newInstance() takes already resolved values for callers that
 * have them.
 */
package tech.drarivo.travelbudget.coupon;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

import tech.drarivo.travelbudget.analytics.Analytics;
import tech.drarivo.travelbudget.premium.PurchasesHelper;

public final class CouponPresenter_Factory implements Factory<CouponPresenter> {
  private final Provider<PurchasesHelper> purchasesHelperProvider;

  private final Provider<Analytics> analyticsProvider;

  /**
   * Both scheduler providers share the type Provider<Scheduler>, so only their parameter position
   * tells them apart; swapping ioSchedulerProvider and uiSchedulerProvider would compile but hand
   * the presenter the wrong scheduler.
   */
  private final Provider<Scheduler> ioSchedulerProvider;

  private final Provider<Scheduler> uiSchedulerProvider;

  public CouponPresenter_Factory(
      Provider<PurchasesHelper> purchasesHelperProvider,
      Provider<Analytics> analyticsProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider) {
    this.purchasesHelperProvider = purchasesHelperProvider;
    this.analyticsProvider = analyticsProvider;
    this.ioSchedulerProvider = ioSchedulerProvider;
    this.uiSchedulerProvider = uiSchedulerProvider;
  }

  @Override
  public CouponPresenter get() {
    // The order here mirrors the constructor, with the io scheduler passed before the ui
    // scheduler.
    return new CouponPresenter(
        purchasesHelperProvider.get(),
        analyticsProvider.get(),
        ioSchedulerProvider.get(),
        uiSchedulerProvider.get());
  }

  public static CouponPresenter_Factory create(
      Provider<PurchasesHelper> purchasesHelperProvider,
      Provider<Analytics> analyticsProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider) {
    return new CouponPresenter_Factory(
        purchasesHelperProvider, analyticsProvider, ioSchedulerProvider, uiSchedulerProvider);
  }

  /** Proxies {@link CouponPresenter#CouponPresenter(PurchasesHelper, Analytics, Scheduler, Scheduler)}. */
  public static CouponPresenter newInstance(
      PurchasesHelper purchasesHelper, Analytics analytics, Scheduler ioScheduler, Scheduler uiScheduler) {
    return new CouponPresenter(purchasesHelper, analytics, ioScheduler, uiScheduler);
  }
}
