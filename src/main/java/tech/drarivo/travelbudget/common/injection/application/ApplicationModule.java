/*
 * Supplies the app-wide Dagger bindings: Rx schedulers, four Retrofit API services, two Gson
 * configurations, and Firebase and Amplitude objects. The general Gson feeds the JSON converter of
 * every Retrofit service, and one SyncAuthInterceptor is shared by the image and sync clients.
 * Each API service gets its own OkHttp client with header-level logging. The providers marked
 * @Singleton run once per component. The context, scheduler and integrity-scheduler providers are
 * unscoped and run on every request.
 */
package tech.drarivo.travelbudget.common.injection.application;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory;

import dagger.Module;
import dagger.Provides;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.Locale;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import tech.drarivo.travelbudget.R;
import tech.drarivo.travelbudget.analytics.Analytics;
import tech.drarivo.travelbudget.analytics.AnalyticsWithFirebaseAndAmplitude;
import tech.drarivo.travelbudget.common.LanguageCodeProvider;
import tech.drarivo.travelbudget.common.json.DoubleAsIntIfWholeAdapter;
import tech.drarivo.travelbudget.common.json.HereAutosuggestTypeAdapterFactory;
import tech.drarivo.travelbudget.common.json.TransactionTypeAdapterFactory;
import tech.drarivo.travelbudget.common.json.UtcDateTypeAdapter;
import tech.drarivo.travelbudget.common.remoteconfig.RemoteConfig;
import tech.drarivo.travelbudget.fx.api.FxApiService;
import tech.drarivo.travelbudget.images.ImageApiService;
import tech.drarivo.travelbudget.places.PlacesApiService;
import tech.drarivo.travelbudget.sync.IntegrityCheckWorker;
import tech.drarivo.travelbudget.sync.SyncApiService;
import tech.drarivo.travelbudget.sync.SyncAuthInterceptor;

@Module
public class ApplicationModule {

    protected final Application application;

    /**
     * The module has no no-arg constructor, so Dagger cannot create it, and the component builder
     * must be handed an instance.
     */
    public ApplicationModule(Application application) {
        this.application = application;
    }

    @Provides
    Application provideApplication() {
        return application;
    }

    @Provides
    @ApplicationContext
    Context provideContext() {
        // Returns the same object as provideApplication, so the application context and the
        // Application are one instance.
        return application;
    }

