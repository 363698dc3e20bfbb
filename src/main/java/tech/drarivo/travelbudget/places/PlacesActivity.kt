/*
 * Lets the user search for a place and returns the chosen one to the calling screen as an activity
 * result. Callers build the launch intent with getIntent, and its optional coordinates reach the
 * presenter in onCreate. Typed text is debounced and forwarded to PlacesPresenter, which pushes
 * results and screen state back through the View methods here. Tapping a row in PlacesAdapter ends
 * the activity with the place under EXTRA_PLACE.
 */
package tech.drarivo.travelbudget.places

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding.widget.RxTextView
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import rx.Subscription
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.BaseActivity
import tech.drarivo.travelbudget.premium.PremiumSubscriptionsActivity
import tech.drarivo.travelbudget.util.ViewUtils

class PlacesActivity : BaseActivity(), PlacesPresenter.View {
    @Inject
    internal lateinit var presenter: PlacesPresenter

    private val adapter = PlacesAdapter()

    private var searchSubscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_places)
        // Injection must run before presenter is used below, because the lateinit field stays
        // unset until then.
        component.inject(this)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        findViewById<RecyclerView>(R.id.places).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.places).adapter = adapter

        var coordinates: LatLng? = null
        // Only KEY_LAT is checked because getIntent writes both keys together, so an intent with
        // no extras gives the presenter null coordinates.
        if (intent.hasExtra(KEY_LAT)) {
            coordinates = LatLng(intent.getDoubleExtra(KEY_LAT, 0.0), intent.getDoubleExtra(KEY_LNG, 0.0))
        }

        findViewById<Button>(R.id.button_premium).setOnClickListener { presenter.onPremiumClicked() }

        // The view is bound before the text subscription below is created, and it is unbound only
        // after that subscription is cancelled in onDestroy.
        presenter.bindView(this, coordinates)

        // A search fires one second after typing stops, and the filter drops empty text, so
        // clearing the box starts no search. Debounce without a scheduler emits on RxJava's
        // computation scheduler.
        searchSubscription = RxTextView.textChanges(findViewById<EditText>(R.id.input_place))
                .debounce(1, TimeUnit.SECONDS)
                .filter { p -> p.isNullOrEmpty().not() }
                .subscribe { presenter.onSearchTextChanged(it.toString()) }

        adapter.setOnPlaceClickedListener {
            val intent = Intent()
            // The caller reads the result under EXTRA_PLACE.
            intent.putExtra(EXTRA_PLACE, it.toPlace())
            // Returns RESULT_OK with the picked place, and finish hands control back to the
            // caller.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onDestroy() {
        // Cancelled first so that a pending debounced search cannot reach the presenter after its
        // view is unbound.
        searchSubscription?.unsubscribe()
        presenter.unbindView()
        super.onDestroy()
    }

    override fun setPlaces(places: List<PlaceListItem>) {
        adapter.setPlaces(places)
    }

    override fun showConnectionError() {
        findViewById<View>(R.id.view_connection_error).visibility = View.VISIBLE
    }

    override fun hideConnectionError() {
        findViewById<View>(R.id.view_connection_error).visibility = View.GONE
    }

    override fun showEmptyResults() {
        findViewById<View>(R.id.view_no_search_results).visibility = View.VISIBLE
    }

    override fun hideEmptyResults() {
        findViewById<View>(R.id.view_no_search_results).visibility = View.GONE
    }

    override fun showStartSearching() {
        findViewById<View>(R.id.view_start_searching).visibility = View.VISIBLE
    }

    override fun hideStartSearching() {
        findViewById<View>(R.id.view_start_searching).visibility = View.GONE
    }

    override fun showPremiumRequired() {
        findViewById<View>(R.id.view_premium_required).visibility = View.VISIBLE
    }

    /**
     * Hides the keyboard and disables the input, so no further text changes reach the search
     * pipeline.
     */
    override fun disableSearch() {
        ViewUtils.hideKeyboard(this)
        findViewById<EditText>(R.id.input_place).clearFocus()
        findViewById<EditText>(R.id.input_place).isEnabled = false
    }

    override fun startPremiumUpgradeActivity() {
        PremiumSubscriptionsActivity.start(this)
    }

    companion object {
        const val EXTRA_PLACE = "EXTRA_PLACE"
        private const val KEY_LAT: String = "KEY_LAT"
        private const val KEY_LNG: String = "KEY_LNG"

        /**
         * Coordinates go in as two double extras, or are left out entirely when null.
         */
        fun getIntent(context: Context, coordinates: LatLng?): Intent {
            val intent = Intent(context, PlacesActivity::class.java)
            if (coordinates != null) {
                intent.putExtra(KEY_LAT, coordinates.latitude)
                intent.putExtra(KEY_LNG, coordinates.longitude)
            }
            return intent
        }
    }
}
