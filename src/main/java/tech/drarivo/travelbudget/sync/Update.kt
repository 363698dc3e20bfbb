package tech.drarivo.travelbudget.sync

/**
 * A sync update.
 *
 */
data class Update<out T>(val uid: String,
                         val data: T?,
                         val accessId: String?,
                         val type: String,
                         val lastUpdateType: String,
                         val lastUpdatedAt: Long?)
