/*
 * Realm-persisted trip record that stores raw fields and derives from them the currency, budget
 * and day counts that TripInformation exposes. Day counts combine the stored dates with the
 * current time through DateUtils, so they can change between reads. Several getters use !! and
 * throw NullPointerException when the field they read is null.
 */
package tech.drarivo.travelbudget.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import tech.drarivo.travelbudget.util.DateUtils
import tech.drarivo.travelbudget.util.MoneyUtils
import java.math.BigDecimal
import java.util.Currency
import java.util.Date

/**
 * Every parameter has a default, so Kotlin also emits the no-argument constructor that Realm model
 * classes require.
 */
open class Trip(
    uid: String? = null,
    name: String? = null,
    homeCurrencyCode: String? = null,
    rawDateCreated: Date? = null,
    startDate: Date? = null,
    endDate: Date? = null,
    rawBudget: Long = 0,
    realmUrl: String? = null,
    accessId: String? = null,
    travelers: RealmList<Traveler>? = null,
    imageUrl: String? = null,
) : RealmObject(), RealmModelWithUid, TripInformation {
    @PrimaryKey
    override var uid: String? = uid

    var name: String? = name

    var homeCurrencyCode: String? = homeCurrencyCode

    var rawDateCreated: Date? = rawDateCreated

    override var startDate: Date? = startDate

    var endDate: Date? = endDate

    var rawBudget: Long = rawBudget

    var realmUrl: String? = realmUrl

    override var accessId: String? = accessId

    var travelers: RealmList<Traveler>? = travelers

    var imageUrl: String? = imageUrl

    /**
     * Currency.getInstance throws NullPointerException when homeCurrencyCode is null and
     * IllegalArgumentException when it is not a known ISO 4217 code.
     */
    val homeCurrency: Currency
        get() = Currency.getInstance(homeCurrencyCode)

    val budget: BigDecimal
        get() = MoneyUtils.toDecimal(rawBudget, homeCurrency)

    /**
     * Passes rawBudget through unchanged, in fractional units, with the code string instead of a
     * Currency.
     */
    override val budgetAmount: CurrencyAmount
        get() = CurrencyAmount(rawBudget, homeCurrencyCode!!)

    override val length: Long
        get() = DateUtils.getDaysCoveredByDateRange(startDate, endDate)

    /**
     * Caps the range at whichever of now and endDate DateUtils.earliest returns, so this stops
     * growing once that date is endDate.
     */
    override val lengthToDate: Long
        get() = DateUtils.getDaysCoveredByDateRange(startDate, DateUtils.earliest(Date(), endDate))

    override val lengthFromToday: Long
        get() {
            // Starts at the later of now and startDate; any count that is not positive is reported
            // as 0.
            val days = DateUtils.getDaysCoveredByDateRange(DateUtils.latest(Date(), startDate), endDate)
            return if (days > 0L) days else 0L
        }

    override fun isInTheFuture() = DateUtils.isInTheFuture(startDate)

    /**
     * Trips without a stored creation date report the epoch.
     */
    override val dateCreated: Date
        get() = rawDateCreated ?: Date(0)

    /**
     * True only when more than one traveler has a non-null email; throws if travelers is null.
     */
    fun isSharedWithExternalUsers() = travelers!!.filter { it.email != null }.size > 1

    @Deprecated(
        message = "Should only be used for migration purposes",
        replaceWith = ReplaceWith("isOwnedBy")
    )
    /**
     * False when realmUrl is null, empty or contains currentUserId, true otherwise; e.g. realmUrl
     * "/u1/trips" with id "u2" gives true.
     */
    fun isInForeignRealm(currentUserId: String) = !(
            realmUrl.isNullOrEmpty() ||
                    realmUrl?.contains(currentUserId) == true
            )

    /**
     * Prefix test: accessId "abc-123" is owned by "abc"; throws when accessId is null.
     */
    fun isOwnedBy(userId: String) = accessId!!.startsWith(userId)

    /**
     * With a null list, contains yields null, the comparison with false fails and nothing is
     * added; a traveler equal to one already listed is skipped.
     */
    fun addTraveler(traveler: Traveler) {
        if (travelers?.contains(traveler) == false) {
            travelers?.add(traveler)
        }
    }

    /**
     * Compares all eleven stored fields, travelers included, and only objects of the same runtime
     * class.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Trip

        if (uid != other.uid) return false
        if (name != other.name) return false
        if (homeCurrencyCode != other.homeCurrencyCode) return false
        if (rawDateCreated != other.rawDateCreated) return false
        if (startDate != other.startDate) return false
        if (endDate != other.endDate) return false
        if (rawBudget != other.rawBudget) return false
        if (realmUrl != other.realmUrl) return false
        if (accessId != other.accessId) return false
        if (travelers != other.travelers) return false
        if (imageUrl != other.imageUrl) return false

        return true
    }

    /**
     * Hashes the same eleven fields as equals, with 0 for nulls, so equal trips hash alike; keep
     * both in step when adding a field.
     */
    override fun hashCode(): Int {
        var result = uid?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (homeCurrencyCode?.hashCode() ?: 0)
        result = 31 * result + (rawDateCreated?.hashCode() ?: 0)
        result = 31 * result + (startDate?.hashCode() ?: 0)
        result = 31 * result + (endDate?.hashCode() ?: 0)
        result = 31 * result + rawBudget.hashCode()
        result = 31 * result + (realmUrl?.hashCode() ?: 0)
        result = 31 * result + (accessId?.hashCode() ?: 0)
        result = 31 * result + (travelers?.hashCode() ?: 0)
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        return result
    }

    /**
     * Each string equals a property name here, so renaming that property means updating its
     * constant.
     */
    companion object {
        const val FIELD_UID = "uid"
        const val FIELD_HOME_CURRENCY_CODE = "homeCurrencyCode"
        const val FIELD_DATE_CREATED = "rawDateCreated"
        const val FIELD_START_DATE = "startDate"
        const val FIELD_END_DATE = "endDate"
        const val FIELD_REALM_URL = "realmUrl"
        const val FIELD_IMAGE_URL = "imageUrl"
    }
}
