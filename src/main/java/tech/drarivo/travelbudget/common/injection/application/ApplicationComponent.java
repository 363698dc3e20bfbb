/*
 * Singleton-scoped Dagger component built from ApplicationModule. It exposes provision methods
 * that return the app-wide objects, such as schedulers, repositories, API services, the two Gson
 * variants and Firebase objects. Members-injection methods fill the @Inject fields of objects that
 * are created outside Dagger. A consumer obtains one component instance and reuses it, so
 * @Singleton bindings stay shared across every caller.
 */
package tech.drarivo.travelbudget.common.injection.application;

import android.app.Application;
import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import dagger.Component;

import io.reactivex.Scheduler;

import java.util.Locale;

import javax.inject.Singleton;

import tech.drarivo.travelbudget.analytics.Analytics;
import tech.drarivo.travelbudget.analytics.CampaignTrackingReceiver;
import tech.drarivo.travelbudget.authentication.FirebaseTokenManager;
import tech.drarivo.travelbudget.common.Preferences;
import tech.drarivo.travelbudget.common.UserSession;
import tech.drarivo.travelbudget.common.remoteconfig.RemoteConfig;
import tech.drarivo.travelbudget.fx.CurrencyFractionalDigitsMigrations;
import tech.drarivo.travelbudget.fx.FxRepository;
import tech.drarivo.travelbudget.fx.api.FxApiService;
import tech.drarivo.travelbudget.images.DeleteImageWorker;
import tech.drarivo.travelbudget.images.ImageService;
import tech.drarivo.travelbudget.invite.InvitationHelper;
import tech.drarivo.travelbudget.notifications.FirebaseNotificationService;
import tech.drarivo.travelbudget.notifications.NotificationTokenManager;
import tech.drarivo.travelbudget.places.PlacesApiService;
import tech.drarivo.travelbudget.premium.PurchasesHelper;
import tech.drarivo.travelbudget.realm.RealmInstanceManager;
import tech.drarivo.travelbudget.realm.RealmProvider;
import tech.drarivo.travelbudget.repositories.TransactionRepository;
import tech.drarivo.travelbudget.repositories.TravelerRepository;
import tech.drarivo.travelbudget.repositories.TripRepository;
import tech.drarivo.travelbudget.repositories.UserRepository;
import tech.drarivo.travelbudget.sync.DatabaseObserver;
import tech.drarivo.travelbudget.sync.FullSyncWorker;
import tech.drarivo.travelbudget.sync.IntegrityCheckWorker;
import tech.drarivo.travelbudget.sync.SyncApiService;
import tech.drarivo.travelbudget.sync.SyncService;
import tech.drarivo.travelbudget.user.InterstitialAdManager;
import tech.drarivo.travelbudget.util.DrawableProvider;

@Singleton
@Component(modules = ApplicationModule.class)
public interface ApplicationComponent {
    Application application();

    /**
     * The qualifier separates this Context binding from any unqualified Context. ApplicationModule
     * serves it with the Application object itself.
     */
    @ApplicationContext
    Context context();

    /**
     * IoScheduler and UiScheduler qualify the two Rx Scheduler bindings. Without them Dagger would
     * see two bindings for the same type and fail to build.
     */
    @IoScheduler
    Scheduler ioScheduler();

    @UiScheduler
    Scheduler uiScheduler();

    Locale defaultLocale();

    UserRepository userRepository();

    TripRepository tripRepository();

    TransactionRepository transactionRepository();

    TravelerRepository travelerRepository();

    FxRepository fxRepository();

    FxApiService fxApiService();

    ImageService imageService();

    RemoteConfig remoteConfig();

    Gson gson();

    /**
     * Returns the hashing-specific Gson configuration. The unqualified gson() above returns the
     * general-purpose instance, and the two are configured differently.
     */
    @ForHashing
    Gson gsonForHashing();

    Analytics analytics();

    NotificationTokenManager notificationTokenManager();

    void inject(FirebaseNotificationService firebaseNotificationService);

    UserSession userSession();

    RealmProvider realmProvider();

    RealmInstanceManager realmInstanceManager();

    Preferences preferences();

    DatabaseObserver databaseObserver();

    SyncService syncService();

    SyncApiService syncApiService();

    void inject(DeleteImageWorker deleteImageWorker);

    DrawableProvider drawableProvider();

    InvitationHelper invitationHelper();

    void inject(FullSyncWorker fullSyncWorker);

    void inject(IntegrityCheckWorker integrityCheckWorker);

    /**
     * This is IntegrityCheckWorker's nested Scheduler type, not the Rx Scheduler. Its provider is
     * unscoped, so each call returns a new object.
     */
    IntegrityCheckWorker.Scheduler integrityCheckWorkerScheduler();

    FirebaseAuth firebaseAuth();

    void inject(CampaignTrackingReceiver campaignTrackingReceiver);

    PurchasesHelper purchasesHelper();

    FirebaseTokenManager firebaseTokenManager();

    PlacesApiService placesApiService();

    CurrencyFractionalDigitsMigrations currencyFractionalDigitsMigration();

    InterstitialAdManager interstitialAdManager();
}
