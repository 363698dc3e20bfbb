/*
 * Realm entity for a trip member, keyed by userId, with an indexed, required uid plus optional
 * email and user name; the companion object holds field names for queries.
 */
package tech.drarivo.travelbudget.model

import io.realm.RealmObject
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required

open class Traveler(
    @PrimaryKey var userId: String? = null,
    @Index @Required var uid: String? = null,
    var email: String? = null,
    var userName: String? = null
): RealmObject() {

    companion object {
        const val FIELD_UID = "uid"
        const val FIELD_USER_ID = "userId"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Traveler

        if (userId != other.userId) return false
        if (email != other.email) return false
        if (userName != other.userName) return false

        return true
    }

    /**
     * Combines the same three fields that equals compares, leaving uid out of both, by multiplying
     * by 31 and using 0 for null.
     */
    override fun hashCode(): Int {
        var result = userId?.hashCode() ?: 0
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + (userName?.hashCode() ?: 0)
        return result
    }
}
