/*
 * Reads and writes trips in the default Realm and exposes them either as RxJava streams or as
 * detached copies. Most methods open their own Realm instance. Synchronous methods close it before
 * returning and copy managed objects out with copyFromRealm. Stream methods keep it open while
 * subscribed and close it in doFinally. The user's active trip is stored on the User object and is
 * chosen by markActiveTrip when a trip is added or the active one is deleted.
 * observeActiveTripAndTransactions signals each change to the active trip or its transactions, and
 * one cached, replayed stream rereads them on the IO scheduler to feed the country and daily-spend
 * views.
 */
package tech.drarivo.travelbudget.repositories

import com.annimon.stream.Stream
import com.google.gson.Gson
import com.jakewharton.rx.replayingShare
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.Sort
import java.util.Calendar
import java.util.Currency
import java.util.Date
import java.util.TimeZone
import javax.inject.Inject
import tech.drarivo.travelbudget.common.extension.beginningOfDay
import tech.drarivo.travelbudget.common.extension.endOfDay
import tech.drarivo.travelbudget.common.extension.toString
import tech.drarivo.travelbudget.common.injection.application.ForHashing
import tech.drarivo.travelbudget.common.injection.application.IoScheduler
import tech.drarivo.travelbudget.common.injection.application.UiScheduler
import tech.drarivo.travelbudget.fx.FxRepository
import tech.drarivo.travelbudget.model.Category
import tech.drarivo.travelbudget.model.Transaction
import tech.drarivo.travelbudget.model.Traveler
import tech.drarivo.travelbudget.model.Trip
import tech.drarivo.travelbudget.model.TripWithTransactions
import tech.drarivo.travelbudget.model.toDetails
import tech.drarivo.travelbudget.model.User
import tech.drarivo.travelbudget.realm.RealmInstanceManager
import tech.drarivo.travelbudget.realm.RealmUtils
import tech.drarivo.travelbudget.repositories.model.DailyTotals
import tech.drarivo.travelbudget.sync.DatabaseObserver
import tech.drarivo.travelbudget.transaction.splitting.TravelerSplits
import tech.drarivo.travelbudget.util.md5
import tech.drarivo.travelbudget.util.MoneyUtils

/**
 * Trip repository.
 */
