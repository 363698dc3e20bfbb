/*
 * Provides the screen for creating a trip or editing an existing one, as a passive view that
 * NewTripPresenter drives. onCreate injects the presenter, routes every button to a presenter
 * callback, and binds the view with or without a trip id from the launching intent. The presenter
 * then calls back into this class to choose the create or update button, fill fields and show
 * errors. Results from the currency picker and the image chooser return through onActivityResult
 * and go on to the presenter. The presenter is unbound in onDestroy, pairing with the bind in
 * onCreate.
 */
package tech.drarivo.travelbudget.trip

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputFilter
import android.view.MenuItem
import android.view.View
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import java.io.FileNotFoundException
import java.util.Calendar
import java.util.Currency
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_new_trip.*
import okhttp3.MediaType
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.BaseActivity
import tech.drarivo.travelbudget.common.extension.hasReadExternalStoragePermission
import tech.drarivo.travelbudget.common.extension.getRandomStockImage
import tech.drarivo.travelbudget.common.extension.requestReadExternalStoragePermission
import tech.drarivo.travelbudget.common.extension.startImageChooserActivity
import tech.drarivo.travelbudget.common.views.DecimalPlacesInputFilter
import tech.drarivo.travelbudget.select_currency.SelectCurrencyActivity
import tech.drarivo.travelbudget.util.DateUtils
import tech.drarivo.travelbudget.util.navigateUp
import timber.log.Timber

class NewTripActivity : BaseActivity(), NewTripPresenter.View {

    companion object {

        /**
         * Only the second start overload puts this key in the intent, and its presence is what
         * switches onCreate into edit mode.
         */
        private const val EXTRA_TRIP_ID = "EXTRA_TRIP_ID"

        /**
         * Each request code tells onActivityResult or the permission callback which request came
         * back, so the three values must stay distinct.
         */
        private const val REQUEST_CODE_SELECT_CURRENCY = 1
        private const val REQUEST_CODE_READ_STORAGE_PERMISSION = 2
        private const val REQUEST_CODE_OPEN_IMAGE = 3

        /**
         * Starts the screen in create mode, because no trip id is attached.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, NewTripActivity::class.java))
        }

        /**
         * Starts the screen in edit mode for the given trip.
         */
        fun start(context: Context, tripId: String) {
            val intent = Intent(context, NewTripActivity::class.java)
            intent.putExtra(EXTRA_TRIP_ID, tripId)
            context.startActivity(intent)
        }
    }

    @Inject
    lateinit var presenter: NewTripPresenter

    /**
     * Lets the presenter read the current text of the name field or overwrite it, without touching
     * widgets directly.
     */
    override var name: String
        get() = name_text.text.toString()
        set(value) {
            name_text.setText(value)
        }

    /**
     * The budget is exchanged as raw text; any parsing is left to the presenter.
     */
    override var budget: String
        get() = budget_text.text.toString()
        set(value) {
            budget_text.setText(value)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_trip)

        // Injection must come before the click listeners and bindView below use the lateinit
        // presenter, which would otherwise throw UninitializedPropertyAccessException.
        getComponent().inject(this)

        setSupportActionBar(toolbar)
        // The non-null assertion relies on setSupportActionBar just above having installed the
        // toolbar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        create.setOnClickListener { presenter.onCreateClicked() }

        update.setOnClickListener { presenter.onUpdateClicked() }

        base_currency.setOnClickListener { presenter.onBaseCurrencyClicked() }

        start_date_button.setOnClickListener { presenter.onStartDateClicked() }

        end_date_button.setOnClickListener { presenter.onEndDateClicked() }

        change_image_button.setOnClickListener { presenter.onChangeImageClicked() }

        random_image_button.setOnClickListener { presenter.onRandomImageClicked() }

        // Applies the bottom system inset as bottom padding on the container and the top inset as
        // top padding on the toolbar, so neither is drawn under the system bars; the insets are
        // returned unconsumed.
        container.setOnApplyWindowInsetsListener { _, insets ->
            container.setPadding(0, 0, 0, insets.systemWindowInsetBottom)
            toolbar.setPadding(0, insets.systemWindowInsetTop, 0, 0)
            insets
        }

        if (intent != null && intent.hasExtra(EXTRA_TRIP_ID)) {
            // hasExtra only checks that the key exists, so the assertion still throws if a null
            // string was stored under it.
            presenter.bindView(this, intent.getStringExtra(EXTRA_TRIP_ID)!!)
        } else {
            presenter.bindView(this)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            navigateUp()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Unbinding before super.onDestroy pairs with the bindView call made in onCreate.
        presenter.unbindView()
        super.onDestroy()
    }

    /* 'Up'-button-press */
    override fun onSupportNavigateUp(): Boolean {
        // Ends this activity instead of navigating to a parent screen.
        finish()
        return true
    }

    override fun showCreateTripButton() {
        // The create and update buttons are mutually exclusive; each show method makes one visible
        // and removes the other.
        create.visibility = View.VISIBLE
        update.visibility = View.GONE
    }

    override fun showUpdateTripButton() {
        create.visibility = View.GONE
        update.visibility = View.VISIBLE
    }

    override fun close() {
        finish()
    }

    override fun startSelectCurrencyActivity() {
        startActivityForResult(
                SelectCurrencyActivity.buildIntent(this,
                        false,
                        false),
                REQUEST_CODE_SELECT_CURRENCY)
    }

