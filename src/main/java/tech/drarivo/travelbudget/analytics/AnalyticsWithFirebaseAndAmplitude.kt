/*
 * Implements the Analytics interface by sending each event to both Firebase Analytics and
 * Amplitude, and it records selected exceptions in Firebase Crashlytics. Each public method builds
 * an optional Bundle of parameters and passes it to the private trackEvent, which logs the same
 * event name to both backends. User-level attributes go through the two setProperty overloads,
 * which also write to both backends. Identity is set in the SDKs directly: login and sign-up set
 * the Amplitude user id, and logout logs its own event before clearing that id and resetting both
 * SDKs' analytics identity. The error methods share one exception parser, which turns a throwable
 * into the text stored in the event.
 */
package tech.drarivo.travelbudget.analytics

import android.app.Application
import android.os.Bundle
import com.amplitude.api.AmplitudeClient
import com.amplitude.api.Identify
import com.amplitude.api.Revenue
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.idagio.app.util.ExceptionParser
import com.revenuecat.purchases.PurchaserInfo
import com.revenuecat.purchases.PurchasesError
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton
import tech.drarivo.travelbudget.common.remoteconfig.RemoteConfig
import tech.drarivo.travelbudget.stats.GroupBy
import tech.drarivo.travelbudget.toolbar.metrics.MetricType

/**
 * The injector holds one instance of this class, so the exceptionParser below is built once per
 * component and every caller reuses it.
 */
