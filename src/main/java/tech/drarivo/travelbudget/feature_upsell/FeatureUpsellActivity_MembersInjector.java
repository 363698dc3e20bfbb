/*
 * Injects two fields of an existing FeatureUpsellActivity, analytics and presenter, from providers
 * held since the injector was created. injectMembers() resolves both providers on every call and
 * assigns analytics before the presenter. The static inject methods let callers set either field
 * alone with a value they already hold.
 */
package tech.drarivo.travelbudget.feature_upsell;

import dagger.MembersInjector;

import javax.inject.Provider;

import tech.drarivo.travelbudget.analytics.Analytics;

public final class FeatureUpsellActivity_MembersInjector
    implements MembersInjector<FeatureUpsellActivity> {
  private final Provider<Analytics> analyticsProvider;

  private final Provider<FeatureUpsellPresenter> presenterProvider;

  public FeatureUpsellActivity_MembersInjector(
      Provider<Analytics> analyticsProvider,
      Provider<FeatureUpsellPresenter> presenterProvider) {
    this.analyticsProvider = analyticsProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<FeatureUpsellActivity> create(
      Provider<Analytics> analyticsProvider,
      Provider<FeatureUpsellPresenter> presenterProvider) {
    return new FeatureUpsellActivity_MembersInjector(analyticsProvider, presenterProvider);
  }

  @Override
  public void injectMembers(FeatureUpsellActivity instance) {
    // Each assignment writes its own field, so neither depends on the other having run.
    injectAnalytics(instance, analyticsProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectAnalytics(
      FeatureUpsellActivity instance, Analytics analytics) {
    // This is a direct field write, so analytics must stay accessible from this package.
    instance.analytics = analytics;
  }

  public static void injectPresenter(
      FeatureUpsellActivity instance, FeatureUpsellPresenter presenter) {
    instance.presenter = presenter;
  }
}
