/*
 * Injects a TravelerTransferPresenter into the presenter field of a TravelerTransferActivity:
 * create wraps the provider, and injectMembers resolves it and passes the result to the static
 * setter.
 */
package tech.drarivo.travelbudget.traveler_transfer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TravelerTransferActivity_MembersInjector implements MembersInjector<TravelerTransferActivity> {
  private final Provider<TravelerTransferPresenter> presenterProvider;

  public TravelerTransferActivity_MembersInjector(
      Provider<TravelerTransferPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<TravelerTransferActivity> create(
      Provider<TravelerTransferPresenter> presenterProvider) {
    return new TravelerTransferActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(TravelerTransferActivity instance) {
    // The provider is queried on every injection, so each activity gets whatever that get() call
    // returns.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(TravelerTransferActivity instance,
      TravelerTransferPresenter presenter) {
    instance.presenter = presenter;
  }
}
