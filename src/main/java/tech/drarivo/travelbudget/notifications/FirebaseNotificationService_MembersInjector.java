/*
 * Assigns six fields on an existing FirebaseNotificationService: preferences, sync API service,
 * sync service, user session, an IO Scheduler and analytics. injectMembers reads each provider
 * once per call, in that order. It passes each value to a static method that assigns a single
 * field directly. Those static methods can also be called one at a time with values that are
 * already resolved. The scheduler is selected by the IoScheduler qualifier, so the provider wired
 * in must be the one bound under that qualifier, not just any Scheduler.
 */
package tech.drarivo.travelbudget.notifications;

import dagger.MembersInjector;

import io.reactivex.Scheduler;

import javax.inject.Provider;

import tech.drarivo.travelbudget.analytics.Analytics;
import tech.drarivo.travelbudget.common.Preferences;
import tech.drarivo.travelbudget.common.UserSession;
import tech.drarivo.travelbudget.common.injection.application.IoScheduler;
import tech.drarivo.travelbudget.sync.SyncApiService;
import tech.drarivo.travelbudget.sync.SyncService;

public final class FirebaseNotificationService_MembersInjector implements MembersInjector<FirebaseNotificationService> {
  private final Provider<Preferences> preferencesProvider;

  private final Provider<SyncApiService> syncApiServiceProvider;

  private final Provider<SyncService> syncServiceProvider;

  private final Provider<UserSession> userSessionProvider;

  /**
   * The field type carries no qualifier. The component decides which Scheduler binding fills this
   * provider, and IoScheduler marks the expected one.
   */
  private final Provider<Scheduler> ioSchedulerProvider;

  private final Provider<Analytics> analyticsProvider;

  public FirebaseNotificationService_MembersInjector(Provider<Preferences> preferencesProvider,
      Provider<SyncApiService> syncApiServiceProvider, Provider<SyncService> syncServiceProvider,
      Provider<UserSession> userSessionProvider, Provider<Scheduler> ioSchedulerProvider,
      Provider<Analytics> analyticsProvider) {
    this.preferencesProvider = preferencesProvider;
    this.syncApiServiceProvider = syncApiServiceProvider;
    this.syncServiceProvider = syncServiceProvider;
    this.userSessionProvider = userSessionProvider;
    this.ioSchedulerProvider = ioSchedulerProvider;
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<FirebaseNotificationService> create(
      Provider<Preferences> preferencesProvider, Provider<SyncApiService> syncApiServiceProvider,
      Provider<SyncService> syncServiceProvider, Provider<UserSession> userSessionProvider,
      Provider<Scheduler> ioSchedulerProvider, Provider<Analytics> analyticsProvider) {
    return new FirebaseNotificationService_MembersInjector(preferencesProvider, syncApiServiceProvider, syncServiceProvider, userSessionProvider, ioSchedulerProvider, analyticsProvider);
  }

  @Override
  public void injectMembers(FirebaseNotificationService instance) {
    // If a provider throws, the fields after it in this sequence stay unset.
    injectPreferences(instance, preferencesProvider.get());
    injectSyncApiService(instance, syncApiServiceProvider.get());
    injectSyncService(instance, syncServiceProvider.get());
    injectUserSession(instance, userSessionProvider.get());
    injectIoScheduler(instance, ioSchedulerProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
  }

  public static void injectPreferences(FirebaseNotificationService instance,
      Preferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectSyncApiService(FirebaseNotificationService instance,
      SyncApiService syncApiService) {
    instance.syncApiService = syncApiService;
  }

  public static void injectSyncService(FirebaseNotificationService instance,
      SyncService syncService) {
    instance.syncService = syncService;
  }

  public static void injectUserSession(FirebaseNotificationService instance,
      UserSession userSession) {
    instance.userSession = userSession;
  }

  /**
   * The qualifier records which Scheduler binding belongs in ioScheduler.
   */
  @IoScheduler
  public static void injectIoScheduler(FirebaseNotificationService instance,
      Scheduler ioScheduler) {
    // Direct field writes like this one require the service's fields to be non-private.
    instance.ioScheduler = ioScheduler;
  }

  public static void injectAnalytics(FirebaseNotificationService instance, Analytics analytics) {
    instance.analytics = analytics;
  }
}
