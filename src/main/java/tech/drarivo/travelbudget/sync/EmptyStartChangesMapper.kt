package tech.drarivo.travelbudget.sync

import io.reactivex.Flowable
import io.reactivex.functions.Function

/**
 * If no changes are stored in the Realm database yet, the changes Flowable
 * is started with an empty changes list, so that an emission happens right away.
 * Otherwise the changes Flowable is returned unchanged.
 */
internal class EmptyStartChangesMapper(private val service: SyncService,
                                       private val changesObservable: Flowable<List<Change>>
) : Function<Boolean, Flowable<List<Change>>> {

    /**
     * The Boolean is ignored; only the current count of stored changes decides.
     */
    override fun apply(it: Boolean): Flowable<List<Change>> {
        val realmInstance = service.realmInstanceManager.getDefaultRealmInstance()
        val hasChanges = realmInstance.where(Change::class.java).count() > 0
        // Only the count is needed, so the instance closes right away.
        realmInstance.close()
        if (hasChanges) {
            return changesObservable
        }
        // Downstream gets an emission immediately even when nothing is stored.
        return changesObservable.startWith(listOf<Change>())
    }
}
