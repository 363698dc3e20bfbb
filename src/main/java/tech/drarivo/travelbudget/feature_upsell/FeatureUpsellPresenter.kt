/*
 * Runs the upsell screen for a locked feature. On bind it logs a view event and, for the category
 * package only, fetches offerings off the UI thread and shows that package's price. A button click
 * either buys the package through the view, reporting the outcome to analytics, or, for any other
 * feature, opens the premium subscriptions screen. bindView must run first because it sets the
 * view and starts the fetch that fills the product, and unbindView cancels a fetch still pending.
 */
package tech.drarivo.travelbudget.feature_upsell

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.revenuecat.purchases.PurchaserInfo
import com.revenuecat.purchases.PurchasesError

import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import tech.drarivo.travelbudget.analytics.Analytics
import tech.drarivo.travelbudget.common.injection.application.IoScheduler
import tech.drarivo.travelbudget.common.injection.application.UiScheduler
import tech.drarivo.travelbudget.common.injection.view.PerView
import tech.drarivo.travelbudget.premium.PurchasesHelper
import tech.drarivo.travelbudget.premium.PurchasesResult
import tech.drarivo.travelbudget.premium.getPackage10Categories
import tech.drarivo.travelbudget.premium.getPriceAsDouble

import timber.log.Timber

@PerView
class FeatureUpsellPresenter @Inject constructor(private val purchasesHelper: PurchasesHelper,
                                                 private val analytics: Analytics,
                                                 @IoScheduler private val ioScheduler: Scheduler,
                                                 @UiScheduler private val uiScheduler: Scheduler) {

    /**
     * Holds the price-fetch subscription so unbindView can cancel it if the view goes away before
     * the result arrives.
     */
    private val subscriptions = CompositeDisposable()
    private lateinit var view: View
    /**
     * Assigned only when the offerings fetch succeeds; the category purchase path reads it, so
     * that path depends on the fetch having completed.
     */
    private lateinit var categoriesProduct: SkuDetails

    fun bindView(view: View) {
        this.view = view

        analytics.trackViewedUpsellView(view.feature.analyticsName)

        when (view.feature) {
            FeatureUpsellActivity.Feature.CATEGORIES_PACKAGE -> {
                // The work runs on the IO scheduler, and the result is observed on the UI
                // scheduler so that setPrice touches the view on the main thread.
                val productDisposable = purchasesHelper.getOfferings(ioScheduler)
                        .subscribeOn(ioScheduler)
                        .observeOn(uiScheduler)
                        .subscribe { it ->
                            when (it) {
                                is PurchasesResult.Success -> {
                                    val offerings = it.result.current!!
                                    val categoryOffering = offerings.getPackage10Categories()

                                    // Kept so a later click can hand these exact product details
                                    // to makePurchase and reuse their price and currency for
                                    // analytics.
                                    categoriesProduct = offerings.getPackage10Categories().product
                                    val price = categoryOffering.product.price
                                    view.setPrice(price)
                                }
                                is PurchasesResult.Failure -> {
                                    analytics.trackProductFetchingFailed(it.error)
                                    Timber.e("Failed to fetch category package price: ${it.error.code}")
                                }
                            }
                        }
                subscriptions.add(productDisposable)
            }
            else -> {}
        }
    }

    fun unbindView() {
        // clear() disposes the current subscriptions but, unlike dispose(), leaves the container
        // usable, so a later bindView can add to it again.
        subscriptions.clear()
    }

    fun onPremiumButtonClicked() {
        when (view.feature) {
            FeatureUpsellActivity.Feature.CATEGORIES_PACKAGE -> {
                analytics.trackClickedBuyCategoryPackage()
                view.showLoading()
                view.makePurchase(categoriesProduct,
                        { error, userCancelled ->
                            view.hideLoading()
                            Timber.e("Purchase error: ${error.code}(${error.message})")
                            // A user cancellation still hides the loading indicator and is tracked
                            // as a failed upgrade, but it shows no error message.
                            if (!userCancelled) {
                                view.showPurchaseError(error.code.name)
                            }

                            analytics.trackUpgradeFailed(error)
                        },
                        { product, _ ->
                            view.hideLoading()
                            Timber.d("Purchase successful: ${product.sku}")
                            // The SKU and order id come from the completed Purchase, while the
                            // price and currency come from the stored product details.
                            analytics.trackUpgradeSuccessful(
                                    product.sku,
                                    product.orderId,
                                    categoriesProduct.getPriceAsDouble(),
                                    categoriesProduct.priceCurrencyCode
                            )

                            view.startAddCategoryActivity()
                        }
                )
            }
            else -> {
                // Features other than the category package are not sold on their own here, so the
                // click leads to the subscription screen instead.
                analytics.trackClickedOnPremium(view.feature.analyticsName)
                view.startPremiumSubscriptionsActivity()
            }
        }
    }

    interface View {
        val feature: FeatureUpsellActivity.Feature
        fun startPremiumSubscriptionsActivity()
        fun showProductFetchingError()
        fun setPrice(priceString: String)
        fun makePurchase(
                skuDetails: SkuDetails,
                onError: (error: PurchasesError, cancelled: Boolean) -> Unit,
                onSuccess: (product: Purchase, purchaserInfo: PurchaserInfo) -> Unit
        )
        fun showPurchaseError(errorCode: String)
        fun showLoading()
        fun hideLoading()
        fun startAddCategoryActivity()
    }
}
