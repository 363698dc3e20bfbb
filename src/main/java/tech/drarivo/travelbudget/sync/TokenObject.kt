package tech.drarivo.travelbudget.sync

/**
 * Object that holds a token
 */
data class TokenObject(val token: String)