    override fun setSelectedCurrency(currency: Currency) {
        // Shows the currency as its symbol and display name in the device's default locale.
        base_currency.setText(getString(R.string.new_trip_selected_currency,
                currency.symbol, currency.displayName))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the target currency code from the returned conversion rate is used, and the
        // presenter looks up the rest from that code.
        if (requestCode == REQUEST_CODE_SELECT_CURRENCY && resultCode == Activity.RESULT_OK) {
            val conversionRate = SelectCurrencyActivity.getConversionRate(data!!)
            presenter.onCurrencySelected(conversionRate.targetCurrencyCode)
        }
        if (requestCode == REQUEST_CODE_OPEN_IMAGE &&
                resultCode == Activity.RESULT_OK && data != null) {
            // The MIME type reported by the content resolver is parsed into an OkHttp MediaType
            // and passed with the resolver and URI, so the presenter can read the chosen content
            // itself.
            data.data!!.also { returnUri ->
                try {
                    val mimeType = this.contentResolver.getType(returnUri)!!
                    val mediaType = MediaType.parse(mimeType)!!

                    presenter.onImageChosen(contentResolver, returnUri, mediaType)
                } catch (e: FileNotFoundException) {
                    // A FileNotFoundException is only logged, so the screen keeps its current
                    // image.
                    Timber.e(e)
                }
            }
        }
    }

    override fun showStartDatePickerDialog(calendar: Calendar) {
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so the presenter also
        // receives zero-based months: March 2024 arrives as year 2024, month 2.
        val dialog = DatePickerDialog(this,
                R.style.DateDialogTheme, { _, year, month, dayOfMonth ->
            presenter.onStartDateSet(year, month, dayOfMonth)
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH))
        dialog.setCancelable(true)
        dialog.show()
    }

    override fun showEndDatePickerDialog(calendar: Calendar) {
        val dialog = DatePickerDialog(this,
                R.style.DateDialogTheme, { _, year, month, dayOfMonth ->
            presenter.onEndDateSet(year, month, dayOfMonth)
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH))
        dialog.setCancelable(true)
        dialog.show()
    }

    override fun setMaxDecimalPlaces(decimalPlaces: Int) {
        // Replaces every existing filter on the budget field with a single decimal-place filter,
        // for example 2 for a currency that uses cents.
        budget_text.filters = arrayOf<InputFilter>(DecimalPlacesInputFilter(decimalPlaces))
    }

    override fun setStartDate(calendar: Calendar) {
        // DateUtils is given the localized words for today and yesterday to use in place of a
        // plain date.
        start_date.setText(DateUtils.getDateString(
                calendar.time, getString(R.string.today), getString(R.string.yesterday)))
    }

    override fun setEndDate(calendar: Calendar) {
        end_date.setText(DateUtils.getDateString(
                calendar.time, getString(R.string.today), getString(R.string.yesterday)))
    }

    override fun showEndDateBeforeStartDateError() {
        end_date_input_layout.isErrorEnabled = true
        end_date_input_layout.error = getString(R.string.new_trip_end_date_error)
    }

    override fun hideEndDateBeforeStartDateError() {
        // Disabling error mode also hides any message set by showEndDateBeforeStartDateError.
        end_date_input_layout.isErrorEnabled = false
    }

    override fun showEmptyNameError() {
        name_input_layout.isErrorEnabled = true
        name_input_layout.error = getString(R.string.new_trip_empty_name_error)
    }

    override fun hideEmptyNameError() {
        name_input_layout.isErrorEnabled = false
    }

    override fun openImageChooserOrAskForPermission() {
        // The image chooser opens only when read permission is already granted; otherwise only the
        // permission request is made.
        if (hasReadExternalStoragePermission()) {
            startImageChooserActivity(REQUEST_CODE_OPEN_IMAGE)
        } else {
            requestReadExternalStoragePermission(REQUEST_CODE_READ_STORAGE_PERMISSION)
        }
    }

    override fun setImageUrl(url: String, uri: Uri?) {
        // A local content URI takes precedence over the remote URL when both are given.
        val requestManager =
                if (uri != null) Glide.with(this).load(uri) else Glide.with(this).load(url)
        requestManager
                .centerCrop()
                .into(image_view)
    }

    override fun showRandomImage(tripName: String) {
        // The stock image is chosen from the trip name and shown center-cropped in the same view
        // as chosen images.
        Glide
                .with(this)
                .load(getRandomStockImage(tripName))
                .centerCrop()
                .into(image_view)
    }

    override fun showConnectionError() {
        // Both error messages are short snackbars attached to the activity's root content view.
        Snackbar.make(findViewById(android.R.id.content), R.string.no_internet_error,
                Snackbar.LENGTH_SHORT).show()
    }

    override fun showUnknownError() {
        Snackbar.make(findViewById(android.R.id.content), R.string.unknown_error,
                Snackbar.LENGTH_SHORT).show()
    }

    override fun showImageLoading() {
        // The progress indicator and the change-image button swap visibility so no second image
        // can be picked while one is loading.
        image_progress.visibility = View.VISIBLE
        change_image_button.visibility = View.GONE
    }

    override fun hideImageLoading() {
        image_progress.visibility = View.GONE
        change_image_button.visibility = View.VISIBLE
    }
}
