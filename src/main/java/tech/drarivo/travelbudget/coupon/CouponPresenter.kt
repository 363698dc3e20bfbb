/*
 * Presenter for a coupon screen. When a view is bound, it watches premium access and looks up the
 * offering named by the view's coupon code. It then shows a lifetime, annual or monthly offer,
 * priced against the matching package of the default offering, with a discount percentage. A buy
 * click purchases the first package of that stored offering through the view's makePurchase, after
 * the helper returns an offering; each outcome updates loading state, error display and analytics.
 * bindView has to run first, because view is lateinit and offering is filled in only by a
 * successful offerings load. unbindView stops both the premium watch and any pending requests.
 */
package tech.drarivo.travelbudget.coupon

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.PackageType
import com.revenuecat.purchases.PurchaserInfo
import com.revenuecat.purchases.PurchasesError

import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import javax.inject.Inject

import kotlin.math.roundToInt

import tech.drarivo.travelbudget.analytics.Analytics
import tech.drarivo.travelbudget.common.injection.application.IoScheduler
import tech.drarivo.travelbudget.common.injection.application.UiScheduler
import tech.drarivo.travelbudget.common.injection.view.PerView
import tech.drarivo.travelbudget.premium.PurchasesHelper
import tech.drarivo.travelbudget.premium.hasIntroductoryPrice
import tech.drarivo.travelbudget.premium.getIntroductoryOrStandardPrice
import tech.drarivo.travelbudget.premium.getIntroductoryOrStandardPriceAsDouble
import tech.drarivo.travelbudget.premium.getPriceAsDouble
import tech.drarivo.travelbudget.premium.PurchasesResult

import timber.log.Timber

