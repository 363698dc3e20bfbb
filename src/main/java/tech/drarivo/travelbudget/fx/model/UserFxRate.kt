/*
 * Stores in Realm a rate the user sets between any two currencies, identified by uid. It exposes
 * both codes as java.util.Currency values and as a ConversionRate.
 */
package tech.drarivo.travelbudget.fx.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Currency
import tech.drarivo.travelbudget.model.ConversionRate

open class UserFxRate (
        @PrimaryKey var uid: String? = null,
        var sourceCurrencyCode: String? = null,
        var targetCurrencyCode: String? = null,
        var rate: Double? = null
): RealmObject() {
        companion object {
                const val FIELD_UID = "uid"
                const val FIELD_SOURCE_CURRENCY = "sourceCurrencyCode"
                const val FIELD_TARGET_CURRENCY = "targetCurrencyCode"
        }
        /**
         * Unlike FxRate, an unknown code here throws IllegalArgumentException as is, not wrapped.
         */
        val sourceCurrency: Currency
                get() = Currency.getInstance(sourceCurrencyCode)
        val targetCurrency: Currency
                get() = Currency.getInstance(targetCurrencyCode)

        /**
         * This is true only when both codes resolve. A failure on either code gives false.
         */
        val isSupportedByDevice: Boolean get() =
                try {
                        Currency.getInstance(sourceCurrencyCode)
                        Currency.getInstance(targetCurrencyCode)
                        true
                } catch (e: IllegalArgumentException) { false }

        /**
         * This throws if the rate or either code is null.
         */
        val conversionRate get() = ConversionRate(rate!!, sourceCurrencyCode!!, targetCurrencyCode!!)
}
