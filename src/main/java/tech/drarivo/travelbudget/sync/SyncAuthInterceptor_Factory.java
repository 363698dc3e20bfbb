/*
 * Produces SyncAuthInterceptor objects from a single FirebaseTokenManager provider. get() reads
 * the provider and passes the manager to newInstance, which calls the interceptor's constructor,
 * so every get() returns a new interceptor. Whether those interceptors share one manager depends
 * only on what the provider returns.
 */
package tech.drarivo.travelbudget.sync;

import dagger.internal.Factory;

import javax.inject.Provider;

import tech.drarivo.travelbudget.authentication.FirebaseTokenManager;

public final class SyncAuthInterceptor_Factory implements Factory<SyncAuthInterceptor> {
  private final Provider<FirebaseTokenManager> firebaseTokenManagerProvider;

  public SyncAuthInterceptor_Factory(Provider<FirebaseTokenManager> firebaseTokenManagerProvider) {
    this.firebaseTokenManagerProvider = firebaseTokenManagerProvider;
  }

  @Override
  public SyncAuthInterceptor get() {
    return newInstance(firebaseTokenManagerProvider.get());
  }

  public static SyncAuthInterceptor_Factory create(
      Provider<FirebaseTokenManager> firebaseTokenManagerProvider) {
    return new SyncAuthInterceptor_Factory(firebaseTokenManagerProvider);
  }

  public static SyncAuthInterceptor newInstance(FirebaseTokenManager firebaseTokenManager) {
    return new SyncAuthInterceptor(firebaseTokenManager);
  }
}
