/*
 * Injects the presenter into SelectSignUpMethodView: injectMembers takes a presenter from the
 * provider and assigns it directly to the view's package-private field.
 */
package tech.drarivo.travelbudget.onboarding;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SelectSignUpMethodView_MembersInjector implements MembersInjector<SelectSignUpMethodView> {
  private final Provider<SelectSignUpMethodPresenter> presenterProvider;

  public SelectSignUpMethodView_MembersInjector(
      Provider<SelectSignUpMethodPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<SelectSignUpMethodView> create(
      Provider<SelectSignUpMethodPresenter> presenterProvider) {
    return new SelectSignUpMethodView_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(SelectSignUpMethodView instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Takes Object and casts it, so any argument other than a SelectSignUpMethodPresenter fails with
   * ClassCastException only at runtime.
   */
  public static void injectPresenter(SelectSignUpMethodView instance,
      Object presenter) {
    instance.presenter = (SelectSignUpMethodPresenter) presenter;
  }
}
