package tech.drarivo.travelbudget.transaction

import tech.drarivo.travelbudget.model.Place

/**
 * WithCountry and OnlyCoordinates both extend WithoutCity, so one WithoutCity branch handles both.
 */
sealed class GeocodingResult {

    class OnlyCoordinates(lat: Double, lng: Double) : GeocodingResult.WithoutCity(lat, lng)

    // A city and a country code was found
    class WithCountryAndCity(val lat: Double, val lng: Double, val cityOrRegion: String, val countryCode: String) : GeocodingResult()

    class WithCountry(lat: Double, lng: Double, val countryCode: String) : GeocodingResult.WithoutCity(lat, lng)

    // Coordinates are available, but no city
    abstract class WithoutCity(
        val lat: Double,
        val lng: Double
    ) : GeocodingResult()

    // Neither coordinates nor country code or city found
    object Failure: GeocodingResult()

    /**
     * Only WithCountryAndCity gives a named place. Failure gives null, and the country code is
     * never put into the Place.
     */
    fun getPlace(): Place? {
        return when (this) {
            is WithCountryAndCity -> {
                Place(cityOrRegion, lat, lng)
            }
            is WithoutCity -> {
                Place(null, lat, lng)
            }
            is Failure -> null
        }
    }
}
