/*
 * Describes one group of spending, with its type, total, transaction count, display icon and
 * color, and converts the Long total to a decimal.
 */
package tech.drarivo.travelbudget.repositories.model

import android.graphics.drawable.Drawable

import java.math.BigDecimal
import java.util.Currency

import tech.drarivo.travelbudget.util.MoneyUtils

class SpendingGroup(
    val id: String,
    val type: SpendingGroupType,
    val totalSpend: Long,
    val numberOfTransactions: Long,
    val currency: Currency,
    val icon: Drawable,
    val color: Int,
    val name: String
) {
    /**
     * Passes this group's currency to MoneyUtils along with the total, so the decimal result
     * depends on that currency.
     */
    fun getDecimalAmount(): BigDecimal =
        MoneyUtils.toDecimal(
            totalSpend,
            currency
        )
}
