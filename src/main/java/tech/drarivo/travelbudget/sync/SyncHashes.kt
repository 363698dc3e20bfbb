/*
 * Carries one hash string for each synced data type.
 */
package tech.drarivo.travelbudget.sync

data class SyncHashes(
        val transaction: String,
        val trip: String,
        val user: String)
