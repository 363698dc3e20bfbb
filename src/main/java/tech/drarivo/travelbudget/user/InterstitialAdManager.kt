/*
 * Decides whether an interstitial ad may be shown and keeps the counters that decision reads in
 * Preferences. Ads must be switched on by remote config and the user must lack premium access, and
 * then transaction-count and once-per-session limits apply. Callers report each outcome through
 * didShowInterstitialAd or didNotShowInterstitialAd and clear the session flag with
 * newSessionStarted.
 */
package tech.drarivo.travelbudget.user

import io.reactivex.Scheduler
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import timber.log.Timber
import tech.drarivo.travelbudget.common.Preferences
import tech.drarivo.travelbudget.common.injection.application.IoScheduler
import tech.drarivo.travelbudget.common.remoteconfig.RemoteConfig
import tech.drarivo.travelbudget.premium.PurchasesHelper
import tech.drarivo.travelbudget.repositories.TransactionRepository

class InterstitialAdManager @Inject constructor(
        private val preferences: Preferences,
        private val remoteConfig: RemoteConfig,
        private val transactionRepository: TransactionRepository,
        private val purchasesHelper: PurchasesHelper,
        @IoScheduler private val ioScheduler: Scheduler
) {

    /**
     * True only with at least 8 transactions overall, at least 4 since the last ad and no ad yet
     * this session; e.g. 10 transactions with a counter of 3 gives false.
     */
    fun shouldSeeInterstitialAd(): Single<Boolean> =
            getAreInterstitialAdsEnabled()
                    .map { areAdsEnabled ->
                        val transactionCount = transactionRepository.allTransactionsCount
                        val transactionCountSinceLastInterstitial = preferences.transactionCountSinceInterstitial
                        val hasSeenInterstitialInThisSession = preferences.hasSeenInterstitialInThisSession
                        areAdsEnabled &&
                                transactionCount >= 8 &&
                                transactionCountSinceLastInterstitial >= 4 &&
                                !hasSeenInterstitialInThisSession
                    }

    fun didShowInterstitialAd() {
        preferences.hasSeenInterstitialInThisSession = true
        // After this reset, four didNotShowInterstitialAd calls are needed before the counter
        // check passes again.
        preferences.transactionCountSinceInterstitial = 0
    }

    fun didNotShowInterstitialAd() {
        preferences.transactionCountSinceInterstitial++
    }

    fun newSessionStarted() {
        preferences.hasSeenInterstitialInThisSession = false
    }

    private fun getAreInterstitialAdsEnabled(): Single<Boolean> =
            if (!remoteConfig.shouldShowInterstitialAds) {
                Single.just(false)
            } else purchasesHelper.hasPremiumAccess(ioScheduler)
                    .map { !it }
                    .timeout(500, TimeUnit.MILLISECONDS)
                    .onErrorReturn {
                        Timber.e(it, "Timeout while checking if interstitial ads are enabled")
                        false
                    }
}
