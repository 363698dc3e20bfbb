/*
 * notMatching lists the data types whose hashes differ from the server's.
 */
package tech.drarivo.travelbudget.sync

data class SyncIntegrityResponse(val match: Boolean, val md5Hashes: SyncHashes, val notMatching: List<String>)
