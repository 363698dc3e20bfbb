package tech.drarivo.travelbudget.sync

import io.reactivex.functions.Predicate

/**
 * Predicate used in order to determine if anything should be done once an
 * emission notifies a change in the Realm database.
 * If the changes list is empty, there's no point in trying to sync data
 * with the API.
 */
internal object NonEmptyChangesPredicate : Predicate<List<Change>> {
    /**
     * An empty list, such as the one EmptyStartChangesMapper starts with, never passes.
     */
    override fun test(changes: List<Change>): Boolean {
        return changes.isNotEmpty()
    }
}
