/*
 * Fills the presenter field of an OnboardingActivity from a provider and fetches a new value on
 * every injectMembers call. The static injectPresenter takes an untyped Object and casts it, so
 * anything other than an OnboardingPresenter fails with ClassCastException.
 */
package tech.drarivo.travelbudget.onboarding;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OnboardingActivity_MembersInjector implements MembersInjector<OnboardingActivity> {
  private final Provider<OnboardingPresenter> presenterProvider;

  public OnboardingActivity_MembersInjector(Provider<OnboardingPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<OnboardingActivity> create(
      Provider<OnboardingPresenter> presenterProvider) {
    return new OnboardingActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(OnboardingActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(OnboardingActivity instance, Object presenter) {
    instance.presenter = (OnboardingPresenter) presenter;
  }
}
