/*
 * Supplies FeatureSurveyPresenter objects, getting the Analytics dependency from a Provider at the
 * moment each presenter is requested. The static newInstance does the construction from an
 * Analytics value already in hand, and get delegates to it.
 */
package tech.drarivo.travelbudget.survey;

import dagger.internal.Factory;

import javax.inject.Provider;

import tech.drarivo.travelbudget.analytics.Analytics;

public final class FeatureSurveyPresenter_Factory implements Factory<FeatureSurveyPresenter> {
  private final Provider<Analytics> analyticsProvider;

  public FeatureSurveyPresenter_Factory(Provider<Analytics> analyticsProvider) {
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public FeatureSurveyPresenter get() {
    // Analytics is resolved here rather than when the factory is built, so creating the factory
    // never touches the analytics provider.
    return newInstance(analyticsProvider.get());
  }

  public static FeatureSurveyPresenter_Factory create(Provider<Analytics> analyticsProvider) {
    return new FeatureSurveyPresenter_Factory(analyticsProvider);
  }

  public static FeatureSurveyPresenter newInstance(Analytics analytics) {
    return new FeatureSurveyPresenter(analytics);
  }
}