    @Provides
    @IoScheduler
    Scheduler provideIoScheduler() {
        // Wraps AsyncTask's shared thread pool, so IO work runs on that pool. Each injection gets
        // a new Scheduler wrapper over the same executor.
        return Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Provides
    @UiScheduler
    Scheduler provideUiScheduler() {
        // Work observed on this scheduler runs on Android's main thread.
        return AndroidSchedulers.mainThread();
    }

    @Provides
    @Singleton
    ImageApiService provideImageApiService(Gson gson,
                                           SyncAuthInterceptor syncAuthInterceptor) {
        // HEADERS level logs request and response lines with their headers but no bodies.
        // redactHeader masks the token header's value in that output.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        loggingInterceptor.redactHeader(SyncAuthInterceptor.TOKEN_HEADER);

        // OkHttp runs application interceptors in the order added. The auth interceptor therefore
        // modifies the request before the logging interceptor sees it, and HEADERS level logs the
        // headers it added, with the token redacted.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(syncAuthInterceptor)
                .addInterceptor(loggingInterceptor)
                .build();

        // The base URL comes from a JVM system property, with a fixed default when the property is
        // unset. Retrofit rejects a base URL whose path does not end in '/'.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("travelbudget.images.url", "https://image-service.example/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        return retrofit.create(ImageApiService.class);
    }

    @Provides
    @Singleton
    PlacesApiService providePlacesApiService(Gson gson) {
        // This client has no auth interceptor, so there is no token header to redact.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .build();

        // Uses the same property-with-default pattern as the other services, under its own
        // property key.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("travelbudget.places.url", "https://places.api.here.com/places/v1/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        return retrofit.create(PlacesApiService.class);
    }

    @Provides
    @Singleton
    FxApiService provideFxApiService(Gson gson) {
        // Configured like the places client, with logging only and no authentication.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("travelbudget.fx.url", "https://www.budget-app.example/fxrates/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        return retrofit.create(FxApiService.class);
    }

    @Provides
    @Singleton
    SyncApiService provideSyncApiService(Gson gson,
                                         SyncAuthInterceptor syncAuthInterceptor) {
        // Built like the image client: the shared auth interceptor runs first and the logger
        // redacts the token header.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        loggingInterceptor.redactHeader(SyncAuthInterceptor.TOKEN_HEADER);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(syncAuthInterceptor)
                .addInterceptor(loggingInterceptor)
                .build();

        // Retrofit checks call adapter factories in the order they were added. RxJava2 types are
        // therefore matched first, and the coroutine adapter handles the Deferred return types
        // that remain.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("travelbudget.sync.url", "https://sync.budget-app.example"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addCallAdapterFactory(CoroutineCallAdapterFactory.create())
                .build();

        return retrofit.create(SyncApiService.class);
    }

    @Provides
    @Singleton
    Locale provideDefaultLocale() {
        // The provider is @Singleton, so the Locale in effect at first injection is kept for the
        // component's lifetime.
        return Locale.getDefault();
    }

    @Provides
    @Singleton
    Gson provideGson() {
        // General-purpose Gson. Lenient mode accepts JSON that strict parsing would reject, Dates
        // go through UtcDateTypeAdapter, and two factories handle transaction and autosuggest
        // types.
        return new GsonBuilder()
                .setLenient()
                .registerTypeAdapter(Date.class, new UtcDateTypeAdapter())
                .registerTypeAdapterFactory(new TransactionTypeAdapterFactory())
                .registerTypeAdapterFactory(new HereAutosuggestTypeAdapterFactory())
                .create();
    }

    @Provides
    @Singleton
    @ForHashing
    Gson provideGsonForHashing() {
        // Gson for hashing. HTML escaping is off, so characters such as '<', '&' and '=' are
        // written literally instead of as unicode escapes. Doubles use DoubleAsIntIfWholeAdapter
        // wrapped in nullSafe, so a null Double is written as JSON null without reaching the
        // adapter. Unlike provideGson, this builder is not lenient and has no autosuggest factory.
        return new GsonBuilder()
                .disableHtmlEscaping()
                .registerTypeAdapter(Double.class, new DoubleAsIntIfWholeAdapter().nullSafe())
                .registerTypeAdapter(Date.class, new UtcDateTypeAdapter())
                .registerTypeAdapterFactory(new TransactionTypeAdapterFactory())
                .addSerializationExclusionStrategy(new ExclusionStrategy() {
                    // Skips a field only when it carries @Expose(serialize = false). Fields
                    // without @Expose are still written, unlike Gson's
                    // excludeFieldsWithoutExposeAnnotation. For example, an unannotated field is
                    // kept and one marked serialize = false is dropped.
                    public boolean shouldSkipField(FieldAttributes f) {
                        Expose annotation = f.getAnnotation(Expose.class);
                        return annotation != null && !annotation.serialize();
                    }

                    // Returning false means no whole class is ever excluded; filtering happens per
                    // field only.
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                })
                .addDeserializationExclusionStrategy(new ExclusionStrategy() {
                    // Mirrors the serialization rule for reading: only @Expose(deserialize =
                    // false) fields are ignored.
                    public boolean shouldSkipField(FieldAttributes f) {
                        Expose annotation = f.getAnnotation(Expose.class);
                        return annotation != null && !annotation.deserialize();
                    }

                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                })
                .create();
    }

    @Provides
    @Singleton
    FirebaseRemoteConfig provideFirebaseRemoteConfig() {
        // Returns the Firebase-managed shared instance.
        return FirebaseRemoteConfig.getInstance();
    }

    @Provides
    @Singleton
    FirebaseAuth provideFirebaseAuth(LanguageCodeProvider languageCodeProvider) {
        // Sets the language code once, when the singleton is first created.
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.setLanguageCode(languageCodeProvider.getLanguageCode());
        return auth;
    }

    @Provides
    @Singleton
    Analytics provideAnalytics(@ApplicationContext Context context,
                               RemoteConfig remoteConfig) {
        // Amplitude is initialized with the API key from a string resource the first time
        // Analytics is requested, because the binding is @Singleton. Foreground tracking is
        // enabled on the same Application.
        AmplitudeClient amplitudeClient = Amplitude.getInstance()
                .initialize(application, application.getString(R.string.amplitude_key))
                .enableForegroundTracking(application);

        return new AnalyticsWithFirebaseAndAmplitude(application,
                remoteConfig,
                FirebaseAnalytics.getInstance(application),
                amplitudeClient);
    }

    @Provides
    IntegrityCheckWorker.Scheduler integrityCheckWorkerScheduler() {
        // Unscoped, so every injection site receives a new DefaultScheduler.
        return new IntegrityCheckWorker.DefaultScheduler();
    }
}
