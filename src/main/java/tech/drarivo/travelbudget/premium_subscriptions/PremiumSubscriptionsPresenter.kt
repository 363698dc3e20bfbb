/*
 * Drives the premium upgrade screen. bindView fetches the offering on the IO scheduler and, on the
 * UI scheduler, turns its lifetime, monthly and annual packages into display prices. While the
 * user session reports offer eligibility and no override is set, it also runs a per-second
 * countdown. The fetched offering and the derived ProductYear are kept as state, so the click
 * handlers must run only after a successful fetch; otherwise reading the lateinit offering throws.
 * Each purchase click fetches the offering again, then hands the chosen SkuDetails to the view,
 * whose callbacks report back through the nested handler classes. unbindView disposes every
 * subscription added here.
 */
package tech.drarivo.travelbudget.premium_subscriptions

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.PurchaserInfo
import com.revenuecat.purchases.PurchasesError
import io.reactivex.Flowable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import java.math.BigDecimal
import java.util.Currency
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import org.threeten.bp.Period
import tech.drarivo.travelbudget.analytics.Analytics
import tech.drarivo.travelbudget.common.UserSession
import tech.drarivo.travelbudget.common.injection.application.IoScheduler
import tech.drarivo.travelbudget.common.injection.application.UiScheduler
import tech.drarivo.travelbudget.common.injection.view.PerView
import tech.drarivo.travelbudget.premium.PurchasesHelper
import tech.drarivo.travelbudget.premium.PurchasesResult
import tech.drarivo.travelbudget.premium.getAnnualOffer
import tech.drarivo.travelbudget.premium.getPriceAsDouble
import tech.drarivo.travelbudget.util.MoneyFormatter
import timber.log.Timber

