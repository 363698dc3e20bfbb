/*
 * Resolves a payment method's localized display name against the application context, so callers
 * need no Context of their own.
 */
package tech.drarivo.travelbudget.payment_method

import android.content.Context
import javax.inject.Inject
import tech.drarivo.travelbudget.common.injection.application.ApplicationContext
import tech.drarivo.travelbudget.model.PaymentMethod

class PaymentMethodNameProvider @Inject constructor(
        @ApplicationContext private val context: Context
) {

    fun getName(paymentMethod: PaymentMethod) = paymentMethod.localizedName(context)
}
