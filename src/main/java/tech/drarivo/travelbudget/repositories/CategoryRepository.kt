/*
 * Manages the app's Category records in Realm and computes spending totals for the active trip,
 * grouped by traveler, category, country or month. The reactive category getters share one
 * pattern: they open a Realm instance, run an async query, skip the first not-yet-loaded result,
 * emit detached copies, and close the instance when the stream ends. Seeding writes the default
 * expense and income categories and then stores a per-language version in preferences, which
 * resetCategoriesIfOutdated compares against later. Each spending method chains the active trip to
 * its transactions through switchMap, so a new emission drops any grouping still in progress. It
 * then runs one sum and one count query per group.
 */
package tech.drarivo.travelbudget.repositories

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.realm.Case
import io.realm.Sort
import io.realm.kotlin.where
import java.math.BigDecimal
import java.util.Date
import javax.inject.Inject
import tech.drarivo.travelbudget.common.LanguageCodeProvider
import tech.drarivo.travelbudget.common.Preferences
import tech.drarivo.travelbudget.common.extension.Timespan
import tech.drarivo.travelbudget.common.extension.monthsBetween
import tech.drarivo.travelbudget.common.injection.application.IoScheduler
import tech.drarivo.travelbudget.model.Category
import tech.drarivo.travelbudget.model.Transaction
import tech.drarivo.travelbudget.realm.RealmInstanceManager
import tech.drarivo.travelbudget.realm.RealmUtils
import tech.drarivo.travelbudget.repositories.model.SpendingGroup
import tech.drarivo.travelbudget.repositories.model.SpendingGroupType
import tech.drarivo.travelbudget.repositories.model.UserSpending
import tech.drarivo.travelbudget.util.DrawableProvider
import tech.drarivo.travelbudget.util.LetterDrawableProvider

/**
 * The suppression covers the nested lambdas in the spending methods: inside countryFilter?.let,
 * `it` is the filter string and shadows the outer `it`, which is the category, country or
 * timespan.
 */
