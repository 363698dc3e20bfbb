package tech.drarivo.travelbudget.sync

import io.reactivex.functions.Function

/**
 * Loads unmanaged copies of all changes stored in the Realm database.
 */
internal class ChangesLoader(private val service: SyncService) : Function<Long, List<Change>> {
    /**
     * The Long is ignored; each call reloads every stored change.
     */
    override fun apply(it: Long): List<Change> {
        val realmInstance = service.realmInstanceManager.getDefaultRealmInstance()
        val results = realmInstance.where(Change::class.java).findAll()
        // Copies stay readable after the instance is closed below.
        val result = realmInstance.copyFromRealm(results)
        realmInstance.close()
        return result
    }
}
