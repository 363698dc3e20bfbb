/*
 * Android screen for entering or editing a money transfer between two travelers, acting as a
 * passive view for TravelerTransferPresenter. onCreate injects and binds the presenter, wires the
 * save, currency, date, payer and payee controls to presenter callbacks, and the presenter pushes
 * amounts, travelers, currency and date back through the View methods. Currency choice runs
 * through a separate activity: startSelectCurrencyActivity hands the presenter a subject, and
 * onActivityResult later feeds it the chosen rate. The presenter is unbound in onDestroy, and
 * optional transaction and traveler ids come in as intent extras set by start.
 */
package tech.drarivo.travelbudget.traveler_transfer

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.ListPopupWindow
import com.amulyakhare.textdrawable.TextDrawable
import com.jakewharton.rxbinding.widget.RxTextView
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.Calendar
import java.util.Currency
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_traveler_transfer.*
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.BaseActivity
import tech.drarivo.travelbudget.common.extension.getCompatColor
import tech.drarivo.travelbudget.common.extension.getDp
import tech.drarivo.travelbudget.common.utils.pickColor
import tech.drarivo.travelbudget.common.views.DecimalPlacesInputFilter
import tech.drarivo.travelbudget.common.views.IconButton
import tech.drarivo.travelbudget.model.ConversionRate
import tech.drarivo.travelbudget.model.Traveler
import tech.drarivo.travelbudget.model.getUserNameOrEmail
import tech.drarivo.travelbudget.select_currency.SelectCurrencyActivity
import tech.drarivo.travelbudget.stats.DropDownAdapter
import tech.drarivo.travelbudget.stats.DropDownElement
import tech.drarivo.travelbudget.transaction.SelectionResult
import tech.drarivo.travelbudget.util.DateUtils

class TravelerTransferActivity : BaseActivity(), TravelerTransferPresenter.View {

    @Inject
    lateinit var presenter: TravelerTransferPresenter

    /**
     * Setting this invalidates the options menu, so onCreateOptionsMenu runs again and shows or
     * hides the delete item to match.
     */
    override var showDeleteButton = false
        set(value) {
            field = value
            invalidateOptionsMenu()
        }

    /**
     * Shared between startSelectCurrencyActivity and onActivityResult; it emits only on a
     * RESULT_OK return, so a cancelled selection emits nothing, and a PublishSubject reaches only
     * subscribers present at the time of emission.
     */
    private val selectCurrencySubject = PublishSubject.create<SelectionResult<ConversionRate>>()