@Suppress("NestedLambdaShadowedImplicitParameter")
class CategoryRepository @Inject constructor(
    private val defaultCategoriesProvider: DefaultCategoriesProvider,
    private val tripRepository: TripRepository,
    private val transactionRepository: TransactionRepository,
    private val realmInstanceManager: RealmInstanceManager,
    private val realmUtils: RealmUtils,
    private val preferences: Preferences,
    private val languageCodeProvider: LanguageCodeProvider,
    private val drawableProvider: DrawableProvider,
    private val letterDrawableProvider: LetterDrawableProvider,
    private val countryRepository: CountryRepository,
    private val splitRepository: SplitRepository,
    @IoScheduler private val ioScheduler: Scheduler) {

    /**
     * Version of the default category list for the current language: "en" and "de" give 2, and
     * "es", "pt", "fr" and "ja" give 3. Any other code throws IllegalStateException through
     * error(). That makes createCategories and isCategoryListOutdated fail for such a language.
     */
    private val categoryListVersion: Int
        get() {
            val languageCode = languageCodeProvider.getLanguageCode()
            return when (languageCode) {
                "en" -> 2
                "de" -> 2
                "es" -> 3
                "pt" -> 3
                "fr" -> 3
                "ja" -> 3
                else -> error("Unknown language code: $languageCode")
            }
        }

    /**
     * A synchronous count of non-income categories whose uid lacks the "category_" prefix. Every
     * read opens and closes its own Realm instance.
     */
    val customExpenseCategoriesCount: Long
        get() {
            val realm = realmInstanceManager.defaultRealmInstance
            val categoriesCount = realm
                    .where<Category>()
                    .equalTo("isIncome", false)
                    .not().beginsWith(FIELD_UID, "category_")
                    .count()
            realm.close()
            return categoriesCount
        }

    /**
     * Expense categories without the "category_transfer" entry, ordered by orderId. findAllAsync
     * first emits an unloaded result, which the isLoaded filter drops. copyFromRealm detaches the
     * items so they stay usable after the realm closes. doFinally closes the instance on
     * completion, error or cancellation.
     */
    val categories: Flowable<kotlin.collections.List<Category>>
        get() {
            val realm = realmInstanceManager.defaultRealmInstance
            return realm.where<Category>()
                    .notEqualTo(FIELD_UID, "category_transfer")
                    .equalTo("isIncome", false)
                    .sort("orderId")
                    .findAllAsync().asFlowable()
                    .filter { it.isLoaded }
                    .map { items -> realm.copyFromRealm(items) }
                    .doFinally { realm.close() }
        }

    /**
     * Same pattern as categories, but only income categories, with no transfer exclusion.
     */
    val incomeCategories: Flowable<kotlin.collections.List<Category>>
        get() {
            val realm = realmInstanceManager.defaultRealmInstance
            return realm.where<Category>()
                    .equalTo("isIncome", true)
                    .sort("orderId")
                    .findAllAsync().asFlowable()
                    .filter { it.isLoaded }
                    .map { items -> realm.copyFromRealm(items) }
                    .doFinally { realm.close() }
        }

    /**
     * Sorting isIncome descending puts income categories (true) before expense ones (false).
     * Within each group, orderId runs ascending.
     */
    val allCategories: Flowable<kotlin.collections.List<Category>>
        get() {
            val realm = realmInstanceManager.defaultRealmInstance
            return realm.where<Category>()
                    .sort("isIncome", Sort.DESCENDING, "orderId", Sort.ASCENDING)
                    .findAllAsync().asFlowable()
                    .filter { it.isLoaded }
                    .map { items -> realm.copyFromRealm(items) }
                    .doFinally { realm.close() }
        }

    /**
     * Expense defaults are followed by income defaults. Nothing is written until the Completable
     * is subscribed.
     */
    fun initCategories(): Completable {
        val categories = defaultCategoriesProvider.categories + defaultCategoriesProvider.incomeCategories
        return createCategories(categories)
    }

    /**
     * copyToRealmOrUpdate overwrites objects whose primary key already exists instead of
     * duplicating them. The version preference is written only after executeTransaction returns,
     * and the transaction blocks the subscribing thread.
     */
    private fun createCategories(items: kotlin.collections.List<Category>): Completable {
        return Completable.fromAction {
            val realm = realmInstanceManager.defaultRealmInstance
            realm.executeTransaction { it.copyToRealmOrUpdate(items) }
            realm.close()
            preferences.categoryListVersion = categoryListVersion
        }
    }

    /**
     * Rewrites the default categories by uid when the stored version is lower than the current
     * language's version. Categories not in the default lists are left untouched.
     */
    fun resetCategoriesIfOutdated(): Completable {
        val categories = defaultCategoriesProvider.categories + defaultCategoriesProvider.incomeCategories
        // The outdated check runs when this method is called, not when the returned Completable is
        // subscribed.
        return if (isCategoryListOutdated) {
            Completable.fromAction {
                val realm = realmInstanceManager.defaultRealmInstance
                realm.executeTransaction { it.copyToRealmOrUpdate(categories) }
                realm.close()
                preferences.categoryListVersion = categoryListVersion
            }
        } else {
            Completable.complete()
        }
    }

    /**
     * Emits one UserSpending per traveler of the active trip. Repeated equal trip snapshots are
     * skipped by distinctUntilChanged. Nothing is emitted while the trip has no transactions, and
     * a null travelers list throws.
     */
    fun getSpendingByUserForActiveTrip(userId: String, onlyIncome: Boolean, countryFilter: String?, includeTransfers: Boolean): Observable<kotlin.collections.List<UserSpending>> {
        return tripRepository.getActiveTripWithTransactionsCopied(userId, includeTransfers)
                .distinctUntilChanged()
                .filter { it.transactions.isNotEmpty() }
                .switchMap {
                    val trip = it.trip
                    Observable.fromIterable(trip.travelers!!)
                            .map { traveler ->
                                val realm =  realmInstanceManager.getRealmInstance(trip.realmUrl)
                                var baseRealmQuery = realm.where<Transaction>()
                                        .equalTo("tripId", trip.uid)
                                        .equalTo("traveler.userId", traveler.userId)
                                        .equalTo("category.isIncome", onlyIncome)
                                // A non-null filter keeps transactions whose country code contains
                                // it, ignoring case; for example "de" matches "DE". A null filter
                                // leaves the query unchanged.
                                countryFilter?.let { baseRealmQuery = baseRealmQuery.contains("country.code", it, Case.INSENSITIVE) ?: baseRealmQuery }

                                if (!includeTransfers) {
                                    // Transfers are identified only by the fixed
                                    // "category_transfer" uid.
                                    baseRealmQuery = baseRealmQuery.notEqualTo("category.uid", "category_transfer")
                                }

                                // sum returns a Number, and toLong drops any fractional part of
                                // it.
                                val spendingTotal = baseRealmQuery.sum("amountInHomeCurrency").toLong()

                                // The paid-for total comes from the split repository, outside this
                                // Realm query, so the country, income and transfer filters do not
                                // apply to it.
                                val paidForTotal = splitRepository.getTotalPaidForTraveler(traveler.uid!!, trip.uid!!)

                                // The count reuses the same filtered query as the sum, so both
                                // describe the same set of transactions.
                                val transactionCount = baseRealmQuery.count()

                                realm.close()

                                UserSpending(spendingTotal, paidForTotal, transactionCount, trip.homeCurrency, traveler)
                            }
                            .toList()
                            .toObservable()
                }
    }

    /**
     * Builds one SpendingGroup per category for the active trip and recomputes the list whenever
     * the trip's transaction list emits a non-empty value.
     */
    fun getSpendingByCategoriesForActiveTrip(userId: String, onlyIncome: Boolean, countryFilter: String?): Flowable<kotlin.collections.List<SpendingGroup>> {
        return tripRepository.getActiveTrip(userId)
                .filter { optional -> optional.isSet }
                .map { it.value!! }
                .switchMap { trip ->
                    val tripId = trip.uid!!
                    val currency = trip.homeCurrency
                    transactionRepository.getTransactions(tripId)
                            .filter { it.isNotEmpty() }
                            .switchMap {
                                // first(emptyList()) takes just the first loaded category snapshot
                                // per transaction emission. Category edits are picked up only on
                                // the next transaction change.
                                val categories = if (onlyIncome) incomeCategories else categories
                                categories
                                        .first(emptyList())
                                        .observeOn(ioScheduler)
                                        .flatMapObservable { Observable.fromIterable(it) }
                                        .map {
                                            val realm = realmInstanceManager.defaultRealmInstance
                                            // Unlike the traveler and country methods, this query
                                            // reads the default realm rather than the trip's
                                            // realmUrl realm, and has no income or transfer
                                            // filter. The category list itself already carries the
                                            // income choice.
                                            var baseRealmQuery = realm.where<Transaction>()
                                                    .equalTo("tripId", tripId)
                                                    .equalTo("category.uid", it.uid)
                                            countryFilter?.let { baseRealmQuery = baseRealmQuery.contains("country.code", it, Case.INSENSITIVE) ?: baseRealmQuery }

                                            val spendingTotal = baseRealmQuery.sum("amountInHomeCurrency").toLong()

                                            val transactionCount = baseRealmQuery.count()

                                            realm.close()

                                            // Categories with no matching transactions still
                                            // produce a group, with total 0 and count 0.
                                            SpendingGroup(
                                                    it.uid!!,
                                                    SpendingGroupType.CATEGORY,
                                                    spendingTotal,
                                                    transactionCount,
                                                    currency,
                                                    drawableProvider.getDrawable(it.iconResource),
                                                    it.color,
                                                    it.name!!)
                                        }
                                        .toList()
                                        .map { groups -> groups.sortedByDescending { it.totalSpend } }
                                        .toFlowable()
                            }
                }
    }

    /**
     * Builds one SpendingGroup per known country for the active trip. Transfers are not excluded
     * here, and there is no country filter argument.
     */
    fun getSpendingByCountryForActiveTrip(userId: String, onlyIncome: Boolean): Flowable<kotlin.collections.List<SpendingGroup>> {
        return tripRepository.getActiveTrip(userId)
                .filter { optional -> optional.isSet }
                .map { it.value!! }
                .switchMap { trip ->
                    transactionRepository.getTransactions(trip.uid!!)
                            .filter { it.isNotEmpty() }
                            .switchMap {
                                countryRepository.getAllCopiedFromRealm()
                                        .first(emptyList())
                                        .flatMapObservable { Observable.fromIterable(it) }
                                        .map {
                                            // The country's code is matched as a case-insensitive
                                            // substring of each transaction's country code, in the
                                            // trip's own realm.
                                            val realm = realmInstanceManager.getRealmInstance(trip.realmUrl)
                                            val baseRealmQuery = realm.where<Transaction>()
                                                    .equalTo("tripId", trip.uid)
                                                    .contains("country.code", it.code!!, Case.INSENSITIVE)
                                                    .equalTo("category.isIncome", onlyIncome)

                                            val spendingTotal = baseRealmQuery.sum("amountInHomeCurrency").toLong()

                                            val transactionCount = baseRealmQuery.count()

                                            realm.close()

                                            // The first letter of the country name labels the
                                            // letter drawable. A null name throws, and an empty
                                            // name makes first() throw NoSuchElementException.
                                            val character = it.name!!.first().toString()
                                            // The same color value feeds both the drawable and the
                                            // group's color field.
                                            val color = letterDrawableProvider.getColor(it.code!!)

                                            SpendingGroup(
                                                    it.code!!,
                                                    SpendingGroupType.COUNTRY,
                                                    spendingTotal,
                                                    transactionCount,
                                                    trip.homeCurrency,
                                                    letterDrawableProvider.getDrawable(character, color),
                                                    color,
                                                    it.name!!)
                                        }
                                        .toList()
                                        .map { groups -> groups.sortedByDescending { it.totalSpend } }
                                        .toFlowable()
                            }
                }
    }

    /**
     * Builds one SpendingGroup per month covered by the trip's transactions. The list keeps the
     * order returned by monthsBetween and, unlike the other groupings, is not sorted by spend.
     */
    fun getSpendingByMonthForActiveTrip(userId: String, onlyIncome: Boolean, countryFilter: String?): Flowable<kotlin.collections.List<SpendingGroup>> {
        return tripRepository.getActiveTrip(userId)
                .filter { optional -> optional.isSet }
                .map { it.value!! }
                .switchMap { trip ->
                    val tripId = trip.uid!!
                    val currency = trip.homeCurrency
                    transactionRepository.getTransactions(tripId)
                            .filter { it.isNotEmpty() }
                            .switchMap { transactions ->
                                val months =
                                        if (transactions.isEmpty()) {
                                            emptyList<Timespan>()
                                        } else {
                                            // The last transaction's datePaid becomes the start
                                            // and the first one's the end. A null start falls back
                                            // to the current date, and a null end falls back to
                                            // the start.
                                            val startDate = transactions.last()?.datePaid ?: Date()
                                            val endDate = transactions.first()?.datePaid ?: startDate
                                            startDate.monthsBetween(endDate)
                                        }

                                Observable.fromIterable(months)
                                        .map {
                                            val realm = realmInstanceManager.defaultRealmInstance
                                            var baseRealmQuery = realm.where<Transaction>()
                                                    .equalTo("tripId", tripId)
                                            countryFilter?.let { baseRealmQuery = baseRealmQuery.contains("country.code", it, Case.INSENSITIVE) ?: baseRealmQuery }
                                            // The income filter is applied after the optional
                                            // country filter. The query is then narrowed to the
                                            // timespan's startDate and endDate.
                                            baseRealmQuery = baseRealmQuery.equalTo("category.isIncome", onlyIncome).between(it.startDate, it.endDate)
                                            val spendingTotal = baseRealmQuery.sum("amountInHomeCurrency").toLong()
                                            val transactionCount = baseRealmQuery.count()
                                            // The letter and the color both come from the month
                                            // title, so months with equal titles get the same
                                            // color.
                                            val character = it.title.first().toString()
                                            val color = letterDrawableProvider.getColor(it.title)
                                            realm.close()
                                            val drawable = letterDrawableProvider.getDrawable(character, color)
                                            // The group id is the timespan's start Date rendered
                                            // with toString(), and its label is the title.
                                            SpendingGroup(it.startDate.toString(), SpendingGroupType.MONTH, spendingTotal, transactionCount, currency, drawable, color, it.title)
                                        }
                                        .toList()
                                        .toFlowable()
                            }
                }
    }

    /**
     * A case-insensitive substring search on category names that includes both income categories
     * and the transfer category. The stream follows the same load, copy and close pattern as
     * categories.
     */
    fun getFilteredCategories(searchTerm: String): Flowable<kotlin.collections.List<Category>> {
        val realm = realmInstanceManager.defaultRealmInstance
        return realm.where<Category>()
                .contains(FIELD_NAME, searchTerm, Case.INSENSITIVE)
                .findAllAsync().asFlowable()
                .filter { it.isLoaded }
                .map { items -> realm.copyFromRealm(items) }
                .doFinally { realm.close() }
    }

    /**
     * Returns a detached copy of the first non-transfer category in Realm's natural order, since
     * no sort is applied. Throws a NullPointerException when no such category exists.
     */
    fun getFirstCategory(): Category {
            val realm = realmInstanceManager.defaultRealmInstance
            return realm.where<Category>()
                    .notEqualTo(FIELD_UID, "category_transfer")
                    .findFirst()!!
                    .let {
                        realm.copyFromRealm(it)
                                .also { realm.close() }
                    }
        }

    /**
     * A synchronous lookup by uid, delegated to realmUtils.
     */
    fun getCategory(categoryId: String): Category = realmUtils.readSyncByField(Category::class.java, FIELD_UID, categoryId)

    /**
     * The write runs on Realm's background thread, where the lambda's realm parameter shadows the
     * outer instance. Both the success and the error callback close the outer instance, so it is
     * released either way.
     */
    fun updateCategory(category: Category) {
        val realm = realmInstanceManager.defaultRealmInstance
        realm.executeTransactionAsync({ realm -> realm.copyToRealmOrUpdate(category) },
                { realm.close() },
                { realm.close() })
    }

    /**
     * insert does not update an existing object. If the write fails, the error callback only
     * closes the realm, and the caller receives no result.
     */
    fun createCategory(category: Category) {
        val realm = realmInstanceManager.defaultRealmInstance
        realm.executeTransactionAsync({ realm -> realm.insert(category) },
                { realm.close() },
                { realm.close() })
    }

    /**
     * Within one async transaction, transactions in the default realm that reference the category
     * first have their category cleared, and then the category is deleted. Both changes commit or
     * fail together.
     */
    fun deleteCategory(categoryId: String) {
        val realm = realmInstanceManager.defaultRealmInstance
        realm.executeTransactionAsync({ realm ->
            realm.where<Transaction>()
                    .equalTo("category.uid", categoryId)
                    .findAll()
                    .forEach { it.category = null }

            realm.where<Category>()
                    .equalTo(FIELD_UID, categoryId)
                    .findAll()
                    .deleteAllFromRealm()
        }, { realm.close() }, { realm.close() })
    }

    /**
     * For example, a stored version of 2 and the language "fr" (version 3) count as outdated.
     * Switching from "es" to "en" gives 3 < 2, which is false, so no reset happens.
     */
    private val isCategoryListOutdated: Boolean
        get() = preferences.categoryListVersion < categoryListVersion

    /**
     * The field-name constants keep the query strings for uid and name in one place.
     */
    companion object {
        private const val FIELD_UID = "uid"
        private const val FIELD_NAME = "name"
        private val ONE_HUNDRED = BigDecimal(100)
    }
}
