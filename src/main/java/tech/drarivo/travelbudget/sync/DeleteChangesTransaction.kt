/*
 * Deletes every stored Change whose uid appears in the given list, all inside one Realm
 * transaction.
 */
package tech.drarivo.travelbudget.sync

import io.realm.Realm

internal class DeleteChangesTransaction(private val changes: List<Change>) : Realm.Transaction {
    override fun execute(realm: Realm) {
        realm.where(Change::class.java)
                .`in`("uid", changes.map(Change::uid).toTypedArray()).findAll()
                .deleteAllFromRealm()
    }
}
