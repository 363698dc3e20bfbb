/*
 * Reads and writes payment methods in the default Realm and builds per-method spending totals for
 * a user's active trip. Each call opens its own Realm instance from RealmInstanceManager.
 * Synchronous calls close that instance before returning, and Flowable calls close it when the
 * stream ends, so callers only get unmanaged copies. Writes go through Realm.Transaction values
 * built by private members, and these also keep each User's paymentMethods list in step with the
 * stored methods. The spending report chains three sources: the active trip, that trip's
 * transactions and the method list. It then runs one sum and count query per method on the IO
 * scheduler.
 */
package tech.drarivo.travelbudget.repositories

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.realm.Case
import io.realm.Realm
import io.realm.RealmList
import io.realm.kotlin.where
import java.util.UUID
import javax.inject.Inject
import tech.drarivo.travelbudget.common.injection.application.IoScheduler
import tech.drarivo.travelbudget.model.PaymentMethod
import tech.drarivo.travelbudget.model.Transaction
import tech.drarivo.travelbudget.model.User
import tech.drarivo.travelbudget.payment_method.PaymentMethodIcon
import tech.drarivo.travelbudget.payment_method.PaymentMethodResourceProvider
import tech.drarivo.travelbudget.realm.RealmInstanceManager
import tech.drarivo.travelbudget.repositories.model.SpendingGroup
import tech.drarivo.travelbudget.repositories.model.SpendingGroupType

