/*
 * A persisted travel transaction that stores amounts as Long values in a spend currency and a home
 * currency, along with trip, category, traveler, location and spread data. Computed getters turn
 * those raw fields into Currency, BigDecimal, CurrencyAmount, ConversionRate, SpreadPeriod and
 * Place values. Many of them use !!, string parsing or Currency.getInstance, so they throw when
 * the fields they read are null or malformed. Field-by-field equals and hashCode make copies
 * comparable by value, and the companion names the field paths used in queries.
 */
package tech.drarivo.travelbudget.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Currency
import java.util.Date

import tech.drarivo.travelbudget.util.DateUtils
import tech.drarivo.travelbudget.util.MoneyUtils

/**
 * The class is open and every constructor parameter has a default, so Realm can subclass it and
 * Kotlin generates the no-argument constructor Realm needs.
 */
open class Transaction constructor(

        @PrimaryKey
        override var uid: String? = null,

        var amount: Long = 0L,

        var currencyCode: String? = null,

        var amountInHomeCurrency: Long = 0L,

        var homeCurrencyCode: String? = null,

        var notes: String? = null,

        var yearMonthDayPaid: String? = null,

        var dateCreated: Date? = null,

        var category: Category? = null,

        var country: Country? = null,

        @Deprecated("Use tripId instead", ReplaceWith("tripId"))
        var trip: Trip? = null,

        var tripId: String? = null,

        override var accessId: String? = null,

        var traveler: Traveler? = null,

        var creditCard: Boolean = false,

        var excludeFromAvg: Boolean = false,

        var spreadId: String? = null,

        var spreadFirstYearMonthDayPaid: String? = null,

        var spreadCount: Int = 0,

        var spreadAmount: Long = 0L,

        var locationName: String? = null,

        var imageUrl: String? = null,

        var rate: String? = null,

        var lat: String? = null,

        var lng: String? = null,

        var addToBudget: Boolean = false,

        var splits: RealmList<Split> = RealmList(),

        var paymentMethod: PaymentMethod? = null
) : RealmObject(), RealmModelWithUid {

    /**
     * This reads category with !!, so it throws when category is null. isIncome below returns
     * false in that case instead.
     */
    val isTransfer: Boolean
        get() = category!!.uid == Category.CATEGORY_ID_TRANSFER

    /**
     * A null date gives null, but a non-numeric string throws NumberFormatException.
     */
    val yearMonthDayPaidAsLong: Long? get() = yearMonthDayPaid?.toLong()

    val datePaid: Date
        get() = DateUtils.getDateFromYearMonthDayString(yearMonthDayPaid)

    /**
     * Currency.getInstance throws for a null code or a code that is not ISO 4217.
     */
    val currency: Currency
        get() = Currency.getInstance(currencyCode)

    val homeCurrency: Currency
        get() = Currency.getInstance(homeCurrencyCode)

    val currencyAmount: CurrencyAmount
        get() = CurrencyAmount(amount, currencyCode!!)

    /**
     * Falls back to currencyCode when no home code was stored, and throws only if both codes are
     * null.
     */
    val homeCurrencyAmount: CurrencyAmount
        get() = CurrencyAmount(amountInHomeCurrency, (homeCurrencyCode ?: currencyCode)!!)

    /**
     * Goes through currency, so a null or unknown currencyCode fails here as well.
     */
    val decimalAmount: BigDecimal
        get() = MoneyUtils.toDecimal(amount, currency)

    val decimalStringAmount: String
        get() = MoneyUtils.toDecimalString(amount, currency)

    /**
     * homeCurrency has no fallback to currencyCode, so this throws for a null homeCurrencyCode
     * even where homeCurrencyAmount would still succeed.
     */
    val decimalAmountInHomeCurrency: BigDecimal
        get() = MoneyUtils.toDecimal(amountInHomeCurrency, homeCurrency)

    /**
     * Picks the rate in priority order: an explicit stored rate string, then a value derived from
     * the two amounts, then 1.0 when the home amount is zero. The derived value is spend units per
     * home unit.
     */
    val conversionRate: ConversionRate
        get() {
            val rateString = rate
            val rateValue = if (rateString != null) {
                rateString.toDouble()
            } else if (decimalAmountInHomeCurrency.compareTo(BigDecimal.ZERO) != 0) {
                // divide with only a rounding mode keeps the scale of decimalAmount. For example,
                // 100.00 / 3.00 gives 33.33, so precision depends on the spend currency's decimal
                // places.
                decimalAmount.divide(decimalAmountInHomeCurrency, RoundingMode.HALF_UP).toDouble()
            } else {
                1.0
            }
            // The arguments go home code first, then spend code. Both must be non-null, even when
            // the rate came from the stored string.
            return ConversionRate(rateValue, homeCurrencyCode!!, currencyCode!!)
        }

    /**
     * A spread exists only when spreadId is set. In that case spreadFirstYearMonthDayPaid and
     * currencyCode must be non-null, and spreadAmount is counted in the spend currency.
     */
    val spreadPeriod: SpreadPeriod?
        get() = if (spreadId != null) SpreadPeriod(
                spreadId,
                spreadFirstYearMonthDayPaid!!,
                spreadCount,
                CurrencyAmount(spreadAmount, currencyCode!!))
        else null

    val place: Place?
        get() = if (lat != null && lng != null)
            /**
             * Both coordinates must be present. locationName may still be null, and a non-numeric
             * lat or lng throws NumberFormatException.
             */
            Place(locationName, lat!!.toDouble(), lng!!.toDouble())
        else null

    val latitude: Double? get() = lat?.toDouble()

    val longitude: Double? get() = lng?.toDouble()

    val isIncome: Boolean get() = category?.isIncome ?: false

    /**
     * Coordinates are compared as parsed Doubles, so "1.5" and "1.50" count as equal while bad
     * text throws. The deprecated trip link is not compared; only tripId is.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Transaction

        if (uid != other.uid) return false
        if (amount != other.amount) return false
        if (currencyCode != other.currencyCode) return false
        if (amountInHomeCurrency != other.amountInHomeCurrency) return false
        if (homeCurrencyCode != other.homeCurrencyCode) return false
        if (rate != other.rate) return false
        if (notes != other.notes) return false
        if (yearMonthDayPaid != other.yearMonthDayPaid) return false
        if (dateCreated != other.dateCreated) return false
        if (category != other.category) return false
        if (country != other.country) return false
        if (tripId != other.tripId) return false
        if (accessId != other.accessId) return false
        if (traveler != other.traveler) return false
        if (creditCard != other.creditCard) return false
        if (excludeFromAvg != other.excludeFromAvg) return false
        if (spreadId != other.spreadId) return false
        if (spreadFirstYearMonthDayPaid != other.spreadFirstYearMonthDayPaid) return false
        if (spreadCount != other.spreadCount) return false
        if (spreadAmount != other.spreadAmount) return false
        if (locationName != other.locationName) return false
        if (latitude != other.latitude) return false
        if (longitude != other.longitude) return false
        if (imageUrl != other.imageUrl) return false
        if (addToBudget != other.addToBudget) return false
        if (splits != other.splits) return false
        if (paymentMethod != other.paymentMethod) return false

        return true
    }

    /**
     * It hashes exactly the fields equals compares, including the parsed latitude and longitude,
     * so equal transactions always produce equal hashes. Each step multiplies by 31 and adds the
     * next field's hash, with 0 for nulls.
     */
    override fun hashCode(): Int {
        var result = uid?.hashCode() ?: 0
        result = 31 * result + amount.hashCode()
        result = 31 * result + (currencyCode?.hashCode() ?: 0)
        result = 31 * result + amountInHomeCurrency.hashCode()
        result = 31 * result + (homeCurrencyCode?.hashCode() ?: 0)
        result = 31 * result + (rate?.hashCode() ?: 0)
        result = 31 * result + (notes?.hashCode() ?: 0)
        result = 31 * result + (yearMonthDayPaid?.hashCode() ?: 0)
        result = 31 * result + (dateCreated?.hashCode() ?: 0)
        result = 31 * result + (category?.hashCode() ?: 0)
        result = 31 * result + (country?.hashCode() ?: 0)
        result = 31 * result + (tripId?.hashCode() ?: 0)
        result = 31 * result + (accessId?.hashCode() ?: 0)
        result = 31 * result + (traveler?.hashCode() ?: 0)
        result = 31 * result + creditCard.hashCode()
        result = 31 * result + excludeFromAvg.hashCode()
        result = 31 * result + (spreadId?.hashCode() ?: 0)
        result = 31 * result + (spreadFirstYearMonthDayPaid?.hashCode() ?: 0)
        result = 31 * result + spreadCount.hashCode()
        result = 31 * result + spreadAmount.hashCode()
        result = 31 * result + (locationName?.hashCode() ?: 0)
        result = 31 * result + (latitude?.hashCode() ?: 0)
        result = 31 * result + (longitude?.hashCode() ?: 0)
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        result = 31 * result + addToBudget.hashCode()
        result = 31 * result + splits.hashCode()
        result = 31 * result + (paymentMethod?.hashCode() ?: 0)
        return result
    }

    /**
     * Dotted names such as "category.uid" are link paths that query through a related object
     * instead of a field stored on the transaction.
     */
    companion object {
        /* ------
        Document/field names
        ------ */
        const val FIELD_UID = "uid"
        const val FIELD_AMOUNT = "amount"
        const val FIELD_CURRENCY_CODE = "currencyCode"
        const val FIELD_AMOUNT_IN_HOME_CURRENCY = "amountInHomeCurrency"
        const val FIELD_HOME_CURRENCY_CODE = "homeCurrencyCode"
        const val FIELD_YEAR_MONTH_DAY_PAID = "yearMonthDayPaid"
        const val FIELD_DATE_PAID = "datePaid"
        const val FIELD_NOTES = "notes"
        const val FIELD_DATE_CREATED = "dateCreated"
        const val FIELD_USER_ID = "traveler.userId"
        const val FIELD_CREDIT_CARD = "creditCard"
        const val FIELD_EXCLUDE_FROM_AVG = "excludeFromAvg"
        const val FIELD_SPREAD_ID = "spreadId"
        const val FIELD_IMAGE_URL = "imageUrl"
        const val FIELD_TRIP = "trip"
        const val FIELD_CATEGORY_ID = "category.uid"
        const val FIELD_CATEGORY_IS_INCOME = "category.isIncome"
        const val FIELD_TRIP_ACTIVE = "trip.active"
        const val FIELD_COUNTRY_CODE = "country.code"
        const val FIELD_SPLITS_FOR_TRAVELER_ID = "splits.forTravelerId"
        const val FIELD_PAYMENT_METHOD_ID = "paymentMethod.uid"
        const val FIELD_TRIP_ID = "tripId"
        const val FIELD_TRAVELER_ID = "traveler.uid"

        /**
         * It reaches the trip id through the deprecated trip link, whereas FIELD_TRIP_ID reads the
         * flat tripId field.
         */
        @Deprecated("Only used for migration")
        const val FIELD_NESTED_TRIP_ID = "trip.uid"
    }
}
