/*
 * Builds FxRepository instances for Dagger from six providers, one for each constructor argument
 * of the repository. The constructor and create only store the providers and resolve none of them.
 * Each get call reads every provider once and passes the six values to newInstance, which calls
 * the FxRepository constructor directly. Whether callers share one repository or get a new one is
 * decided by the providers and the component that uses this factory, because newInstance always
 * constructs a new object.
 */
package tech.drarivo.travelbudget.fx;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

import tech.drarivo.travelbudget.common.Preferences;
import tech.drarivo.travelbudget.fx.api.FxApiService;
import tech.drarivo.travelbudget.realm.RealmInstanceManager;
import tech.drarivo.travelbudget.realm.RealmUtils;
import tech.drarivo.travelbudget.util.RawResourceReader;

public final class FxRepository_Factory implements Factory<FxRepository> {
  private final Provider<FxApiService> fxApiServiceProvider;

  private final Provider<RawResourceReader> rawResourceReaderProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<RealmInstanceManager> realmInstanceManagerProvider;

  private final Provider<RealmUtils> realmUtilsProvider;

  private final Provider<Preferences> preferencesProvider;

  public FxRepository_Factory(Provider<FxApiService> fxApiServiceProvider,
      Provider<RawResourceReader> rawResourceReaderProvider, Provider<Gson> gsonProvider,
      Provider<RealmInstanceManager> realmInstanceManagerProvider,
      Provider<RealmUtils> realmUtilsProvider, Provider<Preferences> preferencesProvider) {
    this.fxApiServiceProvider = fxApiServiceProvider;
    this.rawResourceReaderProvider = rawResourceReaderProvider;
    this.gsonProvider = gsonProvider;
    this.realmInstanceManagerProvider = realmInstanceManagerProvider;
    this.realmUtilsProvider = realmUtilsProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public FxRepository get() {
    // Providers are read in constructor parameter order. If one throws, the later ones are not
    // read and no repository is built.
    return newInstance(fxApiServiceProvider.get(), rawResourceReaderProvider.get(), gsonProvider.get(), realmInstanceManagerProvider.get(), realmUtilsProvider.get(), preferencesProvider.get());
  }

  public static FxRepository_Factory create(Provider<FxApiService> fxApiServiceProvider,
      Provider<RawResourceReader> rawResourceReaderProvider, Provider<Gson> gsonProvider,
      Provider<RealmInstanceManager> realmInstanceManagerProvider,
      Provider<RealmUtils> realmUtilsProvider, Provider<Preferences> preferencesProvider) {
    // Same as the constructor. Each component that needs the repository passes in its own
    // providers.
    return new FxRepository_Factory(fxApiServiceProvider, rawResourceReaderProvider, gsonProvider, realmInstanceManagerProvider, realmUtilsProvider, preferencesProvider);
  }

  public static FxRepository newInstance(FxApiService fxApiService,
      RawResourceReader rawResourceReader, Gson gson, RealmInstanceManager realmInstanceManager,
      RealmUtils realmUtils, Preferences preferences) {
    // Takes dependencies that are already resolved, so it can build a repository without any
    // Provider, for example from hand-written wiring.
    return new FxRepository(fxApiService, rawResourceReader, gson, realmInstanceManager, realmUtils, preferences);
  }
}
