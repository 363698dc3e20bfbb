/*
 * Drives a currency picker screen. bindView loads the user's active trip, then feeds the bound
 * View the market rates and, when the View allows custom rates, the user's own rates for the
 * trip's home currency. Every search edit disposes all current streams in one shared
 * CompositeDisposable and subscribes again, filtered by the term or, for an empty term, with
 * recently used currencies first. Adding a currency checks premium access on the IO scheduler and
 * opens either the currency screen or an upsell screen. bindView must run before any other call,
 * since view is lateinit and the streams read activeTrip.
 */
package tech.drarivo.travelbudget.select_currency

import io.reactivex.Flowable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import kotlin.Pair

import tech.drarivo.travelbudget.common.Preferences
import tech.drarivo.travelbudget.common.UserSession
import tech.drarivo.travelbudget.common.injection.application.IoScheduler
import tech.drarivo.travelbudget.common.injection.application.UiScheduler
import tech.drarivo.travelbudget.common.injection.view.PerView
import tech.drarivo.travelbudget.fx.FxRepository
import tech.drarivo.travelbudget.model.ConversionRate
import tech.drarivo.travelbudget.model.Trip
import tech.drarivo.travelbudget.premium.PurchasesHelper
import tech.drarivo.travelbudget.repositories.TransactionRepository
import tech.drarivo.travelbudget.repositories.TripRepository

@PerView
class SelectCurrencyPresenter @Inject constructor(private val fxRepository: FxRepository,
                                                  internal val transactionRepository: TransactionRepository,
                                                  private val tripRepository: TripRepository,
                                                  private val userSession: UserSession,
                                                  internal val preferences: Preferences,
                                                  private val purchasesHelper: PurchasesHelper,
                                                  @UiScheduler private val uiScheduler: Scheduler,
                                                  @IoScheduler private val ioScheduler: Scheduler) {

    /**
     * Holds every live stream, including a pending premium check, so clearing it on a search edit
     * or on unbind disposes all of them at once.
     */
    private val subscriptions = CompositeDisposable()
    private lateinit var view: View
    /**
     * Null when the repository returns no active trip for the current user.
     */
    internal var activeTrip : Trip? = null

    interface View {
        fun setMidMarketFxRates(midMarketRates: List<ConversionRate>)
        fun setUserFxRates(userRates: List<Pair<String, ConversionRate>>)

        fun showExplanationCard(onDismissed: (() -> Unit), onAddRateClicked: (() -> Unit))
        fun hideExplanationCard()

        fun hideAddCurrencyButton()
        val showCustomRates: Boolean

        fun startCurrencyActivity()
        fun startFeatureUpsellActivity()
    }

    /**
     * Falls back to "USD" when there is no active trip or the trip has no home currency code.
     */
    private fun getHomeCurrency() = activeTrip?.homeCurrencyCode ?: "USD"

    private fun getSortedCurrencies(sourceCurrency: String): Flowable<List<ConversionRate>> {
        // switchMap drops the previous transaction lookup whenever new rates arrive, and share
        // lets several subscribers use one upstream subscription.
        return fxRepository.getAllRates(sourceCurrency)
                .switchMap { rates ->
                    activeTrip?.let { activeTrip ->
                        // First display the currencies that have been used in the past 30 transactions
                        transactionRepository.getLatestTransactions(activeTrip, 30)
                                .map {
                                    val currencies = it.map { it.currencyCode }.distinct()
                                    // Rates whose target currency appears in those transactions go
                                    // ahead of the full list, e.g. with rates EUR, GBP, JPY and
                                    // only JPY used recently, the list starts with JPY; without an
                                    // active trip the rates pass through unchanged.
                                    val sortedRates = rates.filter { currencies.contains(it.targetCurrencyCode) }
                                    sortedRates + rates
                                }
                    } ?: Flowable.just(rates)
                }.share()
    }

    fun bindView(view: View) {
        this.view = view
        activeTrip = tripRepository.getActiveTripSync(userSession.currentUserId)

        // An empty term subscribes the unfiltered, recency-sorted streams.
        onSearchTermEdited("")

        if (!view.showCustomRates) {
            view.hideAddCurrencyButton()
        }
    }

    fun unbindView() {
        subscriptions.clear()
    }


    fun onDeleteFxRateClicked(uid: String) {
        fxRepository.deleteRate(uid)
    }

    fun onSearchTermEdited(searchTerm: String) {
        // Disposes the previous term's streams so only one set of results reaches the view.
        subscriptions.clear()

        if (searchTerm.isNotEmpty()) {
            val midMarketFxRatesStream = fxRepository.getFilteredRates(searchTerm, getHomeCurrency())
                    .subscribe { view.setMidMarketFxRates(it) }
            subscriptions.add(midMarketFxRatesStream)

            // This path needs activeTrip and its homeCurrencyCode to be non-null, or the !!
            // operators throw.
            if (view.showCustomRates) {
                val userFxRatesStream = fxRepository.getFilteredUserRates(activeTrip!!.homeCurrencyCode!!, searchTerm)
                        .subscribe { view.setUserFxRates(it) }
                subscriptions.add(userFxRatesStream)
            }
        } else {
            // Show all rates
            val midMarketFxRatesStream = getSortedCurrencies(getHomeCurrency()).subscribe { view.setMidMarketFxRates(it) }
            subscriptions.add(midMarketFxRatesStream)

            if (view.showCustomRates) {
                val userFxRatesStream = fxRepository.getUserRates(activeTrip!!.homeCurrencyCode!!)
                        .subscribe {
                            view.setUserFxRates(it)

                            // Any user rate hides the hint; with none, the card keeps showing
                            // until it is dismissed, which marks the hint as seen.
                            if (it.isNotEmpty()) {
                                view.hideExplanationCard()
                            } else if (!preferences.hasSeenCustomFxRatesHint) {
                                view.showExplanationCard({ preferences.hasSeenCustomFxRatesHint = true },
                                        { onAddCurrencyClicked() })
                            }
                        }

                subscriptions.add(userFxRatesStream)
            }
        }
    }

    fun onAddCurrencyClicked() {
        // The result is delivered on the UI scheduler; errors are only printed, and a search edit
        // before it completes disposes this check.
        val subscription = purchasesHelper.hasPremiumAccess(ioScheduler)
                .subscribeOn(ioScheduler)
                .observeOn(uiScheduler)
                .subscribe({ if (it) {
                    view.startCurrencyActivity()
                }
                else {
                    view.startFeatureUpsellActivity()
                }}, { error -> error.printStackTrace() })
        subscriptions.add(subscription)
    }
}
