/*
 * Feeds a bound view with the markers for the logged-in user's active trip. The active-trip stream
 * is switched onto that trip's transaction stream, or to an empty list when no trip is set. Each
 * emission either replaces the markers with those of transactions that have a place, or clears
 * them when there is no trip.
 */
package tech.drarivo.travelbudget.map

import com.google.gson.Gson

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import tech.drarivo.travelbudget.common.UserSession
import tech.drarivo.travelbudget.model.Transaction
import tech.drarivo.travelbudget.model.Trip
import tech.drarivo.travelbudget.repositories.TransactionRepository
import tech.drarivo.travelbudget.repositories.TripRepository

class MapPresenter @Inject constructor(
        val userSession: UserSession,
        val tripRepository: TripRepository,
        val transactionRepository: TransactionRepository,
        val gson: Gson) {

    /**
     * `bindView` must run before `onMapReady` emits, or accessing this throws.
     */
    private lateinit var view: View
    private var disposables: CompositeDisposable = CompositeDisposable()

    fun bindView(view: View) {
        this.view = view
    }

    fun unbindView() {
        // `clear` disposes the subscriptions but leaves the container usable for a later
        // `onMapReady`.
        disposables.clear()
    }

    /**
     * When logged out, nothing is subscribed, so the view keeps whatever markers it had.
     */
    fun onMapReady() {
        if (!userSession.isLoggedIn) {
            return
        }

        // `switchMap` drops the previous trip's transaction stream each time the active trip
        // changes.
        disposables.add(tripRepository.getActiveTrip(userSession.currentUserId)
                .switchMap { trip ->
                    if (trip.isSet) {
                        transactionRepository.getTransactions(trip.value!!.uid!!)
                                .map { Pair(trip.value, it) }
                    } else {
                        Flowable.just(Pair(trip.value, emptyList<Transaction>()))
                    }
                }
                .subscribe { (trip, transactions) ->
                    if (trip != null) {
                        // Transactions without a place are left out, since they have no map
                        // position.
                        view.replaceMarkers(trip, transactions.filter { it.place != null })
                    } else {
                        view.removeAllMarkers()
                    }
                })
    }

    interface View {
        fun replaceMarkers(trip: Trip, transactions: List<Transaction>)
        fun removeAllMarkers()
    }
}
