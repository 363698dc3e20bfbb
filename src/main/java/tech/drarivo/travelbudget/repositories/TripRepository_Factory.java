/*
 * Builds TripRepository objects from eight providers, one per constructor argument. The
 * constructor and create only store the providers. Each get call asks every provider for a value
 * and passes the values to newInstance, which calls the TripRepository constructor with the
 * arguments in the same order. Every get therefore produces a new TripRepository, and any sharing
 * has to come from the providers themselves.
 */
package tech.drarivo.travelbudget.repositories;

import com.google.gson.Gson;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

import tech.drarivo.travelbudget.fx.FxRepository;
import tech.drarivo.travelbudget.realm.RealmInstanceManager;
import tech.drarivo.travelbudget.realm.RealmUtils;
import tech.drarivo.travelbudget.sync.DatabaseObserver;

public final class TripRepository_Factory implements Factory<TripRepository> {
  private final Provider<FxRepository> fxRepositoryProvider;

  private final Provider<SplitRepository> splitRepositoryProvider;

  private final Provider<RealmInstanceManager> realmInstanceManagerProvider;

  private final Provider<RealmUtils> realmUtilsProvider;

  private final Provider<DatabaseObserver> databaseObserverProvider;

  private final Provider<Gson> gsonProvider;

  /**
   * The two Scheduler providers have the same type, so only their position tells them apart.
   * ioSchedulerProvider fills the seventh argument and uiSchedulerProvider the eighth, and
   * swapping them would still compile.
   */
  private final Provider<Scheduler> ioSchedulerProvider;

  private final Provider<Scheduler> uiSchedulerProvider;

  public TripRepository_Factory(
      Provider<FxRepository> fxRepositoryProvider,
      Provider<SplitRepository> splitRepositoryProvider,
      Provider<RealmInstanceManager> realmInstanceManagerProvider,
      Provider<RealmUtils> realmUtilsProvider,
      Provider<DatabaseObserver> databaseObserverProvider,
      Provider<Gson> gsonProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider) {
    this.fxRepositoryProvider = fxRepositoryProvider;
    this.splitRepositoryProvider = splitRepositoryProvider;
    this.realmInstanceManagerProvider = realmInstanceManagerProvider;
    this.realmUtilsProvider = realmUtilsProvider;
    this.databaseObserverProvider = databaseObserverProvider;
    this.gsonProvider = gsonProvider;
    this.ioSchedulerProvider = ioSchedulerProvider;
    this.uiSchedulerProvider = uiSchedulerProvider;
  }

  @Override
  public TripRepository get() {
    // The providers are queried again on every call, in argument order, so a provider that builds
    // fresh objects gives each TripRepository its own new dependencies.
    return newInstance(
        fxRepositoryProvider.get(),
        splitRepositoryProvider.get(),
        realmInstanceManagerProvider.get(),
        realmUtilsProvider.get(),
        databaseObserverProvider.get(),
        gsonProvider.get(),
        ioSchedulerProvider.get(),
        uiSchedulerProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor: it stores the providers and resolves nothing
   * until get runs.
   */
  public static TripRepository_Factory create(
      Provider<FxRepository> fxRepositoryProvider,
      Provider<SplitRepository> splitRepositoryProvider,
      Provider<RealmInstanceManager> realmInstanceManagerProvider,
      Provider<RealmUtils> realmUtilsProvider,
      Provider<DatabaseObserver> databaseObserverProvider,
      Provider<Gson> gsonProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider) {
    return new TripRepository_Factory(
        fxRepositoryProvider,
        splitRepositoryProvider,
        realmInstanceManagerProvider,
        realmUtilsProvider,
        databaseObserverProvider,
        gsonProvider,
        ioSchedulerProvider,
        uiSchedulerProvider);
  }

  /**
   * Builds the repository from values that are already resolved, without going through any
   * provider; get delegates here so both paths order the arguments identically.
   */
  public static TripRepository newInstance(
      FxRepository fxRepository,
      SplitRepository splitRepository,
      RealmInstanceManager realmInstanceManager,
      RealmUtils realmUtils,
      DatabaseObserver databaseObserver,
      Gson gson,
      Scheduler ioScheduler,
      Scheduler uiScheduler) {
    return new TripRepository(
        fxRepository,
        splitRepository,
        realmInstanceManager,
        realmUtils,
        databaseObserver,
        gson,
        ioScheduler,
        uiScheduler);
  }
}
