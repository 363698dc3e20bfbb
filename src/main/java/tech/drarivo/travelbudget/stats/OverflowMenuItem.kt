/*
 * Looked up by valueOf, so entry ids must match these names exactly.
 */
package tech.drarivo.travelbudget.stats

enum class OverflowMenuItem {
    CATEGORIES, PAYMENT_METHODS, TRAVELERS
}
