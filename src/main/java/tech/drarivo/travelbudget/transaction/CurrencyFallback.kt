/*
 * Error handler for the country-based currency lookup. An UnsupportedCurrencyException becomes the
 * active trip's home currency, and any other error is passed on unchanged.
 */
package tech.drarivo.travelbudget.transaction

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.util.Currency
import tech.drarivo.travelbudget.fx.UnsupportedCurrencyException

internal class CurrencyFallback(private val outer: GeocodingCurrencySource) : Function<Throwable, ObservableSource<out Currency>> {

    override fun apply(error: Throwable): ObservableSource<out Currency> {
        return if (error is UnsupportedCurrencyException) {
            // The active trip is read when the error arrives, not when this handler is built.
            Observable.just(outer.presenter.activeTrip.homeCurrency)
        } else {
            Observable.error<Currency>(error)
        }
    }
}
