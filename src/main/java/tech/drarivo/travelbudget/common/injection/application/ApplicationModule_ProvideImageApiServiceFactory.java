/*
 * Builds the ImageApiService for Dagger from two resolved dependencies, a Gson and a
 * SyncAuthInterceptor, handed to ApplicationModule.provideImageApiService. The constructor and
 * create() only keep the module and the two providers; the work happens in get(), which pulls both
 * values and calls the static provideImageApiService, where a null result throws a
 * NullPointerException.
 */
package tech.drarivo.travelbudget.common.injection.application;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tech.drarivo.travelbudget.images.ImageApiService;
import tech.drarivo.travelbudget.sync.SyncAuthInterceptor;

public final class ApplicationModule_ProvideImageApiServiceFactory implements Factory<ImageApiService> {
  private final ApplicationModule module;

  private final Provider<Gson> gsonProvider;

  private final Provider<SyncAuthInterceptor> syncAuthInterceptorProvider;

  public ApplicationModule_ProvideImageApiServiceFactory(ApplicationModule module,
      Provider<Gson> gsonProvider, Provider<SyncAuthInterceptor> syncAuthInterceptorProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
    this.syncAuthInterceptorProvider = syncAuthInterceptorProvider;
  }

  @Override
  public ImageApiService get() {
    // Gson is fetched before the interceptor, and both are fetched on every call, so the module
    // method runs once per get() with nothing kept between calls.
    return provideImageApiService(module, gsonProvider.get(), syncAuthInterceptorProvider.get());
  }

  public static ApplicationModule_ProvideImageApiServiceFactory create(ApplicationModule module,
      Provider<Gson> gsonProvider, Provider<SyncAuthInterceptor> syncAuthInterceptorProvider) {
    return new ApplicationModule_ProvideImageApiServiceFactory(module, gsonProvider, syncAuthInterceptorProvider);
  }

  public static ImageApiService provideImageApiService(ApplicationModule instance, Gson gson,
      SyncAuthInterceptor syncAuthInterceptor) {
    return Preconditions.checkNotNull(instance.provideImageApiService(gson, syncAuthInterceptor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
