/*
 * Constructs DatabaseObserver objects from an analytics service, a Realm instance manager and a UI
 * scheduler. The constructor, or create, keeps the three providers. Each get() reads every
 * provider once and forwards the values through newInstance to the observer's constructor, so each
 * call yields a separate observer. Callers that already hold the three values can use newInstance
 * without providers.
 */
package tech.drarivo.travelbudget.sync;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

import tech.drarivo.travelbudget.analytics.Analytics;
import tech.drarivo.travelbudget.realm.RealmInstanceManager;

public final class DatabaseObserver_Factory implements Factory<DatabaseObserver> {
  private final Provider<Analytics> analyticsProvider;

  private final Provider<RealmInstanceManager> realmInstanceManagerProvider;

  private final Provider<Scheduler> uiSchedulerProvider;

  public DatabaseObserver_Factory(Provider<Analytics> analyticsProvider,
      Provider<RealmInstanceManager> realmInstanceManagerProvider,
      Provider<Scheduler> uiSchedulerProvider) {
    this.analyticsProvider = analyticsProvider;
    this.realmInstanceManagerProvider = realmInstanceManagerProvider;
    this.uiSchedulerProvider = uiSchedulerProvider;
  }

  @Override
  public DatabaseObserver get() {
    // Providers are read in argument order. If any of them throws, no observer is built and the
    // later providers are not read.
    return newInstance(analyticsProvider.get(), realmInstanceManagerProvider.get(), uiSchedulerProvider.get());
  }

  public static DatabaseObserver_Factory create(Provider<Analytics> analyticsProvider,
      Provider<RealmInstanceManager> realmInstanceManagerProvider,
      Provider<Scheduler> uiSchedulerProvider) {
    return new DatabaseObserver_Factory(analyticsProvider, realmInstanceManagerProvider, uiSchedulerProvider);
  }

  public static DatabaseObserver newInstance(Analytics analytics,
      RealmInstanceManager realmInstanceManager, Scheduler uiScheduler) {
    return new DatabaseObserver(analytics, realmInstanceManager, uiScheduler);
  }
}
