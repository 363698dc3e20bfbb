/*
 * Validates and stores a user-entered exchange rate from the active trip's home currency to a
 * chosen target currency. bindView must run first. It keeps the view, loads the active trip
 * synchronously and sets both source and target to the home currency, so saving before another
 * currency is picked gives the same-currency error. setCurrency updates the label and the target
 * code. save checks and parses the input, stores it through FxRepository and then closes the view.
 */
package tech.drarivo.travelbudget.select_currency

import java.math.BigDecimal
import java.util.Currency

import javax.inject.Inject

import tech.drarivo.travelbudget.common.UserSession
import tech.drarivo.travelbudget.common.injection.view.PerView
import tech.drarivo.travelbudget.fx.FxRepository
import tech.drarivo.travelbudget.repositories.TripRepository
import tech.drarivo.travelbudget.util.MoneyFormatter

@PerView
class CurrencyPresenter @Inject
constructor(private val fxRepository: FxRepository,
            private val moneyFormatter: MoneyFormatter,
            private val tripRepository: TripRepository,
            private val userSession: UserSession) {


    fun bindView(view: View) {
        this.view = view

        val activeTrip = tripRepository.getActiveTripSync(userSession.currentUserId)
        // Requires an active trip for the current user; the reference label is one unit of its
        // home currency.
        view.setReferenceUnit(moneyFormatter.getIntegerPartWithSign(BigDecimal.ONE, activeTrip!!.homeCurrency))

        sourceCurrencyCode = activeTrip.homeCurrencyCode!!
        targetCurrencyCode = activeTrip.homeCurrencyCode
        setCurrency(Currency.getInstance(targetCurrencyCode))
    }

    fun unbindView() {

    }

    fun save() {
        // targetCurrencyCode is null only until bindView has run.
        if (targetCurrencyCode == null) return

        if (targetCurrencyCode == sourceCurrencyCode) {
            view.showSameCurrenciesError()
            return
        }

        if (view.getRateInput().isEmpty()) {
            view.showEmptyAmountError()
            return
        }

        // amount of target currency
        val amountString = view.getRateInput().replace(',', '.')
        val amount = try {
            BigDecimal(amountString)
        } catch (e: NumberFormatException) {
            view.showEmptyAmountError()
            return
        }
        // Stored as source code, target code and the amount of target currency.
        fxRepository.saveUserFxRate(sourceCurrencyCode, targetCurrencyCode!!, amount)
        view.close()
    }

    fun setCurrency(targetCurrency: Currency) {
        val symbol = targetCurrency.symbol
        view.setCurrency(symbol)
        // The view shows the symbol, while the code is what save compares and stores.
        targetCurrencyCode = targetCurrency.currencyCode
    }

    private lateinit var view: CurrencyPresenter.View
    private var targetCurrencyCode: String? = null
    private lateinit var sourceCurrencyCode: String

    interface View {
        fun getRateInput(): String

        fun close()

        fun showSameCurrenciesError()

        fun showEmptyAmountError()

        fun setCurrency(symbol: String)

        fun setReferenceUnit(value: String)
    }
}
