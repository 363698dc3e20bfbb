/*
 * Hosts the screen for creating or editing one expense and acts as the passive view for
 * CreateTransactionPresenter. Clicks, text changes and focus changes are forwarded to the
 * presenter, which calls back through the View interface to fill labels, show or hide widgets and
 * open other screens. Screens for currency, country, place, image picking and photo capture are
 * started for a result, and their replies are routed back to the presenter by request code.
 * Location runs from the GoogleApiClient connection through a permission check, the fused last
 * location and a background Geocoder lookup, and ends as a GeocodingResult pushed into a subject
 * the presenter reads. Menu contents depend on a few boolean fields, so each setter that changes
 * them calls invalidateOptionsMenu and onCreateOptionsMenu rebuilds the menu from them.
 */
package tech.drarivo.travelbudget.transaction

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.InputFilter
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ListPopupWindow
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices
import com.google.android.material.snackbar.Snackbar
import com.jakewharton.rxbinding.widget.RxTextView

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Currency
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_create_transaction.*

import okhttp3.MediaType

import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.BaseActivity
import tech.drarivo.travelbudget.common.deep_link.showErrorToast
import tech.drarivo.travelbudget.common.dialogs.ConfirmationDialogFragment
import tech.drarivo.travelbudget.common.extension.cityOrRegion
import tech.drarivo.travelbudget.common.extension.getCompatColor
import tech.drarivo.travelbudget.common.extension.getOutputImageFileUri
import tech.drarivo.travelbudget.common.extension.hasCameraFeature
import tech.drarivo.travelbudget.common.extension.hasLocationPermissions
import tech.drarivo.travelbudget.common.extension.hasReadExternalStoragePermission
import tech.drarivo.travelbudget.common.extension.requestReadExternalStoragePermission
import tech.drarivo.travelbudget.common.extension.roundToDecimals
import tech.drarivo.travelbudget.common.extension.setDrawableTintColor
import tech.drarivo.travelbudget.common.extension.startImageChooserActivity
import tech.drarivo.travelbudget.common.views.DecimalPlacesInputFilter
import tech.drarivo.travelbudget.feature_upsell.FeatureUpsellActivity
import tech.drarivo.travelbudget.images.FullscreenImageActivity
import tech.drarivo.travelbudget.images.ImageSourceDialog
import tech.drarivo.travelbudget.model.Category
import tech.drarivo.travelbudget.model.CurrencyAmount
import tech.drarivo.travelbudget.model.PaymentMethod
import tech.drarivo.travelbudget.model.Place
import tech.drarivo.travelbudget.model.Traveler
import tech.drarivo.travelbudget.model.getUserNameOrEmail
import tech.drarivo.travelbudget.payment_method.PaymentMethodListActivity
import tech.drarivo.travelbudget.places.LatLng
import tech.drarivo.travelbudget.places.PlacesActivity
import tech.drarivo.travelbudget.premium.PremiumSubscriptionsActivity
import tech.drarivo.travelbudget.repositories.TransactionRepository
import tech.drarivo.travelbudget.select_country.SelectCountryActivity
import tech.drarivo.travelbudget.select_currency.SelectCurrencyActivity
import tech.drarivo.travelbudget.stats.DropDownAdapter
import tech.drarivo.travelbudget.stats.DropDownElement
import tech.drarivo.travelbudget.transaction.splitting.SplitDialog
import tech.drarivo.travelbudget.transaction.splitting.TravelerSplits
import tech.drarivo.travelbudget.util.DateUtils
import tech.drarivo.travelbudget.util.ViewUtils

import timber.log.Timber

/**
 * The activity is both the presenter's View and the receiver of GoogleApiClient connection events;
 * onConnected starts the location lookup.
 */
