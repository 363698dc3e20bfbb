/*
 * Fills the syncService and analytics fields of an IntegrityCheckWorker after construction. Two
 * providers are kept from creation, and injectMembers resolves each one at call time, then writes
 * the fields through two static setters that can also be used separately with ready-made values.
 */
package tech.drarivo.travelbudget.sync;

import dagger.MembersInjector;

import javax.inject.Provider;

import tech.drarivo.travelbudget.analytics.Analytics;

public final class IntegrityCheckWorker_MembersInjector
    implements MembersInjector<IntegrityCheckWorker> {
  private final Provider<SyncService> syncServiceProvider;

  private final Provider<Analytics> analyticsProvider;

  public IntegrityCheckWorker_MembersInjector(Provider<SyncService> syncServiceProvider,
      Provider<Analytics> analyticsProvider) {
    this.syncServiceProvider = syncServiceProvider;
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<IntegrityCheckWorker> create(
      Provider<SyncService> syncServiceProvider, Provider<Analytics> analyticsProvider) {
    return new IntegrityCheckWorker_MembersInjector(syncServiceProvider, analyticsProvider);
  }

  @Override
  public void injectMembers(IntegrityCheckWorker instance) {
    // The order is fixed: sync service first, then analytics, so a failure in the second provider
    // leaves only the first field updated.
    injectSyncService(instance, syncServiceProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
  }

  public static void injectSyncService(IntegrityCheckWorker instance, SyncService syncService) {
    instance.syncService = syncService;
  }

  public static void injectAnalytics(IntegrityCheckWorker instance, Analytics analytics) {
    instance.analytics = analytics;
  }
}
