/*
 * Resolves a payment method's localized name, icon and color against the application context, so
 * callers can style a method without holding a Context.
 */
package tech.drarivo.travelbudget.payment_method

import android.content.Context
import javax.inject.Inject
import tech.drarivo.travelbudget.common.injection.application.ApplicationContext
import tech.drarivo.travelbudget.model.PaymentMethod

class PaymentMethodResourceProvider @Inject constructor(
        @ApplicationContext private val context: Context
) {

    fun getName(paymentMethod: PaymentMethod) = paymentMethod.localizedName(context)

    fun getIcon(paymentMethod: PaymentMethod) = paymentMethod.icon(context)

    fun getColor(paymentMethod: PaymentMethod) = paymentMethod.color(context)
}
