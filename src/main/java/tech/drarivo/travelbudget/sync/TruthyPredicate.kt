package tech.drarivo.travelbudget.sync

import io.reactivex.functions.Predicate

/**
 * Returns true, if [it] equals true.
 */
internal object TruthyPredicate : Predicate<Boolean> {

    /**
     * Lets only true values through when used as a filter.
     */
    override fun test(it: Boolean): Boolean {
        return it
    }
}
