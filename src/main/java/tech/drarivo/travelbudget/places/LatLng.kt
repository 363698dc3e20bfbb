/*
 * Pairs a latitude with a longitude as plain double values.
 */
package tech.drarivo.travelbudget.places

data class LatLng(val latitude: Double, val longitude: Double)
