/*
 * Shows an upsell screen for one locked feature, picked by the Feature value carried in the
 * launching intent, and hands purchase work to an injected presenter. onCreate reads the feature
 * and fills in the illustration, title and description. It then binds itself as the presenter's
 * view and sends button taps to the presenter. The View methods it implements set the price label,
 * toggle a loading state, show error snackbars, start a purchase and open other screens. Binding
 * happens after injection and after the feature is assigned, and unbinding happens in onDestroy.
 */
package tech.drarivo.travelbudget.feature_upsell

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.ContentLoadingProgressBar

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
import tech.drarivo.travelbudget.analytics.Analytics
import tech.drarivo.travelbudget.common.BaseActivity
import tech.drarivo.travelbudget.common.extension.getCompatColor
import tech.drarivo.travelbudget.edit_categories.CategoryActivity
import tech.drarivo.travelbudget.premium.PremiumSubscriptionsActivity

class FeatureUpsellActivity: BaseActivity(), FeatureUpsellPresenter.View {

    /**
     * Each constant carries its analytics name. Kotlin enums are Serializable, which is what lets
     * start put one into an Intent extra.
     */
    enum class Feature(val analyticsName: String) {
        CSV("export"),
        CATEGORIES("custom_category"),
        CATEGORIES_PACKAGE("custom_category_package"),
        INCOME("income"),
        PHOTOS("photo"),
        SHARE("share"),
        CURRENCIES("currencies"),
        SEARCH("search")
    }

    companion object {
        const val KEY_FEATURE = "KEY_FEATURE"

        /**
         * Stores the feature under KEY_FEATURE, the same key onCreate reads back. An intent
         * launched without this extra makes the cast in onCreate throw.
         */
        fun start(context: Context, feature: Feature) {
            val intent = Intent(context, FeatureUpsellActivity::class.java)
            intent.putExtra(KEY_FEATURE, feature)
            context.startActivity(intent)
        }
    }

