package tech.drarivo.travelbudget.sync

import io.reactivex.functions.Predicate

/**
 * Predicate used in order to determine if anything should be done once an
 * emission notifies a change in the Realm database if connectivity to the
 * API exists.
 */
internal class ConnectedPredicate(private val service: SyncService) : Predicate<List<Change>> {
    /**
     * The list is not inspected; emissions pass only while connected, otherwise dropped.
     */
    override fun test(it: List<Change>): Boolean {
        return service.connectivityManager.isConnected()
    }
}
