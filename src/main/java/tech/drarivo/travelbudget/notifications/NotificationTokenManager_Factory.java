/*
 * Builds NotificationTokenManager for Dagger from a single SyncApiService provider. get reads the
 * provider on every call. newInstance always constructs a new manager, so any sharing must come
 * from the component that uses this factory.
 */
package tech.drarivo.travelbudget.notifications;

import dagger.internal.Factory;

import javax.inject.Provider;

import tech.drarivo.travelbudget.sync.SyncApiService;

public final class NotificationTokenManager_Factory implements Factory<NotificationTokenManager> {
  private final Provider<SyncApiService> syncApiServiceProvider;

  public NotificationTokenManager_Factory(Provider<SyncApiService> syncApiServiceProvider) {
    this.syncApiServiceProvider = syncApiServiceProvider;
  }

  @Override
  public NotificationTokenManager get() {
    // The provider is resolved now, not when the factory is created.
    return newInstance(syncApiServiceProvider.get());
  }

  public static NotificationTokenManager_Factory create(
      Provider<SyncApiService> syncApiServiceProvider) {
    return new NotificationTokenManager_Factory(syncApiServiceProvider);
  }

  public static NotificationTokenManager newInstance(SyncApiService syncApiService) {
    return new NotificationTokenManager(syncApiService);
  }
}
