/*
 * Wraps the list of places returned by an autosuggest query.
 */
package tech.drarivo.travelbudget.places

data class HereAutosuggestResult(
    val results: List<HereAutosuggestPlace>
)