    @Inject lateinit var analytics: Analytics
    @Inject lateinit var presenter: FeatureUpsellPresenter
    /**
     * Part of the View interface, so code holding the view can read which feature is being sold.
     * It is assigned in onCreate before bindView runs.
     */
    override lateinit var feature: Feature

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feature_upsell)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Must run before presenter.bindView below, because reading the lateinit presenter before
        // injection throws UninitializedPropertyAccessException.
        component.inject(this)

        feature = intent.getSerializableExtra(KEY_FEATURE) as Feature
        // SEARCH has no branch here and falls to else, so it keeps whatever image and text the
        // layout defines.
        when(feature) {
            Feature.CSV -> {
                findViewById<ImageView>(R.id.image_view).setImageDrawable(getDrawable(R.drawable.illustration_csv))
                findViewById<TextView>(R.id.title_view).text = getString(R.string.feature_csv_title)
                findViewById<TextView>(R.id.feature_description).text = getString(R.string.feature_csv_description)
            }
            Feature.CATEGORIES -> {
                findViewById<ImageView>(R.id.image_view).setImageDrawable(getDrawable(R.drawable.illustration_categories))
                findViewById<TextView>(R.id.title_view).text = getString(R.string.feature_categories_title)
                findViewById<TextView>(R.id.feature_description).text = getString(R.string.feature_categories_description)
            }
            // Reuses the categories art but recolours the buy button and shows a fixed "$2" in the
            // purchase label until setPrice overwrites it.
            Feature.CATEGORIES_PACKAGE -> {
                findViewById<ImageView>(R.id.image_view).setImageDrawable(getDrawable(R.drawable.illustration_categories))
                findViewById<TextView>(R.id.title_view).text = getString(R.string.feature_categories_title)
                findViewById<TextView>(R.id.feature_description).text = getString(R.string.feature_categories_description)
                findViewById<MaterialButton>(R.id.premium_button).backgroundTintList = ColorStateList.valueOf(getCompatColor(R.color.backgroundDarkBlue))
                findViewById<MaterialButton>(R.id.premium_button).text = getString(R.string.feature_buy_category_package, "$2")
            }
            Feature.INCOME ->{
                findViewById<ImageView>(R.id.image_view).setImageDrawable(getDrawable(R.drawable.illustration_income))
                findViewById<TextView>(R.id.title_view).text = getString(R.string.feature_income_title)
                findViewById<TextView>(R.id.feature_description).text = getString(R.string.feature_income_description)
            }
            Feature.PHOTOS -> {
                findViewById<ImageView>(R.id.image_view).setImageDrawable(getDrawable(R.drawable.illustration_photos))
                findViewById<TextView>(R.id.title_view).text = getString(R.string.feature_photos_title)
                findViewById<TextView>(R.id.feature_description).text = getString(R.string.feature_photos_description)
            }
            Feature.SHARE -> {
                findViewById<ImageView>(R.id.image_view).setImageDrawable(getDrawable(R.drawable.illustration_share))
                findViewById<TextView>(R.id.title_view).text = getString(R.string.feature_share_title)
                findViewById<TextView>(R.id.feature_description).text = getString(R.string.feature_share_description)
            }
            Feature.CURRENCIES -> {
                findViewById<ImageView>(R.id.image_view).setImageDrawable(getDrawable(R.drawable.illustration_currencies))
                findViewById<TextView>(R.id.title_view).text = getString(R.string.feature_currencies_title)
                findViewById<TextView>(R.id.feature_description).text = getString(R.string.feature_currencies_description)
            }
            else -> {}
        }

        // Runs only after feature has been assigned, so the presenter can read it once bound.
        presenter.bindView(this)

        findViewById<MaterialButton>(R.id.premium_button).setOnClickListener { _ ->
            presenter.onPremiumButtonClicked()
        }
    }

    /**
     * Unbinds before the superclass teardown so the presenter stops calling into a destroyed
     * activity.
     */
    override fun onDestroy() {
        presenter.unbindView()
        super.onDestroy()
    }

    /**
     * Always formats with the category-package purchase string, whatever the current feature is.
     */
    override fun setPrice(price: String) {
        findViewById<MaterialButton>(R.id.premium_button).text = getString(R.string.feature_buy_category_package, price)
    }

    override fun startPremiumSubscriptionsActivity() {
        PremiumSubscriptionsActivity.start(this)
    }

    /**
     * Delegates to the shared Purchases instance with this activity as host. The caller supplies
     * both callbacks, so results go straight back to it.
     */
    override fun makePurchase(skuDetails: SkuDetails, onError: (PurchasesError, Boolean) -> Unit, onSuccess: (Purchase, PurchaserInfo) -> Unit){
        Purchases.sharedInstance.purchaseProductWith(this, skuDetails, onError, onSuccess)
    }

    /**
     * The error code is placed into the message. The action opens the support conversation screen.
     */
    override fun showPurchaseError(errorCode: String) {
        val snackBar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.premium_purchase_error, errorCode), Snackbar.LENGTH_LONG)
        snackBar.setAction(R.string.premium_purchase_error_contact) { _ ->
            ConversationActivity.show(this)
        }
        snackBar.show()
    }

    /**
     * Same snackbar and contact action as showPurchaseError, but with the no-internet message and
     * no code.
     */
    override fun showProductFetchingError() {
        val snackBar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.no_internet_error), Snackbar.LENGTH_LONG)
        snackBar.setAction(R.string.premium_purchase_error_contact) { _ ->
            ConversationActivity.show(this)
        }
        snackBar.show()
    }

    /**
     * Makes the label transparent instead of clearing it, so the text stays set and the button
     * keeps its size while the progress bar shows. Disabling the button blocks repeated taps
     * during loading.
     */
    override fun showLoading() {
        findViewById<MaterialButton>(R.id.premium_button).setTextColor(getCompatColor(android.R.color.transparent))
        findViewById<MaterialButton>(R.id.premium_button).isEnabled = false
        findViewById<ContentLoadingProgressBar>(R.id.loading).visibility = View.VISIBLE
    }

    /**
     * Undoes showLoading by forcing the text to white, whatever colour the layout first gave it.
     */
    override fun hideLoading() {
        findViewById<MaterialButton>(R.id.premium_button).setTextColor(getCompatColor(android.R.color.white))
        findViewById<MaterialButton>(R.id.premium_button).isEnabled = true
        findViewById<ContentLoadingProgressBar>(R.id.loading).visibility = View.GONE
    }

    /**
     * Opens the category editor with null and true, then finishes so the upsell screen leaves the
     * back stack.
     */
    override fun startAddCategoryActivity() {
        CategoryActivity.start(this, null, true)
        finish()
    }

    /**
     * The toolbar Up arrow closes this screen. Every item is still passed to the superclass, whose
     * result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

}
