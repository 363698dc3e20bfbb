/*
 * Wraps the RevenueCat Purchases SDK in RxJava types and adds extension helpers for SKU prices,
 * entitlements and offering packages. Each SDK callback call becomes a Single that reports SDK
 * errors as PurchasesResult.Failure values instead of stream errors; asCompletable turns them back
 * into errors for callers that want that. hasPremiumAccess and hasCategoriesAccess first check the
 * signed-in user's stored record through UserRepository and query RevenueCat only when that record
 * grants nothing. configure has to run first, because every call goes through
 * Purchases.sharedInstance.
 */
package tech.drarivo.travelbudget.premium

import com.android.billingclient.api.SkuDetails
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PurchaserInfo

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single

import android.content.Context

import com.google.firebase.auth.FirebaseAuth
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesErrorCode
import com.revenuecat.purchases.createAliasWith
import com.revenuecat.purchases.getOfferingsWith
import com.revenuecat.purchases.getPurchaserInfoWith
import com.revenuecat.purchases.identifyWith
import com.revenuecat.purchases.resetWith
import com.revenuecat.purchases.restorePurchasesWith

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.analytics.Analytics
import tech.drarivo.travelbudget.common.injection.application.ApplicationContext
import tech.drarivo.travelbudget.repositories.UserRepository

import timber.log.Timber

/**
 * Success completes and Failure becomes an error carrying PurchasesException, so callers can
 * handle SDK failures in onError.
 */
fun Single<PurchasesResult<PurchaserInfo>>.asCompletable() =
    flatMapCompletable {
        when (it) {
            is PurchasesResult.Success -> Completable.complete()
            is PurchasesResult.Failure -> Completable.error(PurchasesException(it.error))
        }
    }

/**
 * Same mapping for a Maybe; an empty Maybe, such as migratePurchasesIfNecessary returns for a user
 * who is not eligible, just completes.
 */
fun Maybe<PurchasesResult<PurchaserInfo>>.asCompletable() =
    flatMapCompletable {
        when (it) {
            is PurchasesResult.Success -> Completable.complete()
            is PurchasesResult.Failure -> Completable.error(PurchasesException(it.error))
        }
    }

/**
 * Store amounts are in micros, so 4_990_000 becomes 4.99.
 */
val SkuDetails.priceAsDouble: Double
    get() = priceAmountMicros / 1_000_000.0

/**
 * A null introductory price and a blank one both count as none.
 */
val SkuDetails.hasIntroductoryPrice: Boolean
    get() = introductoryPrice != null && introductoryPrice.isNotBlank()

/**
 * These are the formatted store strings, not numbers; the introductory price is used when there is
 * one.
 */
val SkuDetails.introductoryOrStandardPrice: String
    get() = if (hasIntroductoryPrice) introductoryPrice else price

/**
 * Falls back to the regular amount because introductoryPriceAsDouble is null when there is no
 * introductory price.
 */
val SkuDetails.introductoryOrStandardPriceAsDouble: Double
    get() = introductoryPriceAsDouble ?: priceAsDouble

/**
 * For example, introductoryPriceAmountMicros 990_000 gives 0.99, while a blank introductoryPrice
 * gives null whatever the micros hold.
 */
val SkuDetails.introductoryPriceAsDouble: Double?
    get() = if (hasIntroductoryPrice) introductoryPriceAmountMicros / 1_000_000.0 else null

val PurchaserInfo.hasPremiumEntitlement: Boolean
    get() {
        // A missing entitlement and an inactive one both give false; the id is the same as
        // ENTITLEMENT_PREMIUM.
        val entitlementId = "full_premium"
        val entitlement = entitlements[entitlementId]
        return entitlement?.isActive ?: false
    }

val PurchaserInfo.has10CategoriesEntitlement: Boolean
    get() {
        // Same lookup as hasPremiumEntitlement, using the id in ENTITLEMENT_10_CATEGORIES.
        val entitlementId = "10_categories"
        val entitlement = entitlements[entitlementId]
        return entitlement?.isActive ?: false
    }

/**
 * Both properties look up a package in the offering by its identifier.
 */
val Offering.annualOffer: Package?
    get() = get("Yearly Offer Ongoing")

val Offering.package10Categories: Package?
    get() = get("Package 10 Categories")

