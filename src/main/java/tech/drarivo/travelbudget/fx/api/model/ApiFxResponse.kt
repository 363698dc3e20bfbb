/*
 * Gson reads the response's "quotes" JSON object into rates.
 */
package tech.drarivo.travelbudget.fx.api.model

import com.google.gson.annotations.SerializedName

data class ApiFxResponse(@SerializedName("quotes") val rates: ApiFxRates)
