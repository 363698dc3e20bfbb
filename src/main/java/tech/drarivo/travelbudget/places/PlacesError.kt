/*
 * Closed error type for places; its only case is NoResults.
 */
package tech.drarivo.travelbudget.places

sealed class PlacesError {
    object NoResults : PlacesError()
}
