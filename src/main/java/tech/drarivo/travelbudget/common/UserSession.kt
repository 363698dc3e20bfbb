/*
 * Manages the signed-in user's session: it resolves the current user id, configures the local
 * Realm, copies trips from a per-user synced Realm into the local one, and builds the sign-up and
 * sign-in flows as one Completable chain. Each flow runs its steps in order with andThen. A
 * failing step ends the chain, and background sync starts only after every step has completed.
 * Logout wipes the local Realm, the Firebase sign-in and the preferences. The remaining methods
 * decide which cards, dialogs and offers the UI shows, using transaction counts, dates stored in
 * preferences and Firebase account metadata.
 */
package tech.drarivo.travelbudget.common

import com.google.android.gms.common.util.CollectionUtils
import com.google.firebase.auth.FirebaseAuth
import io.reactivex.Completable
import io.reactivex.Scheduler
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.SyncConfiguration
import io.realm.SyncManager
import io.realm.SyncUser
import io.smooch.core.User
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber
import tech.drarivo.travelbudget.common.extension.differenceInDays
import tech.drarivo.travelbudget.common.extension.plusDays
import tech.drarivo.travelbudget.common.injection.application.IoScheduler
import tech.drarivo.travelbudget.fx.CurrencyFractionalDigitsMigrations
import tech.drarivo.travelbudget.fx.FxRepository
import tech.drarivo.travelbudget.model.Trip
import tech.drarivo.travelbudget.model.migration.RealmMigrations
import tech.drarivo.travelbudget.notifications.NotificationTokenManager
import tech.drarivo.travelbudget.premium.PurchasesHelper
import tech.drarivo.travelbudget.premium.PurchasesResult
import tech.drarivo.travelbudget.premium.asCompletable
import tech.drarivo.travelbudget.realm.RealmInstanceManager
import tech.drarivo.travelbudget.repositories.CategoryRepository
import tech.drarivo.travelbudget.repositories.CountryRepository
import tech.drarivo.travelbudget.repositories.PaymentMethodRepository
import tech.drarivo.travelbudget.repositories.TransactionRepository
import tech.drarivo.travelbudget.repositories.TravelerRepository
import tech.drarivo.travelbudget.repositories.UserRepository
import tech.drarivo.travelbudget.sync.DatabaseObserver
import tech.drarivo.travelbudget.sync.SyncApiService
import tech.drarivo.travelbudget.sync.SyncService
import tech.drarivo.travelbudget.sync.status.ApiStatusService
import tech.drarivo.travelbudget.sync.status.SyncApiStatus
import tech.drarivo.travelbudget.authentication.ApiIsDownException

/**
 * As a singleton, every injection point shares the same ghostLoginUserId.
 */
