/*
 * Stores a payment method in Realm with a uid, an optional user-given name and an icon name that
 * PaymentMethodIcon resolves into a drawable and a color. Equality and hashing cover all three
 * fields, and the companion defines the field names plus the built-in cash and card methods.
 */
package tech.drarivo.travelbudget.model

import android.content.Context
import android.graphics.drawable.Drawable

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.extension.getCompatColor
import tech.drarivo.travelbudget.payment_method.PaymentMethodIcon

open class PaymentMethod(
        @PrimaryKey var uid: String? = null,
        var name: String? = null,
        var icon: String? = null
) : RealmObject() {


    fun localizedName(context: Context): String {
        // Only a null or empty name falls back to a localized label chosen by uid, and an unknown
        // uid gives an empty string.
        return if (name.isNullOrEmpty()) {
            when (uid) {
                UID_CASH -> context.getString(R.string.stats_cash)
                UID_CARD -> context.getString(R.string.stats_credit_card)
                else -> ""
            }
        } else {
            name!!
        }
    }

    /**
     * Every icon lookup in this class needs icon to be set, otherwise the !! throws.
     */
    val paymentMethodIcon: PaymentMethodIcon
        get() = PaymentMethodIcon.fromIconName(icon!!)

    fun icon(context: Context): Drawable {
        return context.getDrawable(PaymentMethodIcon.fromIconName(icon!!).iconResource)!!
    }

    fun color(context: Context): Int {
        return context.getCompatColor(PaymentMethodIcon.fromIconName(icon!!).colorResource)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Runtime classes must match exactly, so a subclass instance never equals a plain
        // PaymentMethod.
        if (javaClass != other?.javaClass) return false

        other as PaymentMethod

        if (uid != other.uid) return false
        if (name != other.name) return false
        if (icon != other.icon) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the same fields as equals, with null counting as 0, so equal objects hash alike.
        var result = uid?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (icon?.hashCode() ?: 0)
        return result
    }

    companion object {
        const val FIELD_UID = "uid"
        const val FIELD_NAME = "name"
        const val FIELD_ICON = "icon"
        const val UID_CASH = "payment_method_cash"
        const val UID_CARD = "payment_method_card"
        val ICON_CASH = PaymentMethodIcon.CASH.iconName
        val ICON_CARD = PaymentMethodIcon.CARD.iconName
        /**
         * The name stays null so that localizedName supplies the label.
         */
        val METHOD_CASH = PaymentMethod(
                uid = UID_CASH,
                icon = ICON_CASH
        )
        val METHOD_CARD = PaymentMethod(
                uid = UID_CARD,
                icon = ICON_CARD
        )

        // Default payment methods:
        fun isDefaultId(paymentMethodId: String): Boolean {
            return listOf(
                    UID_CASH,
                    UID_CARD
            ).contains(paymentMethodId)
        }
    }
}