@PerView
class CouponPresenter @Inject constructor(
    private val purchasesHelper: PurchasesHelper,
    private val analytics: Analytics,
    @IoScheduler private val ioScheduler: Scheduler,
    @UiScheduler private val uiScheduler: Scheduler
) {

    /**
     * Holds the offerings and purchase requests. clear() in unbindView cancels them but keeps the
     * container usable for a later bindView.
     */
    private val subscriptions = CompositeDisposable()
    private lateinit var view: View
    /**
     * Coupon offering from the last successful load, read again when buying.
     */
    private var offering: Offering? = null
    /**
     * The premium-access watch is kept apart from subscriptions and disposed on its own in
     * unbindView.
     */
    private var premiumDisposable: Disposable? = null

    fun bindView(view: View) {
        this.view = view
        // Clears any error left from an earlier binding before the new lookup starts.
        this.view.hideInvalidCouponError()

        // Subscribed before the code check, so a user who already has premium access is sent to
        // the main screen even when the code is null.
        premiumDisposable = purchasesHelper.hasPremiumAccess(ioScheduler)
            .observeOn(uiScheduler)
            .subscribe { hasPremiumAccess ->
                if (hasPremiumAccess) {
                    view.openMainActivity()
                }
            }

        // With no code there is nothing to look up, so the offerings request is skipped and the
        // invalid event is tracked with a null code.
        if (view.code == null) {
            this.view.showInvalidCouponError()
            analytics.trackInvalidCoupon(null)
            return
        }

        subscriptions.add(
            purchasesHelper.getOfferings(ioScheduler)
                .subscribeOn(ioScheduler)
                .observeOn(uiScheduler)
                .subscribe { result ->
                    when (result) {
                        is PurchasesResult.Success -> {
                            val offerings = result.result
                            // The current offering is the reference that supplies the old price
                            // shown next to the coupon price.
                            val default = offerings.current!!
                            // The coupon code itself is the offering identifier, so an unknown
                            // code yields null here.
                            offering = offerings.getOffering(view.code!!)

                            if (offering == null) {
                                view.showInvalidCouponError()
                                analytics.trackInvalidCoupon(view.code)
                            } else {
                                // An offering with no packages is handled the same way as an
                                // unknown code.
                                if (offering!!.availablePackages.isEmpty()) {
                                    view.showInvalidCouponError()
                                    analytics.trackInvalidCoupon(view.code)
                                } else {
                                    analytics.trackViewedCoupon(view.code!!)

                                    // Only the first package is displayed, and the same package is
                                    // bought in onBuyPremiumClicked.
                                    val pack = offering!!.availablePackages.first()
                                    val product = pack.product
                                    // The package type picks which default package supplies the
                                    // old price. Lifetime shows the plain coupon price, while
                                    // annual and monthly show the introductory price when there is
                                    // one, plus a flag. Any other type shows the invalid coupon
                                    // error.
                                    when (pack.packageType) {
                                        PackageType.LIFETIME -> view.showLifetimeOffer(
                                            getDiscountText(default.lifetime!!.product, product),
                                            default.lifetime!!.product.price,
                                            product.price
                                        )
                                        PackageType.ANNUAL -> view.showAnnualOffer(
                                            getDiscountText(default.annual!!.product, product),
                                            default.annual!!.product.price,
                                            product.getIntroductoryOrStandardPrice(),
                                            product.hasIntroductoryPrice
                                        )
                                        PackageType.MONTHLY -> view.showMonthlyOffer(
                                            getDiscountText(default.monthly!!.product, product),
                                            default.monthly!!.product.price,
                                            product.getIntroductoryOrStandardPrice(),
                                            product.hasIntroductoryPrice
                                        )
                                        else -> view.showInvalidCouponError()
                                    }
                                }
                            }
                        }

                        is PurchasesResult.Failure -> {
                            // A fetch failure shows a separate product error rather than the
                            // invalid coupon message.
                            analytics.trackProductFetchingFailed(result.error)
                            view.showProductFetchingError()
                            Timber.e("Failed to fetch subscription prices: ${result.error.code}")
                        }
                    }
                }
        )
    }

    // Percentage saved by the coupon product compared to the standard product price
    private fun getDiscountText(oldProduct: SkuDetails, newProduct: SkuDetails): String {
        // Compares the coupon's introductory-or-standard price with the default product's standard
        // price. For example, 30.0 against 50.0 gives 1 - 0.6 = 0.4, which becomes "40". A coupon
        // price above the default price gives a negative number.
        val percentageVal = 1 - newProduct.getIntroductoryOrStandardPriceAsDouble() / oldProduct.getPriceAsDouble()
        return (percentageVal * 100).roundToInt().toString()
    }

    fun unbindView() {
        // The safe call covers the case where the subscription was never assigned.
        premiumDisposable?.dispose()
        subscriptions.clear()
    }

    fun onBuyPremiumClicked() {
        // Buys the same first package that bindView displayed.
        purchaseProduct(offering!!.availablePackages.first().product)
    }

    private fun purchaseProduct(skuDetails: SkuDetails) {
        // Tracks both the coupon-specific click and the generic upgrade click for the same SKU.
        analytics.trackClickedBuyWithCoupon(view.code!!, skuDetails.sku)
        analytics.trackUpgradeClicked(skuDetails.sku)
        view.showLoading()

        // The helper's result only decides whether the purchase goes ahead. On success its value
        // is not read, and makePurchase gets the skuDetails passed in.
        subscriptions.add(
            purchasesHelper.getOffering(ioScheduler)
                .observeOn(uiScheduler)
                .subscribe { result ->
                    when (result) {
                        is PurchasesResult.Failure -> {
                            // Every failure path hides the loading indicator shown in
                            // purchaseProduct.
                            view.hideLoading()
                            analytics.trackUpgradeFailed(result.error)
                            view.showPurchaseError(result.error.code.name)
                            Timber.e("Purchase error: ${result.error.code}(${result.error.message})")
                        }

                        is PurchasesResult.Success -> {
                            // The view runs the billing flow and reports back through exactly
                            // these two callbacks.
                            view.makePurchase(
                                skuDetails,
                                onError = { error, wasCancelled ->
                                    view.hideLoading()
                                    Timber.e("Purchase error: ${error.code}(${error.message})")
                                    if (!wasCancelled) {
                                        // A purchase the user cancelled hides loading without
                                        // showing an error, but it is still tracked as a failed
                                        // upgrade.
                                        view.showPurchaseError(error.code.name)
                                    }
                                    analytics.trackUpgradeFailed(error)
                                },
                                onSuccess = { product, _ ->
                                    view.hideLoading()
                                    Timber.d("Purchase successful: ${product.sku}")
                                    analytics.trackUpgradeSuccessful(
                                        product.sku,
                                        product.orderId,
                                        skuDetails.getPriceAsDouble(),
                                        skuDetails.priceCurrencyCode
                                    )
                                    analytics.trackBoughtWithCoupon(view.code!!, product.sku)
                                    view.openMainActivity()
                                }
                            )
                        }
                    }
                }
        )
    }

    fun onContactClicked() {
        view.openHelpChat()
    }

    interface View {

        /**
         * The coupon the screen was opened with. Null makes bindView show the invalid coupon error
         * at once.
         */
        val code: String?

        fun showInvalidCouponError()
        fun showProductFetchingError()
        fun showPurchaseError(errorCode: String)

        /**
         * percentOff is the whole-number string from getDiscountText, with no percent sign. The
         * prices are the formatted price strings taken from SkuDetails.
         */
        fun showLifetimeOffer(percentOff: String, oldPrice: String, newPrice: String)
        /**
         * isIntroductory tells the screen that newPrice is an introductory price rather than the
         * standard one.
         */
        fun showAnnualOffer(percentOff: String, oldPrice: String, newPrice: String, isIntroductory: Boolean)
        fun showMonthlyOffer(percentOff: String, oldPrice: String, newPrice: String, isIntroductory: Boolean)

        fun showLoading()
        fun hideLoading()

        fun hideInvalidCouponError()
        fun openMainActivity()
        fun openHelpChat()

        /**
         * Both callbacks run on whatever thread the implementation calls them from. They touch the
         * view directly, so calling them on the UI thread keeps view updates consistent.
         */
        fun makePurchase(
            skuDetails: SkuDetails,
            onError: (PurchasesError, userCancelled: Boolean) -> Unit,
            onSuccess: (Purchase, PurchaserInfo) -> Unit
        )
    }
}
