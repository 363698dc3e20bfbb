/*
 * Computes a traveler's net split share within one trip, using the default Realm instance
 * directly.
 */
package tech.drarivo.travelbudget.repositories

import io.realm.Realm
import io.realm.kotlin.where
import javax.inject.Inject
import tech.drarivo.travelbudget.model.Split

class SplitRepository @Inject constructor() {

    /**
     * Adds up share over splits that belong to a transaction, and subtracts the shares of splits
     * with a negative totalAmount from the others. Example: shares 500 (total ≥ 0) and 200 (total
     * < 0) give 300.
     */
    fun getTotalPaidForTraveler(travelerId: String, tripId: String): Long {
        val realm = Realm.getDefaultInstance()

        val totalAmountPaidBack =
                realm.where<Split>()
                        .equalTo("tripId", tripId)
                        .equalTo("forTravelerId", travelerId)
                        .isNotEmpty("transactions")
                        .lessThan("totalAmount", 0)
                        .sum("share")
                        .toLong()

        val totalAmountSpent =
                realm.where<Split>()
                        .equalTo("tripId", tripId)
                        .equalTo("forTravelerId", travelerId)
                        .isNotEmpty("transactions")
                        .greaterThanOrEqualTo("totalAmount", 0)
                        .sum("share")
                        .toLong()
        realm.close()

        return totalAmountSpent - totalAmountPaidBack
    }
}
