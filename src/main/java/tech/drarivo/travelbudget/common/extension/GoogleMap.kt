/*
 * Moves or animates the map camera so that every given coordinate fits on screen, keeping a
 * padding around the edges.
 */
package tech.drarivo.travelbudget.common.extension

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

fun GoogleMap.zoomToCoordinates(coordinates: List<LatLng>, padding: Int, animate: Boolean) {
    val boundsBuilder = LatLngBounds.Builder()
    coordinates.forEach { coordinate ->
        boundsBuilder.include(coordinate)
    }
    // LatLngBounds.Builder.build() throws if no point was included, so coordinates must not be
    // empty.
    val cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), padding)

    if (animate) {
        // The animation lasts 300 ms and has no completion callback.
        animateCamera(cameraUpdate, 300, null)
    } else {
        moveCamera(cameraUpdate)
    }
}
