package tech.drarivo.travelbudget.sync

import io.reactivex.functions.Predicate

/**
 * Returns true, if [it] equals zero.
 */
internal object ZeroIntegrityPredicate : Predicate<Int> {

    /**
     * Any nonzero value fails, negative ones included.
     */
    override fun test(it: Int): Boolean {
        return it == 0
    }
}
