package tech.drarivo.travelbudget.analytics

import com.revenuecat.purchases.PurchaserInfo
import com.revenuecat.purchases.PurchasesError
import tech.drarivo.travelbudget.stats.GroupBy
import tech.drarivo.travelbudget.toolbar.metrics.MetricType

/**
 * Every analytics event the app reports is declared here; implementations are injected, as into
 * CampaignTrackingReceiver and FirebaseTokenManager.
 */
interface Analytics {
    /**
     * Each constant carries a fixed lowercase string next to its name, so renaming a constant
     * leaves its string unchanged.
     */
    enum class BalanceUpsellMessage(val message: String) {
        SEE_BALANCE("see_balance"),
        SETTLE_DEBTS("settle_debts")
    }

    fun trackChangedMetric(id: String, type: MetricType)
    fun trackAddedPaymentMethod(name: String)
    fun trackSavedTransfer(existing: Boolean)
    fun trackCreatedTrip(
        name: String,
        budget: Long,
        currencyCode: String,
        differenceStartToToday: Long,
        tripDuration: Long
    )

    fun trackAddedTraveler()
    fun trackSelectedPieChartGrouping(groupBy: GroupBy)
    fun trackUpdatedPaymentMethod(id: String, name: String)
    fun trackDeletedPaymentMethod()
    fun trackTriedToDeletePaymentMethod(failureReason: String)
    fun trackInvitedToTrip()
    fun trackShareAppClicked()
    fun trackCategoryCreated(name: String)
    fun trackCategoryUpdated(name: String)

    //Search
    fun trackViewedSearch(intent: String)

    fun trackPlaceClicked()

    fun trackLogin(userId: String)
    fun trackSignUp(userId: String, signUpMethod: String)
    fun trackLogout(voluntary: Boolean, userId: String)
    fun trackBackground()
    fun trackForeground()
    fun trackAnonymousSignUp(userId: String)
    fun trackWelcomeSurveySkipped()
    /**
     * `other` is nullable here but not in trackFeatureSurveySubmitted, so callers must pass a
     * string there even when nothing was entered.
     */
    fun trackWelcomeSurveySubmitted(
        backpacker: Boolean,
        couple: Boolean,
        family: Boolean,
        group: Boolean,
        business: Boolean,
        other: String?
    )

    fun trackAdFailedToLoad()
    fun trackDisplayedInterstitialAd()
    fun trackFailedToDisplayInterstitialAd()
    fun trackTriggeredInterstitialAd()
    fun updateUserProperties(userId: String)
    fun updateFcmToken(token: String)
    fun trackUpgradeSurveySubmitted(
        categories: Boolean, seeAndSettleDebts: Boolean, search: Boolean, photosAndPlaces: Boolean,
        unlimitedTrips: Boolean, isTripsArchiveEnabled: Boolean, other: String?
    )

    fun trackUpgradeSurveySkipped()
    fun trackFeatureSurveySubmitted(statistics: Boolean, costSplitting: Boolean, search: Boolean, other: String)
    fun trackFeatureSurveySkipped()
    fun trackHasPurchasedPremiumAndIsOverridden()
    fun trackCreatedMissingTraveler(userId: String)
    fun trackFailedToCreateMissingTraveler(exception: Throwable)
    fun trackReactivatedTrip()
    fun trackExportCsv()
    fun trackViewedIntro()

    fun trackViewedUpgradeToPremium()
    fun trackClickedOnPremium(upsellView: String)
    fun trackClickedOnUpsellBanner(offer: Boolean)
    fun trackViewedUpsellDialog()
    fun trackUpgradeClicked(productId: String)
    fun trackUpgradeFailed(error: PurchasesError)
    /**
     * `price` may be null, so implementations must cope with a purchase that has no price.
     */
    fun trackUpgradeSuccessful(productId: String, orderId: String, price: Double?, currencyCode: String)
    fun trackUnexpectedFirebaseLogout()
    fun trackMigrateCurrency(
        currencyCode: String,
        oldFractionalDigits: Int,
        newFractionalDigits: Int,
        field: String
    )

