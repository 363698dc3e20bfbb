/*
 * Holds the browsed places listed under a browse result.
 */
package tech.drarivo.travelbudget.places

data class HereBrowsePlaces(
    val items: List<HereBrowsePlace>
)
