/*
 * Wraps a transaction as a clustering item at a given map position. The transaction's uid serves
 * as the item's snippet and as its identity.
 */
package tech.drarivo.travelbudget.map

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

import tech.drarivo.travelbudget.model.Transaction

class ClusterMapItem(private val position: LatLng, val transaction: Transaction) : ClusterItem {
    /**
     * The `!!` makes construction throw if the transaction has no uid, so every item carries a
     * non-null id.
     */
    private val transactionId: String = transaction.uid!!

    override fun getPosition(): LatLng {
        return position
    }

    override fun getSnippet(): String {
        return transactionId
    }

    override fun getTitle(): String? {
        return null
    }

    /**
     * Equality and hash use only position and uid, so two items for the same transaction at the
     * same position count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ClusterMapItem

        if (position != other.position) return false
        if (transactionId != other.transactionId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = position.hashCode()
        result = 31 * result + transactionId.hashCode()
        return result
    }
}
