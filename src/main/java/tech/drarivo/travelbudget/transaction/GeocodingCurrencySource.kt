/*
 * Picks the starting currency for a new transaction from a geocoding result. If the current user
 * has location enabled and the result carries a country code, the country is looked up and mapped
 * to its currency, with CurrencyFallback covering unsupported currencies. In every other case,
 * including OnlyCoordinates and Failure, the latest transaction's currency is used, or else the
 * trip's home currency.
 */
package tech.drarivo.travelbudget.transaction

import io.reactivex.Observable
import io.reactivex.functions.Function
import java.util.Currency

internal class GeocodingCurrencySource(val presenter: CreateTransactionPresenter) : Function<GeocodingResult, Observable<Currency>> {

    override fun apply(geocodingResult: GeocodingResult): Observable<Currency> {
        val user = presenter.userRepository.getUserByIdSync(presenter.userSession.currentUserId)
        if (user.useLocation) {
            if (geocodingResult is GeocodingResult.WithCountryAndCity || geocodingResult is GeocodingResult.WithCountry) {
                // WithCountry and WithCountryAndCity share no countryCode property, so each one is
                // cast on its own.
                val countryCode = if (geocodingResult is GeocodingResult.WithCountryAndCity) {
                    geocodingResult.countryCode
                } else if (geocodingResult is GeocodingResult.WithCountry) {
                    geocodingResult.countryCode
                } else {
                    // unreachable
                    throw IllegalStateException()
                }

                return presenter.countryRepository.getCountryByCode(countryCode)
                    .toObservable()
                    .map(CurrencyForCountry(this))
                    .onErrorResumeNext(CurrencyFallback(this))
            }
        }

        return presenter.transactionRepository
            .getLatestTransaction(presenter.activeTrip)
            .map(LatestTransactionCurrency(this))
            .toObservable()
    }


}
