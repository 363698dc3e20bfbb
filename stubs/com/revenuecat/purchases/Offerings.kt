// Stand-in for RevenueCat's Offerings, Offering, Package and PackageType, with the small product
// table the billing stand-in lists (prices in USD; see Purchases.kt).
package com.revenuecat.purchases

import com.android.billingclient.api.SkuDetails
import org.json.JSONObject

/**
 * RevenueCat's PackageType also has UNKNOWN, THREE_MONTH, TWO_MONTH and WEEKLY; this one has five
 * types.
 */
enum class PackageType { CUSTOM, LIFETIME, ANNUAL, SIX_MONTH, MONTHLY }

data class Package(val identifier: String, val packageType: PackageType, val product: SkuDetails)

class Offering(val identifier: String, val availablePackages: List<Package>) {
    val lifetime: Package? get() = availablePackages.firstOrNull { it.packageType == PackageType.LIFETIME }
    val annual: Package? get() = availablePackages.firstOrNull { it.packageType == PackageType.ANNUAL }
    val sixMonth: Package? get() = availablePackages.firstOrNull { it.packageType == PackageType.SIX_MONTH }
    val monthly: Package? get() = availablePackages.firstOrNull { it.packageType == PackageType.MONTHLY }

    /** The package with this identifier, or null. */
    operator fun get(identifier: String): Package? = availablePackages.firstOrNull { it.identifier == identifier }
}

class Offerings(val current: Offering?, val all: Map<String, Offering>) {
    fun getOffering(identifier: String): Offering? = all[identifier]
}

private fun pkg(identifier: String, type: PackageType, sku: String, micros: Long, trial: String = "") =
    Package(identifier, type, SkuDetails(JSONObject(mapOf(
        "productId" to sku,
        "price" to "$" + String.format(java.util.Locale.US, "%.2f", micros / 1_000_000.0),
        "price_amount_micros" to micros,
        "price_currency_code" to "USD",
        "freeTrialPeriod" to trial
    )).toString()))

/**
 * RevenueCat loads offerings from its server. Here they are always these six packages in one
 * "default" offering, which is also current.
 */
internal val OFFERINGS: Offerings = Offering("default", listOf(
    pkg("\$rc_monthly", PackageType.MONTHLY, "premium_monthly", 3_990_000, "P7D"),
    pkg("\$rc_six_month", PackageType.SIX_MONTH, "premium_six_months", 14_990_000, "P7D"),
    pkg("\$rc_annual", PackageType.ANNUAL, "premium_annual", 29_990_000, "P7D"),
    pkg("Yearly Offer Ongoing", PackageType.CUSTOM, "premium_annual_offer", 19_990_000, "P7D"),
    pkg("\$rc_lifetime", PackageType.LIFETIME, "premium_lifetime", 59_990_000),
    pkg("Package 10 Categories", PackageType.CUSTOM, "categories_10", 4_990_000)
)).let { Offerings(it, mapOf(it.identifier to it)) }
