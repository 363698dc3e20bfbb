/*
 * Fills the syncService and analytics fields of a FullSyncWorker that has already been
 * constructed. Both providers are stored at creation. injectMembers resolves them one at a time
 * and assigns each field through its own static method. Those methods can also be called on their
 * own to set a single field with a value already in hand.
 */
package tech.drarivo.travelbudget.sync;

import dagger.MembersInjector;

import javax.inject.Provider;

import tech.drarivo.travelbudget.analytics.Analytics;

public final class FullSyncWorker_MembersInjector implements MembersInjector<FullSyncWorker> {
  private final Provider<SyncService> syncServiceProvider;

  private final Provider<Analytics> analyticsProvider;

  public FullSyncWorker_MembersInjector(Provider<SyncService> syncServiceProvider,
      Provider<Analytics> analyticsProvider) {
    this.syncServiceProvider = syncServiceProvider;
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<FullSyncWorker> create(Provider<SyncService> syncServiceProvider,
      Provider<Analytics> analyticsProvider) {
    return new FullSyncWorker_MembersInjector(syncServiceProvider, analyticsProvider);
  }

  @Override
  public void injectMembers(FullSyncWorker instance) {
    // The sync service is assigned before analytics is resolved; if the analytics provider then
    // throws, the worker keeps the new sync service but an unchanged analytics field.
    injectSyncService(instance, syncServiceProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
  }

  public static void injectSyncService(FullSyncWorker instance, SyncService syncService) {
    instance.syncService = syncService;
  }

  public static void injectAnalytics(FullSyncWorker instance, Analytics analytics) {
    instance.analytics = analytics;
  }
}
