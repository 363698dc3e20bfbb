/*
 * Injects a TravelerBalancePresenter into the presenter field of a TravelerBalanceActivity: create
 * wraps the provider, and injectMembers resolves it and passes the result to the static setter.
 */
package tech.drarivo.travelbudget.traveler_balance;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TravelerBalanceActivity_MembersInjector implements MembersInjector<TravelerBalanceActivity> {
  private final Provider<TravelerBalancePresenter> presenterProvider;

  public TravelerBalanceActivity_MembersInjector(
      Provider<TravelerBalancePresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<TravelerBalanceActivity> create(
      Provider<TravelerBalancePresenter> presenterProvider) {
    return new TravelerBalanceActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(TravelerBalanceActivity instance) {
    // The presenter is pulled from the provider on every call, so each injected activity gets its
    // own get() result.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(TravelerBalanceActivity instance,
      TravelerBalancePresenter presenter) {
    instance.presenter = presenter;
  }
}
