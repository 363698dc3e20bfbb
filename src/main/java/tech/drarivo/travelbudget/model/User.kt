/*
 * Realm record of a signed-in user: identity, active trip, premium purchase flags, preferences and
 * sign-up data. Two computed properties read stored fields. hasSignedUpOnVersion154OrLater looks
 * at signUpAppVersion, and shouldSeeUpsellDialog compares lastSeenUpsellDialog with the current
 * time. equals and hashCode cover every constructor property plus isTripsArchiveEnabled. Related
 * Realm objects such as the trip, traveler and category are compared with their own equals.
 */
package tech.drarivo.travelbudget.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Realm needs an open class and a no-arg constructor; default values on every parameter provide
 * the latter.
 */
open class User(
        @PrimaryKey override var uid: String? = null,
        var email: String? = null,
        var activeTrip: Trip? = null,
        var traveler: Traveler? = null,
        var dontShowShareTripCard: Boolean = false,
        var hasPremiumAccess: Boolean = false,
        var useLocation: Boolean = true,
        @set:JvmName("setHasLastSeenUpsellDialog")
        var lastSeenUpsellDialog: Date? = null,
        var hasPurchasedFullPremium: Boolean = false,
        var hasPurchasedBasicPremium: Boolean = false,
        var hasMigratedPurchases: Boolean = false,
        var defaultCategory: Category? = null,
        var paymentMethods: RealmList<PaymentMethod>? = null,
        var currenciesVersion: Int = 0,
        var signUpPlatform: String? = null,
        var canFilterWithoutPremium: Boolean = false,
        var signUpAppVersion: Int = 0,
        override var accessId: String? = null
) : RealmObject(), RealmModelWithUid {

    /**
     * Declared in the body rather than the constructor, so it cannot be set when constructing a
     * User. It still takes part in equals and hashCode.
     */
    var isTripsArchiveEnabled: Boolean = false

    /**
     * signUpAppVersion came with migration 6 (app 1.5.4): users created before it keep 0 there,
     * every user signed up since stores a version.
     */
    val hasSignedUpOnVersion154OrLater: Boolean
        get() = signUpAppVersion > 0

    fun hasActiveTrip(): Boolean = activeTrip != null

    /**
     * True when the upsell dialog was never shown, or last shown at least
     * UPSELL_DIALOG_INTERVAL_DAYS ago.
     */
    val shouldSeeUpsellDialog: Boolean
        get() = lastSeenUpsellDialog?.let {
            // The window is 7 × 86,400,000 = 604,800,000 ms. Last shown 8 days ago gives true, and
            // 6 days ago gives false. A date in the future makes the difference negative, which
            // also gives false.
            Date().time - it.time >= TimeUnit.DAYS.toMillis(UPSELL_DIALOG_INTERVAL_DAYS)
        } ?: true

    /**
     * raw is the string form. signUpPlatform is stored as a String, so compare it against raw, not
     * against the enum.
     */
    enum class SignUpPlatform(val raw: String) {
        ANDROID("android")
    }

    companion object {
        /**
         * The primary key's field name, for Realm queries by uid.
         */
        const val FIELD_UID = "uid"
        const val UPSELL_DIALOG_INTERVAL_DAYS = 7L
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same runtime class. A Realm-managed User is a proxy subclass, so it
        // never equals an unmanaged User even when all fields match.
        if (javaClass != other?.javaClass) return false

        other as User

        // Fields are compared in the same order hashCode combines them. Any new field must be
        // added to both methods.
        if (uid != other.uid) return false
        if (email != other.email) return false
        if (activeTrip != other.activeTrip) return false
        if (traveler != other.traveler) return false
        if (dontShowShareTripCard != other.dontShowShareTripCard) return false
        if (hasPremiumAccess != other.hasPremiumAccess) return false
        if (useLocation != other.useLocation) return false
        if (lastSeenUpsellDialog != other.lastSeenUpsellDialog) return false
        if (hasPurchasedFullPremium != other.hasPurchasedFullPremium) return false
        if (hasPurchasedBasicPremium != other.hasPurchasedBasicPremium) return false
        if (hasMigratedPurchases != other.hasMigratedPurchases) return false
        if (defaultCategory != other.defaultCategory) return false
        if (paymentMethods != other.paymentMethods) return false
        if (currenciesVersion != other.currenciesVersion) return false
        if (signUpPlatform != other.signUpPlatform) return false
        if (canFilterWithoutPremium != other.canFilterWithoutPremium) return false
        if (signUpAppVersion != other.signUpAppVersion) return false
        if (accessId != other.accessId) return false
        if (isTripsArchiveEnabled != other.isTripsArchiveEnabled) return false

        return true
    }

    /**
     * Hashes the same fields equals compares.
     */
    override fun hashCode(): Int {
        var result = uid?.hashCode() ?: 0
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + (activeTrip?.hashCode() ?: 0)
        result = 31 * result + (traveler?.hashCode() ?: 0)
        result = 31 * result + dontShowShareTripCard.hashCode()
        result = 31 * result + hasPremiumAccess.hashCode()
        result = 31 * result + useLocation.hashCode()
        result = 31 * result + (lastSeenUpsellDialog?.hashCode() ?: 0)
        result = 31 * result + hasPurchasedFullPremium.hashCode()
        result = 31 * result + hasPurchasedBasicPremium.hashCode()
        result = 31 * result + hasMigratedPurchases.hashCode()
        result = 31 * result + (defaultCategory?.hashCode() ?: 0)
        result = 31 * result + (paymentMethods?.hashCode() ?: 0)
        // Int fields are added unchanged. Boolean.hashCode contributes 1231 for true and 1237 for
        // false.
        result = 31 * result + currenciesVersion
        result = 31 * result + (signUpPlatform?.hashCode() ?: 0)
        result = 31 * result + canFilterWithoutPremium.hashCode()
        result = 31 * result + signUpAppVersion
        result = 31 * result + (accessId?.hashCode() ?: 0)
        result = 31 * result + isTripsArchiveEnabled.hashCode()
        return result
    }
}