class TripRepository
@Inject constructor(
        private val fxRepository: FxRepository,
        private val splitRepository: SplitRepository,
        private val realmInstanceManager: RealmInstanceManager,
        private val realmUtils: RealmUtils,
        private val databaseObserver: DatabaseObserver,
        @ForHashing private val gson: Gson,
        @IoScheduler private val ioScheduler: Scheduler,
        @UiScheduler private val uiScheduler: Scheduler
) {

    // Holds the shared stream built by the first call to getActiveTripWithTransactionsCopied. It
    // is never reset, so later calls get that stream whatever userId or includeTransfers they
    // pass.
    private var tripWithTransactionsObservable: Observable<TripWithTransactions>? = null

    // Hashes all trips as one JSON string. Sorting by uid makes the same set of trips give the
    // same hash whatever their storage order, and the trips are copied out of Realm before Gson
    // serializes them.
    val MD5: String
        get() {
            val realm = realmInstanceManager.getDefaultRealmInstance()
            val trips = realm.where(Trip::class.java).sort("uid", Sort.ASCENDING).findAll()

            val json = gson.toJson(realm.copyFromRealm(trips))
            val md5 = json.md5()
            // Closed only after serializing, since the managed results can't be read once the
            // instance is closed.
            realm.close()

            return md5
        }

    // Emits all trips, latest end date first, and again each time the Trip table changes, skipping
    // results that are not yet loaded. The Realm stays open while subscribed and is closed when
    // the stream terminates or is disposed.
    fun getAllTrips(): Flowable<RealmResults<Trip>> {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        return realm.where(Trip::class.java).findAll().sort("endDate", Sort.DESCENDING)
                .asFlowable()
                .filter({ it.isLoaded() })
                .doFinally {
                    realm.close()
                }
    }

    // Same as getAllTrips but ordered by rawDateCreated, newest first. It is used only by
    // getTripsInArchiveSortOrder.
    private fun getAllTripsSortedByDateCreated(): Flowable<RealmResults<Trip>> {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        return realm.where(Trip::class.java).findAll().sort("rawDateCreated", Sort.DESCENDING)
                .asFlowable()
                .filter({ it.isLoaded() })
                .doFinally {
                    realm.close()
                }
    }

    fun getTripsInArchiveSortOrder(userId: String): Observable<List<TripWithTransactions>> {
        // The newest trip stays first, the rest are ordered by ownership
        return getAllTripsSortedByDateCreated()
                .map { trips ->
                    when {
                        // An empty list passes through unchanged, since first() would throw on it.
                        // Otherwise sortedBy on a Boolean puts trips not owned by userId (false)
                        // before owned ones (true) among all but the first. The sort is stable, so
                        // each group keeps its date-created order. For example, [C newest, B
                        // owned, A not owned] becomes [C, A, B].
                        trips.isEmpty() -> trips
                        else -> listOf(trips.first()).plus(trips.takeLast(trips.size - 1).sortedBy { it.isOwnedBy(userId) })
                    }
                }
                .toObservable()
                .attachTransactionsToTrips()
    }

    // Emits every trip with its transactions, latest end date first, again on each change to the
    // trips.
    fun getAllTripsWithTransactions(): Observable<List<TripWithTransactions>> {
        return getAllTrips()
                .toObservable()
                .attachTransactionsToTrips()
    }

    // Turns each emitted trip list into detached trip copies paired with the details of their
    // transactions, queried per trip by tripId. One Realm instance is opened when the stream is
    // built, serves every emission and is closed in doFinally.
    private fun Observable<out List<Trip>>.attachTransactionsToTrips(): Observable<List<TripWithTransactions>> {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        return this.map<List<TripWithTransactions>> { trips ->
            val tripsWithTransactions = mutableListOf<TripWithTransactions>()
            for (trip in trips) {
                val transactions = realm.where(Transaction::class.java)
                        .equalTo("tripId", trip.uid)
                        .findAll()

                tripsWithTransactions.add(TripWithTransactions(
                        realm.copyFromRealm(trip),
                        transactions.toDetails()
                ))
            }
            tripsWithTransactions
        }.doFinally {
            realm.close()
        }
    }

    // Returns detached copies of all trips in storage order, so they stay usable after the
    // instance is closed.
    fun getAllTripsSync(): List<Trip> {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        val trips = realm.where(Trip::class.java).findAll()

        val results = if (trips != null) realm.copyFromRealm(trips) else emptyList()
        realm.close()
        return results
    }

    // Counts transactions in the user's active trip whose category is marked as income. It returns
    // 0 when the user has no active trip.
    fun getIncomeInActiveTripCount(userId: String): Long {
        val trip = getActiveTripSync(userId) ?: return 0

        val realm = realmInstanceManager.getDefaultRealmInstance()
        val incomeCount = realm.where(Transaction::class.java)
                .equalTo("tripId", trip.uid)
                .equalTo("category.isIncome", true)
                .count()

        realm.close()
        return incomeCount
    }

    // Stores the trip, or updates it by primary key, and adds the user's Traveler to it. Only when
    // the user had no active trip does it let markActiveTrip choose one. The active-trip check
    // runs in its own instance before the write. The Traveler must exist, and the User too when
    // there is no active trip, or the !! throws inside the transaction.
    fun addTrip(userId: String, trip: Trip) {
        val activeTripExists = hasActiveTripSync(userId)
        val realm = realmInstanceManager.getDefaultRealmInstance()
        realm.executeTransaction {
            val newTrip = it.copyToRealmOrUpdate(trip)
            val user = it.where(User::class.java)
                    .equalTo("uid", userId)
                    .findFirst()
            val traveler = it.where(Traveler::class.java)
                    .equalTo("userId", userId)
                    .findFirst()
            newTrip.addTraveler(traveler!!)
            if (!activeTripExists) {
                markActiveTrip(it, user!!)
            }
        }
        realm.close()
    }

    // Chooses the user's active trip inside the caller's transaction. A trip qualifies when it
    // starts at or before the calendar moment and ends after it. Among those, the latest-starting
    // trip that lists the user as a traveler wins. If none matches, it falls back to the
    // latest-starting trip of all trips, whoever travels on it, and it stays null only when there
    // are no trips.
    private fun markActiveTrip(realm: Realm, user: User) {
        val calendar = Calendar.getInstance(TimeZone.getDefault())
        // Setting year, month and day to their own values leaves the time of day as it is, so
        // after adding a day the moment is now plus 24 hours by the calendar.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH))
        calendar.add(Calendar.DATE, 1)
        // Cleared first so that hasActiveTrip below reports whether this call found a trip, not a
        // previous value.
        user.activeTrip = null
        var trips = realm.where(Trip::class.java)
                .lessThanOrEqualTo("startDate", calendar.time)
                .greaterThan("endDate", calendar.time)
                .findAll()
                .sort("startDate", Sort.DESCENDING)
        for (trip in trips) {
            val travelerUserIds = Stream.of(trip.travelers!!)
                    .map { traveler -> traveler.userId }
                    .toList()
            if (travelerUserIds.contains(user.uid)) {
                user.activeTrip = trip
                break
            }
        }
        if (!user.hasActiveTrip()) {
            trips = realm.where(Trip::class.java).findAll().sort("startDate", Sort.DESCENDING)
            if (trips.size > 0) {
                user.activeTrip = trips[0]
            }
        }
    }

    // Does nothing if either the trip or the user's Traveler is missing.
    fun addTravelerToTrip(userId: String, tripId: String) {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        realm.executeTransaction { bgRealm ->
            val trip = bgRealm.where(Trip::class.java).equalTo("uid", tripId).findFirst()
            val traveler = bgRealm.where(Traveler::class.java).equalTo("userId", userId).findFirst()
            if (trip != null && traveler != null) {
                trip.addTraveler(traveler)
            }
        }
        realm.close()
    }

    // Emits the user's active trip wrapped in Maybe, since RxJava 2 streams can't carry null, each
    // time the User results change. Nothing is emitted while the user is absent. It closes the
    // passed Realm when the stream ends, so the caller hands over ownership of that instance.
    private fun getActiveTrip(realm: Realm, userId: String): Flowable<Maybe<Trip?>> {
        return realm.where(User::class.java).equalTo("uid", userId)
                .findAll().asFlowable()
                .filter({ it.isLoaded() })
                .filter { !it.isEmpty() }
                .map { it.first() }
                .map { Maybe(it.activeTrip) }
                .doFinally {
                    realm.close()
                }
    }

    fun getActiveTrip(userId: String): Flowable<Maybe<Trip?>> {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        return getActiveTrip(realm, userId)
    }

    // True if any trip, of any user, overlaps today: it starts no later than the end of today and
    // ends no earlier than its beginning.
    fun hasOngoingTrip(): Boolean {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        val ongoing = realm.where(Trip::class.java)
                .lessThanOrEqualTo("startDate", Date().endOfDay())
                .greaterThanOrEqualTo("endDate", Date().beginningOfDay())
                .findFirst() != null
        realm.close()
        return ongoing
    }

    private fun hasActiveTripSync(userId: String): Boolean {
        return getActiveTripSync(userId) != null
    }

    // Emits whether the user has an active trip, again on each change to the User results. Nothing
    // is emitted while the user is absent.
    fun hasActiveTrip(userId: String): Flowable<Boolean> {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        return realm.where(User::class.java).equalTo("uid", userId)
                .findAll().asFlowable()
                .filter({ it.isLoaded() })
                .filter { !it.isEmpty() }
                .map { it.first() }
                .map { it.hasActiveTrip() }
                .doFinally {
                    realm.close()
                }
    }

    // Returns a detached copy of the user's active trip, or null when the user is missing or has
    // no active trip. The instance is closed on every path.
    fun getActiveTripSync(userId: String): Trip? {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        val user = realm.where(User::class.java).equalTo("uid", userId).findFirst() ?: run { realm.close(); return null }

        return if (user.hasActiveTrip()) {
            val activeTrip = realm.copyFromRealm(user.activeTrip!!)
            realm.close()
            activeTrip
        } else {
            realm.close()
            null
        }
    }

    // Returns a detached copy, or null when no trip has this uid.
    fun getTripSync(tripId: String): Trip? {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        val trip = realm.where(Trip::class.java).equalTo("uid", tripId).findFirst()
        if (trip == null) {
            realm.close()
            return null
        }

        val tripCopy = realm.copyFromRealm(trip)
        realm.close()
        return tripCopy
    }

    // Emits true whenever the user's active trip changes or any transaction in it changes. Only
    // the signal matters, not the value. switchMap drops the previous trip's transaction
    // subscription when the active trip changes. With no active trip, nothing is emitted until one
    // is set. One instance serves both the User query and the transaction queries, and doFinally
    // in getActiveTrip closes it when the stream ends.
    fun observeActiveTripAndTransactions(userId: String): Flowable<Boolean> {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        return getActiveTrip(realm, userId)
                .switchMap {
                    if (it.isSet) {
                        val activeTrip = it.value
                        realm.where(Transaction::class.java)
                                .equalTo("tripId", activeTrip!!.uid)
                                .findAllAsync()
                                .asFlowable()
                    } else {
                        Flowable.never<RealmResults<Transaction>>()
                    }
                }
                .map { _ -> true }
    }

    // Reads the active trip and its transactions as plain values, newest day paid first and,
    // within a day, newest created first. Transactions whose category uid is category_transfer are
    // left out unless includeTransfers is true.
    private fun getActiveTripWithTransactionsSync(userId: String, includeTransfers: Boolean): TripWithTransactions? {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        // Brings this instance up to the latest committed state, so a read triggered by a change
        // sees that change.
        realm.refresh()
        // getActiveTripSync uses its own instance and returns a detached copy.
        val trip = getActiveTripSync(userId) ?: run { realm.close(); return null }

        var query = realm.where(Transaction::class.java)
                .equalTo("tripId", trip.uid)
                .sort(arrayOf("yearMonthDayPaid", "dateCreated"),
                        arrayOf(Sort.DESCENDING, Sort.DESCENDING))

        val transactions = if (includeTransfers) {
            query.findAll()
        } else {
            query.notEqualTo("category.uid", "category_transfer")
                .findAll()
        }

        val tripWithTransactions = TripWithTransactions(trip, transactions.toDetails())
        realm.close()
        return tripWithTransactions
    }

    // Each change signal from observeActiveTripAndTransactions triggers a fresh read on the IO
    // scheduler. Only the latest signal is kept under backpressure. replayingShare gives new
    // subscribers the last result at once. The upstream Realm work is subscribed and disposed on
    // the UI scheduler. When there is no active trip, the read emits nothing, so subscribers keep
    // the previous value.
    fun getActiveTripWithTransactionsCopied(userId: String,
                                            includeTransfers: Boolean = false): Observable<TripWithTransactions> {
        if (tripWithTransactionsObservable == null) {
            tripWithTransactionsObservable = observeActiveTripAndTransactions(userId)
                    .onBackpressureLatest()
                    .subscribeOn(uiScheduler)
                    .unsubscribeOn(uiScheduler)
                    .observeOn(ioScheduler)
                    .toObservable()
                    .switchMap {
                        val tripWithTransactions = getActiveTripWithTransactionsSync(userId, includeTransfers)
                        if (tripWithTransactions != null)
                            Observable.just(tripWithTransactions)
                        else
                            Observable.never()
                    }
                    .replayingShare()
        }

        return tripWithTransactionsObservable!!
    }

    // Emits the distinct non-null country codes of the active trip's transactions in first-seen
    // order, which is newest first. distinctUntilChanged skips an emission equal to the previous
    // one.
    fun getCountriesInCurrentTrip(userId: String): Observable<List<String>> {
        return getActiveTripWithTransactionsCopied(userId)
                .distinctUntilChanged()
                .map {
                    it.transactions
                            .map { transaction -> transaction.countryCode }
                            .distinct()
                            .filterNotNull()
                }
    }

    // The active trip is looked up once, at call time. A later change of active trip is not
    // followed, while changes to that trip's transactions are. With no active trip it emits a
    // single empty list. findAllAsync loads in the background, and the isLoaded filter drops
    // emissions made before the load finishes.
    fun getCategoriesInCurrentTrip(userId: String): Observable<List<Category>> {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        val trip = getActiveTripSync(userId)
        if (trip == null) {
            realm.close()
            return Observable.just(emptyList())
        } else {
            return realm.where(Transaction::class.java)
                    .equalTo("tripId", trip.uid!!)
                    .findAllAsync()
                    .sort(arrayOf("yearMonthDayPaid", "dateCreated"),
                            arrayOf(Sort.DESCENDING, Sort.DESCENDING))
                    .asFlowable()
                    .filter({ it.isLoaded() })
                    .doFinally {
                        realm.close()
                    }
                    .map {
                        // Categories come in newest-transaction-first order, with duplicates
                        // removed by their equality.
                        it.map { transaction -> transaction.category }
                                .distinct()
                                .filterNotNull()
                    }.toObservable()
        }
    }

    // Maps each yearMonthDayPaid value to that day's totals in home-currency amounts. For example,
    // expenses of 300 and 200 and an income of 1000 on one day give DailyTotals(500, 1000). Days
    // with no transactions have no entry.
    fun getDailySpends(userId: String): Observable<Map<Long, DailyTotals>> {
        return getActiveTripWithTransactionsCopied(userId)
                .distinctUntilChanged()
                .map {
                    return@map it.transactions.groupBy { it.yearMonthDayPaid.toLong() }
                            .mapValues {
                                val totalSpend = it.value
                                        .filter { !it.isIncome }
                                        .map { it.amountInHomeCurrency }
                                        .sum()

                                val totalIncome = it.value
                                        .filter { it.isIncome }
                                        .map { it.amountInHomeCurrency }
                                        .sum()

                                DailyTotals(totalSpend, totalIncome)
                            }
                }
    }

    // Emits the trip each time the matching results change, skipping emissions while it is absent.
    // The passed instance is closed when the stream ends.
    private fun getTripById(tripId: String, realm: Realm): Flowable<Trip> {
        return realm.where(Trip::class.java).equalTo("uid", tripId)
                .findAll()
                .asFlowable()
                .filter({ it.isLoaded() })
                .filter { !it.isEmpty() }
                .map { it.first() }
                .doFinally {
                    realm.close()
                }
    }

    fun getTripById(tripId: String): Flowable<Trip> {
        return getTripById(tripId, realmInstanceManager.getDefaultRealmInstance())
    }

    // Reads the trip through realmUtils. The !! throws if that read gives null.
    operator fun get(tripId: String): Trip {
        return realmUtils.readSyncByField(Trip::class.java, "uid", tripId)!!
    }

    // Runs the write on a background thread and closes the instance in both the success and the
    // error callback. A missing user makes it a no-op. A missing trip clears the user's active
    // trip, because trip is then null.
    fun markAsActive(tripId: String, userId: String) {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        realm.executeTransactionAsync({ bgRealm ->
            val user = bgRealm.where(User::class.java).equalTo("uid", userId).findFirst()
            val trip = bgRealm.where(Trip::class.java).equalTo("uid", tripId).findFirst()
            user?.activeTrip = trip
        }, {
            realm.close()
        }, { _ ->
            realm.close()
        })
    }

    // Overwrites the trip's fields in one transaction and throws there if the trip is missing.
    // When the home currency changes, each transaction of the trip gets the new home currency
    // code, a new amount in home currency and a new rate from fxRepository, and its splits are
    // rebuilt.
    fun updateTrip(tripId: String, name: String, budget: Long, homeCurrency: Currency,
                   startDate: Date, endDate: Date, imageUrl: String?) {
        val realmInstance = realmInstanceManager.getDefaultRealmInstance()
        realmInstance.executeTransaction { realm ->
            val trip = realm.where(Trip::class.java).equalTo("uid", tripId).findFirst()
            trip!!.let {
                it.name = name
                it.rawBudget = budget
                it.startDate = startDate
                it.endDate = endDate
                it.imageUrl = imageUrl

                if (it.homeCurrency != homeCurrency) {
                    it.homeCurrencyCode = homeCurrency.currencyCode
                    val transactions = realm.where(Transaction::class.java)
                            .equalTo("tripId", tripId)
                            .findAll()

                    for (transaction in transactions) {
                        transaction.homeCurrencyCode = homeCurrency.currencyCode

                        val amount = transaction.decimalAmount
                        var currentCurrency = transaction.currency

                        val amountInHomeCurrency =
                                fxRepository.convertToCurrency(amount, currentCurrency, homeCurrency)

                        // The rate is looked up from home currency to the transaction's currency
                        // and stored as text by the toString(8) extension.
                        transaction.rate = fxRepository
                                .getConversionRate(homeCurrency.currencyCode, currentCurrency.currencyCode)
                                .rate
                                .toString(8)

                        transaction.amountInHomeCurrency = amountInHomeCurrency

                        if (!transaction.splits.isEmpty()) {
                            if (transaction.spreadId != null) {
                                val spreadAmount =
                                        MoneyUtils.toDecimal(transaction.spreadAmount, currentCurrency)
                                fxRepository.convertToCurrency(spreadAmount, currentCurrency, homeCurrency)
                            }

                            // Splits are recomputed from the old splits against the trip's
                            // travelers and the transaction amount. They are then rebuilt, passing
                            // spreadId when it is set and otherwise the transaction's own uid.
                            val splits = TravelerSplits.fromSplits(
                                    it.travelers!!, transaction.splits, transaction.amount
                            )

                            // Cleared before adding, so the old splits don't remain alongside the
                            // new ones.
                            transaction.splits.clear()
                            transaction.splits.addAll(splits.getSplits(
                                    tripId, transaction.spreadId ?: transaction.uid!!,
                                    transaction.amount, transaction.conversionRate
                            ))
                        }
                    }
                }
            }
        }
        realmInstance.close()
    }

    // Deletes the trip in a background transaction. If it was the user's active trip,
    // markActiveTrip picks a new one from the remaining trips in the same transaction. Both the
    // user and the trip must exist, or the !! throws and the error callback closes the instance.
    fun delete(tripId: String, userId: String) {
        val realmInstance = realmInstanceManager.getDefaultRealmInstance()
        realmInstance
                .executeTransactionAsync({ realm ->
                    var trip = realm.where(Trip::class.java).equalTo("uid", tripId).findFirst()
                    val user = realm.where(User::class.java).equalTo("uid", userId).findFirst()!!

                    // Compared before deletion, since a deleted object can no longer be used.
                    val shouldResetActiveTrip = trip == user.activeTrip
                    RealmObject.deleteFromRealm(trip!!)

                    if (shouldResetActiveTrip) {
                        markActiveTrip(realm, user)
                    }
                }, {
                    realmInstance.close()
                }, { _ ->
                    realmInstance.close()
                })
    }

    @Throws(InterruptedException::class)
    fun deleteWithoutSync(tripId: String, userId: String) {
        // The id is added to databaseObserver.apiDeletions first, blocking until it is accepted,
        // so it is there before the delete is written. The delete itself then runs asynchronously.
        databaseObserver.apiDeletions.addAllBlocking(listOf(tripId))
        delete(tripId, userId)
    }

    // Sums the traveler's home-currency amounts in the trip in three parts: non-income expenses
    // outside category_transfer, transfers in that category, and, from splitRepository, what was
    // paid for the traveler.
    fun getTravelerBalance(tripId: String, travelerId: String): TravelerBalance {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        val paid = realm.where(Transaction::class.java)
                .equalTo("tripId", tripId)
                .equalTo("traveler.uid", travelerId)
                .equalTo("category.isIncome", false)
                .notEqualTo("category.uid", "category_transfer")

        val transferred = realm.where(Transaction::class.java)
                .equalTo("tripId", tripId)
                .equalTo("traveler.uid", travelerId)
                .equalTo("category.uid", "category_transfer")

        // Both sums run before the instance is closed, since the queries are only evaluated when
        // sum is called.
        val paidSum = paid.sum("amountInHomeCurrency").toLong()
        val transferredSum = transferred.sum("amountInHomeCurrency").toLong()
        realm.close()
        val splitsSum = splitRepository.getTotalPaidForTraveler(travelerId, tripId)

        return TravelerBalance(
                paidSum,
                transferredSum,
                splitsSum
        )
    }

    // balance is what the traveler paid plus what they transferred, minus what was paid for them.
    // For example, paid 5000, transferred 1000 and paid for 4500 give 1500.
    data class TravelerBalance(val totalPaidBy: Long, val totalTransferred: Long, val totalPaidFor: Long) {

        val balance: Long
            get() = totalPaidBy + totalTransferred - totalPaidFor
    }

    // Wraps a value that may be null so it can pass through RxJava streams. isSet tells whether it
    // holds one.
    inner class Maybe<T>(val value: T) {

        val isSet: Boolean
            get() = value != null
    }
}
