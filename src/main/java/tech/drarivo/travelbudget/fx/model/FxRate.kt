/*
 * Stores in Realm one exchange rate from USD to a target currency, keyed by that currency's code.
 * It exposes the rate as a java.util.Currency and as a ConversionRate, and a Builder sets the two
 * fields.
 */
package tech.drarivo.travelbudget.fx.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Currency
import tech.drarivo.travelbudget.fx.UnsupportedCurrencyException
import tech.drarivo.travelbudget.model.ConversionRate

open class FxRate() : RealmObject() {
    @PrimaryKey var targetCurrencyCode: String? = null

    var rate: Double? = null

    val targetCurrency: Currency
        get() = try {
            // An unknown code raises IllegalArgumentException, which is turned into
            // UnsupportedCurrencyException.
            Currency.getInstance(targetCurrencyCode)
        } catch (e: IllegalArgumentException){
            throw UnsupportedCurrencyException("Currency code: ${targetCurrencyCode!!}")
        }

    /**
     * Only IllegalArgumentException is caught, so a null code still throws instead of returning
     * false.
     */
    val isSupportedByDevice: Boolean get() =
            try {
                Currency.getInstance(targetCurrencyCode)
                true
            } catch (e: IllegalArgumentException) { false }

    /**
     * The source is always "USD". This throws if rate or targetCurrencyCode is null.
     */
    val conversionRate get() = ConversionRate(rate!!, "USD", targetCurrencyCode!!)

    public companion object {
        fun builder(): Builder = Builder()

        const val FIELD_TARGET_CURRENCY = "targetCurrencyCode"
    }

    public class Builder() {
        var rate: Double? = null
        var targetCurrency: String? = null

        fun rate(rate: Double): Builder{
            this.rate = rate
            return this
        }

        fun targetCurrency(targetCurrency: String): Builder{
            this.targetCurrency = targetCurrency
            return this
        }

        /**
         * Fields that were never set stay null, so conversionRate on the result would throw.
         */
        fun build(): FxRate{
            val fxRate = FxRate()
            fxRate.rate = rate
            fxRate.targetCurrencyCode = targetCurrency
            return fxRate
        }
    }
}
