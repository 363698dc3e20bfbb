/*
 * Shows the one-month, yearly and lifetime purchase options and acts as the View for
 * PremiumSubscriptionsPresenter. Taps on each option go to the presenter, which calls back into
 * the price, countdown, loading and error methods here to fill the screen. makePurchase passes the
 * presenter's callbacks straight to the RevenueCat shared instance. The presenter is bound in
 * onCreate after injection and unbound in onDestroy.
 */
package tech.drarivo.travelbudget.premium

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.android.material.snackbar.Snackbar
import com.revenuecat.purchases.PurchaserInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.purchaseProductWith

import io.smooch.ui.ConversationActivity

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_premium_subscriptions.*

import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.BaseActivity
import tech.drarivo.travelbudget.common.extension.getDp
import tech.drarivo.travelbudget.premium_subscriptions.PremiumOptionView
import tech.drarivo.travelbudget.premium_subscriptions.PremiumSubscriptionsPresenter
import tech.drarivo.travelbudget.survey.UpgradeSurveyActivity

class PremiumSubscriptionsActivity : BaseActivity(), PremiumSubscriptionsPresenter.View {

    companion object {
        /**
         * Opens the screen with activateOffer false; use createIntent directly to pass true.
         */
        fun start(context: Context) {
            context.startActivity(createIntent(context, false))
        }

        /**
         * Boolean extra read back in onCreate and handed to presenter.bindView; when it is absent,
         * false is used.
         */
        const val EXTRA_ACTIVATE_OFFER = "EXTRA_ACTIVATE_OFFER"

        fun createIntent(context: Context, activateOffer: Boolean): Intent {
            val intent = Intent(context, PremiumSubscriptionsActivity::class.java)
            intent.putExtra(EXTRA_ACTIVATE_OFFER, activateOffer)
            return intent
        }
    }

    /**
     * Both are set by component.inject in onCreate, and reading either one before that throws
     * UninitializedPropertyAccessException.
     */
    @Inject lateinit var presenter: PremiumSubscriptionsPresenter
    @Inject lateinit var purchasesHelper: PurchasesHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before the synthetic view properties used below (toolbar, option
        // views, illustration, loading) are touched.
        setContentView(R.layout.activity_premium_subscriptions)
        setSupportActionBar(toolbar)

        // supportActionBar is non-null here only because setSupportActionBar ran just above; the
        // up arrow it enables is handled in onOptionsItemSelected.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        // Must run before bindView, since presenter is a lateinit field filled by this call.
        component.inject(this)

        val activateOffer = intent.getBooleanExtra(EXTRA_ACTIVATE_OFFER, false)
        // Binding comes before the click listeners are attached; each listener only forwards the
        // tap to the presenter.
        presenter.bindView(this, activateOffer)

        premium_option_1month.setOnClickListener {
            presenter.on1MonthPremiumClicked()
        }

        premium_option_year.setOnClickListener {
            presenter.onYearPremiumClicked()
        }

        premium_option_lifetime.setOnClickListener {
            presenter.onLifetimePremiumClicked()
        }

        // Hide the illustration on short screens
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        if (metrics.heightPixels < 600.getDp()) {
            // GONE rather than INVISIBLE, so the freed height goes to the option views.
            illustration.visibility = View.GONE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up arrow just closes this screen; any other item falls through to the
            // default handling.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun set1MonthPrice(price: String, trialDays: Int) {
        premium_option_1month.setPrice(price)
        premium_option_1month.setTrialPeriod(trialDays)
    }

    override fun setYearPrice(product: PremiumSubscriptionsPresenter.ProductYear) {
        premium_option_year.setPrice(product.priceYear)
        // The same view serves both the plain and the offer case, so a stale alternative price
        // from setYearAndOfferPrice is cleared here.
        premium_option_year.hideAlternativePrice()
        premium_option_year.setPriceSubtitle(getString(R.string.subscription_year_period, product.pricePerMonth))
        premium_option_year.setTrialPeriod(product.trialDays)
    }

    override fun setYearAndOfferPrice(product: PremiumSubscriptionsPresenter.ProductYear) {
        premium_option_year.setPrice(product.priceYear)
        // Shows the regular and the offer yearly price side by side, with the per-month subtitle
        // taken from the offer rather than the regular price.
        premium_option_year.setAlternativePrice(product.priceYearOffer)
        premium_option_year.setPriceSubtitle(getString(R.string.subscription_year_period, product.pricePerMonthOffer))
        premium_option_year.setTrialPeriod(product.trialDays)
    }

    override fun setLifetimePrice(price: String) {
        premium_option_lifetime.setPrice(price)
    }

    override fun showCountdown() {
        // Countdown visibility and text live only on the yearly option view.
        premium_option_year.showCounter()
    }

    override fun hideCountdown() {
        premium_option_year.hideCounter()
    }

    override fun setCountdown(countdown: String) {
        premium_option_year.setCounter(countdown)
    }

    override fun makePurchase(
        skuDetails: SkuDetails,
        onError: (PurchasesError, Boolean) -> Unit,
        onSuccess: (Purchase, PurchaserInfo) -> Unit
    ) {
        // Relies on PurchasesHelper.configure having run earlier in the process; the presenter's
        // callbacks are passed through unchanged, so the presenter decides how errors and success
        // are handled.
        Purchases.sharedInstance.purchaseProductWith(
            this,
            skuDetails,
            onError = onError,
            onSuccess = onSuccess
        )
    }

    override fun showPurchaseError(errorCode: String) {
        // Long snackbar naming the error code, with an action that opens the support conversation
        // screen.
        Snackbar
            .make(findViewById<View>(android.R.id.content), getString(R.string.premium_purchase_error, errorCode), Snackbar.LENGTH_LONG)
            .setAction(R.string.premium_purchase_error_contact) {
                ConversationActivity.show(this)
            }
            .show()
    }

    override fun showProductFetchingError() {
        // Indefinite, so the message stays until it is dismissed or replaced; its action opens the
        // same support conversation as a purchase error.
        Snackbar
            .make(findViewById<View>(android.R.id.content), getString(R.string.no_internet_error), Snackbar.LENGTH_INDEFINITE)
            .setAction(R.string.premium_purchase_error_contact) {
                ConversationActivity.show(this)
            }
            .show()
    }

    override fun showLoading() {
        loading.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        loading.visibility = View.GONE
    }

    override fun startUpgradeSurveyActivity() {
        // The survey opens with the main activity placed behind it in the back stack; this
        // activity is not finished here.
        UpgradeSurveyActivity.startWithMainActivityInBackStack(this)
    }

    override fun onDestroy() {
        // Releases the presenter binding made in onCreate before the activity's own teardown runs.
        presenter.unbindView()
        super.onDestroy()
    }
}
