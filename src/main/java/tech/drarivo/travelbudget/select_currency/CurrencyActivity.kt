/*
 * Screen where the user types a custom exchange rate: an amount of a chosen currency set against
 * one unit of the active trip's home currency. The activity is a passive view. It forwards
 * currency picks from SelectCurrencyActivity and the save menu action to CurrencyPresenter. The
 * presenter reads the typed rate back through getRateInput and answers by setting labels, showing
 * an error or closing. Injection must happen before bindView, because the presenter pushes the
 * reference unit and the default currency into the views straight away.
 */
package tech.drarivo.travelbudget.select_currency

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import java.text.DecimalFormatSymbols

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_currency.*

import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.BaseActivity
import tech.drarivo.travelbudget.common.views.ClickableTextInput
import tech.drarivo.travelbudget.common.views.DecimalInputFilter
import tech.drarivo.travelbudget.common.views.DecimalPlacesInputFilter
import tech.drarivo.travelbudget.util.MoneyFormatter

class CurrencyActivity : BaseActivity(), CurrencyPresenter.View {

    @Inject lateinit var presenter: CurrencyPresenter
    @Inject lateinit var moneyFormatter : MoneyFormatter

    override fun getRateInput(): String {
        return converted_amount.text.toString()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_currency)
        // Must come before presenter is touched; the lateinit fields are empty until then.
        component.inject(this)

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        converted_amount.requestFocus()

        // Input is limited to six decimal places and to the locale's decimal separator; the
        // presenter later turns a comma into a dot before parsing.
        converted_amount.filters = arrayOf(DecimalPlacesInputFilter(6), DecimalInputFilter(DecimalFormatSymbols.getInstance().decimalSeparator))

        selected_currency.setOnClickListener {
            // The picked currency comes back through onActivityResult under
            // REQUEST_CODE_SELECT_CURRENCY.
            startActivityForResult(SelectCurrencyActivity.buildIntent(this, false, false), REQUEST_CODE_SELECT_CURRENCY)
        }

        // Bound last, after the layout and filters are in place, since bindView writes into these
        // views at once.
        presenter.bindView(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker can return without data, for example when it is cancelled; the current
        // currency then stays as it is.
        if (data == null) return
        if (requestCode == REQUEST_CODE_SELECT_CURRENCY && resultCode == Activity.RESULT_OK) {
            val conversionRate = SelectCurrencyActivity.getConversionRate(data)
            // Only the target currency of the returned rate is used; the rate value itself is
            // entered by hand.
            presenter.setCurrency(conversionRate.targetCurrency)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_currency, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_menu_save_fxrate) {
            // Nothing is finished here; the presenter calls close only when validation passes.
            presenter.save()
            return true
        }
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        presenter.unbindView()
        super.onDestroy()
    }

    override fun setReferenceUnit(value: String) {
        // The value is the formatted "1" in home currency, placed into the left half of the rate
        // string.
        findViewById<TextView>(R.id.unit_reference_amount).text = getString(R.string.format_currency_rate_left_half, value)
    }

    override fun setCurrency(symbol: String) {
        findViewById<ClickableTextInput>(R.id.selected_currency).setText(symbol)
    }

    override fun showSameCurrenciesError() {
        // Both errors share error_view, so the latest message replaces the earlier one.
        error_view.text = getString(R.string.currency_same_currencies_error)
        error_view.visibility = View.VISIBLE
    }

    override fun showEmptyAmountError() {
        error_view.text = getString(R.string.currency_no_amount_error)
        error_view.visibility = View.VISIBLE
    }

    override fun close() {
        finish()
    }

    companion object {

        private const val REQUEST_CODE_SELECT_CURRENCY = 1

        fun start(context: Context) {
            val starter = Intent(context, CurrencyActivity::class.java)
            context.startActivity(starter)
        }
    }

}
