/*
 * Maps a Country to its Currency by passing the country's code to the presenter's currency helper,
 * as the map step in GeocodingCurrencySource.
 */
package tech.drarivo.travelbudget.transaction

import io.reactivex.functions.Function
import java.util.Currency
import tech.drarivo.travelbudget.model.Country

internal class CurrencyForCountry(private val outer: GeocodingCurrencySource) : Function<Country, Currency> {

    override fun apply(country: Country): Currency {
        return outer.presenter.currencyHelper.getCurrency(country.code)
    }
}
