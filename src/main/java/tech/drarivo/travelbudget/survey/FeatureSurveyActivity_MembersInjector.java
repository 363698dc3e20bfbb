/*
 * Puts a presenter into a FeatureSurveyActivity after the activity has been created by something
 * other than this injector. The constructor or create stores a provider; each injectMembers call
 * then takes one presenter from it and assigns it through the static injectPresenter.
 */
package tech.drarivo.travelbudget.survey;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FeatureSurveyActivity_MembersInjector implements MembersInjector<FeatureSurveyActivity> {
  private final Provider<FeatureSurveyPresenter> presenterProvider;

  public FeatureSurveyActivity_MembersInjector(Provider<FeatureSurveyPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<FeatureSurveyActivity> create(
      Provider<FeatureSurveyPresenter> presenterProvider) {
    return new FeatureSurveyActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(FeatureSurveyActivity instance) {
    // The provider is asked again on every call, so whether two activities get the same presenter
    // depends on how the presenter binding is scoped.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(FeatureSurveyActivity instance,
      FeatureSurveyPresenter presenter) {
    instance.presenter = presenter;
  }
}
