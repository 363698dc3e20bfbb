/*
 * Wraps a response whose result field is a list of strings.
 */
package tech.drarivo.travelbudget.sync

data class AccessResponse(val result: List<String>)
