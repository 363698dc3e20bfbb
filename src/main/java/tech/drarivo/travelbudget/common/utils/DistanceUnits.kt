/*
 * Distance units whose string form is the lowercase unit name.
 */
package tech.drarivo.travelbudget.common.utils

enum class DistanceUnits(private val units: String) {
    MILES("miles"), KILOMETERS("kilometers");

    override fun toString() = units
}