@Singleton
class AnalyticsWithFirebaseAndAmplitude @Inject constructor(
  application: Application,
  private val remoteConfig: RemoteConfig,
  private val firebaseAnalytics: FirebaseAnalytics,
  private val amplitude: AmplitudeClient
) : Analytics {

  /**
   * Created once with the Application and a null second argument. Each error method passes it the
   * calling thread's name and the throwable, then stores the returned text under a "description"
   * or "exception" key.
   */
  private val exceptionParser = ExceptionParser(application, null)

  /**
   * Writes the same string to a Firebase user property and to an Amplitude identify call, so both
   * backends hold matching user attributes.
   */
  private fun setProperty(key: String, value: String) {
    firebaseAnalytics.setUserProperty(key, value)
    amplitude.identify(Identify().set(key, value))
  }

  /**
   * A Boolean is sent as "true" or "false", and null is passed through as null, which clears the
   * user property in Firebase. Kotlin picks this overload for Boolean arguments because the other
   * overload takes a String.
   */
  private fun setProperty(key: String, value: Boolean?) {
    firebaseAnalytics.setUserProperty(key, value?.toString())
    amplitude.identify(Identify().set(key, value?.toString()))
  }

  /**
   * All events leave through this method. Firebase gets the Bundle as is, while Amplitude gets it
   * converted by toJsonObject. With no properties, both calls receive null, so events without
   * parameters still reach both backends.
   */
  private fun trackEvent(event: String, properties: Bundle? = null) {
    firebaseAnalytics.logEvent(event, properties)
    amplitude.logEvent(event, properties?.let { it.toJsonObject() })
  }

  /**
   * Unlike trackLogin, this also sets the id on Crashlytics and logs no event, so calling it never
   * adds a logged_in event.
   */
  override fun updateUserProperties(userId: String) {
    amplitude.setUserId(userId)
    setProperty("userId", userId)
    FirebaseCrashlytics.getInstance().setUserId(userId)
  }

  override fun trackViewedIntro() {
    trackEvent("viewed_intro")
  }

  override fun trackForeground() {
    trackEvent("foreground")
    // Stores the current time as milliseconds since the epoch, written as a decimal string because
    // the String overload of setProperty is used.
    setProperty("last_seen", Date().time.toString())
  }

  override fun trackBackground() {
    trackEvent("background")
  }

  /**
   * Identity is set before logging, so Amplitude attributes the logged_in event to this user id.
   * Crashlytics is not touched here; updateUserProperties does that.
   */
  override fun trackLogin(userId: String) {
    amplitude.setUserId(userId)
    setProperty("userId", userId)
    trackEvent("logged_in")
  }

  override fun trackLogout(voluntary: Boolean, userId: String?) {
    // The event is logged first, while the old user id is still attached. After that, the
    // Amplitude user id is cleared, a new device id is generated and Firebase's analytics data is
    // reset, so later events are not linked to this user. Reversing the order would file
    // logged_out under the fresh identity.
    val bundle = Bundle()
    bundle.putBoolean("voluntary", voluntary)
    // A null userId simply leaves the user_id key out of the event.
    userId?.let { bundle.putString("user_id", it) }
    trackEvent("logged_out", bundle)
    amplitude.setUserId(null)
    amplitude.regenerateDeviceId()
    firebaseAnalytics.resetAnalyticsData()
  }

  override fun trackSignUp(userId: String, signUpMethod: String) {
    // The user id and the signUpMethod property are set before the signed_up event so that the
    // event is tied to them. The version code in the bundle is a fixed integer written in the
    // code, not read at runtime. remoteConfig.initConfig runs only after the user id is in place.
    amplitude.setUserId(userId)
    setProperty("userId", userId)
    setProperty("signUpMethod", signUpMethod)

    val bundle = Bundle()
    bundle.putString("signUpMethod", signUpMethod)
    bundle.putInt("signUpVersionCode", 10913)
    trackEvent("signed_up", bundle)
    remoteConfig.initConfig()
  }

  override fun trackAnonymousSignUp(userId: String) {
    // Delegates to trackSignUp with the method "anonymous". One call therefore produces two events
    // (signed_up, then signed_up_anonymously), sets the user id and starts remote config.
    trackSignUp(userId, "anonymous")
    trackEvent("signed_up_anonymously")
  }

  override fun trackCreatedTrip(
    name: String,
    budget: Long,
    currencyCode: String,
    differenceStartToToday: Long,
    tripDuration: Long
  ) {
    // Some parameter names differ from the event keys; for example, differenceStartToToday is sent
    // as difference_start_today. Reports read the keys, so rename keys with care.
    val bundle = Bundle()
    bundle.putString("name", name)
    bundle.putLong("budget", budget)
    bundle.putString("currencyCode", currencyCode)
    bundle.putLong("difference_start_today", differenceStartToToday)
    bundle.putLong("trip_duration", tripDuration)
    trackEvent("created_trip", bundle)
  }

  override fun trackCreatedTransaction(
    notes: String,
    categoryName: String,
    categoryId: String,
    countryCode: String,
    enteredAmountFractionalUnit: Long,
    currencyCode: String,
    foreignRealm: Boolean,
    spreadOverDays: Int,
    isIncome: Boolean,
    splitCount: Int,
  ) {
    // The keys mix camelCase and snake_case. spreadOverDays is sent as "spread" and
    // enteredAmountFractionalUnit as "amount", and the Long goes out unchanged, with no conversion
    // to a decimal value.
    val bundle = Bundle()
    bundle.putString("notes", notes)
    bundle.putString("categoryName", categoryName)
    bundle.putString("categoryId", categoryId)
    bundle.putString("countryCode", countryCode)
    bundle.putLong("amount", enteredAmountFractionalUnit)
    bundle.putString("currencyCode", currencyCode)
    bundle.putBoolean("foreignRealm", foreignRealm)
    bundle.putInt("spread", spreadOverDays)
    bundle.putBoolean("isIncome", isIncome)
    bundle.putInt("split_count", splitCount)
    trackEvent("created_transaction", bundle)
  }

  override fun trackInvitedToTrip() {
    trackEvent("sent_trip_invite")
  }

  override fun trackAcceptedInvite(userId: String, tripId: String) {
    val bundle = Bundle()
    bundle.putString("userId", userId)
    bundle.putString("tripId", tripId)
    trackEvent("accepted_trip_invite", bundle)
  }

  override fun errorWhenTryingToShareTrip(error: Throwable) {
    // The throwable is recorded in Crashlytics first. Then a description built with the current
    // thread's name is sent as a normal event, so the failure shows up in both crash and event
    // reports.
    FirebaseCrashlytics.getInstance().recordException(error)

    val bundle = Bundle()
    bundle.putString("description", exceptionParser.getDescription(Thread.currentThread().name, error))
    trackEvent("error_share_trip", bundle)
  }

  override fun trackUpgradeClicked(productId: String) {
    val bundle = Bundle()
    bundle.putString("productId", productId)
    trackEvent("upgrade_clicked", bundle)
  }

  override fun trackUpgradeFailed(error: PurchasesError) {
    val bundle = Bundle()
    // error.code.name is the name of the RevenueCat error-code constant, which gives a stable
    // string to group failures by. The message carries the readable text.
    bundle.putString("responseCode", error.code.name)
    bundle.putString("description", error.message)
    trackEvent("upgrade_to_premium_failed", bundle)
  }

  override fun trackUpgradeSuccessful(productId: String, orderId: String, price: Double?, currencyCode: String?) {
    val bundle = Bundle()
    bundle.putString("productId", productId)
    bundle.putString("orderId", orderId)
    // Price and currency are optional; a null value leaves its key out instead of storing a
    // placeholder.
    if (price != null) bundle.putDouble("price", price)
    if (currencyCode != null) bundle.putString("currencyCode", currencyCode)
    trackEvent("upgraded_to_premium", bundle)

    // Amplitude revenue is recorded only when a price is known, as one unit of productId at that
    // price. The currency code goes only into the event bundle.
    if (price != null) {
      amplitude.logRevenueV2(Revenue().setProductId(productId).setPrice(price).setQuantity(1))
    }
  }

  override fun trackAdFailedToLoad() {
    trackEvent("ad_failed_to_load")
  }

  override fun trackOnAdClicked() {
    trackEvent("on_ad_clicked")
  }

  override fun trackCampaign(campaign: Map<String, String>) {
    // Each map entry becomes a user property under its own key on both backends. An empty map sets
    // nothing, and a key matching an earlier property overwrites it.
    for ((key, value) in campaign) {
      setProperty(key, value)
    }
  }

  override fun trackCategoryCreated(name: String) {
    val bundle = Bundle()
    bundle.putString("name", name)
    trackEvent("category_created", bundle)
  }

  override fun trackCategoryUpdated(name: String) {
    val bundle = Bundle()
    bundle.putString("name", name)
    trackEvent("category_updated", bundle)
  }

  override fun updateFcmToken(token: String) {
    // The token is kept as a user property, so each new token replaces the previous one.
    setProperty("fcm_token", token)
  }

  override fun trackViewedUpsellDialog() {
    trackEvent("viewed_upsell_dialog")
  }

  override fun trackExportCsv() {
    trackEvent("exported_to_csv")
  }

  override fun trackViewedUpgradeToPremium() {
    trackEvent("viewed_upgrade_to_premium")
  }

  override fun trackClientReset() {
    trackEvent("client_reset")
  }

  override fun trackClientResetFailed() {
    trackEvent("client_reset_failed")
  }

  override fun trackReactivatedTrip() {
    trackEvent("reactivated_trip")
  }

  override fun trackAddedTraveler() {
    trackEvent("added_traveler_locally")
  }

  override fun trackInSync(afterFullSync: Boolean) {
    val bundle = Bundle()
    bundle.putBoolean("afterFullSync", afterFullSync)
    trackEvent("in_sync", bundle)
  }

  /**
   * joinToString uses ", " as its separator, so ["trips", "users"] is sent as "trips, users" and
   * an empty list as an empty string.
   */
  override fun trackOutOfSync(notMatching: List<String>, afterFullSync: Boolean) {
    val bundle = Bundle()
    bundle.putString("notMatching", notMatching.joinToString())
    bundle.putBoolean("afterFullSync", afterFullSync)
    trackEvent("out_of_sync", bundle)
  }

  override fun trackMigrationSuccessful(onLogin: Boolean) {
    val bundle = Bundle()
    bundle.putBoolean("onLogin", onLogin)
    trackEvent("migration_successful", bundle)
  }

  override fun trackMigrationFailed(onLogin: Boolean, error: Throwable) {
    // Same order as errorWhenTryingToShareTrip: Crashlytics first, then the event with the parsed
    // description and whether it happened on login.
    FirebaseCrashlytics.getInstance().recordException(error)
    val bundle = Bundle()
    bundle.putBoolean("onLogin", onLogin)
    bundle.putString("description", exceptionParser.getDescription(Thread.currentThread().name, error))
    trackEvent("migration_failed", bundle)
  }

  override fun trackSyncCrashed(error: Throwable) {
    FirebaseCrashlytics.getInstance().recordException(error)
    val bundle = Bundle()
    bundle.putString("description", exceptionParser.getDescription(Thread.currentThread().name, error))
    trackEvent("sync_crashed", bundle)
  }

  override fun databaseObserverCrashed(error: Throwable) {
    FirebaseCrashlytics.getInstance().recordException(error)
    val bundle = Bundle()
    bundle.putString("description", exceptionParser.getDescription(Thread.currentThread().name, error))
    trackEvent("database_observer_crashed", bundle)
  }

  /**
   * The opt-in is logged as an event and also kept as a persistent "true" user property, so it
   * appears both as a moment and as an attribute of the user.
   */
  override fun trackMarketingOptIn() {
    trackEvent("opted_in_for_marketing")
    setProperty("opted_in_for_marketing", true)
  }

  override fun trackUnexpectedFirebaseLogout() {
    trackEvent("unexpected_firebase_logout")
  }

  override fun trackCouldnGetFirebaseToken(reason: String, exception: Throwable?) {
    val bundle = Bundle()
    bundle.putString("reason", reason)
    // Only the reason is required. When exception is null, no "exception" key is added, and this
    // method never records anything in Crashlytics.
    exception?.let {
      bundle.putString("exception", exceptionParser.getDescription(Thread.currentThread().name, it))
    }
    trackEvent("couldnt_get_firebase_token", bundle)
  }

  override fun trackViewedMigrationRecovery() {
    trackEvent("viewed_migration_recovery")
  }

  override fun trackMigrationRecoverySuccessful(userId: String) {
    val bundle = Bundle()
    bundle.putString("userId", userId)
    trackEvent("migration_recovery_successful", bundle)
  }

  /**
   * This failure goes to analytics only, and its description is stored under "exception" rather
   * than "description".
   */
  override fun trackMigrationRecoveryFailed(userId: String, throwable: Throwable) {
    val bundle = Bundle()
    bundle.putString("userId", userId)
    bundle.putString("exception", exceptionParser.getDescription(Thread.currentThread().name, throwable))
    trackEvent("migration_recovery_failed", bundle)
  }

  /**
   * Here the event is logged before Crashlytics records the throwable. The event keeps both the
   * parsed description and the raw message, together with the count of pending changes.
   */
  override fun trackSyncError(throwable: Throwable, changesCount: Int) {
    val bundle = Bundle()
    bundle.putString("exception", exceptionParser.getDescription(Thread.currentThread().name, throwable))
    bundle.putString("message", throwable.message)
    bundle.putInt("changesCount", changesCount)
    trackEvent("sync_error", bundle)

    FirebaseCrashlytics.getInstance().recordException(throwable)
  }

  /**
   * HTTP failures carry only the status code and the change count. There is no throwable, so
   * nothing goes to Crashlytics.
   */
  override fun trackSyncHttpError(code: Int, changesCount: Int) {
    val bundle = Bundle()
    bundle.putInt("code", code)
    bundle.putInt("changes_count", changesCount)
    trackEvent("sync_http_error", bundle)
  }

  /**
   * Like trackSyncError, the event is logged first and Crashlytics second. The flag key here is
   * after_full_sync, while trackInSync and trackOutOfSync use afterFullSync.
   */
  override fun trackSyncCheckFailed(throwable: Throwable, afterFullSync: Boolean) {
    val bundle = Bundle()
    bundle.putString("exception", exceptionParser.getDescription(Thread.currentThread().name, throwable))
    bundle.putString("message", throwable.message)
    bundle.putBoolean("after_full_sync", afterFullSync)
    trackEvent("sync_check_failed", bundle)

    FirebaseCrashlytics.getInstance().recordException(throwable)
  }

  override fun trackSyncCheckFailedHttpError(statusCode: Int, afterFullSync: Boolean) {
    val bundle = Bundle()
    bundle.putInt("httpStatusCode", statusCode)
    bundle.putBoolean("after_full_sync", afterFullSync)
    trackEvent("sync_check_failed_http_error", bundle)
  }

  override fun trackSyncCheckFailedAfterRetry(afterFullSync: Boolean) {
    val bundle = Bundle()
    bundle.putBoolean("after_full_sync", afterFullSync)
    trackEvent("sync_check_failed_after_retry", bundle)
  }

  override fun trackCancelledSubscription(productIds: List<String>) {
    val bundle = Bundle()
    bundle.putString("productIds", productIds.joinToString())
    trackEvent("cancelled_subscription", bundle)
  }

  override fun trackAppliedSubscriptionTiers(value: Boolean) {
    // Recorded as a "true" or "false" user property through the Boolean overload, not as an event.
    setProperty("use_subscription_tiers", value)
  }

  override fun trackChangedMetric(id: String, type: MetricType) {
    val bundle = Bundle()
    bundle.putString("id", id)
    bundle.putString("type", type.name)
    trackEvent("changed_metric", bundle)
  }

  override fun trackTriggeredInterstitialAd() {
    trackEvent("triggered_interstitial_ad")
  }

  override fun trackDisplayedInterstitialAd() {
    trackEvent("displayed_interstitial_ad")
  }

  override fun trackFailedToDisplayInterstitialAd() {
    trackEvent("failed_to_display_interstitial_ad")
  }

  override fun trackTriggeredReminderNotification() {
    trackEvent("triggered_reminder_notification")
  }

  override fun trackClickedOnReminderNotification() {
    trackEvent("clicked_on_reminder_notification")
  }

  override fun trackTriggeredPurchasesMigration() {
    trackEvent("triggered_purchases_migration")
  }

  override fun trackFinishedPurchasesMigration(info: PurchaserInfo) {
    val bundle = Bundle()
    // The whole PurchaserInfo is sent as its toString() text in a single string parameter.
    bundle.putString("purchaserInfo", info.toString())
    trackEvent("finished_purchases_migration", bundle)
  }

  override fun trackPurchasesMigrationFailed(error: PurchasesError) {
    val bundle = Bundle()
    bundle.putString("responseCode", error.code.name)
    bundle.putString("description", error.message)
    trackEvent("failed_purchases_migration", bundle)
  }

  /**
   * Uses the same responseCode and description pair as the other PurchasesError methods; only the
   * event name tells them apart.
   */
  override fun trackPurchasesMigrationErrorIgnored(error: PurchasesError) {
    val bundle = Bundle()
    bundle.putString("responseCode", error.code.name)
    bundle.putString("description", error.message)
    trackEvent("ignored_purchases_migration_error", bundle)
  }

  override fun trackHasPurchasedPremiumAndIsOverridden() {
    trackEvent("has_purchased_premium_and_is_overriden")
  }

  override fun trackFailedToCheckPurchases(error: PurchasesError) {
    val bundle = Bundle()
    bundle.putString("responseCode", error.code.name)
    bundle.putString("description", error.message)
    trackEvent("failed_to_check_purchases", bundle)
  }

  override fun trackFailedToCheckSubscriptions(error: PurchasesError) {
    val bundle = Bundle()
    bundle.putString("responseCode", error.code.name)
    bundle.putString("description", error.message)
    trackEvent("failed_to_check_subscriptions", bundle)
  }

  override fun trackProductFetchingFailed(error: PurchasesError) {
    val bundle = Bundle()
    bundle.putString("responseCode", error.code.name)
    bundle.putString("description", error.message)
    trackEvent("failed_to_fetch_products", bundle)
  }

  override fun trackResetSmooch() {
    trackEvent("smooch_reset")
  }

  override fun trackSmoochReconnected() {
    trackEvent("smooch_reconnected")
  }

  override fun trackSmoochReconnectFailed(status: Int) {
    val bundle = Bundle()
    bundle.putInt("status", status)
    trackEvent("smooch_reconnect_failed", bundle)
  }

  override fun trackPlaceClicked() {
    trackEvent("place_clicked")
  }

  override fun trackShareAppClicked() {
    trackEvent("share_app_clicked")
  }

  override fun trackClickedOnPremium(upsellView: String) {
    val bundle = Bundle()
    bundle.putString("upsellView", upsellView)
    trackEvent("clicked_on_premium", bundle)
  }

  override fun trackViewedUpsellView(upsellView: String) {
    val bundle = Bundle()
    bundle.putString("upsellView", upsellView)
    trackEvent("did_see_upsell_view", bundle)
  }

  override fun trackViewedCoupon(code: String) {
    val bundle = Bundle()
    bundle.putString("code", code)
    trackEvent("viewed_coupon", bundle)
  }

  override fun trackInvalidCoupon(code: String?) {
    val bundle = Bundle()
    // A null code still fires the event, just without a code key.
    code?.let { bundle.putString("code", it) }
    trackEvent("invalid_coupon", bundle)
  }

  override fun trackClickedBuyWithCoupon(code: String, productId: String) {
    val bundle = Bundle()
    bundle.putString("code", code)
    bundle.putString("productId", productId)
    trackEvent("clicked_buy_with_coupon", bundle)
  }

  override fun trackBoughtWithCoupon(code: String, productId: String) {
    val bundle = Bundle()
    bundle.putString("code", code)
    bundle.putString("productId", productId)
    trackEvent("bought_with_coupon", bundle)
  }

  override fun trackClickedOnUpsellBanner(offer: Boolean) {
    val bundle = Bundle()
    bundle.putBoolean("offer", offer)
    trackEvent("clicked_on_upsell_banner", bundle)
  }

  override fun trackUpgradeSurveySubmitted(
    categories: Boolean,
    seeAndSettleDebts: Boolean,
    search: Boolean,
    photosAndPlaces: Boolean,
    unlimitedTrips: Boolean,
    isTripsArchiveEnabled: Boolean,
    other: String?
  ) {
    // Each checkbox is sent as its own boolean key. The free-text answer is added only when it is
    // not null, so a null "other" leaves no key instead of an empty value.
    val bundle = Bundle()
    bundle.putBoolean("categories", categories)
    bundle.putBoolean("see_settle_debts", seeAndSettleDebts)
    bundle.putBoolean("search", search)
    bundle.putBoolean("photos_and_places", photosAndPlaces)
    bundle.putBoolean("unlimited_trips", unlimitedTrips)
    bundle.putBoolean("is_trips_archive_enabled", isTripsArchiveEnabled)
    other?.let {
      bundle.putString("other", it)
    }
    trackEvent("submitted_upgrade_survey", bundle)
  }

  override fun trackUpgradeSurveySkipped() {
    trackEvent("skipped_upgrade_survey")
  }

  override fun trackWelcomeSurveySubmitted(
    backpacker: Boolean,
    couple: Boolean,
    family: Boolean,
    group: Boolean,
    business: Boolean,
    other: String?
  ) {
    // Same shape as the upgrade survey: one boolean per traveller type, plus "other" only when it
    // is given.
    val bundle = Bundle()
    bundle.putBoolean("backpacker", backpacker)
    bundle.putBoolean("couple", couple)
    bundle.putBoolean("family", family)
    bundle.putBoolean("group", group)
    bundle.putBoolean("business", business)
    other?.let {
      bundle.putString("other", it)
    }
    trackEvent("submitted_welcome_survey", bundle)
  }

  override fun trackWelcomeSurveySkipped() {
    trackEvent("skipped_welcome_survey")
  }

  override fun trackFeatureSurveySubmitted(statistics: Boolean, costSplitting: Boolean, search: Boolean, other: String?) {
    // One boolean per feature, with the optional free text added under "other" only when it is not
    // null.
    val bundle = Bundle()
    bundle.putBoolean("statistics", statistics)
    bundle.putBoolean("cost_splitting", costSplitting)
    bundle.putBoolean("search", search)
    other?.let {
      bundle.putString("other", it)
    }
    trackEvent("submitted_feature_survey", bundle)
  }

  override fun trackFeatureSurveySkipped() {
    trackEvent("skipped_feature_survey")
  }

  override fun trackViewedCategoryPackageBanner() {
    trackEvent("viewed_category_package_banner")
  }

  override fun trackClickedBuyCategoryPackage() {
    trackEvent("clicked_buy_category_package")
  }

  override fun trackMigrateCurrency(currencyCode: String, oldFractionalDigits: Int, newFractionalDigits: Int, field: String) {
    val bundle = Bundle()
    // Each call describes one currency, one field and that field's fraction-digit count before and
    // after the change.
    bundle.putString("currency_code", currencyCode)
    bundle.putInt("old_fractional_digits", oldFractionalDigits)
    bundle.putInt("new_fractional_digits", newFractionalDigits)
    bundle.putString("field", field)
    trackEvent("migrate_currency", bundle)
  }

  override fun trackSyncAfterIntegrityCheckSuccessful() {
    trackEvent("sync_after_integrity_check_successful")
  }

  override fun trackSyncAfterIntegrityCheckFailed(code: Int) {
    val bundle = Bundle()
    bundle.putInt("code", code)
    trackEvent("sync_after_integrity_check_failed", bundle)
  }

  override fun trackFullSyncFailedAfterRetry() {
    trackEvent("full_sync_failed_after_retry")
  }

  override fun trackClickedBalanceUpsellButton(message: Analytics.BalanceUpsellMessage) {
    val bundle = Bundle()
    // Only the message string of the BalanceUpsellMessage is sent.
    bundle.putString("message", message.message)
    trackEvent("clicked_balance_upsell_button", bundle)
  }

  override fun trackClickedBalanceDetail() {
    trackEvent("clicked_balance_detail")
  }

  override fun trackSavedTransfer(existing: Boolean) {
    val bundle = Bundle()
    bundle.putBoolean("existing", existing)
    trackEvent("saved_transfer", bundle)
  }

  override fun trackAddedPaymentMethod(name: String) {
    val bundle = Bundle()
    bundle.putString("name", name)
    trackEvent("added_payment_method", bundle)
  }

  override fun trackUpdatedPaymentMethod(id: String, name: String) {
    val bundle = Bundle()
    bundle.putString("id", id)
    bundle.putString("name", name)
    trackEvent("updated_payment_method", bundle)
  }

  override fun trackDeletedPaymentMethod() {
    trackEvent("deleted_payment_method")
  }

  override fun trackTriedToDeletePaymentMethod(failureReason: String) {
    val bundle = Bundle()
    bundle.putString("failure_reason", failureReason)
    trackEvent("tried_to_delete_payment_method", bundle)
  }

  override fun trackSelectedPieChartGrouping(groupBy: GroupBy) {
    val bundle = Bundle()
    // The when has no else branch, so it must cover every GroupBy case, and a new grouping needs
    // its label chosen here. For example, PAYMENT_METHOD is sent as "payment_method".
    bundle.putString("grouping", when (groupBy) {
      GroupBy.CATEGORY -> "category"
      GroupBy.COUNTRY -> "country"
      GroupBy.PAYMENT_METHOD -> "payment_method"
      GroupBy.TRAVELER -> "traveler"
      GroupBy.MONTH -> "month"
    })
    trackEvent("selected_pie_chart_grouping", bundle)
  }

  override fun trackCreatedMissingTraveler(userId: String) {
    val bundle = Bundle()
    // Uses the snake_case user_id key, the same key trackLogout uses.
    bundle.putString("user_id", userId)
    trackEvent("created_missing_traveler", bundle)
  }

  override fun trackFailedToCreateMissingTraveler(exception: Throwable) {
    // Crashlytics records the exception before the event is logged, as in
    // errorWhenTryingToShareTrip.
    FirebaseCrashlytics.getInstance().recordException(exception)

    val bundle = Bundle()
    bundle.putString("description", exceptionParser.getDescription(Thread.currentThread().name, exception))
    trackEvent("failed_to_create_missing_traveler", bundle)
  }

  override fun trackViewedSearch(intent: String) {
    val bundle = Bundle()
    bundle.putString("intent", intent)
    trackEvent("viewed_search", bundle)
  }

  override fun trackUpdatedEmail() {
    trackEvent("updated_email")
  }
}
