/*
 * Wraps the place API's autosuggest and browse calls and turns their responses into Result values.
 * The location is sent as "lat,lng" text; for example, latitude 48.2 and longitude 16.37 give
 * "48.2,16.37". The lambda passed to toResult maps HTTP 400, 429 and 503 to PlacesError.NoResults
 * and yields null for any other code.
 */
package tech.drarivo.travelbudget.places

import io.reactivex.Single
import javax.inject.Inject
import tech.drarivo.travelbudget.common.result.ApiError
import tech.drarivo.travelbudget.common.result.Result
import tech.drarivo.travelbudget.common.result.toResult

class PlacesService @Inject constructor(
    private val placesApiService: PlacesApiService
) {

    fun autosuggest(query: String, latLng: LatLng?): Single<Result<ApiError<PlacesError>, HereAutosuggestResult>> {
        // With no location, autosuggest is centred on "0,0".
        val center = latLng?.let { "${it.latitude},${it.longitude}" } ?: "0,0"
        return placesApiService.autosuggest(
                "HERE_APP_ID_PLACEHOLDER",
                "HERE_APP_CODE_PLACEHOLDER",
                center,
                query
        ).toResult {
            when (it.code()) {
                400, 429, 503 -> PlacesError.NoResults
                else -> null
            }
        }
    }

    fun browse(latLng: LatLng): Single<Result<ApiError<PlacesError>, HereBrowseResult>> {
        val center = "${latLng.latitude},${latLng.longitude}"
        return placesApiService.browse(
                "HERE_APP_ID_PLACEHOLDER",
                "HERE_APP_CODE_PLACEHOLDER",
                center
        ).toResult {
            when (it.code()) {
                400, 429, 503 -> PlacesError.NoResults
                else -> null
            }
        }
    }

}