@PerView
class PremiumSubscriptionsPresenter @Inject constructor(
        private val purchasesHelper: PurchasesHelper,
        internal val analytics : Analytics,
        private val moneyFormatter : MoneyFormatter,
        private val userSession: UserSession,
        @UiScheduler private val uiScheduler: Scheduler,
        @IoScheduler private val ioScheduler: Scheduler) {

    /**
     * The presenter makes every call to the view after observeOn(uiScheduler).
     */
    interface View {
        fun setLifetimePrice(price: String)
        fun set1MonthPrice(price: String, trialDays: Int)
        fun setYearPrice(product: ProductYear)
        fun setYearAndOfferPrice(product: ProductYear)
        fun showLoading()
        fun hideLoading()
        fun startUpgradeSurveyActivity()
        fun showProductFetchingError()
        fun showPurchaseError(errorCode: String)
        fun makePurchase(skuDetails: SkuDetails, onError: (PurchasesError, Boolean) -> Unit, onSuccess: (Purchase, PurchaserInfo)  -> Unit)
        fun hideCountdown()
        fun showCountdown()
        fun setCountdown(countdown: String)
    }

    lateinit var view: View
    private val subscriptions = CompositeDisposable()
    /**
     * Set only by a successful fetch in bindView, and read by every click handler.
     */
    private lateinit var offering : Offering
    /**
     * When true, the offer price is shown and bought whatever the session says, and the countdown
     * is never started.
     */
    private var overrideEligibleForOffer = false;
    /**
     * Null until the first successful fetch, so the countdown checks it before falling back to the
     * plain year price.
     */
    private var productYear : ProductYear? = null;

    fun bindView(view: View, overrideEligibleForPremiumOffer: Boolean) {
        this.view = view
        this.overrideEligibleForOffer = overrideEligibleForPremiumOffer
        analytics.trackViewedUpgradeToPremium()

        subscriptions.add(purchasesHelper.getOffering(ioScheduler)
                .subscribeOn(ioScheduler)
                .observeOn(uiScheduler)
                .subscribe { result ->
                    if (result is PurchasesResult.Success) {
                        offering = result.result

                        // The !! asserts that these packages exist, so an offering without one
                        // throws inside this subscriber.
                        val lifetime = result.result.lifetime!!
                        val monthly = result.result.monthly!!

                        // Only the days field of the ISO-8601 period is read, so "P7D" gives 7 but
                        // "P1M" gives 0. A string that is not a valid period makes parse throw.
                        val monthlyDuration = Period.parse(monthly.product.freeTrialPeriod)
                        val monthlyDays = monthlyDuration.days

                        // The monthly product's currency also formats both annual per-month prices
                        // below.
                        val currency = Currency.getInstance(monthly.product.priceCurrencyCode)

                        val offerProduct = getAnnualOffer(result.result)
                        val yearProduct = result.result.annual!!

                        val yearDuration = Period.parse(yearProduct.product.freeTrialPeriod)
                        val yearDays = yearDuration.days

                        // Annual prices broken down per month
                        val yearProductPricePerMonth = getPriceAsDouble(yearProduct.product) / 12

                        val yearOfferProductPricePerMonth = getPriceAsDouble(offerProduct.product) / 12

                        // BigDecimal(Double) keeps the exact binary value of the double, so
                        // rounding happens only in moneyFormatter.
                        val priceYearPerMonth = BigDecimal(yearProductPricePerMonth)
                        val priceYearPerMonthOffer = BigDecimal(yearOfferProductPricePerMonth)
                        val pricePerMonthString = moneyFormatter.format(priceYearPerMonth, currency)
                        val pricePerMonthOfferString = moneyFormatter.format(priceYearPerMonthOffer, currency)

                        // Holds the raw store price strings for the full and offer annual
                        // products, their formatted per-month prices, and the annual trial days.
                        productYear = ProductYear(yearProduct.product.price, offerProduct.product.price, pricePerMonthString, pricePerMonthOfferString, yearDays)

                        view.setLifetimePrice(lifetime.product.price)
                        view.set1MonthPrice(monthly.product.price, monthlyDays)
                        // Either the override or session eligibility selects the layout that shows
                        // both the normal and the offer year price.
                        if (isEligibleForPremiumOffer()){
                            view.setYearAndOfferPrice(productYear!!)
                        }else{
                            view.setYearPrice(productYear!!)
                        }

                    } else if (result is PurchasesResult.Failure) {
                        analytics.trackProductFetchingFailed(result.error)
                        view.showProductFetchingError()
                        Timber.e("Failed to fetch subscription prices: ${result.error.code}")
                    }
                })

        // Evaluated once, at bind time, so a change in eligibility later does not start the
        // countdown.
        if (shouldSeeOfferCountdown) {
            // Starts at 0 with no initial delay and emits 86400 ticks one second apart, then
            // completes after about 24 hours.
            subscriptions.add(Flowable.intervalRange(0, (24 * 60 * 60).toLong(), 0, 1, TimeUnit.SECONDS, ioScheduler)
                    .onBackpressureDrop()
                    .observeOn(uiScheduler)
                    .subscribe {
                        // Checked on every tick, so once the offer expires the countdown hides and
                        // the plain year price replaces the offer layout.
                        if (userSession.isEligibleForPremiumOffer()) {
                            view.showCountdown()
                            view.setCountdown(userSession.getCountdownString())
                        } else {
                            view.hideCountdown()

                            if (productYear != null) { view.setYearPrice(productYear!!) }
                        }
                    })
        }
    }


    private fun isEligibleForPremiumOffer(): Boolean {
        return overrideEligibleForOffer || userSession.isEligibleForPremiumOffer()
    }

    private val shouldSeeOfferCountdown : Boolean
    get() {
        // The countdown appears only when eligibility comes from the session, not when it is
        // forced by the override.
        return !overrideEligibleForOffer && userSession.isEligibleForPremiumOffer()
    }

    fun unbindView() {
        // clear disposes the subscriptions but keeps the container usable, so bindView can add new
        // ones later.
        subscriptions.clear()
    }

    fun on1MonthPremiumClicked() {
        purchaseProduct(offering.monthly!!.product)
    }
    fun on6MonthPremiumClicked() {
        purchaseProduct(offering.sixMonth!!.product)
    }

    /**
     * Uses the same eligibility rule as the price display, so the product bought matches the price
     * shown.
     */
    fun onYearPremiumClicked() {
        if (isEligibleForPremiumOffer()) {
            purchaseProduct(getAnnualOffer(offering).product)
        }else{
            purchaseProduct(offering.annual!!.product)
        }
    }
    fun onLifetimePremiumClicked() {purchaseProduct(offering.lifetime!!.product)}

    /**
     * Only a Success result leads to a purchase; the fetched offering is not used, and the
     * SkuDetails chosen at click time is what gets bought.
     */
    private class PurchaseProductConsumer(val presenter: PremiumSubscriptionsPresenter, val skuDetails: SkuDetails) : Consumer<PurchasesResult<Offering>> {
        override fun accept(result: PurchasesResult<Offering>?) {
            if (result is PurchasesResult.Success) {
                presenter.view.makePurchase(
                        skuDetails,
                        PurchaseErrorHandler(this),
                        PurchaseSuccessHandler(this))
            }
        }
    }

    /**
     * Holds the consumer, and reaches the presenter through presenter.presenter.
     */
    private class PurchaseErrorHandler(private val presenter: PurchaseProductConsumer) : (PurchasesError, Boolean) -> Unit {
        override fun invoke(error : PurchasesError, isCancelled: Boolean) {
            presenter.presenter.view.hideLoading()
            Timber.e("Purchase error: ${error.code}(${error.message})")
            // A cancelled purchase hides loading and is tracked as failed, but shows no error
            // message.
            if (!isCancelled) {presenter.presenter.view.showPurchaseError(error.code.name)}
            presenter.presenter.analytics.trackUpgradeFailed(error)
        }
    }

    private class PurchaseSuccessHandler(private val presenter: PurchaseProductConsumer) : (Purchase, PurchaserInfo) -> Unit{
        override fun invoke(product: Purchase, purchaserInfo: PurchaserInfo) {
            presenter.presenter.view.hideLoading()
            Timber.d("Purchase successful: ${product.sku}")
            // Price and currency come from the clicked SkuDetails, not from the Purchase.
            presenter.presenter.analytics.trackUpgradeSuccessful(product.sku, product.orderId, getPriceAsDouble(presenter.skuDetails), presenter.skuDetails.priceCurrencyCode)
            presenter.presenter.view.startUpgradeSurveyActivity()
        }
    }

    /**
     * Loading is shown before the fetch; only the error and success handlers hide it.
     */
    private fun purchaseProduct(skuDetails: SkuDetails) {
        val productId = skuDetails.sku
        analytics.trackUpgradeClicked(productId)
        view.showLoading()

        subscriptions.add(purchasesHelper.getOffering(ioScheduler)
            .observeOn(uiScheduler)
            .subscribe(PurchaseProductConsumer(this, skuDetails)))
    }

    /**
     * priceYear and priceYearOffer are raw store strings, while the two per-month values are
     * already formatted in the monthly product's currency.
     */
    data class ProductYear(val priceYear: String, val priceYearOffer : String, val pricePerMonth: String, val pricePerMonthOffer: String, val trialDays : Int)
}
