package tech.drarivo.travelbudget.fx.api

import io.reactivex.Observable
import retrofit2.http.GET
import tech.drarivo.travelbudget.fx.api.model.ApiFxResponse

/**
 * Retrofit endpoint for the USD-based market rates (the `quotes` document). FxRepository reads it
 * as `allFxRates`; Java sees getAllFxRates().
 */
interface FxApiService {

    @get:GET("live")
    val allFxRates: Observable<ApiFxResponse>
}
