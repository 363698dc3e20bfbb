/*
 * Sets a SignUpActivity's presenter field with a SignUpPresenter taken from the provider, one per
 * injectMembers call.
 */
package tech.drarivo.travelbudget.authentication;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignUpActivity_MembersInjector implements MembersInjector<SignUpActivity> {
  private final Provider<SignUpPresenter> presenterProvider;

  public SignUpActivity_MembersInjector(Provider<SignUpPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<SignUpActivity> create(
      Provider<SignUpPresenter> presenterProvider) {
    return new SignUpActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(SignUpActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Typed Object and cast, so passing anything but a SignUpPresenter throws ClassCastException
   * here rather than failing to compile.
   */
  public static void injectPresenter(SignUpActivity instance, Object presenter) {
    instance.presenter = (SignUpPresenter) presenter;
  }
}
