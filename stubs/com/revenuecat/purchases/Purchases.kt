// Stand-in for RevenueCat's Purchases SDK (com.revenuecat.purchases, the 3.x calls this app makes,
// including the Kotlin helpers getPurchaserInfoWith, getOfferingsWith, purchaseProductWith, ...).
// There is no store and no RevenueCat server here, so it answers unpaid: every user's
// PurchaserInfo has no entitlement and no active subscription; offerings come from the small
// table in Offerings.kt; a purchase always ends in PurchaseNotAllowedError through onError.
// Only a test may change the answer, by its own call to Purchases.setPurchaserInfoForTesting.
// Callbacks run on the calling thread.
package com.revenuecat.purchases

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import java.util.UUID

class Purchases private constructor(appUserID: String?) {

    @Volatile
    var appUserID: String = appUserID ?: anonymousId()
        private set

    internal val purchaserInfo: PurchaserInfo
        get() = purchaserInfoForTesting ?: PurchaserInfo(emptyMap(), emptySet())

    internal fun logIn(newAppUserID: String) {
        appUserID = newAppUserID
    }

    internal fun logOut() {
        appUserID = anonymousId()
    }

    companion object {
        @JvmStatic
        var debugLogsEnabled = false

        @Volatile
        private var configured: Purchases? = null

        @Volatile
        private var purchaserInfoForTesting: PurchaserInfo? = null

        @JvmStatic
        val sharedInstance: Purchases
            get() = configured ?: throw UninitializedPropertyAccessException("Purchases.configure was not called")

        /** A null appUserID gives an anonymous user. The API key is not checked: no server. */
        @JvmStatic
        fun configure(context: Context, apiKey: String, appUserID: String?): Purchases =
            Purchases(appUserID).also { configured = it }

        /**
         * TEST HOOK, for tests only (no main code calls it): from now on every PurchaserInfo this
         * stand-in hands out is [info]; null goes back to the unpaid answer.
         */
        @JvmStatic
        fun setPurchaserInfoForTesting(info: PurchaserInfo?) {
            purchaserInfoForTesting = info
        }

        private fun anonymousId() = "\$RCAnonymousID:" + UUID.randomUUID().toString().replace("-", "")
    }
}

fun Purchases.identifyWith(appUserID: String, onError: (PurchasesError) -> Unit, onSuccess: (PurchaserInfo) -> Unit) {
    logIn(appUserID)
    onSuccess(purchaserInfo)
}

/** The current (anonymous) user goes on under the new id. */
fun Purchases.createAliasWith(newAppUserID: String, onError: (PurchasesError) -> Unit, onSuccess: (PurchaserInfo) -> Unit) {
    logIn(newAppUserID)
    onSuccess(purchaserInfo)
}

fun Purchases.resetWith(onError: (PurchasesError) -> Unit, onSuccess: (PurchaserInfo) -> Unit) {
    logOut()
    onSuccess(purchaserInfo)
}

fun Purchases.getPurchaserInfoWith(onError: (PurchasesError) -> Unit, onSuccess: (PurchaserInfo) -> Unit) {
    onSuccess(purchaserInfo)
}

/** Nothing to restore from a store that isn't there: the answer is the current PurchaserInfo. */
fun Purchases.restorePurchasesWith(onError: (PurchasesError) -> Unit, onSuccess: (PurchaserInfo) -> Unit) {
    onSuccess(purchaserInfo)
}

fun Purchases.getOfferingsWith(onError: (PurchasesError) -> Unit, onSuccess: (Offerings) -> Unit) {
    onSuccess(OFFERINGS)
}

/** Always fails: purchases can't be made without a store. onError's Boolean (user cancelled) is false. */
fun Purchases.purchaseProductWith(
    activity: Activity,
    skuDetails: SkuDetails,
    onError: (PurchasesError, Boolean) -> Unit,
    onSuccess: (Purchase, PurchaserInfo) -> Unit
) {
    onError(PurchasesError(PurchasesErrorCode.PurchaseNotAllowedError, "No store on this device: ${skuDetails.sku} can't be bought"), false)
}
