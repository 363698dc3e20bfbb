/*
 * Holds the per-type update lists for transactions, trips and users, and any of them may be null.
 */
package tech.drarivo.travelbudget.sync

import tech.drarivo.travelbudget.model.Transaction
import tech.drarivo.travelbudget.model.Trip
import tech.drarivo.travelbudget.model.User

data class ResultMap(val transaction: List<Update<out Transaction>>?,
                     val trip: List<Update<out Trip>>?,
                     val user: List<Update<out User>>?) {

    /**
     * True only when all three lists are null or empty.
     */
    val isEmpty get() = transaction.isNullOrEmpty() && trip.isNullOrEmpty() && user.isNullOrEmpty()
}
