/*
 * Realm model contract exposing a nullable uid and accessId, with equals and hashCode redeclared.
 */
package tech.drarivo.travelbudget.model

import io.realm.RealmModel

interface RealmModelWithUid : RealmModel {

    val uid: String?
    val accessId: String?

    override fun equals(other: Any?): Boolean

    override fun hashCode(): Int
}
