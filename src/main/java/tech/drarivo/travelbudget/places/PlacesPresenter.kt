/*
 * Runs a place-picking screen. On bind, it checks premium access and, when a location is given,
 * loads nearby places through browse. Each non-empty change to the search text starts an
 * autosuggest query near that location. Results are delivered on the UI scheduler, where they
 * switch the view's error, empty and prompt states and replace the list. bindView must run before
 * the other methods because view is lateinit, and unbindView cancels both the premium check and
 * any pending place requests.
 */
package tech.drarivo.travelbudget.places

import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import javax.inject.Inject
import tech.drarivo.travelbudget.common.injection.application.IoScheduler
import tech.drarivo.travelbudget.common.injection.application.UiScheduler
import tech.drarivo.travelbudget.common.injection.view.PerView
import tech.drarivo.travelbudget.premium.PurchasesHelper

@PerView
class PlacesPresenter @Inject constructor(
    private val placesService: PlacesService,
    private val purchasesHelper: PurchasesHelper,
    @IoScheduler private val ioScheduler: Scheduler,
    @UiScheduler private val uiScheduler: Scheduler
) {

    interface View {
        fun setPlaces(places: List<PlaceListItem>)
        fun disableSearch()
        fun startPremiumUpgradeActivity()
        fun showPremiumRequired()
        fun showConnectionError()
        fun hideConnectionError()
        fun showEmptyResults()
        fun hideEmptyResults()
        fun showStartSearching()
        fun hideStartSearching()
    }

    /**
     * Accessing this before bindView throws UninitializedPropertyAccessException.
     */
    private lateinit var view: View

    private val subscriptions = CompositeDisposable()
    /**
     * This is held apart from subscriptions, so clearing requests for a new search does not cancel
     * the premium check.
     */
    private var premiumDisposable: Disposable? = null
    /**
     * Autosuggest uses this as its search centre; it may stay null when no location was given.
     */
    private var latLng: LatLng? = null

    fun bindView(view: View, latLng: LatLng?) {
        this.view = view
        this.latLng = latLng

        premiumDisposable = purchasesHelper.hasPremiumAccess(ioScheduler)
                .observeOn(uiScheduler)
                .subscribe { hasPremiumAccess ->
                    if (!hasPremiumAccess) {
                        view.disableSearch()
                        view.showPremiumRequired()
                    }
                }

        // Without a location, no browse request is made and the list stays as it is until the user
        // searches.
        if (latLng != null) subscriptions.add(placesService.browse(latLng)
                .subscribeOn(ioScheduler)
                .observeOn(uiScheduler)
                .subscribe { result ->
                    view.hideConnectionError()
                    view.hideEmptyResults()
                    view.hideStartSearching()

                    if (result.isSuccess) {
                        val places = result.valueOrNull!!.results.items.map { it.toPlaceListItem() }
                        view.setPlaces(places)

                        // An empty browse result shows the start-searching prompt rather than the
                        // empty-results message.
                        if (places.isEmpty()) {
                            view.showStartSearching()
                        }
                    } else if (result.isNetworkError) {
                        view.showConnectionError()
                        view.setPlaces(emptyList())
                    }
                }
        )
    }

    fun unbindView() {
        premiumDisposable?.dispose()

        // clear() disposes the pending requests but keeps the container usable for a later
        // bindView, unlike dispose().
        subscriptions.clear()
    }

    fun onSearchTextChanged(text: String) {
        // Empty text is ignored, so clearing the search box keeps the last results on screen.
        if (text.isEmpty()) return

        // Cancelling earlier requests, including the initial browse, stops an older response from
        // overwriting newer results.
        subscriptions.clear()
        subscriptions.add(placesService.autosuggest(text, latLng)
                .subscribeOn(ioScheduler)
                .observeOn(uiScheduler)
                .subscribe { result ->
                    if (result.isSuccess) {
                        view.hideConnectionError()
                        view.hideEmptyResults()
                        view.hideStartSearching()

                        val places = result.valueOrNull!!.results.map { it.toPlaceListItem() }
                        view.setPlaces(places)

                        if (places.isEmpty()) {
                            view.showEmptyResults()
                        }
                    } else if (result.isNetworkError) {
                        view.showConnectionError()
                        view.setPlaces(emptyList())
                    }
                }
        )
    }

    fun onPremiumClicked() {
        view.startPremiumUpgradeActivity()
    }

}
