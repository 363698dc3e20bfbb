package tech.drarivo.travelbudget.realm

import io.realm.Realm

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class RealmInstanceManager @Inject constructor(private val realmProvider: RealmProvider) {

    private val instances = mutableListOf<SavedRealm>()

    /**
     * Synchronized so threads can add to the shared list safely. Each Realm handed out is kept
     * with the caller's stack trace until it is found closed.
     */
    @Synchronized
    fun getDefaultRealmInstance(): Realm {
        val instance = Realm.getDefaultInstance()
        instances.removeAll { runCatching { it.realm.isClosed }.getOrDefault(false) }
        instances.add(SavedRealm(Thread.currentThread().stackTrace, instance))
        return instance
    }

    // Property form of getDefaultRealmInstance, for the callers that use it
    val defaultRealmInstance: Realm
        @JvmName("defaultRealmInstanceValue") get() = getDefaultRealmInstance()

    @Synchronized
    fun getRealmInstance(url: String?): Realm {
        val instance = realmProvider.getRealmInstance(url)
        instances.removeAll { runCatching { it.realm.isClosed }.getOrDefault(false) }
        instances.add(SavedRealm(Thread.currentThread().stackTrace, instance))
        return instance
    }

    data class SavedRealm(val stackTrace: Array<StackTraceElement>, val realm: Realm)
}
