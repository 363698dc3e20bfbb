/*
 * Plain copy of a stored object, with its uid, optional accessId and a hash used to spot edits.
 */
package tech.drarivo.travelbudget.sync

data class DatabaseObject(val uid: String, val accessId: String?, val hashCode: Int)
