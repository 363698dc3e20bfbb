/*
 * Holds one category id string for a browsed place.
 */
package tech.drarivo.travelbudget.places

data class HereBrowseCategory(
    val id: String
)
