/*
 * Builds a RealmInstanceManager on request: get() resolves a RealmProvider and passes it to
 * newInstance, which calls the constructor.
 */
package tech.drarivo.travelbudget.realm;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RealmInstanceManager_Factory implements Factory<RealmInstanceManager> {
  private final Provider<RealmProvider> realmProvider;

  public RealmInstanceManager_Factory(Provider<RealmProvider> realmProvider) {
    this.realmProvider = realmProvider;
  }

  @Override
  public RealmInstanceManager get() {
    // Every call builds a new manager.
    return newInstance(realmProvider.get());
  }

  public static RealmInstanceManager_Factory create(Provider<RealmProvider> realmProvider) {
    return new RealmInstanceManager_Factory(realmProvider);
  }

  public static RealmInstanceManager newInstance(RealmProvider realmProvider) {
    return new RealmInstanceManager(realmProvider);
  }
}
