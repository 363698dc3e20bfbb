/*
 * Wraps two SharedPreferences stores, a private named file and the default preferences, behind
 * typed accessors for sync and exchange-rate timestamps, interstitial counters, list versions,
 * dismissed cards and per-trip choices. Every write uses apply(), so later reads see the change at
 * once while the disk write happens asynchronously. Missing values are encoded per key: dates fall
 * back to 0 or -1, and the nullable getters turn -1 into null. As a singleton, one instance is
 * shared by all injected callers.
 */
package tech.drarivo.travelbudget.common

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.injection.application.ApplicationContext
import tech.drarivo.travelbudget.toolbar.metrics.MetricType

@Singleton
class Preferences @Inject constructor(@ApplicationContext private val context: Context) {

  /**
   * Most keys live here, and metric card types are stored here under the raw view id, so view ids
   * share a key space with the KEY_ constants.
   */
  private val sharedPreferences: SharedPreferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE)
  private val defaultSharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

  /**
   * An unset value reads as Date(0), the epoch, not null.
   */
  var lifetimeOfferExpiration: Date
    get() = Date(sharedPreferences.getLong(KEY_LIFETIME_OFFER_EXPIRATION, 0))
    set(value) = sharedPreferences.edit().putLong(KEY_LIFETIME_OFFER_EXPIRATION, value.time).apply()

  /**
   * This flag is persisted like every other key, so it survives process restarts until false is
   * written or clear() runs.
   */
  var hasSeenInterstitialInThisSession: Boolean
    get() = sharedPreferences.getBoolean(KEY_INTERSTITIAL_IN_THIS_SESSION, false)
    set(value) = sharedPreferences.edit().putBoolean(KEY_INTERSTITIAL_IN_THIS_SESSION, value).apply()

  /**
   * Only the enum ordinal is stored, so reordering or inserting MetricType constants changes which
   * type an existing saved value maps to.
   */
  fun setMetricCardType(viewId: String, type: MetricType) {
    sharedPreferences.edit().putInt(viewId, type.ordinal).apply()
  }

  fun getMetricCardType(viewId: String): MetricType? {
    val ordinal = sharedPreferences.getInt(viewId, -1)
    // -1 is the default for a missing key and maps to null. Any other value indexes values(); for
    // example, 2 gives the third constant.
    return if (ordinal == -1) null else MetricType.values()[ordinal]
  }


  var transactionCountSinceInterstitial: Int
    get() = sharedPreferences.getInt(KEY_TRANSACTION_COUNT_SINCE_INTERSTITIAL, 0)
    set(value) = sharedPreferences.edit().putInt(KEY_TRANSACTION_COUNT_SINCE_INTERSTITIAL, value).apply()

  fun setLastUpdatedFxRates(date: Date) {
    sharedPreferences.edit().putLong(KEY_LAST_FXRATE_UPDATE, date.time).apply()
  }

  /**
   * -1 means never updated, so a stored Date(-1) also reads back as null.
   */
  fun getLastUpdatedFxRates(): Date? {
    val value = sharedPreferences.getLong(KEY_LAST_FXRATE_UPDATE, -1)
    return if (value != -1L) {
      Date(value)
    } else null
  }

  var hasSeenCustomFxRatesHint: Boolean
    get() = sharedPreferences.getBoolean(KEY_SEEN_CUSTOM_FX_RATE_HINT, false)
    set(value) = sharedPreferences.edit().putBoolean(KEY_SEEN_CUSTOM_FX_RATE_HINT, value).apply()

  fun setLastSyncTimestamp(timestamp: Long) {
    sharedPreferences.edit().putLong(KEY_LAST_SYNC, timestamp).apply()
  }

  /**
   * Returns null when the key is missing or holds -1.
   */
  fun getLastSyncTimestamp(): Long? {
    val value = sharedPreferences.getLong(KEY_LAST_SYNC, -1)
    return if (value != -1L) {
      value
    } else null
  }

  // Property forms of the two getter/setter pairs above, for the callers that use them. Null
  // writes the "never" sentinel.
  var lastSyncTimestamp: Long?
    @JvmName("lastSyncTimestampOrNull") get() = getLastSyncTimestamp()
    /**
     * The JvmName renames keep these property accessors from clashing on the JVM with the explicit
     * get and set methods above.
     */
    @JvmName("putLastSyncTimestamp") set(value) = setLastSyncTimestamp(value ?: -1L)

  var lastUpdatedFxRates: Date?
    @JvmName("lastUpdatedFxRatesOrNull") get() = getLastUpdatedFxRates()
    /**
     * Null stores Date(-1L).time, which is -1, and the getter reads that back as null.
     */
    @JvmName("putLastUpdatedFxRates") set(value) = setLastUpdatedFxRates(value ?: Date(-1L))

  /**
   * The null fallback covers getStringSet returning null. The returned set must not be mutated,
   * because SharedPreferences may hand back its internal instance.
   */
  var syncedAccessIds: Set<String>
    get() = sharedPreferences.getStringSet(KEY_SYNCED_ACCESS_IDS, emptySet()) ?: emptySet()
    set(value) = sharedPreferences.edit().putStringSet(KEY_SYNCED_ACCESS_IDS, value).apply()

  /**
   * 0 means no list version has been recorded yet.
   */
  var countryListVersion: Int
    get() = sharedPreferences.getInt(KEY_COUNTRY_LIST_VERSION, 0)
    set(value) = sharedPreferences.edit().putInt(KEY_COUNTRY_LIST_VERSION, value).apply()

  var categoryListVersion: Int
    get() = sharedPreferences.getInt(KEY_CATEGORY_LIST_VERSION, 0)
    set(value) = sharedPreferences.edit().putInt(KEY_CATEGORY_LIST_VERSION, value).apply()

  /**
   * Like lifetimeOfferExpiration, an unset value reads as the epoch.
   */
  var lastSeenConnectToGoogleCard: Date
    get() = Date(sharedPreferences.getLong(KEY_LAST_SEEN_CONNECT_TO_GOOGLE_CARD, 0))
    set(value) = sharedPreferences.edit().putLong(KEY_LAST_SEEN_CONNECT_TO_GOOGLE_CARD, value.time).apply()

  fun getReminderNotificationsEnabled(): Boolean {
    // The key comes from string resources, and the setting defaults to enabled when it was never
    // written.
    return defaultSharedPreferences.getBoolean(context.getString(R.string.preference_key_reminder_notifications), true)
  }

  /**
   * Unlike most flags here, this one is stored in the default preferences, and
   * hasSeenFeatureSurvey reads it from that same store.
   */
  fun setHasSeenFeatureSurvey() {
    defaultSharedPreferences.edit().putBoolean(KEY_HAS_SEEN_FEATURE_SURVEY, true).apply()
  }

  val hasSeenFeatureSurvey: Boolean get() {
    return defaultSharedPreferences.getBoolean(KEY_HAS_SEEN_FEATURE_SURVEY, false)
  }

  fun setHasDismissedShareTripCard(tripId: String) {
    // current + tripId builds a new set instead of editing the returned one, so the stored set is
    // replaced whole. Adding an id that is already present leaves the set unchanged.
    val current = sharedPreferences.getStringSet(KEY_DISMISSED_SHARE_TRIP_CARD, mutableSetOf())!!
    sharedPreferences.edit().putStringSet(KEY_DISMISSED_SHARE_TRIP_CARD, current + tripId).apply()
  }

  fun getHasDismissedShareTripCard(tripId: String): Boolean {
    val current = sharedPreferences.getStringSet(KEY_DISMISSED_SHARE_TRIP_CARD, mutableSetOf())!!
    // Returns false when no card was ever dismissed, because the default is an empty set.
    return tripId in current
  }

  /**
   * Wipes both stores, including the reminder setting in the default preferences. The two apply
   * calls are separate and are not atomic across the stores.
   */
  fun clear() {
    defaultSharedPreferences.edit().clear().apply()
    sharedPreferences.edit().clear().apply()
  }

  var lastSeenRateTheAppDialog: Date
    get() = Date(sharedPreferences.getLong(KEY_LAST_SEEN_RATE_THE_APP_DIALOG, 0))
    set(value) = sharedPreferences.edit().putLong(KEY_LAST_SEEN_RATE_THE_APP_DIALOG, value.time).apply()

  /**
   * Keyed per trip; for example, trip abc uses KEY_LAST_USED_SPLIT-abc. Each write replaces the
   * previous selection.
   */
  fun setLastSplit(tripId: String, selectedTravelerIds: Set<String>) {
    sharedPreferences.edit().putStringSet("$KEY_LAST_USED_SPLIT-$tripId", selectedTravelerIds).apply()
  }

  fun getLastSplit(tripId: String): Set<String> {
    // Returns an empty set when no split was saved for the trip.
    return sharedPreferences.getStringSet("$KEY_LAST_USED_SPLIT-$tripId", emptySet())!!
  }

  /**
   * These strings are the stored key names, so renaming one orphans the values already saved under
   * it.
   */
  companion object {
    private const val PREFERENCES_FILE = "tech.drarivo.travelbudget.config"
    private const val KEY_LAST_FXRATE_UPDATE = "KEY_LAST_FXRATE_UPDATE"
    private const val KEY_SEEN_CUSTOM_FX_RATE_HINT = "KEY_SEEN_CUSTOM_FX_RATE_HINT"
    private const val KEY_LAST_SYNC = "KEY_LAST_SYNC"
    private const val KEY_SYNCED_ACCESS_IDS = "KEY_SYNCED_ACCESS_IDS"
    private const val KEY_COUNTRY_LIST_VERSION = "KEY_COUNTRY_LIST_VERSION"
    private const val KEY_CATEGORY_LIST_VERSION = "KEY_CATEGORY_LIST_VERSION"
    private const val KEY_LIFETIME_OFFER_EXPIRATION = "KEY_LIFETIME_OFFER_EXPIRATION"
    private const val KEY_INTERSTITIAL_IN_THIS_SESSION = "KEY_INTERSTITIAL_IN_THIS_SESSION"
    private const val KEY_LAST_SEEN_CONNECT_TO_GOOGLE_CARD = "KEY_LAST_SEEN_CONNECT_TO_GOOGLE_CARD"
    private const val KEY_HAS_SEEN_FEATURE_SURVEY = "KEY_HAS_SEEN_FEATURE_SURVEY"
    private const val KEY_DISMISSED_SHARE_TRIP_CARD = "KEY_DISMISSED_SHARE_TRIP_CARD"
    private const val KEY_LAST_SEEN_RATE_THE_APP_DIALOG = "KEY_LAST_SEEN_RATE_THE_APP_DIALOG"
    private const val KEY_TRANSACTION_COUNT_SINCE_INTERSTITIAL = "KEY_TRANSACTION_COUNT_SINCE_INTERSTITIAL"
    private const val KEY_LAST_USED_SPLIT = "KEY_LAST_USED_SPLIT"
  }
}
