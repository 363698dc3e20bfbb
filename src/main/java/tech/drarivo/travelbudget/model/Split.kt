/*
 * Realm entity recording one traveler's share and total amount within a trip, keyed by uid.
 * Transactions that list it in their splits field are exposed through a backlink, and the
 * companion object supplies field names for queries plus a way to build ids.
 */
package tech.drarivo.travelbudget.model

import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey

open class Split(
    @PrimaryKey var uid: String? = null,
    var tripId: String? = null,
    var forTravelerId: String? = null,
    var share: Long = 0,
    var totalAmount: Long = 0,
    @LinkingObjects("splits") val transactions: RealmResults<Transaction>? = null
): RealmObject() {

    companion object {
        const val FIELD_TRIP_ID = "tripId"
        const val FIELD_FOR_TRAVELER_ID = "forTravelerId"
        const val FIELD_FOR_TRANSACTIONS = "transactions"

        const val FIELD_SHARE = "share"
        const val FIELD_TOTAL_AMOUNT = "totalAmount"

        /**
         * Joins the two ids with a hyphen, so transaction "t1" and traveler "u2" give "t1-u2", and
         * the same pair always yields the same id.
         */
        fun generateSplitId(transactionId: String, travelerId: String) = "$transactionId-$travelerId"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Split

        if (uid != other.uid) return false
        if (tripId != other.tripId) return false
        if (forTravelerId != other.forTravelerId) return false
        if (share != other.share) return false
        if (totalAmount != other.totalAmount) return false
        if (transactions != other.transactions) return false

        return true
    }

    /**
     * Leaves out the transactions backlink that equals compares, which still keeps equal objects
     * hashing equally.
     */
    override fun hashCode(): Int {
        var result = uid?.hashCode() ?: 0
        result = 31 * result + (tripId?.hashCode() ?: 0)
        result = 31 * result + (forTravelerId?.hashCode() ?: 0)
        result = 31 * result + share.hashCode()
        result = 31 * result + totalAmount.hashCode()
        return result
    }
}
