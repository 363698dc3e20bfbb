/*
 * Sets the analytics field of CostSplittingPremiumButton: injectMembers gets an Analytics from the
 * provider and delegates to the static injectAnalytics, which can also be called directly.
 */
package tech.drarivo.travelbudget.premium;

import dagger.MembersInjector;

import javax.inject.Provider;

import tech.drarivo.travelbudget.analytics.Analytics;

public final class CostSplittingPremiumButton_MembersInjector implements MembersInjector<CostSplittingPremiumButton> {
  private final Provider<Analytics> analyticsProvider;

  public CostSplittingPremiumButton_MembersInjector(Provider<Analytics> analyticsProvider) {
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<CostSplittingPremiumButton> create(
      Provider<Analytics> analyticsProvider) {
    return new CostSplittingPremiumButton_MembersInjector(analyticsProvider);
  }

  @Override
  public void injectMembers(CostSplittingPremiumButton instance) {
    // Asks the provider again on every call, so whether buttons share an Analytics instance
    // depends on the provider's scope.
    injectAnalytics(instance, analyticsProvider.get());
  }

  public static void injectAnalytics(CostSplittingPremiumButton instance, Analytics analytics) {
    instance.analytics = analytics;
  }
}
