/*
 * Runs a transaction search screen that combines a free-text term with four chip filters
 * (category, country, traveler and payment method) and hands every decision to SearchPresenter.
 * onCreate sets up the result list and binds the presenter with the starting filter ids. It takes
 * those ids from saved state when there is some, otherwise from the launch intent. The presenter
 * then calls back through the View methods below: it fills each chip's drop-down, shows or hides
 * parts of the screen, and pushes results into the FeedAdapter. Chip choices travel back to the
 * presenter's onXSelected methods. The presenter's current ids are written out under the same keys
 * the launch extras use, and the presenter is unbound in onDestroy.
 */
package tech.drarivo.travelbudget.search

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.ListPopupWindow
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.snackbar.Snackbar
import com.jakewharton.rxbinding.widget.RxTextView
import io.realm.RealmResults
import java.util.Currency
import java.util.Locale
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_search.*
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.BaseActivity
import tech.drarivo.travelbudget.common.adapters.HeaderAdapter
import tech.drarivo.travelbudget.common.adapters.HeaderDecoration
import tech.drarivo.travelbudget.common.adapters.LinearLayoutManagerWithSmoothScroller
import tech.drarivo.travelbudget.common.extension.getCompatColorStateList
import tech.drarivo.travelbudget.common.extension.getCountryName
import tech.drarivo.travelbudget.common.view_backstack.Screen
import tech.drarivo.travelbudget.common.view_backstack.ViewDispatcher
import tech.drarivo.travelbudget.common.views.SmoothItemAnimator
import tech.drarivo.travelbudget.feed.FeedAdapter
import tech.drarivo.travelbudget.model.Category
import tech.drarivo.travelbudget.model.PaymentMethod
import tech.drarivo.travelbudget.model.Transaction
import tech.drarivo.travelbudget.model.Traveler
import tech.drarivo.travelbudget.model.userNameOrEmail
import tech.drarivo.travelbudget.model.Trip
import tech.drarivo.travelbudget.premium.PremiumSubscriptionsActivity
import tech.drarivo.travelbudget.stats.DropDownAdapter
import tech.drarivo.travelbudget.stats.DropDownElement
import tech.drarivo.travelbudget.transaction.CreateTransactionActivity
import tech.drarivo.travelbudget.util.MoneyFormatter
import tech.drarivo.travelbudget.util.ViewUtils

class SearchActivity : BaseActivity(), SearchPresenter.View, ViewDispatcher.ScreenChangeListener {

    @Inject lateinit var presenter: SearchPresenter
    @Inject lateinit var moneyFormatter: MoneyFormatter

    private var feedAdapter: FeedAdapter? = null
    private var transactionsView: RecyclerView? = null
    private var progress: ProgressDialog? = null

    /**
     * Each lambda clears one filter by sending null to the presenter. setActive stores it and runs
     * it when that chip's close icon is tapped.
     */
    private val resetCategoryFilter = { presenter.onCategorySelected(null) }
    private val resetCountryFilter = { presenter.onCountrySelected(null) }
    private val resetTravelerFilter = { presenter.onTravelerSelected(null) }
    private val resetPaymentMethodFilter = { presenter.onPaymentMethodSelected(null) }

