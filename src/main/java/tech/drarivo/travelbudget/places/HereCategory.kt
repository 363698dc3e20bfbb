/*
 * Maps place category id strings to app categories, each with an optional drawable and color
 * resource. fromString picks the first constant whose id prefixes the input. getIcon and getColor
 * turn a constant into resource ids for display and return null where no styling exists.
 */
package tech.drarivo.travelbudget.places

import tech.drarivo.travelbudget.R

enum class HereCategory(val id: String) {
    EAT_AND_DRINK("100"),
    GOING_OUT("200-2000"),
    ENTERTAINMENT("200-2100"),
    SIGHTS("300"),
    NATURAL_GEOGRAPHICAL("350"),
    TRANSPORT("400"),
    ACCOMMODATION("500"),
    LEISURE_OUTDOOR("550"),
    SHOPPING("600"),
    BUSINESS("700"),
    FACILITIES("800"),
    BUILDINGS("900"),
    UNKNOWN("0"),
    ;

    /**
     * Returns a drawable resource id. BUSINESS, FACILITIES and UNKNOWN have none, and three
     * categories share the sightseeing icon. Because the when is exhaustive, any new constant
     * needs a branch here.
     */
    fun getIcon(): Int? {
        return when (this) {
            EAT_AND_DRINK -> R.drawable.ic_category_restaurants
            GOING_OUT -> R.drawable.ic_category_drinks
            ENTERTAINMENT -> R.drawable.ic_category_entertainment
            SIGHTS -> R.drawable.ic_category_sightseeing
            NATURAL_GEOGRAPHICAL -> R.drawable.ic_category_sightseeing
            TRANSPORT -> R.drawable.ic_category_transportation
            ACCOMMODATION -> R.drawable.ic_category_accommodation
            LEISURE_OUTDOOR -> R.drawable.ic_category_sightseeing
            SHOPPING -> R.drawable.ic_category_groceries
            BUSINESS -> null
            FACILITIES -> null
            BUILDINGS -> R.drawable.ic_category_home
            UNKNOWN -> null
        }
    }

    /**
     * Returns a color resource id, or null for the same three categories that lack an icon.
     */
    fun getColor(): Int? {
        return when (this) {
            EAT_AND_DRINK -> R.color.categoryRestaurants
            GOING_OUT -> R.color.categoryDrinks
            ENTERTAINMENT -> R.color.categoryEntertainment
            SIGHTS -> R.color.categorySightseeing
            NATURAL_GEOGRAPHICAL -> R.color.categorySightseeing
            TRANSPORT -> R.color.categoryTransportation
            ACCOMMODATION -> R.color.categoryAccommodation
            LEISURE_OUTDOOR -> R.color.categorySightseeing
            SHOPPING -> R.color.categoryGroceries
            BUSINESS -> null
            FACILITIES -> null
            BUILDINGS -> R.color.categoryHome
            UNKNOWN -> null
        }
    }


    companion object {
        /**
         * Branches are checked in order and the first prefix match wins, so "100-1000-0000" gives
         * EAT_AND_DRINK. "200-2100-0019" skips GOING_OUT and hits ENTERTAINMENT. A bare "200"
         * matches neither and returns UNKNOWN, as an empty string does, and UNKNOWN's own id is
         * never tested.
         */
        fun fromString(category: String): HereCategory {
            return when {
                category.startsWith(EAT_AND_DRINK.id) -> EAT_AND_DRINK
                category.startsWith(GOING_OUT.id) -> GOING_OUT
                category.startsWith(ENTERTAINMENT.id) -> ENTERTAINMENT
                category.startsWith(SIGHTS.id) -> SIGHTS
                category.startsWith(NATURAL_GEOGRAPHICAL.id) -> NATURAL_GEOGRAPHICAL
                category.startsWith(TRANSPORT.id) -> TRANSPORT
                category.startsWith(ACCOMMODATION.id) -> ACCOMMODATION
                category.startsWith(LEISURE_OUTDOOR.id) -> LEISURE_OUTDOOR
                category.startsWith(SHOPPING.id) -> SHOPPING
                category.startsWith(BUSINESS.id) -> BUSINESS
                category.startsWith(FACILITIES.id) -> FACILITIES
                category.startsWith(BUILDINGS.id) -> BUILDINGS
                else -> UNKNOWN
            }
        }
    }

}
