/*
 * Robolectric tests of the repositories as reached through the app's component. Before each test,
 * the default Realm is emptied, a fresh account signs up, and a trip is stored with the user's
 * traveler plus a second traveler. The trip is then re-read so that trip, me and friend hold
 * stored ids. Tests store expenses built by expense through add and read back the results. The
 * complete and last helpers turn Rx Completables and Flowables into polling waits that fail on any
 * stream error.
 */
package tech.drarivo.travelbudget.app

import com.google.firebase.auth.FirebaseAuth
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import tech.drarivo.travelbudget.TravelBudgetApp
import tech.drarivo.travelbudget.model.Category
import tech.drarivo.travelbudget.model.ConversionRate
import tech.drarivo.travelbudget.model.Transaction
import tech.drarivo.travelbudget.model.Traveler
import tech.drarivo.travelbudget.model.Trip
import tech.drarivo.travelbudget.repositories.CategoryRepository
import tech.drarivo.travelbudget.repositories.model.DailyTotals
import tech.drarivo.travelbudget.transaction.splitting.TravelerSplits
import tech.drarivo.travelbudget.util.DateUtils
import java.util.Date
import java.util.UUID
import javax.inject.Provider

/**
 * The data layer as the app's graph joins it: a signed-up user's trip, expenses with splits, and
 * the totals, balances and statistics the screens read from the repositories.
 */
class RepositoriesTest : AppTest() {

    /**
     * This is a getter, so the component is fetched from the application on each use.
     */
    private val component get() = TravelBudgetApp.get(RuntimeEnvironment.getApplication()).component
    private lateinit var userId: String
    private lateinit var trip: Trip
    private lateinit var me: Traveler
    private lateinit var friend: Traveler

    @Before
    fun aUserWithATripForTwo() {
        // Starts every test from an empty store, so rows from earlier tests can't change counts or
        // totals.
        Realm.getDefaultInstance().apply { executeTransaction { it.deleteAll() }; close() }
        // The nanoTime in the address gives each test's account a distinct email.
        val account = FirebaseAuth.getInstance().createUserWithEmailAndPassword("r${System.nanoTime()}@example.com", "secret123").result!!.user
        userId = account.uid
        complete(component.userSession().signUp(userId, account.email, true))
        // As NewTripPresenter makes it: no travelers, the user's id as access id.
        val newTrip = Trip(UUID.randomUUID().toString(), "Lisbon", "EUR", Date(), DateUtils.plusDays(Date(), -1),
            DateUtils.plusDays(Date(), 7), 100000, "currencies_1", userId, null, null)
        component.tripRepository().addTrip(userId, newTrip)
        complete(component.travelerRepository().createTraveler("Ana", newTrip.uid))
        // The trip is re-read after the traveler is added, so travelers holds both the user's
        // traveler and the second one with their stored uids. Each single call fails if its
        // traveler is missing or repeated.
        trip = component.tripRepository().getTripSync(newTrip.uid!!)!!
        me = trip.travelers!!.single { it.userId == userId }
        friend = trip.travelers!!.single { it.userName == "Ana" }
    }

    @Test
    fun addingATripMakesItActiveWithTheUsersTraveler() {
        assertEquals(trip.uid, component.tripRepository().getActiveTripSync(userId)!!.uid)
        assertEquals(component.travelerRepository().getTravelerByUserIdSync(userId).uid, me.uid)
    }

