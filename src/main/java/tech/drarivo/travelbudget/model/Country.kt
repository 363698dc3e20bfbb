/*
 * Stores a country as a Realm object keyed by its code, with a stored name and url, and adds a
 * localizedName extension. The extension looks up the name for the code in the device's default
 * locale and falls back to the stored name when the code is null. equals and hashCode cover all
 * three fields.
 */
package tech.drarivo.travelbudget.model

import java.util.Locale

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import tech.drarivo.travelbudget.common.extension.getCountryName

open class Country(
        @PrimaryKey var code: String? = null,
        var name: String? = null,
        var url: String? = null
) : RealmObject() {

    companion object {
        const val FIELD_CODE = "code"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Country

        if (code != other.code) return false
        if (name != other.name) return false
        if (url != other.url) return false

        return true
    }

    override fun hashCode(): Int {
        var result = code?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (url?.hashCode() ?: 0)
        return result
    }


}

val Country.localizedName: String?
    get() {
       // Locale.getDefault() is read on every call, so the result follows the device's current
       // locale rather than one fixed when the object was saved.
       return code?.let {
            Locale.getDefault().getCountryName(it)
        } ?: name
    }
