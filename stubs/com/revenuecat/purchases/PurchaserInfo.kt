// Stand-in for RevenueCat's PurchaserInfo, EntitlementInfo, PurchasesError and PurchasesErrorCode
// (only the members this app reads). See Purchases.kt.
package com.revenuecat.purchases

/** Entitlements by identifier, and the product ids of the active subscriptions. */
data class PurchaserInfo(
    val entitlements: Map<String, EntitlementInfo>,
    val activeSubscriptions: Set<String>
)

data class EntitlementInfo(val identifier: String, val isActive: Boolean)

data class PurchasesError(val code: PurchasesErrorCode, val message: String)

enum class PurchasesErrorCode {
    StoreProblemError,
    PurchaseNotAllowedError,
    PaymentPendingError
}
