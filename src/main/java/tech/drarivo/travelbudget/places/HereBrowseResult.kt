/*
 * Top-level browse response that wraps the places container object.
 */
package tech.drarivo.travelbudget.places

data class HereBrowseResult(
    val results: HereBrowsePlaces
)
