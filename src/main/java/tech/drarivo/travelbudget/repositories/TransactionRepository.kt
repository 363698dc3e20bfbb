/*
 * Stores, queries and deletes Transaction records in Realm, either in the default instance or in
 * the trip's own instance at trip.realmUrl. Synchronous methods open an instance, copy the results
 * out with copyFromRealm and close it. Flowable methods keep the instance open and close it in
 * doFinally when the stream ends or is cancelled, and most of them wait for isLoaded before
 * emitting. Most queries sort newest first by yearMonthDayPaid and then by dateCreated. The
 * between and containsAll extensions build grouped OR and AND clauses for the month-range and
 * notes searches.
 */
package tech.drarivo.travelbudget.repositories

import io.realm.RealmQuery
import java.util.Date
import tech.drarivo.travelbudget.common.extension.monthsBetween
import tech.drarivo.travelbudget.model.Transaction
import tech.drarivo.travelbudget.util.DateUtils

import com.annimon.stream.Optional
import com.google.gson.Gson

import io.reactivex.Flowable
import io.realm.Case
import io.realm.RealmResults
import io.realm.Sort

import javax.inject.Inject

import kotlin.math.min

import tech.drarivo.travelbudget.common.extension.beginningOfDay
import tech.drarivo.travelbudget.common.injection.application.ForHashing
import tech.drarivo.travelbudget.model.Category
import tech.drarivo.travelbudget.model.Country
import tech.drarivo.travelbudget.model.PaymentMethod
import tech.drarivo.travelbudget.model.Trip
import tech.drarivo.travelbudget.model.Traveler
import tech.drarivo.travelbudget.realm.RealmInstanceManager
import tech.drarivo.travelbudget.repositories.model.TransactionUpdate
import tech.drarivo.travelbudget.sync.DatabaseObserver
import tech.drarivo.travelbudget.util.md5

/**
 * Matches transactions whose yearMonthDayPaid starts with the prefix of any month span between the
 * two dates.
 */
fun RealmQuery<Transaction>.between(startDate: Date, endDate: Date): RealmQuery<Transaction> {
    // The group keeps the chain of or() clauses from mixing with the conditions the caller has
    // already added.
    var query = this.beginGroup()
    val timeSpans = startDate.monthsBetween(endDate)
    for (timeSpan in timeSpans) {
        val yearMonthDayPaidStartDate = DateUtils.getDateStringYearMonthDay(timeSpan.startDate)
        // The range 0..5 is inclusive, so this keeps the first six characters of the formatted
        // date.
        val yearMonthPaid = yearMonthDayPaidStartDate.substring(0..5)
        query = query.beginsWith("yearMonthDayPaid", yearMonthPaid)
                .or()
    }
    // alwaysFalse() closes the trailing or(), giving "p1 OR p2 OR false". With no month spans the
    // group is just false and matches nothing.
    return query.alwaysFalse().endGroup()
}

