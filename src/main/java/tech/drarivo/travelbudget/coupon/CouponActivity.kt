/*
 * Shows the offer screen for a coupon code and acts as the passive view of CouponPresenter.
 * onCreate reads the code from the intent, injects the presenter, wires both buttons to presenter
 * callbacks and binds the view last. The presenter then fills the title, description and buy
 * button through the show*Offer methods and switches between the offer, error and loading panels.
 * It starts a purchase by handing a SkuDetails and its own callbacks to makePurchase. onDestroy
 * unbinds the presenter before the activity is torn down.
 */
package tech.drarivo.travelbudget.coupon

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.revenuecat.purchases.PurchaserInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.purchaseProductWith

import io.smooch.ui.ConversationActivity

import javax.inject.Inject

import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.BaseActivity
import tech.drarivo.travelbudget.main.MainActivity

class CouponActivity : BaseActivity(), CouponPresenter.View {

  /**
   * Read through CouponPresenter.View; holds the KEY_CODE extra and stays null when the intent
   * carries no such extra.
   */
  override var code: String? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_coupon)
    // Injection must come before the presenter is first touched; presenter is lateinit, and
    // reading it earlier throws UninitializedPropertyAccessException.
    component.inject(this)

    setSupportActionBar(findViewById(R.id.toolbar))
    // The non-null assertion relies on setSupportActionBar above having installed the toolbar.
    supportActionBar!!.apply {
      setDisplayHomeAsUpEnabled(true)
      setDisplayShowTitleEnabled(false)
    }

    this.code = intent.getStringExtra(KEY_CODE)

    findViewById<MaterialButton>(R.id.premium_button).setOnClickListener { presenter.onBuyPremiumClicked() }
    findViewById<MaterialButton>(R.id.offer_contact_button).setOnClickListener { presenter.onContactClicked() }

    // Bound last, so code and both click listeners are already set whenever the presenter starts
    // calling back into this view.
    presenter.bindView(this)
  }

  companion object {
    const val KEY_CODE = "KEY_CODE"

    /**
     * A null code is still put as an extra, and getStringExtra then returns null in onCreate.
     */
    fun createIntent(context: Context, code: String?) = Intent(context, CouponActivity::class.java).putExtra(KEY_CODE, code)

    fun start(context: Context, code: String?) {
      context.startActivity(createIntent(context, code))
    }
  }

  @Inject internal lateinit var presenter: CouponPresenter

  override fun onDestroy() {
    // Unbinding before super.onDestroy stops the presenter from calling view methods on a
    // destroyed activity.
    presenter.unbindView()
    super.onDestroy()
  }

  /**
   * The annual and monthly variants differ only in their description strings, and both use the
   * recurring payment note. The lifetime variant has no introductory branch and uses the one-time
   * note instead.
   */
  override fun showAnnualOffer(percentOff: String, oldPrice: String, newPrice: String, isIntroductory: Boolean) {
    findViewById<TextView>(R.id.offer_title).text = getString(R.string.offer_title, percentOff)
    if (isIntroductory) {
      findViewById<TextView>(R.id.offer_description).text = getString(R.string.offer_annual_intro_description, newPrice, oldPrice)
    } else {
      findViewById<TextView>(R.id.offer_description).text = getString(R.string.offer_annual_description, newPrice, oldPrice)
    }
    setCallToAction(oldPrice, newPrice)
    findViewById<TextView>(R.id.offer_payment_info).text = getString(R.string.offer_payment_info_recurring)
  }

  override fun showMonthlyOffer(percentOff: String, oldPrice: String, newPrice: String, isIntroductory: Boolean) {
    findViewById<TextView>(R.id.offer_title).text = getString(R.string.offer_title, percentOff)
    if (isIntroductory) {
      findViewById<TextView>(R.id.offer_description).text = getString(R.string.offer_monthly_intro_description, newPrice, oldPrice)
    } else {
      findViewById<TextView>(R.id.offer_description).text = getString(R.string.offer_monthly_description, newPrice, oldPrice)
    }
    setCallToAction(oldPrice, newPrice)
    findViewById<TextView>(R.id.offer_payment_info).text = getString(R.string.offer_payment_info_recurring)
  }

  override fun showLifetimeOffer(percentOff: String, oldPrice: String, newPrice: String) {
    findViewById<TextView>(R.id.offer_title).text = getString(R.string.offer_title, percentOff)
    findViewById<TextView>(R.id.offer_description).text = getString(R.string.offer_lifetime_description, newPrice, oldPrice)
    setCallToAction(oldPrice, newPrice)
    findViewById<TextView>(R.id.offer_payment_info).text = getString(R.string.offer_payment_info_onetime)
  }

  /**
   * Formats offer_cta with both prices, then strikes through the first occurrence of oldPrice. For
   * example, if the formatted text is "Upgrade $20 $10" and oldPrice is "$20", indexOf returns 8,
   * so the span covers characters 8 up to 11.
   */
  private fun setCallToAction(oldPrice: String, newPrice: String) {
    val callToAction = SpannableString(getString(R.string.offer_cta, oldPrice, newPrice))
    val index = callToAction.indexOf(oldPrice)
    callToAction.setSpan(StrikethroughSpan(), index, index + oldPrice.length, 0)

    findViewById<MaterialButton>(R.id.premium_button).text = callToAction
  }

  /**
   * Mirrors showInvalidCouponError: exactly one of the offer panel and the error panel is visible
   * at a time.
   */
  override fun hideInvalidCouponError() {
    findViewById<LinearLayout>(R.id.offer_info_container).visibility = View.VISIBLE
    findViewById<LinearLayout>(R.id.invalid_code_container).visibility = View.GONE
  }

  override fun showInvalidCouponError() {
    findViewById<LinearLayout>(R.id.offer_info_container).visibility = View.GONE
    findViewById<LinearLayout>(R.id.invalid_code_container).visibility = View.VISIBLE
  }

  /**
   * Reuses the invalid-code panel but overwrites its message with the no-internet text.
   */
  override fun showProductFetchingError() {
    findViewById<LinearLayout>(R.id.offer_info_container).visibility = View.GONE
    findViewById<LinearLayout>(R.id.invalid_code_container).visibility = View.VISIBLE
    findViewById<TextView>(R.id.invalid_code_view).text = getString(R.string.no_internet_error)
  }

  override fun makePurchase(skuDetails: SkuDetails,
                            onError: (error: PurchasesError, userCancelled: Boolean) -> Unit,
                            onSuccess: (purchase: Purchase, purchaserInfo: PurchaserInfo) -> Unit) {
    // The activity is passed as the Activity that launches the Play billing flow. The outcome goes
    // only to the presenter's onError or onSuccess lambdas.
    Purchases.sharedInstance.purchaseProductWith(this, skuDetails, onError, onSuccess)
  }

  override fun showLoading() {
    findViewById<FrameLayout>(R.id.loading).visibility = View.VISIBLE
  }

  override fun hideLoading() {
    findViewById<FrameLayout>(R.id.loading).visibility = View.GONE
  }

  override fun openMainActivity() {
    MainActivity.startWithoutBackStack(this)
  }

  override fun openHelpChat() {
    ConversationActivity.show(this)
  }

  override fun showPurchaseError(errorCode: String) {
    // Anchored to the window's content root. Its action opens the same chat as openHelpChat.
    Snackbar.make(findViewById(android.R.id.content), getString(R.string.premium_purchase_error, errorCode), Snackbar.LENGTH_LONG)
        .setAction(R.string.premium_purchase_error_contact) {
          ConversationActivity.show(this)
        }
        .show()
  }
}