    /**
     * `exception` defaults to null, so failures without a Throwable, such as a missing user, a
     * timeout or an interrupt, are reported with only a reason.
     */
    fun trackCouldnGetFirebaseToken(reason: String, exception: Throwable? = null)
    fun trackTriggeredReminderNotification()
    fun trackClickedOnReminderNotification()
    fun trackSyncCrashed(error: Throwable)
    fun trackViewedCoupon(code: String)
    fun trackBoughtWithCoupon(code: String, productId: String)
    fun trackClickedBuyWithCoupon(code: String, productId: String)
    fun trackInvalidCoupon(code: String?)
    fun trackPurchasesMigrationErrorIgnored(error: PurchasesError)
    fun trackTriggeredPurchasesMigration()
    fun trackFailedToCheckPurchases(error: PurchasesError)
    fun trackFinishedPurchasesMigration(result: PurchaserInfo)
    fun trackPurchasesMigrationFailed(error: PurchasesError)
    fun trackProductFetchingFailed(error: PurchasesError)
    fun trackFailedToCheckSubscriptions(error: PurchasesError)
    fun trackAppliedSubscriptionTiers(value: Boolean)
    fun trackCancelledSubscription(productIds: List<String>)
    fun trackViewedUpsellView(upsellView: String)
    fun trackClickedBalanceDetail()
    fun trackClickedBalanceUpsellButton(message: BalanceUpsellMessage)
    /**
     * Amounts are passed as Long in fractional units rather than as decimals, and `splitCount` and
     * `spreadOverDays` are plain counts.
     */
    fun trackCreatedTransaction(
        notes: String,
        categoryName: String,
        categoryId: String,
        countryCode: String,
        enteredAmountFractionalUnit: Long,
        currencyCode: String,
        foreignRealm: Boolean,
        spreadOverDays: Int,
        isIncome: Boolean,
        splitCount: Int
    )

    fun trackClickedBuyCategoryPackage()
    fun trackSmoochReconnected()
    fun databaseObserverCrashed(error: Throwable)
    fun trackViewedCategoryPackageBanner()
    fun trackMarketingOptIn()
    fun trackResetSmooch()
    fun trackSmoochReconnectFailed(status: Int)
    fun trackCampaign(campaign: Map<String, String>)
    fun trackAcceptedInvite(userId: String, tripId: String)
    fun trackUpdatedEmail()
    fun trackInSync(afterFullSync: Boolean)
    /**
     * `notMatching` lists what differed, and `afterFullSync` tells whether the check followed a
     * full sync.
     */
    fun trackOutOfSync(notMatching: List<String>, afterFullSync: Boolean)
    fun errorWhenTryingToShareTrip(error: Throwable)
    fun trackFullSyncFailedAfterRetry()
    fun trackMigrationFailed(onLogin: Boolean, error: Throwable)
    fun trackMigrationSuccessful(onLogin: Boolean)
    fun trackMigrationRecoverySuccessful(userId: String)
    fun trackMigrationRecoveryFailed(userId: String, throwable: Throwable)
    fun trackViewedMigrationRecovery()
    fun trackSyncError(throwable: Throwable, changesCount: Int)
    fun trackSyncAfterIntegrityCheckSuccessful()
    fun trackSyncAfterIntegrityCheckFailed(code: Int)
    fun trackSyncHttpError(code: Int, changesCount: Int)
    fun trackClientResetFailed()
    fun trackClientReset()
    fun trackSyncCheckFailedHttpError(statusCode: Int, afterFullSync: Boolean)
    fun trackSyncCheckFailed(throwable: Throwable, afterFullSync: Boolean)
    fun trackSyncCheckFailedAfterRetry(afterFullSync: Boolean)
    fun trackOnAdClicked()
}
