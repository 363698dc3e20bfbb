/*
 * Loads Firebase Remote Config and exposes three feature flags read from it. The constructor
 * installs XML defaults, so each getter returns its default until fetched values are activated. It
 * also builds a cached Completable that fetches with a one-hour cache expiry and activates on
 * success. initConfig subscribes to it on the IO scheduler, and because of cache() the fetch runs
 * at most once, with later subscribers replaying its outcome.
 */
package tech.drarivo.travelbudget.common.remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.reactivex.Completable
import io.reactivex.Scheduler
import javax.inject.Inject
import javax.inject.Singleton
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.injection.application.IoScheduler
import timber.log.Timber

@Singleton
class RemoteConfig @Inject constructor(
        private val firebaseRemoteConfig: FirebaseRemoteConfig,
        @IoScheduler private val ioScheduler: Scheduler
) {
    private val config: Completable

    init {
        firebaseRemoteConfig.setDefaults(R.xml.remote_confifg_defaults)
        val cacheExpirationInSeconds = 3600L
        config = Completable.create { emitter ->
            firebaseRemoteConfig.fetch(cacheExpirationInSeconds).addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Timber.d("Successfully fetched remote config")
                    firebaseRemoteConfig.activate()
                    emitter.onComplete()
                } else {
                    Timber.e("Failed to fetch remote config")
                    // A task can fail without an exception, so the fallback keeps onError from
                    // receiving null.
                    emitter.onError(task.exception ?: IllegalStateException("Couldn't fetch remote config"))
                }
            }
        }.cache()
    }

    fun initConfig() {
        // The success handler is empty. A failure is only logged, so the flags keep their defaults
        // or previously activated values.
        config.subscribeOn(ioScheduler).subscribe({ }, { Timber.e(it) })
    }

    val shouldApplySubscriptionTiers: Boolean
        get() = firebaseRemoteConfig.getBoolean(CONFIG_KEY_SUBSCRIPTION_TIERS)

    val shouldShowInterstitialAds: Boolean
        get() = firebaseRemoteConfig.getBoolean(CONFIG_KEY_SHOW_INTERSTITIAL_ADS)

    val isSupportChatDown: Boolean
        get() = firebaseRemoteConfig.getBoolean(CONFIG_KEY_SUPPORT_CHAT_DOWN)

    companion object {
        private const val CONFIG_KEY_SUBSCRIPTION_TIERS = "use_subscription_tiers"
        private const val CONFIG_KEY_SHOW_INTERSTITIAL_ADS = "show_interstitial_ads"
        private const val CONFIG_KEY_SUPPORT_CHAT_DOWN    = "support_chat_down"
    }
}
