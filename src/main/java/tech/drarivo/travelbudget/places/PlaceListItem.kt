/*
 * Holds one place search result for display and converts it to a Place, with printed coordinates
 * as the fallback when no address exists.
 */
package tech.drarivo.travelbudget.places

import tech.drarivo.travelbudget.model.Place

data class PlaceListItem(val name: String, val address: String?, val distance: Int, val lat: Double, val lng: Double, val categoryIcon: Int?, val categoryColor: Int?) {
    fun getAddressOrCoordinates(): String {
        if (address != null) {
            return address
        }
        return "$lat, $lng"
    }

    fun toPlace(): Place {
        return Place(name, lat, lng)
    }
}
