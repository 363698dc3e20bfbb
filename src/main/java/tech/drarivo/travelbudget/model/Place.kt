/*
 * A serializable, optionally named coordinate pair that converts into the app's LatLng type.
 */
package tech.drarivo.travelbudget.model

import java.io.Serializable

import tech.drarivo.travelbudget.places.LatLng

data class Place(val name: String?, val lat: Double, val lng: Double) : Serializable {

    fun getLatLng(): LatLng {
        return LatLng(lat, lng)
    }

}
