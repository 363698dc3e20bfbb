/*
 * Produces FeatureUpsellPresenter instances from a purchases helper, analytics and two RxJava
 * schedulers, all reached through providers fixed at construction. Each get() call resolves every
 * provider anew and constructs a new presenter. newInstance() performs the same construction for
 * callers holding resolved values, and create() is the static way to build this factory.
 */
package tech.drarivo.travelbudget.feature_upsell;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

import tech.drarivo.travelbudget.analytics.Analytics;
import tech.drarivo.travelbudget.premium.PurchasesHelper;

public final class FeatureUpsellPresenter_Factory
    implements Factory<FeatureUpsellPresenter> {
  private final Provider<PurchasesHelper> purchasesHelperProvider;

  private final Provider<Analytics> analyticsProvider;

  /**
   * Shares its type with uiSchedulerProvider, so the compiler cannot catch a swap between the two;
   * only argument position keeps the io and ui schedulers apart.
   */
  private final Provider<Scheduler> ioSchedulerProvider;

  private final Provider<Scheduler> uiSchedulerProvider;

  public FeatureUpsellPresenter_Factory(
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
  public FeatureUpsellPresenter get() {
    // Arguments follow the presenter's constructor order: purchases helper, analytics, io
    // scheduler, then ui scheduler.
    return new FeatureUpsellPresenter(
        purchasesHelperProvider.get(),
        analyticsProvider.get(),
        ioSchedulerProvider.get(),
        uiSchedulerProvider.get());
  }

  public static FeatureUpsellPresenter_Factory create(
      Provider<PurchasesHelper> purchasesHelperProvider,
      Provider<Analytics> analyticsProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider) {
    return new FeatureUpsellPresenter_Factory(
        purchasesHelperProvider, analyticsProvider, ioSchedulerProvider, uiSchedulerProvider);
  }

  /** Proxies {@link FeatureUpsellPresenter#FeatureUpsellPresenter(PurchasesHelper, Analytics, Scheduler, Scheduler)}. */
  public static FeatureUpsellPresenter newInstance(
      PurchasesHelper purchasesHelper, Analytics analytics, Scheduler ioScheduler, Scheduler uiScheduler) {
    return new FeatureUpsellPresenter(purchasesHelper, analytics, ioScheduler, uiScheduler);
  }
}