    @Test
    fun aSplitExpenseShowsInTotalsDailySpendsAndBalances() {
        // Categories come from the store under fixed uids such as category_restaurants.
        val food = categories().single { it.uid == "category_restaurants" }
        val today = DateUtils.getDateStringYearMonthDay(Date())
        // 6000 shared by two gives 3000 each, and 1000 belongs to the user alone.
        add(expense(food, 6000, splitWith = listOf(me, friend)), expense(food, 1000, splitWith = listOf(me)))

        val withTransactions = last(component.tripRepository().getActiveTripWithTransactionsCopied(userId)
            .toFlowable(io.reactivex.BackpressureStrategy.LATEST)) { it.transactions.size == 2 }
        // The two expenses, 6000 + 1000, make a total of 7000.
        assertEquals(7000, withTransactions.total.amountInFractionalUnit)
        val daily = last(component.tripRepository().getDailySpends(userId).toFlowable(io.reactivex.BackpressureStrategy.LATEST)) { it.isNotEmpty() }
        // Daily spends are keyed by today's yyyyMMdd as a number, and both expenses fall on today.
        assertEquals(mapOf(today.toLong() to DailyTotals(7000, 0)), daily)

        // I paid 70.00, my shares are 30.00 + 10.00: I'm owed 30.00, Ana owes 30.00.
        val mine = component.tripRepository().getTravelerBalance(trip.uid!!, me.uid!!)
        // The balance is totalPaidBy minus totalPaidFor: 7000 - 4000 = 3000.
        assertEquals(listOf(7000L, 4000L, 3000L), listOf(mine.totalPaidBy, mine.totalPaidFor, mine.balance))
        // The friend paid nothing and holds a 3000 share, so the balance is 0 - 3000.
        assertEquals(-3000, component.tripRepository().getTravelerBalance(trip.uid!!, friend.uid!!).balance)
    }

    @Test
    fun categoryStatsAreGroupedAndSortedByTotal() {
        val byId = categories().associateBy { it.uid }
        add(expense(byId["category_drinks"]!!, 300), expense(byId["category_flights"]!!, 25000),
            expense(byId["category_drinks"]!!, 450))

        val groups = last(categoryRepository().getSpendingByCategoriesForActiveTrip(userId, false, null)) { it.isNotEmpty() }
        // Groups are ordered by total, largest first: flights at 25000, then drinks at 300 + 450 =
        // 750.
        assertEquals(listOf("category_flights" to 25000L, "category_drinks" to 750L), groups.take(2).map { it.id to it.totalSpend })
        assertEquals(2, groups[1].numberOfTransactions)
        // Categories without expenses are still listed after the used ones, with a zero total.
        assertTrue(groups.drop(2).all { it.totalSpend == 0L })
    }

    @Test
    fun deletingACategoryUnlinksItsTransactions() {
        val custom = Category("custom_museums", "Museums", "ic_category_other", 0, 99, false)
        // The custom category is written straight into Realm so the repository has something to
        // delete.
        Realm.getDefaultInstance().apply { executeTransaction { it.copyToRealmOrUpdate(custom) }; close() }
        val museum = expense(custom, 1500)
        add(museum)

        categoryRepository().deleteCategory("custom_museums")
        // Unlinking runs asynchronously, so the test waits until no transaction counts under the
        // uid.
        waitUntil { component.transactionRepository().getTransactionCountForCategory("custom_museums") == 0L }
        val kept = component.transactionRepository().getSync(museum.uid!!)
        // The expense survives with its category cleared and its amount unchanged.
        assertNull(kept.category)
        assertEquals(1500, kept.amount)
        assertFalse(categories().any { it.uid == "custom_museums" })
    }

    @Test
    fun queriesFollowLinksToCategoriesTravelersAndSplits() {
        val coffee = categories().single { it.uid == "category_drinks" }
        val paidByAna = expense(coffee, 800, payer = friend, splitWith = listOf(friend))
        add(expense(coffee, 300, splitWith = listOf(me)), paidByAna)
        val transactions = component.transactionRepository()

        assertEquals(2, last(transactions.getTransactionsForCategory(trip, "category_drinks")) { it.size == 2 }.size)
        // Only the friend's own expense involves the friend, so it is the single result. The first
        // emission is enough, which is why the condition is just true.
        assertEquals(listOf(paidByAna.uid), last(transactions.getTransactionsForTraveler(trip, friend.uid!!)) { true }.map { it.uid })
        // A traveler who paid, or is in a split, can't be deleted: EditTravelerPresenter asks this.
        assertTrue(transactions.anyTransactionsPaidByOrForTraveler(friend.uid!!))
        complete(component.travelerRepository().createTraveler("Bo", trip.uid))
        val bo = component.tripRepository().getTripSync(trip.uid!!)!!.travelers!!.single { it.userName == "Bo" }
        assertFalse(transactions.anyTransactionsPaidByOrForTraveler(bo.uid!!))
    }