    override var amountSpent: String
        get() = amount_spent.text.toString()
        set(value) = amount_spent.setText(value)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_traveler_transfer)
        // Pads the content by the bottom system inset and the toolbar by the top inset so neither
        // sits under the system bars; the insets are returned unchanged.
        container.setOnApplyWindowInsetsListener { _, insets ->
            container.setPadding(0, 0, 0, insets.systemWindowInsetBottom)
            insets
        }
        toolbar_container.setOnApplyWindowInsetsListener { _, insets ->
            toolbar_container.setPadding(0, insets.systemWindowInsetTop, 0, 0)
            insets
        }
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Injection must happen before any presenter use, since reading the lateinit presenter
        // earlier would throw.
        getComponent().inject(this)
        presenter.bindView(this)

        // Either id is null when the activity was started without that extra, for example through
        // createIntent alone.
        val transactionId = intent?.getStringExtra(EXTRA_TRANSACTION_ID)
        val travelerId = intent?.getStringExtra(EXTRA_TRAVELER_ID)

        presenter.bindView(this, transactionId, travelerId)

        numpad.setTextView(amount_spent)
        // The keyboard's Done action saves exactly like the save button; other editor actions are
        // ignored.
        RxTextView.editorActions(amount_spent)
                .subscribe({
                    if (it == EditorInfo.IME_ACTION_DONE) {
                        presenter.onSaveTransferClicked()
                    }
                })

        save_button.setOnClickListener {
            presenter.onSaveTransferClicked()
        }

        currency_button.setOnClickListener {
            presenter.onCurrencyClicked()
        }

        date_input.iconColor = getCompatColor(R.color.colorPrimary)
        date_input.setOnClickListener {
            presenter.onDateClicked()
        }
    }


    override fun onResume() {
        super.onResume()
        // The custom numpad is made visible again on every resume.
        numpad.visibility = View.VISIBLE
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_traveler_transfer, menu)
        if (!showDeleteButton) {
            val deleteItem = menu.findItem(R.id.action_menu_delete_transfer)
            deleteItem.isVisible = false
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_menu_delete_transfer) {
            presenter.onDeleteClicked()
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        presenter.unbindView()
        super.onDestroy()
    }

    /**
     * Builds a round letter icon from the name's first character, so an empty name makes substring
     * throw.
     */
    private fun IconButton.setTraveler(travelerName: String) {
        label = travelerName
        val abbreviation = travelerName.substring(0, 1)
        val drawable = TextDrawable
                .builder()
                .beginConfig()
                .bold()
                .fontSize(resources.getDimensionPixelSize(R.dimen.user_symbol_font_size))
                .endConfig()
                .buildRound(abbreviation, pickColor(travelerName, context))
        icon = drawable
    }

    override fun setPaidByTraveler(name: String) {
        // The icon size is set before the drawable is assigned.
        paid_by.iconSize = 24.getDp()
        paid_by.setTraveler(name)

    }

    override fun setPaidToTraveler(name: String) {
        paid_to.iconSize = 24.getDp()
        paid_to.setTraveler(name)
    }

    override fun setTravelers(travelers: List<Traveler>) {

        // Every traveler must have a uid, or the !! throws; the one adapter is shared by both the
        // payer and payee popups.
        val dropDownElements = travelers.map { DropDownElement(it.uid!!, it.getUserNameOrEmail()) }.toTypedArray()
        val dropDownAdapter = DropDownAdapter(this)
        dropDownAdapter.setElements(dropDownElements)
        // Each click creates a fresh popup; on selection the label changes at once, then the
        // Traveler is looked up by id before the presenter is told.
        paid_by.setOnClickListener {
            val popUp = ListPopupWindow(this)
            popUp.anchorView = paid_by
            popUp.setAdapter(dropDownAdapter)
            popUp.setContentWidth(dropDownAdapter.measureContentWidth())
            popUp.setOnItemClickListener { parent, _, position, _ ->

                val dropDownElement = parent.adapter.getItem(position) as DropDownElement
                paid_by.setTraveler(dropDownElement.name)
                // first throws if no traveler has this id and picks the earliest one if ids
                // repeat.
                val user = travelers.first { it.uid == dropDownElement.id }
                presenter.onPaidBySelected(user)
                popUp.dismiss()
            }
            popUp.show()
        }

        // Mirrors the payer popup but updates paid_to and reports through onPaidToSelected.
        paid_to.setOnClickListener {
            val popUp = ListPopupWindow(this)
            popUp.anchorView = paid_to
            popUp.setAdapter(dropDownAdapter)
            popUp.setContentWidth(dropDownAdapter.measureContentWidth())
            popUp.setOnItemClickListener { parent, _, position, _ ->

                val dropDownElement = parent.adapter.getItem(position) as DropDownElement
                paid_to.setTraveler(dropDownElement.name)
                val user = travelers.first { it.uid == dropDownElement.id }
                presenter.onPaidToSelected(user)
                popUp.dismiss()
            }
            popUp.show()
        }
    }

    override fun selectAmountTextField() {
        amount_spent.requestFocus()
    }

    override fun unselectAmountTextField() {
        amount_spent.clearFocus()
    }

    override fun setMaxDecimalPlaces(decimalPlaces: Int) {
        // Replaces any existing input filters with just this one, which limits digits after the
        // decimal point to decimalPlaces.
        val inputFilters = arrayOf(DecimalPlacesInputFilter(decimalPlaces))
        amount_spent.filters = inputFilters
    }

    override fun setCurrency(currency: Currency, fxRate: String, homeUnit: String) {
        currency_textview.text = currency.currencyCode
        fx_rate.text = getString(R.string.format_currency_rate, homeUnit, fxRate)
    }

    override fun startSelectCurrencyActivity(): Observable<SelectionResult<ConversionRate>> {
        // The returned subject emits nothing now; a value arrives only once the currency screen
        // returns and onActivityResult pushes it.
        val intent = SelectCurrencyActivity.buildIntent(this, true, true)
        startActivityForResult(intent, REQUEST_CODE_SELECT_CURRENCY)
        return selectCurrencySubject
    }

    override fun close() {
        finish()
    }

    override fun showDatePickerDialog(calendar: Calendar) {
        // The month from Calendar.MONTH is zero-based, as DatePickerDialog expects, and the picked
        // month goes back to presenter.onDateSet in that same zero-based form.
        val datePickerDialog = DatePickerDialog(this, R.style.DateDialogTheme, DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            presenter.onDateSet(year, month, dayOfMonth)
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        datePickerDialog.setCancelable(true)
        datePickerDialog.show()
    }

    override fun setDate(calendar: Calendar) {
        // The label reads as the today or yesterday string for those days and a short date
        // otherwise, as decided by DateUtils.
        date_input.label = DateUtils.getShortDateString(calendar.time, getString(R.string.today), getString(R.string.yesterday), this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_SELECT_CURRENCY -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A RESULT_OK return is assumed to carry data, since the !! throws if it is
                    // null.
                    val conversionRate = SelectCurrencyActivity.getConversionRate(data!!)
                    selectCurrencySubject.onNext(SelectionResult.successful(conversionRate))
                }
            }
        }
    }

    companion object {
        /**
         * Matched in onActivityResult to tell the currency screen's result apart from others.
         */
        private const val REQUEST_CODE_SELECT_CURRENCY = 1
        private const val EXTRA_TRANSACTION_ID = "EXTRA_TRANSACTION_ID"
        private const val EXTRA_TRAVELER_ID = "EXTRA_TRAVELER_ID"

        fun createIntent(context: Context): Intent {
            return Intent(context, TravelerTransferActivity::class.java)
        }

        /**
         * Extras are added only when non-null, so the activity reads null for any id that was not
         * supplied.
         */
        fun start(context: Context, transactionId: String? = null, travelerId: String? = null) {
            val intent = createIntent(context)
            if (transactionId != null) {
                intent.putExtra(EXTRA_TRANSACTION_ID, transactionId)
            }
            if (travelerId != null) {
                intent.putExtra(EXTRA_TRAVELER_ID, travelerId)
            }

            context.startActivity(intent)
        }
    }
}
