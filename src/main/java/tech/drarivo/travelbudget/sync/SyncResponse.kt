/*
 * Pairs a Long sync timestamp with a ResultMap as one value.
 */
package tech.drarivo.travelbudget.sync

data class SyncResponse(
    val syncTimestamp: Long,
    val resultMap: ResultMap
)
