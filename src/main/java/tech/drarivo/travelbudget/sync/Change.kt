/*
 * Realm record of one pending change, keyed by uid, with its kind stored as an enum name.
 */
package tech.drarivo.travelbudget.sync

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Change(
  @PrimaryKey var uid: String? = null,
  var accessId: String? = null,
  var objectType: String? = null,
  var changeTypeName: String? = null
) : RealmObject() {

  /**
   * valueOf throws on a name that is not a ChangeType constant, and a null name gives null.
   */
  val changeType: ChangeType?
    get() = changeTypeName?.let { ChangeType.valueOf(it) }

  companion object {
    const val FIELD_UID = "uid"
  }
}
