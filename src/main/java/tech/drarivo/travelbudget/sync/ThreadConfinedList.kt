package tech.drarivo.travelbudget.sync

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * List class that is confined to it's own thread using a coroutine context.
 *
 */
class ThreadConfinedList<T>(contextName: String) {

    /**
     * Actual list containing the data. Confined to its own thread
     */
    private val list = mutableListOf<T>()

    /**
     * Thread where the list exists
     */
    private val listContext = newSingleThreadContext(contextName)

    /**
     * Adds items to the list
     */
    suspend fun addAll(items: List<T>) {
        // Every access runs on the one list thread, so changes need no lock.
        withContext(listContext) {
            list.addAll(items)
        }
    }

    /**
     * Add items to the list in blocking mode
     */
    fun addAllBlocking(items: List<T>) = runBlocking {
        // Blocks the caller until the add finishes, so it must not be called from the list's own
        // thread.
        addAll(items)
    }

    /**
     * Returns the current list.
     */
    fun get(): Deferred<List<T>> = GlobalScope.async {
        // Copied on the list thread so the caller gets a snapshot that later adds and removes
        // don't change.
        withContext(listContext) { list.toList() }
    }

    /**
     * Removes the given items from the list
     */
    suspend fun removeAll(items: List<T>) {
        withContext(listContext) {
            list.removeAll(items)
        }
    }

    /**
     * True if the list contains the given item, false otherwise
     */
    fun contains(item: T): Deferred<Boolean> = GlobalScope.async {
        withContext(listContext) {
            list.contains(item)
        }
    }
}
