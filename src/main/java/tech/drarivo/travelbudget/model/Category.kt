/*
 * Stores an expense or income category as a Realm object keyed by uid, with a display name, icon
 * name, color, sort order and income flag. Display code gets the icon through CategoryIconMapper
 * and the label through localizedName, which translates built-in categories by uid and falls back
 * to the stored name for others. equals and hashCode compare all six stored fields, so two copies
 * with the same uid but an edited name or color are unequal.
 */
package tech.drarivo.travelbudget.model

import android.content.Context

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.util.CategoryIconMapper

/**
 * Realm model classes must be open and need a no-argument constructor, which the default value on
 * every parameter provides.
 */
open class Category(
        @PrimaryKey var uid: String? = null,
        var name: String? = null,
        var iconResourceName: String? = null,
        var color: Int = 0,
        var orderId: Int = 0,
        var isIncome: Boolean = false
) : RealmObject() {

    companion object {
        /**
         * Built-in category uids are this prefix plus a suffix, for example "category_" plus
         * "transfer" gives "category_transfer".
         */
        const val DEFAULT_CATEGORY_PREFIX = "category_"
        const val CATEGORY_ID_TRANSFER = DEFAULT_CATEGORY_PREFIX + "transfer"

        /**
         * These strings name properties in Realm queries, so they must match the property names
         * exactly; renaming a property without updating its constant breaks those queries.
         */
        const val FIELD_UID = "uid"
        const val FIELD_ORDER_ID = "orderId"
        const val FIELD_IS_INCOME = "isIncome"
    }

    val iconResource: Int get() {
        return CategoryIconMapper.getIconResource(iconResourceName)
    }

    fun localizedName(context: Context): String? {
        // Only the uids listed here get a translated string; any other uid, including
        // category_transfer and user-created categories, returns the stored name, which may be
        // null.
        return when (uid) {
            "category_shopping" -> context.getString(R.string.category_shopping)
            "category_groceries" -> context.getString(R.string.category_groceries)
            "category_accommodation" -> context.getString(R.string.category_accommodation)
            "category_flights" -> context.getString(R.string.category_flights)
            "category_coffee" -> context.getString(R.string.category_coffee)
            "category_drinks" -> context.getString(R.string.category_drinks)
            "category_laundry" -> context.getString(R.string.category_laundry)
            "category_salary" -> context.getString(R.string.category_salary)
            "category_entertainment" -> context.getString(R.string.category_entertainment)
            "category_sightseeing" -> context.getString(R.string.category_sightseeing)
            "category_exchange_fees" -> context.getString(R.string.category_exchange_fees)
            "category_transportation" -> context.getString(R.string.category_transportation)
            "category_fees" -> context.getString(R.string.category_fees)
            "category_gift" -> context.getString(R.string.category_gift)
            "category_other_income" -> context.getString(R.string.category_other_income)
            "category_other" -> context.getString(R.string.category_other)
            "category_restaurants" -> context.getString(R.string.category_restaurants)
            else -> name
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Category

        if (uid != other.uid) return false
        if (name != other.name) return false
        if (iconResourceName != other.iconResourceName) return false
        if (color != other.color) return false
        if (orderId != other.orderId) return false
        if (isIncome != other.isIncome) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the same six fields equals compares, with null strings contributing 0; a field
        // added to one method must be added to the other to keep equal objects hashing alike.
        var result = uid?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (iconResourceName?.hashCode() ?: 0)
        result = 31 * result + color
        result = 31 * result + orderId.hashCode()
        result = 31 * result + isIncome.hashCode()
        return result
    }


}