class TransactionRepository @Inject constructor(
        private val databaseObserver: DatabaseObserver,
        private val realmInstanceManager: RealmInstanceManager,
        @ForHashing private val gson: Gson
) {
    /**
     * Sorting by uid fixes the order before serialising, so the same stored data always gives the
     * same JSON and the same hash.
     */
    fun getMD5(): String {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        val realmTransactions = realm.where(Transaction::class.java).sort("uid", Sort.ASCENDING).findAll()
        val data = realm.copyFromRealm(realmTransactions)
        val json = gson.toJson(data)
        val md5 = json.md5()
        realm.close()
        return md5
    }

    /**
     * Opens and closes an instance on every read, so repeated reads are not cached.
     */
    val allTransactionsCount: Long get() {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        val count = realm.where(Transaction::class.java).count()
        realm.close()
        return count
    }

    fun getTransactionsTodayCount(): Long {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        // Counts only transactions created strictly after the start of the current local day.
        val today = Date().beginningOfDay()
        val count = realm.where(Transaction::class.java).greaterThan("dateCreated", today).count()
        realm.close()
        return count
    }

    /**
     * The write runs asynchronously on Realm's background thread. The instance opened here stays
     * open until the success or error callback closes it.
     */
    fun updateTransaction(transactionUpdate: TransactionUpdate) {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        // The category uid is read on the calling thread before the async block runs.
        val categoryId = transactionUpdate.category.uid
        realm.executeTransactionAsync({
            val inTransaction = it.where(Transaction::class.java).equalTo("uid", transactionUpdate.uid).findFirst()
            val category = it.where(Category::class.java).equalTo("uid", categoryId).findFirst()
            val realmPaymentMethod: PaymentMethod? = it.where(PaymentMethod::class.java)
                    .equalTo("uid", transactionUpdate.paymentMethod?.uid).findFirst()
            // The country changes only when the update carries one, so a null country keeps the
            // stored one.
            if (transactionUpdate.country != null) {
                val country = it.where(Country::class.java).equalTo("code", transactionUpdate.country!!.code).findFirst()
                inTransaction!!.country = country
            }
            // Looked up by userId, and left null when no traveler matches.
            val traveler: Traveler? = it.where(Traveler::class.java)
                    .equalTo("userId", transactionUpdate.traveler.userId).findFirst()
            // Throws when no transaction has this uid. The async transaction is then cancelled and
            // the error callback closes the instance.
            inTransaction!!.amount = transactionUpdate.amount
            inTransaction.currencyCode = transactionUpdate.currency.currencyCode
            inTransaction.amountInHomeCurrency = transactionUpdate.amountInHomeCurrency
            inTransaction.rate = transactionUpdate.rate
            inTransaction.notes = transactionUpdate.notes
            inTransaction.paymentMethod = realmPaymentMethod
            inTransaction.excludeFromAvg = transactionUpdate.excludeFromAvg
            inTransaction.category = category
            inTransaction.traveler = traveler
            inTransaction.dateCreated = transactionUpdate.dateCreated
            inTransaction.yearMonthDayPaid = transactionUpdate.yearMonthDayPaid
            inTransaction.locationName = transactionUpdate.locationName
            inTransaction.lat = transactionUpdate.latitude
            inTransaction.lng = transactionUpdate.longitude
            inTransaction.imageUrl = transactionUpdate.imageUrl
            inTransaction.addToBudget = transactionUpdate.addToBudget

            // Clearing before adding replaces the split list instead of merging into it.
            inTransaction.splits.clear()
            inTransaction.splits.addAll(transactionUpdate.splits)
        }, {
            realm.close()
        }, {
            realm.close()
        })
    }

    /**
     * This is an upsert: the stored transaction with the same primary key is replaced.
     */
    fun createOrUpdateTransaction(transaction: Transaction) {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        realm.executeTransaction{
            it.copyToRealmOrUpdate(transaction)
        }
        realm.close()
    }

    fun addTransactions(transactions: List<Transaction>) {
        // An empty list returns before any instance is opened.
        if (transactions.isEmpty()) return
        val realm = realmInstanceManager.getDefaultRealmInstance()
        realm.executeTransaction {
            it.copyToRealmOrUpdate(transactions)
        }
        realm.close()
    }

    /**
     * The delete and the insert share one transaction, so observers never see the state between
     * them. An empty list returns early, and then nothing is deleted either.
     */
    fun deleteThenAddTransactions(transactions: List<Transaction>, deleteTransactionId: String) {
        if (transactions.isEmpty()) return
        val realm = realmInstanceManager.getDefaultRealmInstance()
        realm.executeTransaction {
            it.where(Transaction::class.java).equalTo("uid", deleteTransactionId).findAll().deleteAllFromRealm()
            it.copyToRealmOrUpdate(transactions)
        }
        realm.close()
    }

    /**
     * Like deleteThenAddTransactions, but removes every transaction that shares the spreadId
     * before inserting the new ones.
     */
    fun deleteAllThenAddTransactions(transactions: List<Transaction>, deleteSpreadId: String) {
        if (transactions.isEmpty()) return
        val realm = realmInstanceManager.getDefaultRealmInstance()
        realm.executeTransaction {
            it.where(Transaction::class.java).equalTo("spreadId", deleteSpreadId).findAll().deleteAllFromRealm()
            it.copyToRealmOrUpdate(transactions)
        }
        realm.close()
    }

    /**
     * Throws when the id is unknown. The copy is made before close() so it stays readable.
     */
    fun getSync(transactionId: String): Transaction {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        val transaction = realm.where(Transaction::class.java).equalTo("uid", transactionId).findFirst()!!
        return realm.copyFromRealm(transaction).also {
            realm.close()
        }
    }

    /**
     * Asynchronous, so the call returns before the row is gone. Failures are only printed.
     */
    fun delete(transactionId: String) {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        realm.executeTransactionAsync({
            it.where(Transaction::class.java).equalTo("uid", transactionId).findAll().deleteAllFromRealm()
        }, {
            realm.close()
        }, {
            it.printStackTrace()
            realm.close()
        })
    }

    /**
     * Synchronous counterpart keyed by spreadId.
     */
    fun deleteAll(spreadId: String) {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        realm.executeTransaction {
            it.where(Transaction::class.java).equalTo("spreadId", spreadId).findAll().deleteAllFromRealm()
        }
        realm.close()
    }

    /**
     * The query has no trip filter, and distinct("notes") keeps one transaction for each notes
     * text.
     */
    fun searchByNotesOnActiveTrip(searchTerm: String): List<Transaction> {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        val transactions = realm.where(Transaction::class.java)
                .contains("notes", searchTerm, Case.INSENSITIVE)
                .sort("yearMonthDayPaid", Sort.DESCENDING, "dateCreated", Sort.DESCENDING)
                .distinct("notes").findAll()
        // Keep only notes where the term starts a word
        val filter = realm.copyFromRealm(transactions).filter {
            // Realm's contains matches anywhere in the text, so this filter narrows the matches.
            // Example: for "bus", "Bus ticket" and "airport bus" stay, and "omnibus" is dropped.
            // notes is non-null here because the contains query already matched it.
            val notes = it.notes!!.toLowerCase()
            notes.startsWith(searchTerm.toLowerCase()) || notes.contains(" ${searchTerm.toLowerCase()}")
        }
        realm.close()
        return filter
    }

    /**
     * Unsorted, detached copies of every transaction in the trip.
     */
    fun getTransactionsSync(tripId: String): List<Transaction> {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        val transactions = realm.where(Transaction::class.java).equalTo("tripId", tripId).findAll()!!
        return realm.copyFromRealm(transactions).also { realm.close() }
    }

    /**
     * Emits live managed RealmResults, which must be read on the thread that owns this instance.
     */
    fun getTransactions(tripId: String): Flowable<RealmResults<Transaction>> {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        return realm.where(Transaction::class.java)
                .equalTo("tripId", tripId).findAllAsync()
                .sort("yearMonthDayPaid", Sort.DESCENDING, "dateCreated", Sort.DESCENDING)
                .asFlowable()
                .filter {
                    it.isLoaded
                }
                .doFinally { realm.close() }
    }

    /**
     * Emissions pass through whether or not the async query has loaded. The between clause narrows
     * the trip's transactions to whole months.
     */
    fun getTransactionsBetween(tripId: String, startDate: Date, endDate: Date): Flowable<RealmResults<Transaction>> {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        return realm.where(Transaction::class.java).equalTo("tripId", tripId).between(startDate, endDate)
                .findAllAsync()
                .sort("yearMonthDayPaid", Sort.DESCENDING, "dateCreated", Sort.DESCENDING)
                .asFlowable()
                .doFinally { realm.close() }

    }

    /**
     * take(1) completes the stream after the first loaded snapshot, which also closes the trip's
     * instance.
     */
    fun getTransactionsCopiedFromRealm(trip: Trip): Flowable<List<Transaction>> {
        val realm = realmInstanceManager.getRealmInstance(trip.realmUrl)
        return realm.where(Transaction::class.java)
                .equalTo("tripId", trip.uid).findAllAsync()
                .sort("yearMonthDayPaid", Sort.DESCENDING, "dateCreated", Sort.DESCENDING)
                .asFlowable()
                .filter {
                    it.isLoaded
                }
                .map {
                    realm.copyFromRealm(it)
                }
                .take(1)
                .doFinally { realm.close() }
    }

    /**
     * The list is sorted newest first, so the first transaction paid before now is the latest one,
     * and future-dated entries are skipped. Optional.empty() is emitted when no transaction
     * qualifies.
     */
    fun getLatestTransaction(trip: Trip): Flowable<Optional<Transaction>> {
        val realm = realmInstanceManager.getRealmInstance(trip.realmUrl)
        return realm.where(Transaction::class.java)
                .equalTo("tripId", trip.uid).findAllAsync()
                .sort("yearMonthDayPaid", Sort.DESCENDING, "dateCreated", Sort.DESCENDING)
                .asFlowable()
                .filter {
                    it.isLoaded
                }
                .doFinally { realm.close() }
                .map {
                    val first = it.firstOrNull { it.datePaid!!.before(Date()) }
                    if (first != null) Optional.of(first) else Optional.empty()
                }
    }

    /**
     * Like getLatestTransaction, but synchronous, and it also skips transfers by excluding the
     * category uid category_transfer.
     */
    fun getLatestTransactionSync(trip: Trip): Transaction? {
        val realm = realmInstanceManager.getRealmInstance(trip.realmUrl)
        val transactions = realm.where(Transaction::class.java)
                .equalTo("tripId", trip.uid)
                .notEqualTo("category.uid", "category_transfer")
                .sort("yearMonthDayPaid", Sort.DESCENDING, "dateCreated", Sort.DESCENDING)
                .findAll()
        val latest = transactions.firstOrNull { it!!.datePaid!!.before(Date()) }
        // The copy happens before close(), and null is returned when nothing qualifies.
        return latest?.let { realm.copyFromRealm(it) }.also { realm.close() }
    }

    /**
     * min keeps the range valid when there are fewer results than the limit. Example: 3 results
     * with limit 10 give all 3.
     */
    fun getLatestTransactions(trip: Trip, limit: Int): Flowable<List<Transaction>> {
        val realm = realmInstanceManager.getRealmInstance(trip.realmUrl)
        return realm.where(Transaction::class.java)
                .equalTo("tripId", trip.uid).findAllAsync()
                .sort("yearMonthDayPaid", Sort.DESCENDING, "dateCreated", Sort.DESCENDING)
                .asFlowable()
                .filter {
                    it.isLoaded
                }
                .doFinally { realm.close() }
                .map { it.subList(0, min(it.size, limit)) }
    }

    /**
     * Searches the whole default instance, returning one transaction per distinct notes value.
     */
    fun getLatestTransactionsSync(): List<Transaction> {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        return realm.copyFromRealm(realm.where(Transaction::class.java)
                .sort("yearMonthDayPaid", Sort.DESCENDING, "dateCreated", Sort.DESCENDING)
                .distinct("notes").findAll()).also { realm.close() }
    }

    fun getTransactionsForCategory(trip: Trip, categoryId: String): Flowable<RealmResults<Transaction>> {
        val realm = realmInstanceManager.getRealmInstance(trip.realmUrl)
        return realm.where(Transaction::class.java)
                .equalTo("tripId", trip.uid)
                .equalTo("category.uid", categoryId).findAllAsync()
                .sort("yearMonthDayPaid", Sort.DESCENDING, "dateCreated", Sort.DESCENDING)
                .asFlowable()
                .filter {
                    it.isLoaded
                }
                .doFinally { realm.close() }
    }

    /**
     * Counts across all trips in the default instance.
     */
    fun getTransactionCountForCategory(categoryId: String): Long {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        val count = realm.where(Transaction::class.java)
                .equalTo("category.uid", categoryId)
                .count()
        realm.close()
        return count
    }

    /**
     * Counts across all trips in the default instance.
     */
    fun getTransactionCountForPaymentMethod(uid: String): Long {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        val count = realm.where(Transaction::class.java)
                .equalTo("paymentMethod.uid", uid)
                .count()
        realm.close()
        return count

    }

    fun getTransactionsForCountry(trip: Trip, countryCode: String): Flowable<RealmResults<Transaction>> {
        val realm = realmInstanceManager.getRealmInstance(trip.realmUrl)
        return realm.where(Transaction::class.java)
                .equalTo("tripId", trip.uid)
                .equalTo("country.code", countryCode).findAllAsync()
                .sort("yearMonthDayPaid", Sort.DESCENDING, "dateCreated", Sort.DESCENDING)
                .asFlowable()
                .filter {
                    it.isLoaded
                }
                .doFinally { realm.close() }
    }

    fun anyTransactionsPaidByOrForTraveler(travelerId: String): Boolean {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        // The group requires the traveler either to have paid or to appear in a split. The result
        // is true only when the count is above zero.
        val any = realm.where(Transaction::class.java)
                .beginGroup()
                .equalTo("traveler.uid", travelerId)
                .or()
                .contains("splits.forTravelerId", travelerId)
                .endGroup()
                .count() > 0L
        realm.close()
        return any
    }

    /**
     * Matches the payer's traveler.uid only, so transactions where the traveler appears only in a
     * split are not included.
     */
    fun getTransactionsForTraveler(trip: Trip, travelerId: String): Flowable<RealmResults<Transaction>> {
        val realm = realmInstanceManager.getRealmInstance(trip.realmUrl)
        return realm.where(Transaction::class.java)
                .equalTo("tripId", trip.uid)
                .equalTo("traveler.uid", travelerId).findAllAsync()
                .sort("yearMonthDayPaid", Sort.DESCENDING, "dateCreated", Sort.DESCENDING)
                .asFlowable()
                .filter {
                    it.isLoaded
                }
                .doFinally { realm.close() }
    }

    fun getTransactionsForPaymentMethod(trip: Trip, paymentMethodId: String): Flowable<RealmResults<Transaction>> {
        val realm = realmInstanceManager.getRealmInstance(trip.realmUrl)
        return realm.where(Transaction::class.java)
                .equalTo("tripId", trip.uid)
                .equalTo("paymentMethod.uid", paymentMethodId).findAllAsync()
                .sort("yearMonthDayPaid", Sort.DESCENDING, "dateCreated", Sort.DESCENDING)
                .asFlowable()
                .filter {
                    it.isLoaded
                }
                .doFinally { realm.close() }
    }

    /**
     * Each non-null id adds an equality filter, and a null id leaves that filter out. All terms
     * must appear in notes, ignoring case.
     */
    fun searchTransactions(trip: Trip, terms: List<String>, categoryId: String?, countryCode: String?, paymentMethodId: String?, travelerId: String?): Flowable<RealmResults<Transaction>> {
        val realm = realmInstanceManager.getRealmInstance(trip.realmUrl)
        var realmQuery = realm.where(Transaction::class.java)
                .equalTo("tripId", trip.uid)
        if (categoryId != null) {
            realmQuery = realmQuery.equalTo("category.uid", categoryId)
        }
        if (countryCode != null) {
            realmQuery = realmQuery.equalTo("country.code", countryCode)
        }
        if (paymentMethodId != null) {
            realmQuery = realmQuery.equalTo("paymentMethod.uid", paymentMethodId)
        }
        if (travelerId != null) {
            realmQuery = realmQuery.equalTo("traveler.uid", travelerId)
        }
        // Example: terms ["bus", "ticket"] need both words in notes. An empty list adds no notes
        // condition.
        return realmQuery.containsAll("notes", terms, Case.INSENSITIVE)
                .findAllAsync()
                .sort("yearMonthDayPaid", Sort.DESCENDING, "dateCreated", Sort.DESCENDING)
                .asFlowable()
                .filter {
                    it.isLoaded
                }
                .doFinally { realm.close() }
    }

    /**
     * Asynchronous delete of every transaction in the trip. Errors are printed and the instance is
     * closed.
     */
    fun deleteAllByTrip(tripId: String) {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        realm.executeTransactionAsync({
            it.where(Transaction::class.java).equalTo("tripId", tripId).findAll().deleteAllFromRealm()
        }, {
            realm.close()
        }, {
            it.printStackTrace()
            realm.close()
        })
    }

    /**
     * The ids must be collected before the delete, because they cannot be queried afterwards. They
     * are handed to databaseObserver.apiDeletions first, and addAllBlocking may block and throw
     * InterruptedException.
     */
    @Throws(InterruptedException::class)
    fun deleteAllByTripWithoutSync(tripId: String) {
        val transactions = getTransactionsSync(tripId)
        val transactionIds = transactions.map { it.uid!! }
        databaseObserver.apiDeletions.addAllBlocking(transactionIds)
        deleteAllByTrip(tripId)
    }

    // Requires the field to contain every value; alwaysTrue() closes the trailing and()
    fun RealmQuery<Transaction>.containsAll(field: String, values: List<String>, casing: Case): RealmQuery<Transaction> {
        // Declared inside the class, so only this repository's code can call it. With an empty
        // list, the group reduces to alwaysTrue and matches everything.
        return beginGroup().apply {
            values.forEach {
                contains(field, it, casing).and()
            }
        }.alwaysTrue().endGroup()
    }
}