    @Test
    fun anEvenSplitGivesEachTravelerTheQuotientOrOneUnitMore() {
        complete(component.travelerRepository().createTraveler("Bo", trip.uid))
        complete(component.travelerRepository().createTraveler("Cy", trip.uid))
        val travelers = component.tripRepository().getTripSync(trip.uid!!)!!.travelers!!
        // Four travelers split 10 units: 10 / 4 = 2 remainder 2, so the first two get 3, the
        // others get 2, and the shares sum to 10.
        val even = TravelerSplits.evenSplits(travelers, travelers.map { it.uid!! }.toSet(), 10)
        assertEquals(listOf(3L, 3L, 2L, 2L), even.customSplitShares.map { it.second })
        assertTrue(even.isSplitEvenly)
        // With nobody selected, every share is zero.
        assertEquals(List(4) { 0L }, TravelerSplits.evenSplits(travelers, emptySet(), 10).customSplitShares.map { it.second })
    }

    private fun categoryRepository(): CategoryRepository {
        // Reads the component's private provider field by reflection. If that field is renamed,
        // getDeclaredField throws NoSuchFieldException.
        val field = component.javaClass.getDeclaredField("categoryRepositoryProvider").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return (field.get(component) as Provider<CategoryRepository>).get()
    }

    /**
     * Returns detached copies, so the list stays usable after the Realm closes.
     */
    private fun categories(): List<Category> = Realm.getDefaultInstance().let { realm ->
        realm.copyFromRealm(realm.where(Category::class.java).findAll()).also { realm.close() }
    }

    /** An expense in EUR paid today, split evenly as CreateTransactionPresenter splits it. */
    private fun expense(category: Category, amount: Long, payer: Traveler = me, splitWith: List<Traveler> = listOf(me)): Transaction {
        val uid = UUID.randomUUID().toString()
        // Builds the splits the way the app does, through evenSplits and getSplits with a 1:1 EUR
        // rate. Shares can therefore differ by one unit, as in the even-split test.
        val splits = TravelerSplits.evenSplits(trip.travelers!!, splitWith.map { it.uid!! }.toSet(), amount)
            .getSplits(trip.uid!!, uid, amount, ConversionRate(1.0, "EUR", "EUR"))
        return Transaction(uid = uid, amount = amount, currencyCode = "EUR", amountInHomeCurrency = amount,
            homeCurrencyCode = "EUR", notes = category.name, yearMonthDayPaid = DateUtils.getDateStringYearMonthDay(Date()),
            dateCreated = Date(), category = category, tripId = trip.uid, accessId = trip.accessId, traveler = payer,
            rate = "1.00000000").apply { this.splits.addAll(splits) }
    }

    /**
     * Stores all the given transactions in one repository call.
     */
    private fun add(vararg transactions: Transaction) = component.transactionRepository().addTransactions(transactions.toList())

    companion object {
        fun complete(completable: Completable) {
            // Subscribes on the io scheduler and waits for either completion or an error, then
            // fails the test on any error.
            val observer = completable.subscribeOn(Schedulers.io()).test()
            AppTest.waitUntil { observer.completions() > 0 || observer.errorCount() > 0 }
            observer.assertNoErrors().assertComplete()
        }

        /** The latest value the stream emitted once one satisfies the condition. */
        fun <T> last(flowable: Flowable<T>, condition: (T) -> Boolean): T {
            val subscriber = flowable.test()
            try {
                // A stream error fails the test at once inside the poll, and the condition is
                // checked only against the newest value.
                AppTest.waitUntil { subscriber.assertNoErrors(); subscriber.values().lastOrNull()?.let(condition) == true }
                return subscriber.values().last()
            } finally {
                // Cancels the subscription whether the wait succeeds or throws, so the stream
                // stops emitting.
                subscriber.cancel()
            }
        }
    }
}
