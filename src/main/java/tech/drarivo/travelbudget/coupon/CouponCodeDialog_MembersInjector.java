/*
 * Sets the analytics field of an already constructed CouponCodeDialog from a provider captured
 * when the injector is created, and injectMembers() asks that provider each time it runs.
 */
package tech.drarivo.travelbudget.coupon;

import dagger.MembersInjector;

import javax.inject.Provider;

import tech.drarivo.travelbudget.analytics.Analytics;

public final class CouponCodeDialog_MembersInjector
    implements MembersInjector<CouponCodeDialog> {
  private final Provider<Analytics> analyticsProvider;

  public CouponCodeDialog_MembersInjector(Provider<Analytics> analyticsProvider) {
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<CouponCodeDialog> create(Provider<Analytics> analyticsProvider) {
    return new CouponCodeDialog_MembersInjector(analyticsProvider);
  }

  @Override
  public void injectMembers(CouponCodeDialog instance) {
    injectAnalytics(instance, analyticsProvider.get());
  }

  public static void injectAnalytics(CouponCodeDialog instance, Analytics analytics) {
    // Assigns the field directly, which requires analytics to be accessible from this package;
    // making it private would break compilation.
    instance.analytics = analytics;
  }
}
