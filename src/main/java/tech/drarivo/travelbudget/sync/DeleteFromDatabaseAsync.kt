/*
 * Deletes the given changes from the default Realm, skipping empty lists.
 */
package tech.drarivo.travelbudget.sync

internal suspend fun SyncService.deleteFromDatabaseAsync(changes: List<Change>) {
    if (changes.isNotEmpty()) {
        // use closes the instance even when the transaction throws.
        realmInstanceManager.getDefaultRealmInstance().use { it.executeTransaction(DeleteChangesTransaction(changes)) }
    }
}
