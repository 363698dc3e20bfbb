/*
 * Lets the user pick a currency or conversion rate from a list and returns the choice to the
 * calling activity as a result. buildIntent puts two display flags into the launch intent, and
 * onCreate reads them back before it builds the CurrencyAdapter. onCreate then binds the presenter
 * and wires up search edits, list clicks and the add button. The presenter drives the list and the
 * explanation card through the View callbacks, which pass straight through to the adapter. A
 * clicked rate's codes and value go into a result intent, which getConversionRate later unpacks,
 * and onDestroy unbinds what onCreate bound.
 */
package tech.drarivo.travelbudget.select_currency

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jakewharton.rxbinding.widget.RxTextView

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_select_currency.*

import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.BaseActivity
import tech.drarivo.travelbudget.common.Preferences
import tech.drarivo.travelbudget.common.adapters.HeaderAdapter
import tech.drarivo.travelbudget.common.adapters.HeaderDecoration
import tech.drarivo.travelbudget.feature_upsell.FeatureUpsellActivity
import tech.drarivo.travelbudget.model.ConversionRate
import tech.drarivo.travelbudget.util.MoneyFormatter

class SelectCurrencyActivity : BaseActivity(), SelectCurrencyPresenter.View {
    @Inject
    lateinit var presenter: SelectCurrencyPresenter
    @Inject
    lateinit var preferences: Preferences
    @Inject
    lateinit var moneyFormatter: MoneyFormatter

    private lateinit var currencyAdapter: CurrencyAdapter
    override var showCustomRates = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_currency)
        // Injection comes before any use of presenter, preferences or moneyFormatter below, since
        // these lateinit fields throw if read before they are set.
        component.inject(this)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Kept in a field because it overrides the View property the presenter can read; a missing
        // extra reads as false.
        showCustomRates = intent.getBooleanExtra(EXTRA_SHOW_CUSTOM_RATES, false)

        val showFxRates = intent.getBooleanExtra(EXTRA_SHOW_FX_RATES, false)

        currencies.layoutManager = LinearLayoutManager(this)
        currencyAdapter = CurrencyAdapter(this,
                moneyFormatter,
                preferences,
                showFxRates,
                showCustomRates,
                { sourceCurrencyCode -> presenter.onDeleteFxRateClicked(sourceCurrencyCode) })
        currencies.adapter = currencyAdapter
        // The decoration takes the same adapter instance, seen as a HeaderAdapter, so it works
        // from the rows the adapter holds.
        currencies.addItemDecoration(HeaderDecoration(currencyAdapter as HeaderAdapter<RecyclerView.ViewHolder>))

        // The view is bound before the subscriptions below, so search edits and add clicks reach a
        // presenter that already has its view.
        presenter.bindView(this)

        // RxBinding emits the current text as soon as this subscribes, so the presenter gets an
        // initial search term (empty if the field is blank).
        RxTextView.afterTextChangeEvents(input_currency)
                .subscribe { presenter.onSearchTermEdited(it.editable().toString()) }

        // Return the picked rate to the caller
        currencyAdapter.clicks()
                .subscribe { conversionRate ->
                    val intent = Intent()
                    intent.putExtra(EXTRA_SOURCE_CURRENCY_CODE, conversionRate.sourceCurrencyCode)
                    intent.putExtra(EXTRA_TARGET_CURRENCY_CODE, conversionRate.targetCurrencyCode)
                    intent.putExtra(EXTRA_FX_RATE, conversionRate.rate)
                    setResult(Activity.RESULT_OK, intent)
                    // The result must be set before finish so the caller receives RESULT_OK with
                    // these extras.
                    finish()
                }

        fab_add_fx_rate.setOnClickListener { presenter.onAddCurrencyClicked() }
    }

    override fun onDestroy() {
        // Unbinding before super.onDestroy stops the presenter from calling back into a destroyed
        // activity.
        presenter.unbindView()
        super.onDestroy()
    }

    override fun showExplanationCard(onDismissed: () -> Unit, onAddRateClicked: () -> Unit) {
        currencyAdapter.showExplanationCard(onDismissed, onAddRateClicked)
    }

    override fun hideExplanationCard() {
        currencyAdapter.hideExplanationCard()
    }

    override fun hideAddCurrencyButton() {
        fab_add_fx_rate.hide()
    }

    override fun setUserFxRates(userRates: List<Pair<String, ConversionRate>>) {
        currencyAdapter.setUserFxRates(userRates)
    }

    override fun setMidMarketFxRates(midMarketRates: List<ConversionRate>) {
        currencyAdapter.setMidMarketFxRates(midMarketRates)
    }

    override fun startCurrencyActivity() {
        CurrencyActivity.start(this)
    }

    override fun startFeatureUpsellActivity() {
        FeatureUpsellActivity.start(this, FeatureUpsellActivity.Feature.CURRENCIES)
    }

    companion object {
        const val EXTRA_SHOW_FX_RATES = "EXTRA_SHOW_FX_RATES"
        const val EXTRA_SHOW_CUSTOM_RATES = "EXTRA_SHOW_CUSTOM_RATES"
        const val EXTRA_SOURCE_CURRENCY_CODE = "EXTRA_SOURCE_CURRENCY_CODE"
        const val EXTRA_TARGET_CURRENCY_CODE = "EXTRA_TARGET_CURRENCY_CODE"
        const val EXTRA_FX_RATE = "EXTRA_FX_RATE"

        /**
         * Both flags default to false, which matches the fallback onCreate uses when it reads
         * them.
         */
        fun buildIntent(activity: AppCompatActivity, showFxRates: Boolean = false, showCustomRates: Boolean = false): Intent {
            val intent = Intent(activity, SelectCurrencyActivity::class.java)
            intent.putExtra(EXTRA_SHOW_FX_RATES, showFxRates)
            intent.putExtra(EXTRA_SHOW_CUSTOM_RATES, showCustomRates)
            return intent
        }

        fun getConversionRate(intent: Intent): ConversionRate {
            // The non-null assertions throw if either code is missing, so pass only the data of a
            // RESULT_OK result from this activity.
            val sourceCurrencyCode = intent.getStringExtra(EXTRA_SOURCE_CURRENCY_CODE)!!
            val targetCurrencyCode = intent.getStringExtra(EXTRA_TARGET_CURRENCY_CODE)!!
            // A missing rate reads as 1.0 instead of failing, unlike the two codes above.
            val fxRate = intent.getDoubleExtra(EXTRA_FX_RATE, 1.0)
            return ConversionRate(fxRate, sourceCurrencyCode, targetCurrencyCode)
        }
    }
}
