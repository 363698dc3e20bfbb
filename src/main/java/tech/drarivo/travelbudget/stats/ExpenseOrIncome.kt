/*
 * Two constants, EXPENSE and INCOME, that tell the two entry kinds apart.
 */
package tech.drarivo.travelbudget.stats

enum class ExpenseOrIncome {
    EXPENSE, INCOME
}
