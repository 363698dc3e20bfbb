/*
 * Turns the active trip's optional latest transaction into a currency: the transaction's own
 * currency if one exists, else the trip's home currency.
 */
package tech.drarivo.travelbudget.transaction

import com.annimon.stream.Optional
import io.reactivex.functions.Function
import java.util.Currency
import tech.drarivo.travelbudget.model.Transaction

internal class LatestTransactionCurrency(private val outer: GeocodingCurrencySource) : Function<Optional<Transaction>, Currency> {

    override fun apply(it: Optional<Transaction>): Currency {
        return if (it.isPresent) {
            it.get().currency
        } else outer.presenter.activeTrip.homeCurrency
    }
}
