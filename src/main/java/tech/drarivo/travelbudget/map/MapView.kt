/*
 * Adds a Google Maps MapView as a child view and keeps the presenter's latest trip and transaction
 * list in its own properties. The map may not be ready yet when this data arrives. replaceMarkers
 * and removeAllMarkers update that state and call showMarkers. showMarkers does nothing until the
 * getMapAsync callback has stored the GoogleMap and ClusterManager, and that callback calls it
 * once more. Attaching to the window binds the presenter and resumes the map. Detaching unbinds
 * the presenter and pauses the map.
 */
package tech.drarivo.travelbudget.map

import android.content.Context
import android.util.AttributeSet

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterManager

import javax.inject.Inject

import tech.drarivo.travelbudget.common.BaseView
import tech.drarivo.travelbudget.common.extension.dp
import tech.drarivo.travelbudget.common.extension.zoomToCoordinates
import tech.drarivo.travelbudget.model.Transaction
import tech.drarivo.travelbudget.model.Trip

/**
 * The map tab: the active trip's transactions that have a place, clustered on a Google map.
 * The markers are kept here and drawn into the map once it is ready.
 */
class MapView(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
) : BaseView(context, attrs, defStyleAttr), MapPresenter.View {

    constructor(context: Context) : this(context, null, 0)

    /**
     * This two-argument form is the one used when the view is inflated from XML.
     */
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    @Inject
    lateinit var presenter: MapPresenter

    private val googleMapView = com.google.android.gms.maps.MapView(context)
    /**
     * clusterManager, renderer and map stay null until the getMapAsync callback runs.
     */
    private var clusterManager: ClusterManager<ClusterMapItem>? = null
    private var renderer: CustomClusterRenderer? = null
    private var map: GoogleMap? = null

    /**
     * Only replaceMarkers and removeAllMarkers change trip and markerTransactions; showMarkers
     * reads them.
     */
    var trip: Trip? = null
        private set
    var markerTransactions: List<Transaction> = emptyList()
        private set

    init {
        addView(googleMapView)
        // In the layout editor's preview, component injection is skipped and presenter stays
        // uninitialized.
        if (!isInEditMode) {
            component.inject(this)
        }
        // The embedded map needs its onCreate call before it can be used. Passing null restores no
        // saved state.
        googleMapView.onCreate(null)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter.bindView(this)
        // Paired with onPause in onDetachedFromWindow, so the map only runs while the view is
        // attached.
        googleMapView.onResume()
        // Inside the callback, the ClusterManager is made the marker-click and camera-idle
        // listener, so clusters regroup when the camera stops. Info windows are routed through its
        // marker manager.
        googleMapView.getMapAsync { googleMap ->
            map = googleMap
            val manager = ClusterManager<ClusterMapItem>(context, googleMap)
            renderer = CustomClusterRenderer(context, googleMap, manager)
            manager.renderer = renderer
            googleMap.setOnMarkerClickListener(manager)
            googleMap.setOnCameraIdleListener(manager)
            googleMap.setInfoWindowAdapter(manager.markerManager)
            clusterManager = manager
            // Draws any trip and transactions that arrived before the map was ready.
            showMarkers()
        }
        // The presenter's markers are kept even while the map is still loading.
        presenter.onMapReady()
    }

    override fun onDetachedFromWindow() {
        // The presenter is unbound before the map is paused, so no marker update arrives after
        // detach.
        presenter.unbindView()
        googleMapView.onPause()
        super.onDetachedFromWindow()
    }

    override fun replaceMarkers(trip: Trip, transactions: List<Transaction>) {
        this.trip = trip
        markerTransactions = transactions
        showMarkers()
    }

    override fun removeAllMarkers() {
        trip = null
        markerTransactions = emptyList()
        showMarkers()
    }

    private fun showMarkers() {
        // Returns early while the map is not ready. The stored trip and list are kept for the
        // later call.
        val manager = clusterManager ?: return
        val googleMap = map ?: return
        // Items are cleared on every call, so a new list replaces the old markers instead of
        // adding to them.
        manager.clearItems()
        val trip = trip
        // If there is no trip or the list is empty, nothing is added and the camera does not move.
        // cluster() still runs, so the cleared markers disappear.
        if (trip != null && markerTransactions.isNotEmpty()) {
            renderer?.transactions = markerTransactions
            manager.markerCollection.setOnInfoWindowAdapter(InfoWindowAdapter(context, trip.homeCurrency, markerTransactions))
            // Every transaction passed in must have a non-null place, or the !! throws a
            // NullPointerException.
            val items = markerTransactions.map { ClusterMapItem(LatLng(it.place!!.lat, it.place!!.lng), it) }
            manager.addItems(items)
            googleMap.zoomToCoordinates(items.map { it.position }, 48.dp, false)
        }
        // Re-clusters after every change so the rendered markers match the current items.
        manager.cluster()
    }
}