@Singleton
class UserSession @Inject constructor(
    private val realmInstanceManager: RealmInstanceManager,
    private val travelerRepository: TravelerRepository,
    private val syncService: SyncService,
    private val syncApiService: SyncApiService,
    private val apiStatusService: ApiStatusService,
    private val userRepository: UserRepository,
    private val fxRepository: FxRepository,
    private val countryRepository: CountryRepository,
    private val categoryRepository: CategoryRepository,
    private val firebaseAuth: FirebaseAuth,
    private val databaseObserver: DatabaseObserver,
    private val preferences: Preferences,
    private val notificationTokenManager: NotificationTokenManager,
    private val purchasesHelper: PurchasesHelper,
    private val transactionRepository: TransactionRepository,
    private val currencyFractionalDigitsMigrations: CurrencyFractionalDigitsMigrations,
    private val paymentMethodRepository: PaymentMethodRepository,
    @IoScheduler private val ioScheduler: Scheduler
) {

    /**
     * When set, this id replaces the Firebase uid in currentUserId; null falls back to the
     * Firebase user.
     */
    var ghostLoginUserId: String? = null

    /**
     * Throws when no ghost id is set and no Firebase user is signed in, because of the !! on
     * currentUser.
     */
    val currentUserId: String
        get() = ghostLoginUserId ?: firebaseAuth.currentUser!!.uid

    val doesUserExistInDatabase: Boolean
        get() {
            // A synchronous repository lookup, so it also throws when currentUserId cannot be
            // resolved.
            val user = userRepository.getUserByIdSync(currentUserId)
            return user != null
        }

    val isLoggedIn: Boolean
        get() {
            // Only the Firebase sign-in counts here; a ghost id alone does not make this true.
            return firebaseAuth.currentUser != null
        }

    /**
     * The local schema is at version 18, and RealmMigrations upgrades Realm files written with
     * older versions.
     */
    private val defaultRealmConfig: RealmConfiguration =
        RealmConfiguration.Builder()
            .schemaVersion(18L)
            .migration(RealmMigrations())
            .build()

    fun setDefaultRealmConfig() {
        // This must run before any Realm.getDefaultInstance() call, including the one in
        // migrateToNewSyncApi.
        Realm.setDefaultConfiguration(defaultRealmConfig)
    }

    private val apiStatusCheck: Completable =
        apiStatusService.apiStatus.flatMapCompletable {
            // An UP status completes, so the chained steps run. A DOWN status fails with
            // ApiIsDownException before any repository is touched.
            when (it) {
                SyncApiStatus.UP -> Completable.complete()
                SyncApiStatus.DOWN -> Completable.error(ApiIsDownException())
            }
        }

    internal fun getSyncedRealm(
        realmUrl: String,
        waitForRemote: Boolean
    ): Realm {
        // Opens the Realm for the current SyncUser at realmUrl, with schema version 0.
        val syncedConfig = SyncConfiguration.Builder(SyncUser.current(), realmUrl)
            .schemaVersion(0L)
            .build()

        val instance = Realm.getInstance(syncedConfig)

        try {
            if (waitForRemote) {
                // Blocks until all server changes are downloaded, so the caller reads remote data
                // rather than a stale local copy.
                SyncManager.getSession(syncedConfig).downloadAllServerChanges()
            }
            instance.refresh()
        } catch (e: Throwable) {
            // On failure the instance is closed before the rethrow. On success the caller owns the
            // returned instance and must close it.
            instance.close()
            throw e
        }
        return instance
    }

    fun migrateToNewSyncApi(waitForRemote: Boolean): Completable {
        // Uses the default local Realm, so setDefaultRealmConfig must have been called first.
        return migrateFromSyncedToLocal(
            provideLocalRealmInstance = { Realm.getDefaultInstance() },
            userId = currentUserId,
            waitForRemote = waitForRemote
        )
    }

    private fun migrateFromSyncedToLocal(
        provideLocalRealmInstance: () -> Realm,
        userId: String,
        waitForRemote: Boolean
    ): Completable {
        // The work runs only when the Completable is subscribed to.
        return Completable.fromCallable {
            // The legacy path is "/<userId>/default".
            val syncedRealm = getSyncedRealm("/$userId/default", waitForRemote)
            try {
                val localRealmInstance = provideLocalRealmInstance()
                try {
                    val trips = syncedRealm.where(Trip::class.java).findAll()
                    // copyToRealmOrUpdate overwrites local trips that share a primary key.
                    // accessId is set on the returned managed copies inside the same transaction,
                    // so it is saved with them.
                    localRealmInstance.executeTransaction { localRealm ->
                        localRealm.copyToRealmOrUpdate(trips).forEach { it.accessId = assembleAccessIdFromLegacyTrip(it, userId) }
                    }
                } finally {
                    // The nested finally blocks close the local Realm first and the synced Realm
                    // last, even when the copy throws.
                    localRealmInstance.close()
                }
            } finally {
                syncedRealm.close()
            }
        }
    }

    // Needed for old synced app support.
    internal fun assembleAccessIdFromLegacyTrip(
        trip: Trip,
        userId: String
    ): String {
        // Throws if travelers is null. Only travelers with an email decide whether the trip counts
        // as shared.
        val travelersWithEmail = trip.travelers!!.filter { it.email != null }

        val realmUrl: String? = trip.realmUrl
        // Example with uid "t1": realmUrl "/abc/default" gives "abc-shared-t1". A null or empty
        // realmUrl with two or more emailed travelers gives "<userId>-shared-t1". Otherwise the
        // result is userId alone.
        return when {
            realmUrl != null && realmUrl.isNotEmpty() -> {
                realmUrl.removePrefix("/").replace("/default", "-shared-") + trip.uid
            }
            travelersWithEmail.size > 1 -> {
                "$userId-shared-${trip.uid}"
            }
            else -> {
                userId
            }
        }
    }

    fun signUp(userId: String, email: String, createNewUser: Boolean): Completable {
        User.getCurrentUser().firstName = userId
        // A new user gets a purchases alias, FX rates (initFxRates if the refresh fails),
        // countries, a user record, a traveler, categories and payment methods, then the
        // notification token. The user and traveler records use currentUserId, while purchases and
        // sync use the userId argument.
        return if (createNewUser) {
            apiStatusCheck.andThen(purchasesHelper.alias(userId, ioScheduler).asCompletable())
                .andThen(
                    fxRepository.refreshFxRates()
                        .onErrorResumeNext { fxRepository.initFxRates() }
                )
                .andThen(countryRepository.initCountries())
                .andThen(userRepository.createUser(currentUserId, email, 10913))
                .andThen(travelerRepository.createTravelerForUser(currentUserId, email))
                .andThen(categoryRepository.initCategories())
                .andThen(paymentMethodRepository.initPaymentMethodsIfEmpty())
                .andThen(notificationTokenManager.sendTokenIfPossible(this, ioScheduler))
                .doOnComplete { syncService.startSync(userId) }
        } else {
            // An existing user is pulled from the API first, so local data exists before the
            // purchases steps. Errors from the purchase migration are ignored. No user, traveler
            // or category records are created here.
            apiStatusCheck.andThen(syncService.getFullSyncFromApi(userId))
                .andThen(purchasesHelper.identify(userId, ioScheduler).asCompletable())
                .andThen(
                    purchasesHelper.migratePurchasesIfNecessary(userId, ioScheduler)
                        .asCompletable()
                        .onErrorComplete()
                )
                .andThen(
                    fxRepository.refreshFxRates()
                        .onErrorResumeNext { fxRepository.initFxRates() })
                .andThen(countryRepository.initCountries())
                .andThen(paymentMethodRepository.initPaymentMethodsIfEmpty())
                .andThen(notificationTokenManager.sendTokenIfPossible(this, ioScheduler))
                .doOnComplete {
                    syncService.startSync(userId)
                    // Runs after startSync, and only when the whole chain has completed.
                    currencyFractionalDigitsMigrations.runMigrations(userId)
                }
        }
    }

    fun logout() {
        // Observers are stopped before the wipe and restarted after it, so the deletion runs while
        // nothing is observed.
        databaseObserver.stopObservingAll()

        val realm = realmInstanceManager.defaultRealmInstance
        realm.executeTransaction { it.deleteAll() }
        realm.close()
        firebaseAuth.signOut()
        preferences.clear()
        databaseObserver.observeAll()
        // The reset runs in the background after logout returns. Only a failure is handled, by
        // logging its code and message.
        purchasesHelper.reset {
            if (it is PurchasesResult.Failure) {
                Timber.e("Purchases reset failed with error: ${it.error.code}(${it.error.message})")
            }
        }
    }

    fun addAccessIdAndSync(accessId: String, userId: String): Completable {
        // The full sync starts only if sending the single access id succeeds.
        return syncApiService.sendAccessIds(userId, CollectionUtils.listOf(accessId))
            .andThen(syncService.getFullSyncFromApi(userId))
    }

    fun isValid(userId: String): Boolean {
        // Same check as doesUserExistInDatabase, but for any id.
        return userRepository.getUserByIdSync(userId) != null
    }

    fun shouldSeeConnectToGoogleCard(): Boolean {
        // Throws if no Firebase user. The card shows for an anonymous account with 16 or more
        // transactions, when the card was last seen more than 30 days ago.
        val firebaseUser = firebaseAuth.currentUser!!
        return firebaseUser.isAnonymous
                && transactionRepository.allTransactionsCount > 15
                && differenceInDays(preferences.lastSeenConnectToGoogleCard, Date()) > 30
    }

    fun shouldSeeShareTripCard(): Boolean {
        // With 3 or fewer transactions the user lookup is skipped. A missing user record hides the
        // card.
        return if (transactionRepository.allTransactionsCount > 3) {
            val user = userRepository.getUserByIdSync(currentUserId)
            user != null && !user.dontShowShareTripCard
        } else false
    }

    fun shouldSeeRateTheAppCard(): Boolean {
        val transactionsCount = transactionRepository.allTransactionsCount
        // Needs 6 or more transactions and at least 5 days since the dialog was last seen.
        return transactionsCount > 5 &&
                differenceInDays(preferences.lastSeenRateTheAppDialog, Date()) >= 5
    }

    fun shouldSeeFeatureSurvey(): Boolean {
        // Needs 11 or more transactions and the survey not yet seen.
        return !preferences.hasSeenFeatureSurvey && transactionRepository.allTransactionsCount > 10
    }

    fun shouldSeeUpsellDialog(): Boolean {
        val user = userRepository.getUserByIdSync(currentUserId)
        return user != null && user.shouldSeeUpsellDialog
    }

    fun isEligibleForPremiumOffer(): Boolean {
        // True until the stored expiration moment passes.
        return preferences.lifetimeOfferExpiration.after(Date())
    }

    fun getCountdownString(): String {
        // Example: 3,723,000 ms left gives 1 hour, 62 − 60 = 2 minutes and 3723 − 3600 − 120 = 3
        // seconds, which formats as "01:02:03". Hours are not capped at 24.
        val millis = preferences.lifetimeOfferExpiration.time - Date().time
        val hours = TimeUnit.MILLISECONDS.toHours(millis)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(hours)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.HOURS.toSeconds(hours) -
                TimeUnit.MINUTES.toSeconds(minutes)
        return String.format("%02d:%02d:%02d", hours, minutes, seconds)
    }

    fun resetOfferCountdown() {
        // Sets the expiration one day from now, which makes isEligibleForPremiumOffer true again.
        preferences.lifetimeOfferExpiration = Date().plusDays(1)
    }

    fun shouldSeeCategoryPackageOffer(): Boolean {
        val currentDate = Date()
        // With no Firebase user or no metadata, the creation date falls back to now, which gives 0
        // days and hides the offer.
        val firebaseCreationDate = Date(firebaseAuth.currentUser?.metadata?.creationTimestamp ?: currentDate.time)
        return differenceInDays(firebaseCreationDate, Date()) >= 8
    }
}