class CreateTransactionActivity : BaseActivity(), CreateTransactionPresenter.View, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Filled by component.inject(this) in onCreate. Every listener registered there reaches the
     * presenter, so injection has to run before bindView and before any click can arrive.
     */
    @Inject
    lateinit var presenter: CreateTransactionPresenter
    /**
     * Used only to feed the notes autocomplete adapter built in onCreate.
     */
    @Inject
    lateinit var transactionRepository: TransactionRepository
    /**
     * Created in onCreate and called from an io-scheduler thread inside
     * determineCountryCodeFromLocation, never on the main thread.
     */
    private lateinit var geocoder: Geocoder
    /**
     * Created with its ad unit id in onCreate but loaded only when the presenter calls loadAd;
     * showInterstitialAd and isAdLoaded both read its isLoaded flag.
     */
    private lateinit var interstitialAd: InterstitialAd
    /**
     * Built in onCreate, connected at the end of onCreate and disconnected in onDestroy. Its
     * onConnected callback is one of the two entry points into the location lookup.
     */
    private var googleApiClient: GoogleApiClient? = null
    /**
     * Overwritten with the fused provider's last fix on every lookup; it can be null when no fix
     * is cached.
     */
    private var lastLocation: Location? = null
    /**
     * Read only by onCreateOptionsMenu; showDeleteButton and hideDeleteButton flip it and rebuild
     * the menu.
     */
    private var showDeleteButton = false
    /**
     * When true, onCreateOptionsMenu inflates the spread-transaction menu instead of the normal
     * one. Only showSpreadPeriod sets it.
     */
    private var showDeleteAllButton = false
    /**
     * Mirrors the checkable menu item. The state is kept here because invalidateOptionsMenu
     * recreates the item, and onCreateOptionsMenu restores the check from this value.
     */
    private var excludeFromAvg = false
    /**
     * Kept as the model object because the payment_method view only holds the derived label and
     * icon.
     */
    private var paymentMethod: PaymentMethod? = null
    /**
     * A PublishSubject replays nothing, so only observers subscribed at the moment of emission
     * receive a location result.
     */
    private val geocodingSubject = PublishSubject.create<GeocodingResult>()
    /**
     * Tracked apart from the checkbox so the presenter can read the setting back; it defaults to
     * enabled.
     */
    private var refundOptionEnabled = true
    /**
     * Set by createImageFile and read when the camera result arrives. It is written to the
     * saved-state bundle and restored in onCreate, so it survives the activity being recreated
     * while the camera app is in front.
     */
    var currentPhotoPath: String? = null

    companion object {

        /**
         * Its presence in the launch intent makes onCreate bind the presenter in edit mode for
         * that id.
         */
        private const val EXTRA_TRANSACTION_ID = "EXTRA_TRANSACTION_ID"
        /**
         * Public so other code can set it on the intent; when true, onCreate calls
         * presenter.onOpenedFromNotification after binding.
         */
        const val EXTRA_OPENED_FROM_NOTIFICATION = "EXTRA_OPENED_FROM_NOTIFICATION"
        /**
         * The request codes only need to differ from one another. onActivityResult and
         * onRequestPermissionsResult dispatch on them, and the two storage-permission codes record
         * which image action to resume after a grant.
         */
        private const val REQUEST_CODE_SELECT_CURRENCY = 2
        private const val REQUEST_CODE_SELECT_COUNTRY = 4
        const val REQUEST_CODE_SELECT_PLACE = 5
        private const val REQUEST_CODE_READ_STORAGE_PERMISSION_CHOOSE_IMAGE = 7
        private const val REQUEST_CODE_READ_STORAGE_PERMISSION_TAKE_PHOTO = 8
        private const val REQUEST_CODE_OPEN_IMAGE = 6
        const val REQUEST_CODE_LOCATION_PERMISSIONS = 1
        private const val REQUEST_CODE_CAPTURE_IMAGE = 9
        /**
         * Bundle key under which currentPhotoPath is saved and restored.
         */
        private const val KEY_CURRENT_PHOTO_PATH = "KEY_CURRENT_PHOTO_PATH"

        /**
         * Opens the screen with no transaction id, so the presenter is bound for a new
         * transaction.
         */
        fun start(context: Context) {
            context.startActivity(createIntent(context))
        }

        /**
         * Opens the screen for the transaction with this id; onCreate passes it to
         * presenter.bindView.
         */
        fun start(context: Context, transactionId: String) {
            val intent = createIntent(context)
            intent.putExtra(EXTRA_TRANSACTION_ID, transactionId)
            context.startActivity(intent)
        }

        /**
         * Returns a bare intent with no extras; callers add the transaction id or the notification
         * flag themselves.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, CreateTransactionActivity::class.java)
        }
    }

    /**
     * Order matters. Injection comes before any presenter use. Adapters, listeners and the numpad
     * are wired before bindView, so the presenter can push state into ready views. The API client
     * connects last, so the location callback cannot arrive before the presenter is bound.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_transaction)

        // Pad the content above the bottom system window inset
        container.setOnApplyWindowInsetsListener { _, windowInsets ->
            container.setPadding(0, 0, 0, windowInsets.systemWindowInsetBottom)
            // Returned unconsumed so inset dispatch continues to the rest of the hierarchy,
            // including the toolbar listener below.
            windowInsets
        }

        // Pad the toolbar below the top system window inset
        toolbar_container.setOnApplyWindowInsetsListener { _, windowInsets ->
            toolbar_container.setPadding(0, windowInsets.systemWindowInsetTop, 0, 0)
            windowInsets
        }

        // Must precede every use of presenter and transactionRepository below.
        component.inject(this)
        setSupportActionBar(toolbar)
        // Non-null here because setSupportActionBar has just installed the toolbar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Null on a fresh start; after recreation it restores the path of a photo whose capture
        // may still be pending.
        currentPhotoPath = savedInstanceState?.getString(KEY_CURRENT_PHOTO_PATH)
        geocoder = Geocoder(this)

        // Registers this activity for both connection callbacks; only the location API is added.
        googleApiClient = GoogleApiClient.Builder(this)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API)
            .build()

        // The adapter draws its suggestions for the notes field from transactionRepository.
        val autocompleteAdapter = TransactionAutocompleteAdapter(
            this,
            R.layout.list_item_transaction_autocompletion,
            transactionRepository
        )
        notes.setAdapter(autocompleteAdapter)
        // A picked suggestion is handed to the presenter as a whole transaction; a null item at
        // that position is ignored.
        notes.setOnItemClickListener { _, _, i, _ ->
            val autoCompletedTransaction = autocompleteAdapter.getItem(i)
            if (autoCompletedTransaction != null) {
                presenter.onAutoCompleteTransactionSelected(autoCompletedTransaction)
            }
        }


        // The hint is a locale-formatted zero with at least two fraction digits, for example
        // "0.00" in a US locale or "0,00" in a German one.
        val priceFormat = NumberFormat.getNumberInstance()
        priceFormat.minimumFractionDigits = 2
        amount_spent.hint = priceFormat.format(0)

        // Only the ad unit id is set here; nothing is requested until loadAd.
        interstitialAd = InterstitialAd(this)
        interstitialAd.adUnitId = getString(R.string.admob_interstitial_ad_unit_id)

        // Each click is forwarded unchanged to the presenter, which decides what to show next.
        save_button.setOnClickListener { presenter.onSaveTransactionClicked() }
        currency_button.setOnClickListener { presenter.onCurrencyClicked() }
        country_input.setOnClickListener { presenter.onCountryClicked() }
        date_input.setOnClickListener { presenter.onDateClicked() }
        payment_method.setOnClickListener { presenter.onPaymentMethodClicked() }
        spread_period_input.setOnClickListener { presenter.updateSpreadPeriodClicked() }
        delete_spread_period_button.setOnClickListener { presenter.deleteSpreadPeriodClicked() }
        place.setOnClickListener { presenter.onPlaceClicked() }
        delete_place_button.setOnClickListener { presenter.onRemovePlaceClicked() }
        add_image_button.setOnClickListener { presenter.onSelectImageClicked() }
        delete_image_button.setOnClickListener { presenter.onRemoveImageClicked() }
        image.setOnClickListener { presenter.onImageClicked() }
        category_icon.setOnClickListener {
            presenter.onCategoryIconClicked()
        }
        overlay_dark.setOnClickListener { presenter.onOverlayClicked() }
        // The picker reports either a category or a whole transaction; each goes to its own
        // presenter method.
        category_picker.setOnCategorySelectedListener {
            presenter.onCategorySelected(it)
        }
        category_picker.setOnTransactionSelectedListener {
            presenter.onAutoCompleteTransactionFromPickerSelected(it)
        }
        paid_by.setOnClickListener { presenter.onPaidByClicked() }
        // Binds the numpad to the amount field.
        numpad.setTextView(amount_spent)
        // Pressing Done on the keyboard takes the same path as the save button; any other editor
        // action is ignored.
        RxTextView.editorActions(amount_spent)
            .subscribe { actionId ->
                if (actionId != null && actionId == EditorInfo.IME_ACTION_DONE) {
                    presenter.onSaveTransactionClicked()
                }
            }

        // With an id extra the presenter loads that transaction. The !! asserts that the extra
        // holds a non-null string.
        if (intent != null && intent.hasExtra(EXTRA_TRANSACTION_ID)) {
            val transactionId = intent.getStringExtra(EXTRA_TRANSACTION_ID)
            presenter.bindView(this, transactionId!!)
        } else {
            presenter.bindView(this)
        }

        // Handled after binding, so the presenter already has its view when it reacts.
        if (intent != null && intent.getBooleanExtra(EXTRA_OPENED_FROM_NOTIFICATION, false)) {
            presenter.onOpenedFromNotification()
        }

        // RxTextView.textChanges emits the current text as soon as it is subscribed, so
        // onAmountChanged also runs once here with whatever the field already holds.
        RxTextView.textChanges(amount_spent).subscribe { presenter.onAmountChanged() }
        // Captures the listener already on the field so the new one wraps it instead of replacing
        // it.
        val textFieldListener = amount_spent.onFocusChangeListener
        amount_spent.setOnFocusChangeListener { view, focused ->
            if (focused) {
                // On focus gain the presenter is asked first, and the wrapped listener runs only
                // when it returns true. On focus loss the wrapped listener always runs.
                val consume = presenter.onAmountTextFieldSelected()
                if (consume) {
                    textFieldListener!!.onFocusChange(view, focused)
                }
            } else {
                textFieldListener!!.onFocusChange(view, focused)
            }
        }
        // Connecting last means onConnected, and with it the location lookup, fires only after the
        // presenter is bound.
        if (googleApiClient != null) {
            googleApiClient!!.connect()
        }
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the pending photo path across recreation; the value is null when no capture was
        // started.
        outState.putString(KEY_CURRENT_PHOTO_PATH, currentPhotoPath)
    }

    /**
     * Returns the raw, unparsed text of the field; any parsing is the presenter's job.
     */
    override fun getAmountSpent(): String {
        return amount_spent.text.toString()
    }

    override fun setAmountSpent(amount: String) {
        amount_spent.setText(amount)
    }

    override fun getEnteredNotes(): String {
        return notes.text.toString()
    }

    /**
     * The cursor is moved to the end so further typing appends to the restored notes.
     */
    override fun setEnteredNotes(value: String) {
        notes.setText(value)
        notes.setSelection(value.length)
    }

    override fun getPaymentMethod(): PaymentMethod? {
        return paymentMethod
    }

    /**
     * The field is always replaced, but the label and icon change only for a non-null method, so
     * passing null leaves the previous label on screen.
     */
    override fun setPaymentMethod(paymentMethod: PaymentMethod?) {
        this.paymentMethod = paymentMethod
        paymentMethod?.let {
            payment_method.label = it.localizedName(this)
            payment_method.icon = it.icon(this)
        }
    }

    /**
     * hide() exposes the subject only as an Observable, so callers can listen but cannot push
     * results into it.
     */
    override fun getGeocodingResult(): Observable<GeocodingResult> {
        return geocodingSubject.hide()
    }

    override fun getExcludeFromAvg(): Boolean {
        return excludeFromAvg
    }

    /**
     * The menu is rebuilt so the checkable item picks up the new value in onCreateOptionsMenu.
     */
    override fun setExcludeFromAvg(value: Boolean) {
        excludeFromAvg = value
        invalidateOptionsMenu()
    }

    /**
     * A hidden checkbox counts as false even when it is checked. For example, after
     * setRefundOptionEnabled(false) a previously ticked box returns false.
     */
    override fun isRefund(): Boolean {
        return checkbox_refund.visibility == View.VISIBLE && checkbox_refund.isChecked
    }

    override fun setRefund(value: Boolean) {
        checkbox_refund.isChecked = value
    }

    override fun getRefundOptionEnabled(): Boolean {
        return refundOptionEnabled
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden checkbox also gives up its layout space.
     */
    override fun setRefundOptionEnabled(value: Boolean) {
        refundOptionEnabled = value
        if (refundOptionEnabled) {
            checkbox_refund.visibility = View.VISIBLE
        } else {
            checkbox_refund.visibility = View.GONE
        }
    }

    /**
     * findItem results are dereferenced directly, so whichever menu resource is inflated must
     * contain both the delete item and the exclude-from-average item. Returning true makes the
     * menu appear.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (showDeleteAllButton) {
            menuInflater.inflate(R.menu.menu_spread_transaction, menu)
        } else {
            menuInflater.inflate(R.menu.menu_create_transaction, menu)
        }
        if (!showDeleteButton) {
            val item = menu.findItem(R.id.action_menu_delete_transaction)
            item.isVisible = false
        }
        val item = menu.findItem(R.id.action_menu_exclude_from_avg)
        item.isChecked = excludeFromAvg
        return true
    }

    /**
     * Home finishes the activity directly without asking the presenter, unlike onBackPressed. The
     * exclude-from-average branch has no return, so it falls through to the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.action_menu_delete_transaction -> {
                presenter.onDeleteClicked()
                return true
            }
            R.id.action_menu_exclude_from_avg -> {
                // Checkable menu items do not toggle themselves. The check is flipped here and
                // stored before the presenter is notified, so getExcludeFromAvg already returns
                // the new value when the presenter reads it.
                item.isChecked = !item.isChecked
                setExcludeFromAvg(item.isChecked)
                presenter.excludeFromDailyMetricsToggled()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // The presenter is unbound before the API client disconnects and before the activity is
        // torn down by super.
        presenter.unbindView()
        if (googleApiClient != null) {
            googleApiClient!!.disconnect()
        }
        super.onDestroy()
    }

    override fun showDeleteButton() {
        showDeleteButton = true
        invalidateOptionsMenu()
    }

    override fun hideDeleteButton() {
        showDeleteButton = false
        invalidateOptionsMenu()
    }

    /**
     * Only the currency code is shown; the rate line is built from the format resource with
     * homeUnit and fxRate as its two arguments.
     */
    override fun setCurrency(currency: Currency, fxRate: String, homeUnit: String) {
        currency_textview.text = currency.currencyCode
        fx_rate.text = getString(R.string.format_currency_rate, homeUnit, fxRate)
    }

    override fun setCountry(countryName: String?) {
        // A null name falls back to the placeholder label.
        country_input.label = countryName
            ?: getString(R.string.create_transaction_country)
    }

    override fun setPlaceName(name: String) {
        place.label = name
        // Showing a named place also reveals its delete button; showAddPlaceButton reverses both
        // changes.
        delete_place_button.visibility = View.VISIBLE
    }

    override fun setPlaceCoordinates(coordinates: String) {
        place.subLabel = coordinates
    }

    override fun showPlaceCoordinates() {
        place.showSublabel()
    }

    override fun hidePlaceCoordinates() {
        place.hideSublabel()
    }

    /**
     * Resets the place row to its empty state: the placeholder label with no coordinates and no
     * delete button.
     */
    override fun showAddPlaceButton() {
        place.hideSublabel()
        place.label = getString(R.string.create_transaction_add_place)
        delete_place_button.visibility = View.GONE
    }

    override fun close() {
        finish()
    }

    override fun showGeocodingProgress() {
        // The currency label is reset to its placeholder while the lookup runs, so the previous
        // code is not shown for a location that has not resolved yet.
        currency_textview.text = getString(R.string.create_transaction_currency)
        country_progress.visibility = View.VISIBLE
    }

    override fun hideGeocodingProgress() {
        country_progress.visibility = View.GONE
    }

    override fun startSelectCurrencyActivity() {
        // The currency screen's reply comes back in onActivityResult under
        // REQUEST_CODE_SELECT_CURRENCY.
        startActivityForResult(SelectCurrencyActivity.buildIntent(this, true, true), REQUEST_CODE_SELECT_CURRENCY)
    }

    override fun startSelectCountryActivity() {
        startActivityForResult(SelectCountryActivity.buildIntent(this), REQUEST_CODE_SELECT_COUNTRY)
    }

    /**
     * Calendar.MONTH is already zero-based, so it is passed through unchanged, and onDateSet
     * receives the dialog's zero-based month; for example, March arrives as 2.
     */
    override fun showDatePickerDialog(calendar: Calendar) {
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        // Datepicker wants a 0-indexed month
        val dialog = DatePickerDialog(this,
            R.style.DateDialogTheme,
            DatePickerDialog.OnDateSetListener { _, year1, month1, dayOfMonth ->
                presenter.onDateSet(
                    year1,
                    month1,
                    dayOfMonth
                )
            }, year, month, day
        )
        // The dialog can be dismissed without picking, in which case onDateSet is not called.
        dialog.setCancelable(true)
        dialog.show()
    }

    override fun setDate(calendar: Calendar) {
        // DateUtils receives the localized "today" and "yesterday" strings to use for those dates.
        date_input.label = DateUtils.getShortDateString(
            calendar.time,
            getString(R.string.today),
            getString(R.string.yesterday),
            this
        )
    }

    override fun showDateAfterTripEndError(endDate: Date) {
        // The message embeds the trip's end date in the same short form used by date_input; the
        // only button simply dismisses the dialog.
        val builder = AlertDialog.Builder(this)
        builder.setMessage(
            getString(
                R.string.create_transaction_error_date_after_trip_end,
                DateUtils.getShortDateString(
                    endDate,
                    getString(R.string.today),
                    getString(R.string.yesterday),
                    this
                )
            )
        )
            .setPositiveButton(R.string.common_ok) { dialog, _ -> dialog.dismiss() }
        builder.create().show()
    }

    override fun showEmptyAmountError() {
        showErrorToast(getString(R.string.create_transaction_error_amount_empty))
    }

    /**
     * Lets the presenter check whether an ad is ready before it chooses a save flow.
     */
    override fun isAdLoaded(): Boolean {
        return interstitialAd.isLoaded
    }

    override fun isShowingCategories(): Boolean {
        // The picker counts as showing only while it is VISIBLE, the state set by
        // showCategoryPicker.
        return category_picker.visibility == View.VISIBLE
    }

    override fun isAmountInputFocused(): Boolean {
        return amount_spent.hasFocus()
    }

    override fun getAddToBudget(): Boolean {
        // As with isRefund, a hidden option reads as false whatever the checkbox state.
        return container_add_to_budget.visibility == View.VISIBLE && checkbox_add_to_budget.isChecked
    }

    override fun setAddToBudget(value: Boolean) {
        checkbox_add_to_budget.isChecked = value
    }

    override fun showUpgradePremiumDialog() {
        // Confirming opens the premium subscriptions screen; the fragment is tagged with the
        // dialog's simple class name.
        ConfirmationDialogFragment.newInstance(
            getString(R.string.create_transaction_premium_only),
            getString(R.string.create_transaction_premium_only_upgrade),
            getString(R.string.create_transaction_premium_only_cancel),
            ConfirmationDialogFragment.OnConfirmClickListener {
                PremiumSubscriptionsActivity.start(this)
            }).show(supportFragmentManager, ConfirmationDialogFragment::class.java.simpleName)
    }

    override fun setPaidBy(travelerName: String) {
        paid_by.label = travelerName
    }

    /**
     * The names are inserted into a format string and shown as the sublabel of the paid-by row;
     * showPaidFor controls whether it is visible.
     */
    override fun setPaidFor(travelerNames: String) {
        paid_by.subLabel = getString(R.string.create_transaction_paid_for, travelerNames)
    }

    override fun hidePaidBy() {
        container_paid_by.visibility = View.GONE
    }

    override fun showPaidFor() {
        paid_by.showSublabel()
    }

    override fun hidePaidFor() {
        paid_by.hideSublabel()
    }

    override fun showSplitDialog(
        paidByTraveler: Traveler,
        amount: CurrencyAmount,
        travelerSplits: TravelerSplits,
        onSaveClicked: (Traveler, TravelerSplits) -> Unit
    ) {
        // The chosen payer and splits come back only through onSaveClicked.
        SplitDialog.show(supportFragmentManager, paidByTraveler, amount, travelerSplits, onSaveClicked)
    }

    /**
     * The list order of the popup matches travelers, so the clicked position indexes straight back
     * into it. uid!! requires every traveler to have a uid.
     */
    override fun showPaidByDialog(travelers: List<Traveler>, onTravelerSelected: (Traveler) -> Unit) {
        val elements =
            travelers.map { DropDownElement(id = it.uid!!, name = it.getUserNameOrEmail()) }.toTypedArray()

        val adapter = DropDownAdapter(this).apply { this.setElements(elements) }
        val listPopup = ListPopupWindow(this)
        listPopup.anchorView = paid_by
        listPopup.setAdapter(adapter)
        // The popup is sized to its widest row, as measured by the adapter.
        listPopup.setContentWidth(adapter.measureContentWidth())
        listPopup.setOnItemClickListener { _, _, position, _ ->
            onTravelerSelected(travelers[position])
            listPopup.dismiss()
        }
        listPopup.show()
    }

    override fun showNoCurrencyError() {
        showErrorToast(getString(R.string.create_transaction_error_no_currency))
    }

    override fun showSpreadExpenseDialog(
        amount: CurrencyAmount,
        startDate: Date,
        maxDate: Date,
        numberOfDays: Int?,
        onCreateClicked: (CurrencyAmount, Int) -> Unit
    ) {
        // The dialog calls onCreateClicked with the amount and the chosen number of days.
        SpreadExpenseDialog.show(
            supportFragmentManager,
            amount,
            startDate,
            maxDate,
            numberOfDays,
            onCreateClicked
        )
    }

    /**
     * Besides filling the row, this switches the options menu to the spread variant and shows the
     * per-day amount as a sublabel.
     */
    override fun showSpreadPeriod(amount: String, numberOfDays: Int) {
        showDeleteAllButton = true
        invalidateOptionsMenu()
        delete_spread_period_button.visibility = View.VISIBLE
        spread_period_input.label = getString(R.string.create_transaction_spread_period, numberOfDays)
        spread_period_input.subLabel =
            getString(R.string.create_transaction_spread_period_per_day, amount)
        spread_period_input.showSublabel()
    }

    /**
     * Resets the row to its placeholder label and hides the sublabel and the delete button.
     */
    override fun hideSpreadPeriod() {
        delete_spread_period_button.visibility = View.GONE
        spread_period_input.label = getString(R.string.create_transaction_spread_label)
        spread_period_input.hideSublabel()
    }

    override fun showExcludeFromDailyMetricsHint() {
        val builder = AlertDialog.Builder(this)
        // OK only dismisses the dialog; the other button opens the FAQ address from the string
        // resource in whatever app handles ACTION_VIEW.
        builder.setTitle(R.string.create_transaction_exclude_from_metrics_hint_title)
            .setMessage(R.string.create_transaction_exclude_from_metrics_hint_description)
            .setNegativeButton(
                R.string.create_transaction_exclude_from_metrics_hint_ok
            ) { dialog, _ -> dialog.dismiss() }
            .setPositiveButton(
                R.string.create_transaction_exclude_from_metrics_hint_learn_more
            ) { _, _ ->
                val url = getString(R.string.create_transaction_exclude_from_metrics_hint_faq_url)
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        builder.create().show()

    }

    /**
     * The listener is replaced on every call, so only the most recent callbacks fire. Closing the
     * ad calls onAdFinished. When no ad is loaded, onAdFailed runs immediately on the calling
     * thread.
     */
    override fun showInterstitialAd(onAdFinished: () -> Unit, onAdFailed: () -> Unit) {
        if (interstitialAd.isLoaded) {
            val adListener = object : AdListener() {
                override fun onAdClosed() {
                    onAdFinished()
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    onAdFailed()
                }
            }
            interstitialAd.adListener = adListener
            interstitialAd.show()
        } else {
            onAdFailed()
        }
    }

    override fun loadAd() {
        // Starts a fresh ad request; showInterstitialAd can succeed only after it has completed.
        interstitialAd.loadAd(AdRequest.Builder().build())
    }

    /**
     * Each request code is checked in its own if and needs RESULT_OK. Apart from the image picker,
     * each branch asserts that data is non-null with !!.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_SELECT_CURRENCY && resultCode == Activity.RESULT_OK) {
            val conversionRate = SelectCurrencyActivity.getConversionRate(data!!)
            presenter.onCurrencySelected(conversionRate)
        }
        if (requestCode == REQUEST_CODE_SELECT_COUNTRY && resultCode == Activity.RESULT_OK) {
            val countryCode = data!!.getStringExtra(SelectCountryActivity.EXTRA_COUNTRY_CODE)
            presenter.onCountrySelected(countryCode!!)
        }
        if (requestCode == REQUEST_CODE_SELECT_PLACE && resultCode == Activity.RESULT_OK) {
            // The place arrives as a Serializable extra and is cast to Place.
            val place = data!!.getSerializableExtra(PlacesActivity.EXTRA_PLACE) as Place
            presenter.onPlaceSelected(place)
        }
        if (requestCode == REQUEST_CODE_OPEN_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            val uri = data.data

            try {
                val type = contentResolver.getType(uri!!)
                val mediaType = MediaType.parse(type ?: "image/*")

                presenter.onImageChosen(contentResolver, uri, mediaType!!)
            } catch (e: FileNotFoundException) {
                Timber.e(e)
            }

        }
        if (requestCode == REQUEST_CODE_CAPTURE_IMAGE && resultCode == Activity.RESULT_OK) {
            // The photo was written to the file created in createImageFile, so it is read back
            // through currentPhotoPath rather than from the result intent.
            val uri = Uri.fromFile(File(currentPhotoPath!!))
            val mediaType = MediaType.parse("image/*")
            presenter.onImageChosen(contentResolver, uri, mediaType!!)
        }
    }

    /**
     * Used by the presenter to repeat the lookup; it follows the same path as onConnected.
     */
    override fun refreshLocation() {
        determineLocationOrAskForPermission()
    }

    override fun onConnected(connectionHint: Bundle?) {
        determineLocationOrAskForPermission()
    }

    /**
     * Without location permission the lookup is deferred to onRequestPermissionsResult; with
     * permission it runs at once.
     */
    private fun determineLocationOrAskForPermission() {
        if (!hasLocationPermissions()) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                REQUEST_CODE_LOCATION_PERMISSIONS
            )
        } else {
            determineCountryCodeFromLocation()
        }
    }

    /**
     * A missing last fix emits Failure. Otherwise, the Geocoder call runs on the io scheduler with
     * a 3000 ms timeout. There is no observeOn, so the subject emits on a background thread, and
     * observers that touch views must switch threads themselves.
     */
    private fun determineCountryCodeFromLocation() {
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient)
        val location = lastLocation

        if (location != null) {
            Single.create<Address> { subscriber ->
                try {
                    // Only the first match is requested; an empty list is turned into an error so
                    // it takes the same fallback path as a geocoder failure.
                    val addresses =
                        geocoder.getFromLocation(location.latitude, location.longitude, 1)
                    if (addresses.isEmpty()) {
                        // tryOnError does nothing if the timeout has already disposed the Single,
                        // so a late failure is not reported twice.
                        subscriber.tryOnError(RuntimeException("Couldn't determine address"))
                    } else {
                        subscriber.onSuccess(addresses[0])
                    }
                } catch (throwable: Exception) {
                    Timber.e(throwable, "Geocoding failed")
                    subscriber.tryOnError(throwable)
                }
            }.timeout(3000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { address: Address ->
                        val result: GeocodingResult = when {
                            // The most detailed result available wins: city and country, then
                            // country alone, then only coordinates. The first two use the
                            // address's coordinates, and the fallback uses the device fix. All of
                            // them pass through roundToDecimals(6).
                            address.cityOrRegion != null && address.countryCode != null ->
                                GeocodingResult.WithCountryAndCity(
                                    address.latitude.roundToDecimals(6),
                                    address.longitude.roundToDecimals(6),
                                    address.cityOrRegion!!,
                                    address.countryCode!!
                                )
                            address.countryCode != null -> GeocodingResult.WithCountry(
                                address.latitude.roundToDecimals(6),
                                address.longitude.roundToDecimals(6),
                                address.countryCode!!
                            )
                            else -> GeocodingResult.OnlyCoordinates(
                                location.latitude.roundToDecimals(6),
                                location.longitude.roundToDecimals(6)
                            )
                        }
                        geocodingSubject.onNext(result)
                    }, {
                        // Any error, the timeout included, still yields the device coordinates, so
                        // a failed geocode degrades to OnlyCoordinates instead of Failure.
                        geocodingSubject.onNext(
                            GeocodingResult.OnlyCoordinates(
                                location.latitude.roundToDecimals(6),
                                location.longitude.roundToDecimals(6)
                            )
                        )
                    }
                )
        } else {
            // No cached fix means there are no coordinates to offer at all.
            geocodingSubject.onNext(GeocodingResult.Failure)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == REQUEST_CODE_LOCATION_PERMISSIONS) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.size == 2 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                grantResults[1] == PackageManager.PERMISSION_GRANTED
            ) {
                determineCountryCodeFromLocation()
            } else {
                geocodingSubject.onNext(GeocodingResult.Failure)
            }
        } else if (requestCode == REQUEST_CODE_READ_STORAGE_PERMISSION_CHOOSE_IMAGE) {
            // After a storage grant, the action that asked for it is resumed; a denial does
            // nothing.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImageChooser()
            }
        } else if (requestCode == REQUEST_CODE_READ_STORAGE_PERMISSION_TAKE_PHOTO) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startTakePhotoActivity()
            }
        }
    }

    override fun hasLocationPermissions(): Boolean {
        // Checked against the application context.
        return applicationContext.hasLocationPermissions()
    }

    override fun showLocationPermissionDialog(onDismissed: () -> Unit) {
        val builder = AlertDialog.Builder(this)
        // onDismissed runs only from the OK button; dismissing the dialog any other way does not
        // call it.
        builder.setMessage(getString(R.string.create_transaction_location_permission_message))
            .setPositiveButton(R.string.common_ok) { _, _ -> onDismissed() }
        builder.create().show()
    }

    override fun startPlacesActivity(latLng: LatLng?) {
        // The chosen place returns in onActivityResult; latLng may be null.
        startActivityForResult(PlacesActivity.getIntent(this, latLng), REQUEST_CODE_SELECT_PLACE)
    }

    override fun hasCamera(): Boolean {
        return hasCameraFeature()
    }

    override fun showImageSourceDialog(onTakePhotoClicked: () -> Unit, onPickImageClicked: () -> Unit) {
        // The dialog reports which source was chosen through one of the two callbacks; it does not
        // start either action itself.
        ImageSourceDialog.show(supportFragmentManager, onTakePhotoClicked, onPickImageClicked)
    }

    override fun openImageChooser() {
        openImageChooserOrAskForPermission()
    }

    override fun takePhoto() {
        takePhotoOrAskForPermission()
    }

    override fun showImage() {
        // The image and its delete button are always shown or hidden together.
        image.visibility = View.VISIBLE
        delete_image_button.visibility = View.VISIBLE
    }

    override fun hideImage() {
        image.visibility = View.GONE
        delete_image_button.visibility = View.GONE
    }

    override fun setImageUrl(url: String?) {
        // Glide loads the URL into the image view, cropping it to fill the view.
        Glide.with(this)
            .load(url)
            .centerCrop()
            .into(image)
    }

    override fun showCategoryPicker() {
        // Focus and the keyboard are dropped first, so the amount field's focus listener and the
        // keyboard do not compete with the picker.
        amount_spent.clearFocus()
        ViewUtils.hideKeyboard(this)
        overlay_dark.visibility = View.VISIBLE
        category_picker.visibility = View.VISIBLE
    }

    override fun hideCategoryPicker() {
        overlay_dark.visibility = View.GONE
        category_picker.visibility = View.GONE
    }

    /**
     * Applies the category's color across the toolbar, every row icon, the save button, both
     * progress indicators and both checkboxes.
     */
    override fun setSelectedCategory(category: Category) {
        category_icon.setImageResource(category.iconResource)
        toolbar_container.setBackgroundColor(category.color)
        country_input.iconColor = category.color
        date_input.iconColor = category.color
        spread_period_input.iconColor = category.color
        payment_method.iconColor = category.color
        notes.setDrawableTintColor(category.color)
        paid_by.iconColor = category.color
        place.iconColor = category.color
        add_image_button.iconColor = category.color
        save_button.backgroundTintList = ColorStateList.valueOf(category.color)
        image_progress.indeterminateTintList = ColorStateList.valueOf(category.color)
        country_progress.indeterminateTintList = ColorStateList.valueOf(category.color)
        checkbox_add_to_budget.buttonTintList = ColorStateList.valueOf(category.color)
        checkbox_refund.buttonTintList = ColorStateList.valueOf(category.color)
    }

    override fun selectAmountTextField() {
        amount_spent.requestFocus()
    }

    override fun unselectAmountTextField() {
        amount_spent.clearFocus()
    }

    override fun startPremiumUpgradeActivity() {
        PremiumSubscriptionsActivity.start(this)
    }

    override fun startFeatureUpsellActivity(feature: FeatureUpsellActivity.Feature) {
        FeatureUpsellActivity.start(this, feature)
    }

    override fun showConnectionError() {
        Snackbar.make(findViewById(android.R.id.content), R.string.no_internet_error, Snackbar.LENGTH_SHORT).show()
    }

    override fun showUnknownError() {
        Snackbar.make(findViewById(android.R.id.content), R.string.unknown_error, Snackbar.LENGTH_SHORT)
            .show()
    }

    override fun startFullscreenImageActivity(imageUrl: String) {
        FullscreenImageActivity.start(this, imageUrl)
    }

    override fun setMaxDecimalPlaces(decimalPlaces: Int) {
        // Replaces every existing input filter on the field with a single decimal-places filter.
        amount_spent.filters = arrayOf<InputFilter>(DecimalPlacesInputFilter(decimalPlaces))
    }

    override fun showAddToBudgetOption() {
        container_add_to_budget.visibility = View.VISIBLE
    }

    override fun hideAddToBudgetOption() {
        container_add_to_budget.visibility = View.GONE
    }

    override fun showPaymentMethods(
        paymentMethods: List<PaymentMethod>,
        onPaymentMethodSelected: (PaymentMethod) -> Unit,
        onManagePaymentMethodsSelected: () -> Unit
    ) {
        // The popup lists the payment methods in their given order, followed by one extra "manage"
        // entry; uid!! requires every method to have a uid.
        val elements: Array<DropDownElement> = paymentMethods.map {
            DropDownElement(id = it.uid!!, name = it.localizedName(this))
        }.toTypedArray()

        val managePaymentMethods: Array<DropDownElement> = arrayOf(
            DropDownElement(
                id = "manage",
                name = getString(R.string.create_transaction_manage_payment_methods),
                textColor = getCompatColor(R.color.colorAccent)
            )
        )
        val allElements = elements + managePaymentMethods

        val adapter = DropDownAdapter(this).apply { this.setElements(allElements) }
        val listPopup = ListPopupWindow(this)
        listPopup.anchorView = payment_method
        listPopup.setAdapter(adapter)
        listPopup.setContentWidth(adapter.measureContentWidth())
        listPopup.setOnItemClickListener { _, _, position, _ ->
            // The last entry is the "manage" element appended after the payment methods
            if (position < paymentMethods.size) {
                onPaymentMethodSelected(paymentMethods[position])
            } else {
                onManagePaymentMethodsSelected()
            }
            listPopup.dismiss()
        }
        listPopup.show()
    }

    override fun startPaymentMethodsActivity() {
        // Opens the payment method list screen without waiting for a result.
        PaymentMethodListActivity.start(this)
    }

    override fun showUnevenSplitsWarning(openSplitDialog: () -> Unit) {
        // Cancel only closes the warning; Edit calls openSplitDialog.
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.create_transaction_uneven_splits_title)
            .setMessage(R.string.create_transaction_uneven_splits_description)
            .setNegativeButton(R.string.create_transaction_uneven_splits_cancel) { dialog, _ -> dialog.dismiss() }
            .setPositiveButton(R.string.create_transaction_uneven_splits_edit) { _, _ -> openSplitDialog() }
        builder.create().show()
    }

    /**
     * Nothing is emitted here, so no GeocodingResult follows a suspended connection.
     */
    override fun onConnectionSuspended(i: Int) {

    }

    /**
     * Nothing is emitted here either, so no GeocodingResult follows a failed connection.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {

    }

    /**
     * A separate request code from takePhotoOrAskForPermission lets the permission result resume
     * the picker rather than the camera.
     */
    private fun openImageChooserOrAskForPermission() {
        if (hasReadExternalStoragePermission()) {
            startImageChooserActivity(REQUEST_CODE_OPEN_IMAGE)
        } else {
            requestReadExternalStoragePermission(
                REQUEST_CODE_READ_STORAGE_PERMISSION_CHOOSE_IMAGE
            )
        }
    }

    /**
     * The photo path is guarded by the read-storage permission, not a camera permission; after a
     * grant, onRequestPermissionsResult calls startTakePhotoActivity.
     */
    private fun takePhotoOrAskForPermission() {
        if (hasReadExternalStoragePermission()) {
            startTakePhotoActivity()
        } else {
            requestReadExternalStoragePermission(
                REQUEST_CODE_READ_STORAGE_PERMISSION_TAKE_PHOTO
            )
        }
    }

    /**
     * The file name is "JPEG_", a yyyyMMdd_HHmmss timestamp, "_", characters added by
     * createTempFile, and ".jpg". Locale.US keeps the timestamp's digits ASCII whatever the device
     * locale. The file is created inside the directory returned by getOutputImageFileUri.
     */
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val storageDir = getOutputImageFileUri()
        val image = File.createTempFile(
            "JPEG_${timeStamp}_",  /* prefix */
            ".jpg",       /* suffix */
            storageDir    /* directory */
        )

        // Remembered so the captured photo can be read in onActivityResult
        currentPhotoPath = image.absolutePath
        return image
    }

    /**
     * If no app can handle the capture intent, nothing happens. If the file cannot be created, the
     * error is logged and a snackbar is shown.
     */
    private fun startTakePhotoActivity() {
        Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
            if (takePictureIntent.resolveActivity(packageManager) != null) {
                val photoFile: File? = try {
                    createImageFile()
                } catch (ex: IOException) {
                    // Error occurred while creating the File
                    Timber.e(ex, "Couldn't create image file")
                    showUnknownError()
                    null
                }

                if (photoFile != null) {
                    // The file is shared through a FileProvider URI built with the file_authority
                    // string, which has to match a provider declared by the app.
                    val photoURI: Uri = FileProvider.getUriForFile(
                        this,
                        getString(R.string.file_authority),
                        photoFile
                    )
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    startActivityForResult(takePictureIntent, REQUEST_CODE_CAPTURE_IMAGE)
                }


            }
        }
    }

    override fun onBackPressed() {
        // The presenter gets the first chance to handle back; a false return lets the activity
        // close as usual.
        if (!presenter.onBackPressed()) {
            super.onBackPressed()
        }
    }

}
