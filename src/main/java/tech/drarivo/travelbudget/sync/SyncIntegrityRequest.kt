/*
 * Sent as the body of the integrity check request.
 */
package tech.drarivo.travelbudget.sync

data class SyncIntegrityRequest(val md5Hashes: SyncHashes)
