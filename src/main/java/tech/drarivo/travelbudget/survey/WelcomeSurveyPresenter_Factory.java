/*
 * Supplies WelcomeSurveyPresenter objects, resolving Analytics from a Provider each time get is
 * called. newInstance builds a presenter from an Analytics value already obtained, and get
 * delegates to it.
 */
package tech.drarivo.travelbudget.survey;

import dagger.internal.Factory;

import javax.inject.Provider;

import tech.drarivo.travelbudget.analytics.Analytics;

public final class WelcomeSurveyPresenter_Factory implements Factory<WelcomeSurveyPresenter> {
  private final Provider<Analytics> analyticsProvider;

  public WelcomeSurveyPresenter_Factory(Provider<Analytics> analyticsProvider) {
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public WelcomeSurveyPresenter get() {
    // Resolution happens per call, so building this factory has no effect on the analytics
    // provider until a presenter is requested.
    return newInstance(analyticsProvider.get());
  }

  public static WelcomeSurveyPresenter_Factory create(Provider<Analytics> analyticsProvider) {
    return new WelcomeSurveyPresenter_Factory(analyticsProvider);
  }

  public static WelcomeSurveyPresenter newInstance(Analytics analytics) {
    return new WelcomeSurveyPresenter(analytics);
  }
}
