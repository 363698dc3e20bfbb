/*
 * Creates ApiStatusService objects around a SyncApiService. The provider is kept from construction
 * or create. Each get() reads it once and passes the value to newInstance, which calls the service
 * constructor, giving a new status service per call.
 */
package tech.drarivo.travelbudget.sync.status;

import dagger.internal.Factory;

import javax.inject.Provider;

import tech.drarivo.travelbudget.sync.SyncApiService;

public final class ApiStatusService_Factory implements Factory<ApiStatusService> {
  private final Provider<SyncApiService> syncApiServiceProvider;

  public ApiStatusService_Factory(Provider<SyncApiService> syncApiServiceProvider) {
    this.syncApiServiceProvider = syncApiServiceProvider;
  }

  @Override
  public ApiStatusService get() {
    return newInstance(syncApiServiceProvider.get());
  }

  public static ApiStatusService_Factory create(Provider<SyncApiService> syncApiServiceProvider) {
    return new ApiStatusService_Factory(syncApiServiceProvider);
  }

  public static ApiStatusService newInstance(SyncApiService syncApiService) {
    return new ApiStatusService(syncApiService);
  }
}
