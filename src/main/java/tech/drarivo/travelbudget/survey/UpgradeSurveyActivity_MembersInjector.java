/*
 * Puts a presenter into an UpgradeSurveyActivity that has already been constructed. The provider
 * is stored once, and each injectMembers call takes one presenter from it and writes it through
 * the static injectPresenter, which can also be called directly with a presenter in hand.
 */
package tech.drarivo.travelbudget.survey;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UpgradeSurveyActivity_MembersInjector
    implements MembersInjector<UpgradeSurveyActivity> {
  private final Provider<UpgradeSurveyPresenter> presenterProvider;

  public UpgradeSurveyActivity_MembersInjector(
      Provider<UpgradeSurveyPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<UpgradeSurveyActivity> create(
      Provider<UpgradeSurveyPresenter> presenterProvider) {
    return new UpgradeSurveyActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(UpgradeSurveyActivity instance) {
    // A fresh provider call per injection means the binding's scope, not this class, decides
    // whether presenters are shared.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(UpgradeSurveyActivity instance,
      UpgradeSurveyPresenter presenter) {
    instance.presenter = presenter;
  }
}
