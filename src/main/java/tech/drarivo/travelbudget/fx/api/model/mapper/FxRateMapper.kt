package tech.drarivo.travelbudget.fx.api.model.mapper

import io.reactivex.functions.Function
import tech.drarivo.travelbudget.fx.api.model.ApiFxRates
import tech.drarivo.travelbudget.fx.model.FxRate

/**
 * One FxRate per quote. A six-letter key "USDEUR" yields target "EUR"; a plain "EUR" key is taken
 * as is.
 */
class FxRateMapper : Function<ApiFxRates, List<FxRate>> {

    override fun apply(rates: ApiFxRates): List<FxRate> = rates.map { (pair, rate) ->
        FxRate.builder()
                .targetCurrency(if (pair.length == 6) pair.substring(3) else pair)
                .rate(rate)
                .build()
    }
}