// Function forms of the members above, as callers spell them; a missing package throws.
@JvmName("priceAsDoubleOf") fun getPriceAsDouble(skuDetails: SkuDetails) = skuDetails.priceAsDouble
@JvmName("priceAsDoubleFun") fun SkuDetails.getPriceAsDouble() = priceAsDouble
@JvmName("introductoryOrStandardPriceFun") fun SkuDetails.getIntroductoryOrStandardPrice() = introductoryOrStandardPrice
@JvmName("introductoryOrStandardPriceAsDoubleFun") fun SkuDetails.getIntroductoryOrStandardPriceAsDouble() = introductoryOrStandardPriceAsDouble
@JvmName("package10CategoriesOf") fun getPackage10Categories(offering: Offering) = offering.package10Categories!!
@JvmName("package10CategoriesFun") fun Offering.getPackage10Categories() = package10Categories!!
@JvmName("annualOfferOf") fun getAnnualOffer(offering: Offering) = offering.annualOffer!!

/**
 * Keeps no cached results; each returned stream calls RevenueCat or UserRepository again every
 * time it is subscribed.
 */
class PurchasesHelper @Inject constructor(
        private val firebaseAuth: FirebaseAuth,
        internal val userRepository: UserRepository,
        internal val analytics: Analytics,
        @ApplicationContext private val context: Context
) {

    companion object {
        /**
         * Same ids as the string literals used by hasPremiumEntitlement and
         * has10CategoriesEntitlement.
         */
        const val ENTITLEMENT_PREMIUM = "full_premium"
        const val ENTITLEMENT_10_CATEGORIES = "10_categories"
    }

    private fun getHasPremiumEntitlement(purchaserInfo: PurchaserInfo) = purchaserInfo.hasPremiumEntitlement

    private fun getHas10CategoriesEntitlement(purchaserInfo: PurchaserInfo) = purchaserInfo.has10CategoriesEntitlement

    fun configure() {
        Purchases.debugLogsEnabled = false

        val apiKey = context.getString(R.string.revenue_cat_key)
        // The RevenueCat app user id is the Firebase uid, or null when nobody is signed in, in
        // which case the SDK assigns an anonymous id.
        Purchases.configure(context, apiKey, firebaseAuth.currentUser?.uid)
    }

    /**
     * The SDK call starts on subscription, and both outcomes are delivered through onSuccess, so
     * SDK failures never error this Single; observeOn moves only the downstream work onto
     * scheduler.
     */
    fun identify(userId: String, scheduler: Scheduler): Single<PurchasesResult<PurchaserInfo>> {
        return Single.create<PurchasesResult<PurchaserInfo>> { emitter ->
            Purchases.sharedInstance.identifyWith(userId,
                    onError = { emitter.onSuccess(PurchasesResult.Failure(it)) },
                    onSuccess = { emitter.onSuccess(PurchasesResult.Success(it)) }
            )
        }.observeOn(scheduler)
    }

    /**
     * Same callback-to-Single pattern as identify, using createAliasWith.
     */
    fun alias(userId: String, scheduler: Scheduler): Single<PurchasesResult<PurchaserInfo>> {
        return Single.create<PurchasesResult<PurchaserInfo>> { emitter ->
            Purchases.sharedInstance.createAliasWith(userId,
                    onError = { emitter.onSuccess(PurchasesResult.Failure(it)) },
                    onSuccess = { emitter.onSuccess(PurchasesResult.Success(it)) }
            )
        }.observeOn(scheduler)
    }

    /**
     * Callback form rather than Rx: onResult receives a Success or a Failure once the SDK reset
     * finishes.
     */
    fun reset(onResult: (PurchasesResult<PurchaserInfo>) -> Unit) {
        return Purchases.sharedInstance.resetWith(
                onError = { onResult(PurchasesResult.Failure(it)) },
                onSuccess = { onResult(PurchasesResult.Success(it)) }
        )
    }

    fun getPurchaserInfo(scheduler: Scheduler): Single<PurchasesResult<PurchaserInfo>> {
        return Single.create<PurchasesResult<PurchaserInfo>> { emitter ->
            Purchases.sharedInstance.getPurchaserInfoWith(
                    onError = { emitter.onSuccess(PurchasesResult.Failure(it)) },
                    onSuccess = { emitter.onSuccess(PurchasesResult.Success(it)) }
            )
        }.observeOn(scheduler)
    }

    /**
     * Emits only the current offering and expects the SDK to have one set; a null current is not
     * turned into a Failure.
     */
    fun getOffering(scheduler: Scheduler): Single<PurchasesResult<Offering>> {
        return Single.create<PurchasesResult<Offering>> { emitter ->
            Purchases.sharedInstance.getOfferingsWith(
                    onError = { emitter.onSuccess(PurchasesResult.Failure(it)) },
                    onSuccess = { emitter.onSuccess(PurchasesResult.Success(it.current!!)) }
            )
        }.observeOn(scheduler)
    }

    /**
     * Same SDK call as getOffering, but emits the whole Offerings object and makes no assumption
     * about a current offering.
     */
    fun getOfferings(scheduler: Scheduler): Single<PurchasesResult<Offerings>> {
        return Single.create<PurchasesResult<Offerings>> { emitter ->
            Purchases.sharedInstance.getOfferingsWith(
                    onError = { emitter.onSuccess(PurchasesResult.Failure(it)) },
                    onSuccess = { emitter.onSuccess(PurchasesResult.Success(it)) }
            )
        }.observeOn(scheduler)
    }

    private fun getPremiumAccess(scheduler: Scheduler): Single<PurchasesResult<Boolean>> {
        // Failure is re-wrapped because PurchasesResult<PurchaserInfo> and
        // PurchasesResult<Boolean> are different types.
        return getPurchaserInfo(scheduler).map { result ->
            when (result) {
                is PurchasesResult.Failure -> PurchasesResult.Failure(result.error)
                is PurchasesResult.Success -> {
                    if (getHasPremiumEntitlement(purchaserInfo = result.result)) {
                        PurchasesResult.Success(true)
                    } else {
                        PurchasesResult.Success(false)
                    }
                }
            }
        }
    }

    private fun getCategoriesAccess(scheduler: Scheduler): Single<PurchasesResult<CategoriesAccess>> {
        return getPurchaserInfo(scheduler).map { result ->
            when (result) {
                is PurchasesResult.Failure -> PurchasesResult.Failure(result.error)
                is PurchasesResult.Success -> {
                    when {
                        // Premium is checked first, so a user holding both entitlements gets
                        // UNLIMITED, not TEN.
                        getHasPremiumEntitlement(purchaserInfo = result.result) -> PurchasesResult.Success(CategoriesAccess.UNLIMITED)
                        getHas10CategoriesEntitlement(purchaserInfo = result.result) -> PurchasesResult.Success(CategoriesAccess.TEN)
                        else -> PurchasesResult.Success(CategoriesAccess.NONE)
                    }
                }
            }
        }
    }

    /**
     * Whether the signed-in user's stored record grants access without a store purchase.
     */
    private val checkUserPremiumAccessOverride: Single<Boolean> = Single.defer {
        // The synchronous repository read runs again on each subscription, on the subscribing
        // thread; with no signed-in user the !! throws inside defer and the Single errors. For
        // example, a user with hasSignedUpOnVersion154OrLater false and hasMigratedPurchases true,
        // and no access or purchase flags, gets false and falls through to RevenueCat.
        Single.just(userRepository.getUserByIdSync(firebaseAuth.currentUser!!.uid))
    }.map { user ->
        (!user.hasSignedUpOnVersion154OrLater && !user.hasMigratedPurchases) || user.hasPremiumAccess || user.hasPurchasedFullPremium || user.hasPurchasedBasicPremium
    }

    fun hasCategoriesAccess(scheduler: Scheduler): Single<CategoriesAccess> {
        // An override short-circuits to UNLIMITED without contacting RevenueCat; otherwise an SDK
        // failure is tracked, logged and treated as NONE, so it does not reach the subscriber as
        // an error.
        return checkUserPremiumAccessOverride.flatMap { hasUserPremiumAccess: Boolean ->
            if (hasUserPremiumAccess) {
                Single.just(CategoriesAccess.UNLIMITED)
            } else {
                getCategoriesAccess(scheduler).doOnSuccess {
                    if (it is PurchasesResult.Failure) {
                        analytics.trackFailedToCheckPurchases(it.error)
                        Timber.e("Failed to check premium access: ${it.error.code}(${it.error.message})")
                    }
                }.map { result ->
                    when (result) {
                        is PurchasesResult.Success -> result.result
                        is PurchasesResult.Failure -> CategoriesAccess.NONE
                    }
                }
            }
        }
    }

    fun hasPremiumAccess(scheduler: Scheduler): Single<Boolean> {
        // Same flow as hasCategoriesAccess, but as a Boolean: an override gives true, and an SDK
        // failure gives false after it is tracked and logged.
        return checkUserPremiumAccessOverride.flatMap { hasUserPremiumAccess: Boolean ->
            if (hasUserPremiumAccess) {
                Single.just(true)
            } else {
                getPremiumAccess(scheduler).doOnSuccess {
                    if (it is PurchasesResult.Failure) {
                        analytics.trackFailedToCheckPurchases(it.error)
                        Timber.e("Failed to check premium access: ${it.error.code}(${it.error.message})")
                    }
                }.map { result ->
                    when (result) {
                        is PurchasesResult.Success -> result.result
                        is PurchasesResult.Failure -> false
                    }
                }
            }
        }
    }

    /**
     * Emits once right away, then repeats the whole check, override included, after each
     * completion. zipWith caps the repeats at times and each one waits delaySeconds. For example,
     * times 3 and delaySeconds 2 give four results, the last three each about two seconds after
     * the one before it.
     */
    fun pollPremiumAccess(times: Int, delaySeconds: Long, scheduler: Scheduler): Observable<Boolean> {
        return hasPremiumAccess(scheduler)
                .repeatWhen { handler -> handler.zipWith(0 until times) { _, index -> index }.flatMap { Flowable.timer(delaySeconds, TimeUnit.SECONDS)} }
                .onBackpressureDrop()
                .toObservable()
    }

    /**
     * Emits the first entry of activeSubscriptions, or completes empty when none is active or the
     * SDK call fails; a failure is tracked and logged first.
     */
    fun getActiveSubscription(scheduler: Scheduler): Maybe<String> {
        return getPurchaserInfo(scheduler).flatMapMaybe { result ->
            when (result) {
                is PurchasesResult.Failure -> {
                    analytics.trackFailedToCheckSubscriptions(result.error)
                    Timber.e("Failed to check subscriptions: ${result.error.code}(${result.error.message})")
                    Maybe.empty()
                }
                is PurchasesResult.Success -> result.result.activeSubscriptions.firstOrNull()?.let { Maybe.just(it) } ?: Maybe.empty()
            }

        }
    }

    /**
     * Same callback-to-Single pattern as identify, using restorePurchasesWith.
     */
    fun restorePurchases(scheduler: Scheduler): Single<PurchasesResult<PurchaserInfo>> {
        return Single.create<PurchasesResult<PurchaserInfo>> { emitter ->
            Purchases.sharedInstance.restorePurchasesWith(
                    onError = { emitter.onSuccess(PurchasesResult.Failure(it)) },
                    onSuccess = { emitter.onSuccess(PurchasesResult.Success(it)) }
            )
        }.observeOn(scheduler)
    }

    fun migratePurchasesIfNecessary(userId: String, scheduler: Scheduler = AndroidSchedulers.mainThread()): Maybe<PurchasesResult<PurchaserInfo>> {
        // The user record is read synchronously on subscription. Eligibility is the same legacy
        // condition that checkUserPremiumAccessOverride treats as access, and once
        // hasMigratedPurchases is set this returns empty.
        return Maybe.defer { Maybe.just(userRepository.getUserByIdSync(userId)) }.flatMap<PurchasesResult<PurchaserInfo>> { user ->
            if (!user.hasSignedUpOnVersion154OrLater && !user.hasMigratedPurchases) {
                analytics.trackTriggeredPurchasesMigration()
                // doOnSuccess only adds side effects, so the caller still receives the
                // PurchasesResult, a Failure included.
                restorePurchases(scheduler).doOnSuccess {purchasesResult: PurchasesResult<PurchaserInfo> ->
                    when (purchasesResult) {
                        is PurchasesResult.Success -> {
                            analytics.trackFinishedPurchasesMigration(purchasesResult.result)
                            // Once the flag is set, later calls return empty and the legacy branch
                            // of checkUserPremiumAccessOverride no longer applies to this user.
                            userRepository.setHasMigratedPurchases(user.uid, true)

                            if (getHasPremiumEntitlement(purchaserInfo = purchasesResult.result) && user.hasPremiumAccess) {
                                // Tracks users whose store purchase grants premium while their
                                // stored record also grants access.
                                analytics.trackHasPurchasedPremiumAndIsOverridden()
                            }
                        }
                        is PurchasesResult.Failure -> {
                            when (purchasesResult.error.code) {
                                // These errors still mark the migration as done
                                PurchasesErrorCode.StoreProblemError, PurchasesErrorCode.PaymentPendingError, PurchasesErrorCode.PurchaseNotAllowedError -> {
                                    Timber.d("Ignored error during purchase migration: ${purchasesResult.error.code}")
                                    userRepository.setHasMigratedPurchases(user.uid, true)
                                    analytics.trackPurchasesMigrationErrorIgnored(purchasesResult.error)
                                }
                                else -> {
                                    // Any other code leaves hasMigratedPurchases unset, so the
                                    // next call tries the restore again.
                                    Timber.e("Purchase migration failed: ${purchasesResult.error.code}")
                                    analytics.trackPurchasesMigrationFailed(purchasesResult.error)
                                }
                            }
                        }
                    }
                }.toMaybe()
            } else {
                // User not eligible for automatic purchase migration
                Maybe.empty()
            }
        }
    }

}
