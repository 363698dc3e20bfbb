/*
 * Custom-category allowance levels; a null maximum means no limit.
 */
package tech.drarivo.travelbudget.premium

enum class CategoriesAccess(val maxCustomCategories: Int?) {
    UNLIMITED(null), TEN(10), NONE(0)
}
