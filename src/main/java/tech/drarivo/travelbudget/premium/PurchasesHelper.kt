package tech.drarivo.travelbudget.premium

import com.android.billingclient.api.SkuDetails
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PurchaserInfo

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single

/**
 * A Failure becomes an error carrying PurchasesException. A Success completes, and its
 * PurchaserInfo is discarded.
 */
fun Single<PurchasesResult<PurchaserInfo>>.asCompletable() =
    flatMapCompletable {
        when (it) {
            is PurchasesResult.Success -> Completable.complete()
            is PurchasesResult.Failure -> Completable.error(PurchasesException(it.error))
        }
    }

/**
 * An empty Maybe has no result to map and simply completes.
 */
fun Maybe<PurchasesResult<PurchaserInfo>>.asCompletable() =
    flatMapCompletable {
        when (it) {
            is PurchasesResult.Success -> Completable.complete()
            is PurchasesResult.Failure -> Completable.error(PurchasesException(it.error))
        }
    }

/**
 * Converts micros to currency units, e.g. 4_990_000 becomes 4.99.
 */
val SkuDetails.priceAsDouble: Double
    get() = priceAmountMicros / 1_000_000.0

/**
 * A blank introductory price counts as none, so the standard price is used instead.
 */
val SkuDetails.hasIntroductoryPrice: Boolean
    get() = introductoryPrice != null && introductoryPrice.isNotBlank()

val SkuDetails.introductoryOrStandardPrice: String
    get() = if (hasIntroductoryPrice) introductoryPrice else price

val SkuDetails.introductoryOrStandardPriceAsDouble: Double
    get() = introductoryPriceAsDouble ?: priceAsDouble

val SkuDetails.introductoryPriceAsDouble: Double?
    get() = if (hasIntroductoryPrice) introductoryPriceAmountMicros / 1_000_000.0 else null

/**
 * An entitlement missing from the map reads as not active.
 */
val PurchaserInfo.hasPremiumEntitlement: Boolean
    get() {
        val entitlementId = "full_premium"
        val entitlement = entitlements[entitlementId]
        return entitlement?.isActive ?: false
    }

val PurchaserInfo.has10CategoriesEntitlement: Boolean
    get() {
        val entitlementId = "10_categories"
        val entitlement = entitlements[entitlementId]
        return entitlement?.isActive ?: false
    }

/**
 * Null when the offering has no package with this identifier.
 */
val Offering.annualOffer: Package?
    get() = get("Yearly Offer Ongoing")

val Offering.package10Categories: Package?
    get() = get("Package 10 Categories")