class PaymentMethodRepository @Inject constructor(
        private val tripRepository: TripRepository,
        private val transactionRepository: TransactionRepository,
        private val realmInstanceManager: RealmInstanceManager,
        private val resourceProvider: PaymentMethodResourceProvider,
        @IoScheduler private val ioScheduler: Scheduler
) {

    /**
     * Returns a detached copy of the first stored method and throws if none is stored. The finally
     * block closes the instance even when the lookup throws.
     */
    fun getFirst(): PaymentMethod {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        try {
            val paymentMethodManaged = realm.where<PaymentMethod>().findFirst()!!
            return realm.copyFromRealm(paymentMethodManaged)
        } finally {
            realm.close()
        }
    }

    /**
     * The async query re-emits on every change to the PaymentMethod table. The isLoaded filter
     * drops the first result, which is not loaded yet. Each emission is copied to a plain list, so
     * it stays readable after the instance is closed in doFinally when the subscriber cancels.
     */
    fun getAll(): Flowable<List<PaymentMethod>> {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        return realm.where<PaymentMethod>().findAllAsync()
                .asFlowable()
                .filter { it.isLoaded }
                .map {
                    realm.copyFromRealm(it)
                }
                .doFinally { realm.close() }


    }

    /**
     * The results must be copied before close(), because managed results cannot be read once their
     * instance is closed.
     */
    fun getAllSync(): List<PaymentMethod> {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        val paymentMethodResults = realm.where<PaymentMethod>().findAll()
        val paymentMethods = realm.copyFromRealm(paymentMethodResults)
        realm.close()
        return paymentMethods
    }

    /**
     * Nothing runs until the Completable is subscribed, and the work then runs on the subscribing
     * thread. Calling it again adds no defaults if methods already exist, and only fills users
     * whose list is still null or empty.
     */
    fun initPaymentMethodsIfEmpty(): Completable {
        return Completable.fromAction {
            val realm = realmInstanceManager.getDefaultRealmInstance()
            realm.executeTransaction(initPaymentMethodsTransaction)
            realm.close()
        }
    }

    /**
     * Throws when no method has this uid.
     */
    fun getPaymentMethod(uid: String): PaymentMethod {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        try {
            val paymentMethodManaged = realm.where<PaymentMethod>()
                    .equalTo("uid", uid)
                    .findFirst()!!
            return realm.copyFromRealm(paymentMethodManaged)
        } finally {
            realm.close()
        }
    }

    /**
     * Unknown uids delete nothing and raise no error.
     */
    fun deletePaymentMethod(uid: String) {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        realm.executeTransaction(deletePaymentMethodTransaction(uid))
        realm.close()
    }

    /**
     * Writes synchronously on the calling thread.
     */
    fun createPaymentMethod(name: String, icon: PaymentMethodIcon) {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        realm.executeTransaction(createPaymentMethodTransaction(name, icon))
        realm.close()
    }

    /**
     * Throws inside the transaction when the uid is unknown. Realm then cancels the write, and the
     * finally block still closes the instance.
     */
    fun updatePaymentMethod(uid: String, name: String, icon: PaymentMethodIcon) {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        try {
            realm.executeTransaction(updatePaymentMethodTransaction(uid, name, icon))
        } finally {
            realm.close()
        }
    }

    /**
     * Stores the default cash and card methods when none is stored yet, and gives every user
     * without payment methods the stored ones.
     */
    private val initPaymentMethodsTransaction = Realm.Transaction { realm ->
        if (realm.where<PaymentMethod>().count() == 0L) {
            // These are upserts by primary key, so running this again cannot create duplicates of
            // the two defaults.
            realm.copyToRealmOrUpdate(listOf(PaymentMethod.METHOD_CASH, PaymentMethod.METHOD_CARD))
        }
        // This query runs after the insert, so on a first run the list already holds cash and
        // card.
        val paymentMethods = realm.where<PaymentMethod>().findAll()
        // Only users with a null or empty list are filled, and users who already have any method
        // keep their own list. Example: with only the defaults stored, a user holding [card] is
        // left as is, and a user holding [] receives [cash, card].
        realm.where<User>().findAll().filter { it.paymentMethods.isNullOrEmpty() }.forEach { user ->
            user.paymentMethods = RealmList<PaymentMethod>().apply { addAll(paymentMethods) }
        }
    }

    /**
     * Creates a method with a new random uid and adds it to every user's payment methods.
     */
    private fun createPaymentMethodTransaction(name: String, icon: PaymentMethodIcon) = Realm.Transaction { realm ->
        val paymentMethod = realm.copyToRealmOrUpdate(PaymentMethod(UUID.randomUUID().toString(), name, icon.iconName))
        // A user with a null list gets a new list holding only this method, and any other list has
        // it appended. The managed object returned by copyToRealmOrUpdate is what gets linked.
        realm.where<User>().findAll().forEach { user ->
            val paymentMethods = user.paymentMethods
            if (paymentMethods == null) user.paymentMethods = RealmList(paymentMethod) else paymentMethods.add(paymentMethod)
        }
    }

    /**
     * Changes only the name and icon and keeps the uid. Users and transactions that link this
     * object see the new values. Throws if the uid is missing.
     */
    private fun updatePaymentMethodTransaction(uid: String, name: String, icon: PaymentMethodIcon) = Realm.Transaction { realm ->
        val paymentMethod = realm.where<PaymentMethod>().equalTo(PaymentMethod.FIELD_UID, uid).findFirst()!!
        paymentMethod.name = name
        paymentMethod.icon = icon.iconName
    }

    /**
     * Deleting the object also removes it from the users' lists; an unknown uid deletes nothing.
     */
    private fun deletePaymentMethodTransaction(uid: String) = Realm.Transaction { realm ->
        realm.where<PaymentMethod>().equalTo(PaymentMethod.FIELD_UID, uid).findAll().deleteAllFromRealm()
    }

    /**
     * Largest total first.
     */
    private val spendingGroupDescendingComparator = compareByDescending<SpendingGroup> { it.totalSpend }

    /**
     * Emits one SpendingGroup for each stored payment method, sorted by total, and recomputes
     * whenever the active trip or its transactions change. Nothing is emitted while no trip is set
     * or while the trip has no transactions. Methods with no matching transactions still appear,
     * with a total and count of 0.
     */
    fun getSpendingByPaymentMethodForActiveTrip(userId: String, onlyIncome: Boolean, countryFilter: String?)
            : Flowable<List<SpendingGroup>> {

        // The filter and the !! line pass on only a trip that is set, so the value is non-null.
        return tripRepository.getActiveTrip(userId)
                .filter { it.isSet }
                .map { it.value!! }
                .switchMap { trip ->
                    val tripId = trip.uid!!
                    // Captured here so every group reports totals in the trip's home currency.
                    val homeCurrency = trip.homeCurrency
                    // switchMap drops an unfinished computation when a newer transaction list
                    // arrives, so a stale result is never emitted after a fresh one.
                    transactionRepository.getTransactions(tripId)
                            .filter { transactions -> transactions.isNotEmpty() }
                            .switchMap {
                                // Takes just the first loaded method list, or an empty list when
                                // the source completes without one. An empty list yields an empty
                                // report.
                                return@switchMap getAll().first(emptyList())     //get all payment methods
                                        .observeOn(ioScheduler)
                                        .flatMapObservable { paymentMethodList ->
                                            Observable.fromIterable(paymentMethodList)
                                        }
                                        .map { paymentMethod ->
                                            val realm = realmInstanceManager.getDefaultRealmInstance()
                                            // Each method is queried on the IO scheduler with a
                                            // fresh instance, because Realm instances cannot cross
                                            // threads.
                                            var transactionsSpendingWithPaymentMethodQuery =
                                                    realm.where<Transaction>()
                                                            .equalTo("tripId", tripId)
                                                            .equalTo("paymentMethod.uid", paymentMethod.uid)      //filter by payment method
                                                            .equalTo("category.isIncome", onlyIncome) //filter income

                                            // With a filter, a transaction matches when its
                                            // country code contains the text, ignoring case. A
                                            // null filter means all countries.
                                            if (countryFilter != null) {
                                                transactionsSpendingWithPaymentMethodQuery =
                                                        transactionsSpendingWithPaymentMethodQuery.contains(
                                                                "country.code",
                                                                countryFilter,
                                                                Case.INSENSITIVE)?:transactionsSpendingWithPaymentMethodQuery
                                            }

                                            // sum returns a Number, and toLong truncates any
                                            // fraction.
                                            val transactionsSpendingWithPaymentMethodSum =
                                                    transactionsSpendingWithPaymentMethodQuery
                                                            .sum("amountInHomeCurrency")
                                                            .toLong()

                                            // The same query object is reused, so the count covers
                                            // exactly the transactions that were summed.
                                            val transactionsWithPaymentMethodCount =
                                                    transactionsSpendingWithPaymentMethodQuery.count()
                                            // The instance is closed only after both the sum and
                                            // the count have run on it.
                                            realm.close()
                                            // Example: methods A with 300 and B with 1200 become
                                            // [B 1200, A 300] after the descending sort below.
                                            SpendingGroup(
                                                    paymentMethod.uid!!,
                                                    SpendingGroupType.PAYMENT_METHOD,
                                                    transactionsSpendingWithPaymentMethodSum,
                                                    transactionsWithPaymentMethodCount,
                                                    homeCurrency,
                                                    resourceProvider.getIcon(paymentMethod),
                                                    resourceProvider.getColor(paymentMethod),
                                                    resourceProvider.getName(paymentMethod)
                                            )
                                        }
                                        .toList()
                                        .map { it.sortedWith(spendingGroupDescendingComparator) }
                                        .toFlowable()
                            }
                }
    }

}
