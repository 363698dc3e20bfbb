/*
 * Puts a presenter into a WelcomeSurveyActivity whose construction happened elsewhere. Each
 * injectMembers call takes one presenter from the stored provider and writes it into the
 * activity's presenter field through the static injectPresenter.
 */
package tech.drarivo.travelbudget.survey;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WelcomeSurveyActivity_MembersInjector
    implements MembersInjector<WelcomeSurveyActivity> {
  private final Provider<WelcomeSurveyPresenter> presenterProvider;

  public WelcomeSurveyActivity_MembersInjector(Provider<WelcomeSurveyPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<WelcomeSurveyActivity> create(
      Provider<WelcomeSurveyPresenter> presenterProvider) {
    return new WelcomeSurveyActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(WelcomeSurveyActivity instance) {
    // Each injection asks the provider again, so sharing of presenters between activities follows
    // the scope of the presenter binding.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(WelcomeSurveyActivity instance,
      WelcomeSurveyPresenter presenter) {
    instance.presenter = presenter;
  }
}
