/*
 * Translates a stored icon-name string into an Android drawable resource id through one stateless
 * lookup function on a singleton object. The returned Int is an R.drawable id that can be set
 * directly as an image resource.
 */
package tech.drarivo.travelbudget.util

import tech.drarivo.travelbudget.R

/**
 * Categories store their icon by drawable name (e.g. "ic_category_coffee"); this maps the name to
 * the drawable. Unknown or null names get the generic "others" icon.
 */
object CategoryIconMapper {

    /**
     * Matching is exact and case-sensitive, so "IC_CATEGORY_COFFEE" or "ic_category_coffee " falls
     * through to else. "ic_category_other" and "ic_category_others" are separate keys with
     * separate drawables, and else returns the latter. A new category icon needs both a drawable
     * and a branch here, or it will show the fallback icon.
     */
    fun getIconResource(iconName: String?): Int = when (iconName) {
        "ic_category_accommodation" -> R.drawable.ic_category_accommodation
        "ic_category_activities" -> R.drawable.ic_category_activities
        "ic_category_coffee" -> R.drawable.ic_category_coffee
        "ic_category_drinks" -> R.drawable.ic_category_drinks
        "ic_category_entertainment" -> R.drawable.ic_category_entertainment
        "ic_category_exchange_fees" -> R.drawable.ic_category_exchange_fees
        "ic_category_fees" -> R.drawable.ic_category_fees
        "ic_category_flights" -> R.drawable.ic_category_flights
        "ic_category_gift" -> R.drawable.ic_category_gift
        "ic_category_groceries" -> R.drawable.ic_category_groceries
        "ic_category_home" -> R.drawable.ic_category_home
        "ic_category_laundry" -> R.drawable.ic_category_laundry
        "ic_category_other" -> R.drawable.ic_category_other
        "ic_category_other_income" -> R.drawable.ic_category_other_income
        "ic_category_others" -> R.drawable.ic_category_others
        "ic_category_restaurants" -> R.drawable.ic_category_restaurants
        "ic_category_salary" -> R.drawable.ic_category_salary
        "ic_category_shopping" -> R.drawable.ic_category_shopping
        "ic_category_sightseeing" -> R.drawable.ic_category_sightseeing
        "ic_category_transfer" -> R.drawable.ic_category_transfer
        "ic_category_transportation" -> R.drawable.ic_category_transportation
        else -> R.drawable.ic_category_others
    }
}
