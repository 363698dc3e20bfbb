/*
 * Bundles a payment method with its total spend, currency and percentage share, the figures as
 * BigDecimal.
 */
package tech.drarivo.travelbudget.repositories.model

import java.math.BigDecimal
import java.util.Currency

import tech.drarivo.travelbudget.model.PaymentMethod

/**
 * Plain class, so two instances compare by identity, not by field values.
 */
class MeansOfPaymentSpending(
    val meansOfPayment: PaymentMethod,
    val totalSpend: BigDecimal,
    val currency: Currency,
    val percentage: BigDecimal
)
