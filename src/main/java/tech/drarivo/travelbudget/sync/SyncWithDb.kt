/*
 * Applies API updates to a Realm: it removes deleted objects, records the deleted uids and
 * written-object hashes in the database observer, then inserts or updates written objects.
 */
package tech.drarivo.travelbudget.sync

import io.realm.Realm
import io.realm.kotlin.deleteFromRealm
import tech.drarivo.travelbudget.model.RealmModelWithUid
import tech.drarivo.travelbudget.model.Transaction

internal suspend fun SyncService.syncWithDb(updates: List<Update>, realmInstance: Realm, uidFieldName: String) {
    updates.filter { it.lastUpdateType == "delete" }.forEach {
        // Only Transaction objects are searched by the given uid field, and a uid with no match is
        // skipped.
        realmInstance.where(Transaction::class.java).equalTo(uidFieldName, it.uid).findFirst()?.deleteFromRealm()
    }
    databaseObserver.apiDeletions.addAll(
            updates.filter { it.lastUpdateType == "delete" }.map { it.uid }
    )
    // A write update with null data throws here, before anything is inserted.
    databaseObserver.apiChanges.addAll(
            updates.filter { it.lastUpdateType == "write" }.map { (it.data!! as RealmModelWithUid).hashCode() }
    )
    realmInstance.insertOrUpdate(
            updates.filter { it.lastUpdateType == "write" }.map { it.data as RealmModelWithUid? }
    )
}