    /**
     * onSearchTermEdited takes no argument, so the View interface exposes the field's current text
     * for the presenter to read instead.
     */
    override val searchTerm: String get() {
        return input_search_term.text.toString()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        // Injection must come before anything below that touches presenter or moneyFormatter,
        // because reading an uninitialised lateinit property throws.
        component.inject(this)

        setSupportActionBar(toolbar as Toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        transactionsView = findViewById<View>(R.id.transactions) as RecyclerView
        transactionsView!!.layoutManager = LinearLayoutManagerWithSmoothScroller(this)
        feedAdapter = FeedAdapter(moneyFormatter, false)
        // Only the transaction uid is forwarded. The presenter decides what happens next, for
        // example calling startTransactionDetailsActivity.
        feedAdapter!!.setOnTransactionClickListener { transaction -> presenter.onTransactionClicked(transaction.uid) }
        transactionsView!!.itemAnimator = SmoothItemAnimator()
        transactionsView!!.adapter = feedAdapter
        // The cast assumes FeedAdapter implements HeaderAdapter. If it does not, this line throws
        // at runtime rather than failing to compile.
        transactionsView!!.addItemDecoration(HeaderDecoration(feedAdapter as HeaderAdapter<RecyclerView.ViewHolder>))

        // Saved state takes priority over the intent, so filter changes made after launch survive
        // recreation. For example, launched with country "FR", the user clears country and picks a
        // category. After rotation the bundle holds that category id and a null country code, so
        // "FR" is not applied again.
        if (savedInstanceState != null) {
            presenter.bindView(this,
                    savedInstanceState.getString(EXTRA_CATEGORY_ID),
                    savedInstanceState.getString(EXTRA_TRAVELER_ID),
                    savedInstanceState.getString(EXTRA_PAYMENT_METHOD_ID),
                    savedInstanceState.getString(EXTRA_COUNTRY_CODE),
            )
        } else {
            presenter.bindView(this,
                    intent?.getStringExtra(EXTRA_CATEGORY_ID),
                    intent?.getStringExtra(EXTRA_TRAVELER_ID),
                    intent?.getStringExtra(EXTRA_PAYMENT_METHOD_ID),
                    intent?.getStringExtra(EXTRA_COUNTRY_CODE),
            )
        }

        // The flag is read from the intent on every creation, including recreation. Only the
        // no-filter start(context) sets it.
        intent?.let {
            if (it.getBooleanExtra(EXTRA_SHOW_KEYBOARD, false)) {
                input_search_term.requestFocus()
            }
        }

        // Every text change pings the presenter without a value. The presenter can read the
        // current text through searchTerm.
        RxTextView.afterTextChangeEvents(input_search_term)
                .subscribe { presenter.onSearchTermEdited() }

        premium_button.setOnClickListener {
            presenter.onPremiumButtonClicked()
        }
    }

    /**
     * A cleared filter is stored as null, and getString returns null for it on restore, so it
     * stays cleared instead of falling back to the intent extra.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(EXTRA_CATEGORY_ID, presenter.categoryId)
        outState.putString(EXTRA_TRAVELER_ID, presenter.travelerId)
        outState.putString(EXTRA_PAYMENT_METHOD_ID, presenter.paymentMethodId)
        outState.putString(EXTRA_COUNTRY_CODE, presenter.countryCode)
    }

    /**
     * The presenter is detached first so it stops calling into this activity. Then any open
     * progress dialog is dismissed before the window goes away.
     */
    override fun onDestroy() {
        presenter.unbindView()
        hideLoadingDialog()
        super.onDestroy()
    }

    // Marks the chip as an active filter; its close icon restores the inactive state and resets the filter.
    private fun setActive(chip: Chip, text: String, inactiveText: String, onDeactivate: () -> Unit) {
        // The label, close icon and grey background stay until the close icon is tapped. A later
        // call on the same chip replaces the close listener, so only the newest onDeactivate runs.
        chip.text = text
        chip.isCloseIconVisible = true
        chip.chipBackgroundColor = getCompatColorStateList(R.color.dividerDarkGrey)
        chip.setOnCloseIconClickListener {
            chip.text = inactiveText
            chip.isCloseIconVisible = false
            chip.chipBackgroundColor = null
            onDeactivate()
        }
    }

    /**
     * Each tap builds a fresh popup from the list captured at this call. Calling again for the
     * same chip replaces the click listener, so the latest list wins.
     */
    private fun setPopupMenu(chip: Chip, activity: Activity, elements: List<DropDownElement>, onItemSelected: (id: String, name: String) -> Unit) {
        chip.setOnClickListener {
            ViewUtils.hideKeyboard(activity)

            val popupWindow = ListPopupWindow(activity)
            val adapter = DropDownAdapter(activity)
            adapter.setElements(elements.toTypedArray())
            popupWindow.setAnchorView(chip)
            popupWindow.setAdapter(adapter)
            // The popup's width comes from the adapter's measurement of its entries, not from the
            // chip's width.
            popupWindow.setContentWidth(adapter.measureContentWidth())
            popupWindow.setOnItemClickListener { adapterView, view, i, l ->
                val element = adapterView.adapter.getItem(i) as DropDownElement
                // The popup is closed before the callback runs. The callback receives both id and
                // name, and the name becomes the chip's label.
                popupWindow.dismiss()
                onItemSelected(element.id, element.name)
            }
            popupWindow.show()
        }
    }

    @SuppressLint("ResourceType")
    override fun setCategories(categories: List<Category>, selectedCategory: Category?) {
        if (selectedCategory != null) {
            setCategoryFilter(selectedCategory.uid!!, selectedCategory.name!!)
        }
        val elements = categories.map { category ->
            val uid = category.uid!!
            val name = category.name!!
            val icon = getDrawable(category.iconResource)
            return@map DropDownElement(uid, name, icon = icon, iconColor = category.color)
        }
        setPopupMenu(chip_category, this, elements) { id, name -> setCategoryFilter(id, name) }
    }

    private fun setCategoryFilter(id: String, name: String) {
        setActive(chip_category, name, getString(R.string.search_filter_categories), resetCategoryFilter)
        presenter.onCategorySelected(id)
    }

    /**
     * The country code serves as the element id, and the shown name is resolved in the device's
     * default locale. Both the preselected chip label and the drop-down use that same lookup.
     */
    override fun setCountries(countryCodes: List<String>, selectedCountryCode: String?) {
        if (selectedCountryCode != null) {
            setCountryFilter(selectedCountryCode, Locale.getDefault().getCountryName(selectedCountryCode))
        }
        val elements = countryCodes.map { code -> DropDownElement(code, Locale.getDefault().getCountryName(code)) }
        setPopupMenu(chip_country, this, elements) { id, name -> setCountryFilter(id, name) }
    }

    private fun setCountryFilter(code: String, name: String) {
        setActive(chip_country, name, getString(R.string.search_filter_countries), resetCountryFilter)
        presenter.onCountrySelected(code)
    }

    /**
     * The names are localised through this activity's context. The preselected method uses the
     * same localizedName as the list, so the chip label matches the drop-down entry.
     */
    override fun setPaymentMethods(paymentMethods: List<PaymentMethod>, selectedPayementMethod: PaymentMethod?) {
        if (selectedPayementMethod != null) {
            setPaymentMethodFilter(selectedPayementMethod.uid!!, selectedPayementMethod.localizedName(this))
        }
        val elements = paymentMethods.map { method ->
            return@map DropDownElement(method.uid!!, method.localizedName(this), icon = method.icon(this), iconColor = method.color(this))
        }
        setPopupMenu(chip_payment_method, this, elements) { id, name -> setPaymentMethodFilter(id, name) }
    }

    private fun setPaymentMethodFilter(id: String, name: String) {
        setActive(chip_payment_method, name, getString(R.string.search_filter_payment_methods), resetPaymentMethodFilter)
        presenter.onPaymentMethodSelected(id)
    }

    /**
     * Travelers are shown by userNameOrEmail, and each must have a non-null uid.
     */
    override fun setTravelers(travelers: List<Traveler>, selectedTraveler: Traveler?) {
        if (selectedTraveler != null) {
            setTravelerFilter(selectedTraveler.uid!!, selectedTraveler.userNameOrEmail)
        }
        val elements = travelers.map { traveler -> DropDownElement(traveler.uid!!, traveler.userNameOrEmail) }
        setPopupMenu(chip_person, this, elements) { id, name -> setTravelerFilter(id, name) }
    }

    private fun setTravelerFilter(id: String, name: String) {
        setActive(chip_person, name, getString(R.string.search_filter_persons), resetTravelerFilter)
        presenter.onTravelerSelected(id)
    }

    /**
     * The count is formatted into premium_description through search_results_count, so 12 matches
     * are formatted with 12. The feed itself is replaced with the given results, currency and
     * trip.
     */
    override fun setTransactions(homeCurrency: Currency, transactions: RealmResults<Transaction>, activeTrip: Trip) {
        premium_description.text = getString(R.string.search_results_count, transactions?.size ?: 0)
        feedAdapter!!.updateFeed(homeCurrency!!, transactions!!, activeTrip!!)
    }

    /**
     * The traveler chip is shown or hidden only on the presenter's command.
     */
    override fun showTravelersFilter() {
        chip_person.visibility = View.VISIBLE
    }

    override fun hideTravelersFilter() {
        chip_person.visibility = View.GONE
    }

    override fun onScreenChanged(screen: Screen) {
    }

    override fun setCategoryName(name: String) {
        setTitleText(name)
    }

    override fun setPaymentMethodName(paymentMethod: PaymentMethod) {
        setTitleText(paymentMethod!!.localizedName(this))
    }

    private fun setTitleText(title: String?) {
        supportActionBar!!.setTitle(title)
    }

    /**
     * Any earlier dialog is closed first, so repeated calls never stack dialogs. The new dialog is
     * indeterminate with an empty title.
     */
    override fun showLoadingDialog() {
        hideLoadingDialog()
        progress = ProgressDialog.show(this, "", getString(R.string.share_trip_loading), true)
    }

    /**
     * The reference is kept after dismissal. The isShowing check skips a second dismiss when the
     * dialog is already closed.
     */
    override fun hideLoadingDialog() {
        if (progress != null) {
            if (progress!!.isShowing) {
                progress!!.dismiss()
            }
        }
    }

    override fun showUnknownError() {
        val rootView = findViewById<View>(android.R.id.content)
        Snackbar.make(rootView, R.string.unknown_error, Snackbar.LENGTH_LONG).show()
    }

    /**
     * A non-null uid is required. Only the uid is passed on to CreateTransactionActivity.
     */
    override fun startTransactionDetailsActivity(uid: String?, tripId: String?) {
        CreateTransactionActivity.start(this, uid!!)
    }

    override fun setTitleCash() {
        setTitleText(getString(R.string.stats_cash))
    }

    override fun setTitleCreditCard() {
        setTitleText(getString(R.string.stats_credit_card))
    }

    /**
     * The presenter toggles the premium overlay. Its button is wired in onCreate to
     * onPremiumButtonClicked.
     */
    override fun showPremiumOverlay() {
        premium_overlay.visibility = View.VISIBLE
    }

    override fun hidePremiumOverlay() {
        premium_overlay.visibility = View.GONE
    }

    /**
     * Hides both the filters label and the chip container, so no filter can be changed from this
     * screen.
     */
    override fun hideFilters() {
        label_filters.visibility = View.GONE
        filters.visibility = View.GONE
    }

    override fun startPremiumSubscriptionsActivity() {
        PremiumSubscriptionsActivity.start(this)
    }

    /**
     * The same keys serve as intent extras and as saved-state keys, so bindView reads both sources
     * identically. Each starter below sets at most one of them. Passing a null id stores a null
     * extra, which reads back as null, the same as no filter.
     */
    companion object {

        private const val EXTRA_SHOW_KEYBOARD = "EXTRA_SHOW_KEYBOARD"
        private const val EXTRA_CATEGORY_ID = "EXTRA_CATEGORY_ID"
        private const val EXTRA_TRAVELER_ID = "EXTRA_TRAVELER_ID"
        private const val EXTRA_PAYMENT_METHOD_ID = "EXTRA_PAYMENT_METHOD_ID"
        private const val EXTRA_COUNTRY_CODE = "EXTRA_COUNTRY_CODE"

        /**
         * This is the only starter that asks for keyboard focus on the search field. It applies no
         * filter.
         */
        fun start(context: Context) {
            val starter = Intent(context, SearchActivity::class.java)
            starter.putExtra(EXTRA_SHOW_KEYBOARD, true)
            context.startActivity(starter)
        }

        fun start(context: Context, categoryUid: String?) {
            val starter = Intent(context, SearchActivity::class.java)
            starter.putExtra(EXTRA_CATEGORY_ID, categoryUid)
            context.startActivity(starter)
        }

        fun startForUser(context: Context, travelerId: String?) {
            val starter = Intent(context, SearchActivity::class.java)
            starter.putExtra(EXTRA_TRAVELER_ID, travelerId)
            context.startActivity(starter)
        }

        fun startForPaymentMethod(context: Context, paymentMethodId: String?) {
            val starter = Intent(context, SearchActivity::class.java)
            starter.putExtra(EXTRA_PAYMENT_METHOD_ID, paymentMethodId)
            context.startActivity(starter)
        }

        fun startForCountry(context: Context, countryCode: String?) {
            val starter = Intent(context, SearchActivity::class.java)
            starter.putExtra(EXTRA_COUNTRY_CODE, countryCode)
            context.startActivity(starter)
        }
    }
}
