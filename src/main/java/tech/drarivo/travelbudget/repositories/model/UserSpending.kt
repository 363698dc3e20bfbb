/*
 * Holds one traveler's spending totals in a single currency and turns them into a SpendingGroup
 * for display, labelled with a letter drawable and a color derived from the traveler's name or
 * email.
 */
package tech.drarivo.travelbudget.repositories.model

import android.graphics.drawable.Drawable

import java.math.BigDecimal
import java.util.Currency

import tech.drarivo.travelbudget.model.Traveler
import tech.drarivo.travelbudget.model.getUserNameOrEmail
import tech.drarivo.travelbudget.util.LetterDrawableProvider
import tech.drarivo.travelbudget.util.MoneyUtils

class UserSpending(
    val totalSpend: Long,
    val totalConsumed: Long,
    val numberOfTransactions: Long,
    val currency: Currency,
    val traveler: Traveler
) {
    val decimalAmount: BigDecimal
        get() = MoneyUtils.toDecimal(totalSpend, currency)

    fun toSpendingGroup(drawableProvider: LetterDrawableProvider): SpendingGroup {
        val userNameOrEmail = traveler.getUserNameOrEmail()
        val color = drawableProvider.getColor(userNameOrEmail)
        // The drawable shows only the first character, so the name must be non-empty; the same
        // color value goes to both the drawable and the group.
        val drawable: Drawable = drawableProvider.getDrawable(userNameOrEmail.substring(0, 1), color)
        // uid must be non-null here; totalConsumed is not carried into the group.
        return SpendingGroup(traveler.uid!!, SpendingGroupType.TRAVELER, totalSpend, numberOfTransactions, currency, drawable, color, userNameOrEmail)
    }
}
