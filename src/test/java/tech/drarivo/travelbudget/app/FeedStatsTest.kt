/*
 * Android UI tests that store a signed-up user's trip through the app's own repositories and then
 * check what the feed, stats, map, toolbar metrics, category and payment-method screens show. A
 * TripData stores its trip as soon as it is built, and its expense and traveler helpers write
 * straight to the data layer. So each test seeds its data first and only then builds MainActivity,
 * letting the first load see the rows. The top-level helpers walk view trees depth-first to gather
 * visible texts, bind adapter rows and headers by hand, and run activities that Robolectric only
 * records as started.
 */
package tech.drarivo.travelbudget.app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.PurchaserInfo
import com.revenuecat.purchases.Purchases
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.RuntimeEnvironment
import android.view.MenuItem
import android.widget.ListView
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.TravelBudgetApp
import tech.drarivo.travelbudget.edit_categories.CategoryActivity
import tech.drarivo.travelbudget.edit_categories.EditCategoriesActivity
import tech.drarivo.travelbudget.feed.FeedAdapter
import tech.drarivo.travelbudget.main.MainActivity
import tech.drarivo.travelbudget.map.MapView
import tech.drarivo.travelbudget.model.Category
import tech.drarivo.travelbudget.model.PaymentMethod
import tech.drarivo.travelbudget.model.Split
import tech.drarivo.travelbudget.model.Transaction
import tech.drarivo.travelbudget.model.Traveler
import tech.drarivo.travelbudget.model.Trip
import tech.drarivo.travelbudget.payment_method.EditPaymentMethodActivity
import tech.drarivo.travelbudget.payment_method.PaymentIconSelectionDialog
import tech.drarivo.travelbudget.payment_method.PaymentMethodListActivity
import tech.drarivo.travelbudget.premium.PurchasesHelper
import tech.drarivo.travelbudget.stats.StatsView
import tech.drarivo.travelbudget.toolbar.metrics.MetricCardView
import tech.drarivo.travelbudget.toolbar.metrics.MetricType
import tech.drarivo.travelbudget.util.DateUtils
import java.util.Date
import java.util.UUID

/** A trip of the signed-up user and its expenses, stored through the app's own repositories. */
/** yyyyMMdd of today plus [days]. */
internal fun day(days: Int, from: Date = Date()): String = DateUtils.getDateStringYearMonthDay(DateUtils.plusDays(from, days))

/** The trip runs from 70 days ago to 10 days ahead, so it is the user's active trip. */
internal class TripData(activity: Activity, budget: Long = 0L) {
    // Reads the dependency graph from the application, and every repository below comes from it.
    // The current user id read next is whoever the session holds when the object is built, so a
    // TripData must come after signUp.
    val component = TravelBudgetApp.get(activity).component
    val userId: String = component.userSession().currentUserId
    val me: Traveler = component.travelerRepository().getTravelerByUserIdSync(userId)
    // Building the object stores the trip through addTrip as a side effect, with the given budget
    // passed unchanged.
    val trip = Trip(UUID.randomUUID().toString(), "Lisbon", "EUR", Date(), DateUtils.getDateFromYearMonthDayString(day(-70)),
            DateUtils.getDateFromYearMonthDayString(day(10)), budget, "currencies_1", userId, null, null)
            .also { component.tripRepository().addTrip(userId, it) }

    // Opens the default Realm, runs block, and closes the instance once it returns. Block must
    // therefore hand back detached copies (copyFromRealm) or plain values, because managed Realm
    // objects can't be used after close.
    fun <T> realm(block: (Realm) -> T): T = component.realmInstanceManager().defaultRealmInstance.let { r -> block(r).also { r.close() } }

    // Looks a category up by display name among the stored ones. The !! throws if no category has
    // that name, so names such as "Restaurants" must already exist.
    fun category(name: String): Category = realm { it.copyFromRealm(it.where(Category::class.java).equalTo("name", name).findFirst()!!) }

    fun traveler(name: String): Traveler {
        // Waits for the Completable before querying, so the new traveler is stored before it is
        // looked up by userName. Names should be unique, because findFirst returns only one match.
        component.travelerRepository().createTraveler(name, trip.uid).blockingAwait()
        return realm { it.copyFromRealm(it.where(Traveler::class.java).equalTo("userName", name).findFirst()!!) }
    }

    /** An expense in euros paid by [paidBy], split evenly between [splitWith]. */
    fun expense(day: String, cents: Long, category: String, notes: String, paidBy: Traveler = me,
                splitWith: List<Traveler> = listOf(me), place: Pair<String, String>? = null,
                paymentMethod: PaymentMethod? = null): Transaction {
        // The same transaction id also goes into every split id, so the splits are tied to the
        // transaction before anything is stored.
        val uid = UUID.randomUUID().toString()
        // Amount and home amount are equal because both currencies are EUR at rate 1. With a
        // place, the notes double as the location name, and the pair gives latitude first and
        // longitude second.
        val t = Transaction(uid = uid, amount = cents, currencyCode = "EUR", amountInHomeCurrency = cents,
                homeCurrencyCode = "EUR", notes = notes, yearMonthDayPaid = day, dateCreated = Date(),
                category = category(category), tripId = trip.uid, accessId = trip.accessId, traveler = paidBy,
                rate = "1.00000000", locationName = place?.let { notes }, lat = place?.first, lng = place?.second,
                paymentMethod = paymentMethod)
        // Adds one split per traveler in splitWith. Each split gets cents / splitWith.size by
        // integer division and also carries the full amount: 60_00 shared by two gives 30_00 each.
        // The uid!! requires stored travelers.
        splitWith.forEach { t.splits.add(Split(Split.generateSplitId(uid, it.uid!!), trip.uid, it.uid, cents / splitWith.size, cents)) }
        // Persists the transaction and its splits through the same repository the screens read
        // from.
        component.transactionRepository().addTransactions(listOf(t))
        return t
    }
}

/**
 * Runs the activity named in an intent's component, typically one Robolectric recorded in
 * nextStartedActivity. The intent is passed along so its extras reach the activity, which is then
 * taken through setup and left idle. The cast is unchecked, so T must match that class.
 */
internal fun <T : Activity> start(intent: Intent): T =
        @Suppress("UNCHECKED_CAST")
        (Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()).also { AppTest.idle() }

/**
 * Depth-first pre-order search: the view itself comes first if it matches, then each child subtree
 * in child order, so results follow the order of the view tree.
 */
internal fun <V : View> View.find(type: Class<V>): List<V> =
        (if (type.isInstance(this)) listOf(type.cast(this)!!) else emptyList()) +
                ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).find(type) } } ?: emptyList())

/**
 * Texts of the most recently shown dialog, so a dialog must have been shown before this is called.
 */
internal fun dialogTexts() = textsIn(ShadowDialog.getLatestDialog().window!!.decorView)

/**
 * Keeps only TextViews whose own visibility is VISIBLE and whose text isn't blank. A hidden parent
 * doesn't remove its children from the result.
 */
internal fun textsIn(view: View): List<String> =
        view.find(TextView::class.java).filter { it.visibility == View.VISIBLE && it.text.isNotBlank() }.map { it.text.toString() }

/** Each row of a list as the screen would show it, bound by the list's own adapter. */
internal fun rows(list: RecyclerView): List<String> = list.adapter!!.let { a ->
    (0 until a.itemCount).map { val h = a.createViewHolder(list, a.getItemViewType(it)); a.bindViewHolder(h, it); textsIn(h.itemView).joinToString(" ") }
}

/**
 * Each test signs up, seeds data through mainWith, and reads the built screens, using waitUntil
 * for asynchronous loads.
 */
class FeedStatsTest : AppTest() {

    /**
     * The order matters. signUp makes the user, TripData stores the active trip with a 100_00
     * budget, seed adds the rows, and only then is MainActivity built, so its first query sees
     * them. The data is returned as well so tests can reach the repositories.
     */
    private fun mainWith(seed: (TripData) -> Unit): Pair<MainActivity, TripData> {
        val first = signUp()
        val data = TripData(first, budget = 100_00)
        seed(data)
        return Pair(Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }, data)
    }

    @Test
    fun feedShowsDaysWithTotalsAndFiltersByMonth() {
        // The first day of last month always falls inside the trip, which starts 70 days back. It
        // is at most 61 days ago, as on the 31st of a month that follows a 31-day month.
        val lastMonth = java.util.Calendar.getInstance().apply { add(java.util.Calendar.MONTH, -1); set(java.util.Calendar.DAY_OF_MONTH, 1) }
                .let { DateUtils.getDateStringYearMonthDay(it.time) }
        val (main, _) = mainWith {
            it.expense(lastMonth, 12_50, "Restaurants", "Pasta")
            it.expense(lastMonth, 7_50, "Groceries", "Bread")
            it.expense(day(0), 30_00, "Accommodation", "Hostel")
        }
        val list = main.findViewById<RecyclerView>(R.id.transactions)
        // Rows load asynchronously, so the test waits until all three notes appear.
        waitUntil(30_000) { rows(list).joinToString().let { r -> listOf("Pasta", "Bread", "Hostel").all { r.contains(it) } } }

        // Date headers carry the day's total.
        val adapter = list.adapter as FeedAdapter
        // Collects the header ids of all items and drops duplicates. Each header is then bound at
        // the first item carrying its id, so every day group is rendered once.
        val headers = (0 until adapter.itemCount).map { adapter.getHeaderId(it) }.distinct().map { id ->
            val holder = adapter.onCreateHeaderViewHolder(list)
            adapter.onBindHeaderViewHolder(holder, (0 until adapter.itemCount).first { adapter.getHeaderId(it) == id })
            textsIn(holder.itemView).joinToString(" ")
        }
        // Last month's day totals 12_50 + 7_50 = 20.00, and today holds only the 30.00 expense.
        assertTrue(headers.toString(), headers.any { it.contains("20.00") })
        assertTrue(headers.toString(), headers.any { it.contains("30.00") })

        // Two months give a month tab each; choosing this month leaves only this month's expense.
        val tabs = main.findViewById<ViewGroup>(R.id.tabs_container)
        // Expenses in two different months should produce exactly two month tabs.
        waitUntil { tabs.childCount == 2 }
        // single fails unless exactly one tab text equals the current month's name.
        tabs.find(TextView::class.java).single { it.text == DateUtils.getMonthName(Date()) }.performClick()
        waitUntil { rows(list).joinToString().let { it.contains("Hostel") && !it.contains("Pasta") } }
    }

    @Test
    fun statsShowsCategoryShares_insightsAndTravelerBalances() {
        // The traveler is assigned inside the seed lambda, so it is lateinit rather than a val.
        lateinit var ana: Traveler
        val (main, data) = mainWith {
            ana = it.traveler("Ana")
            // The 60_00 dinner is shared with the second traveler, so each owes 30_00. The 40_00
            // market expense is paid and owed by that traveler alone.
            it.expense(day(-2), 60_00, "Restaurants", "Dinner", splitWith = listOf(it.me, ana))
            it.expense(day(-1), 40_00, "Groceries", "Market", paidBy = ana, splitWith = listOf(ana))
        }
        // Page 1 of the main pager holds the stats view, and idle lets the page attach before it
        // is searched.
        main.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        idle()
        val stats = main.window.decorView.find(StatsView::class.java).single()
        val chart = stats.findViewById<com.github.mikephil.charting.charts.PieChart>(R.id.chart)
        // Two categories were used, so the test waits for exactly two pie slices.
        waitUntil(30_000) { chart.data?.dataSet?.values?.size == 2 }
        // Slice values are the cent totals as floats. They are sorted because slice order isn't
        // part of the check.
        assertEquals(listOf(40_00f, 60_00f), chart.data.dataSet.values.map { it.value }.sorted())
        assertTrue(textsIn(stats.findViewById(R.id.legend_container)).containsAll(listOf("Restaurants", "€60.00", "Groceries", "€40.00")))

        // Insights: total to date; balances: Ana owes the user half of the dinner (amounts blurred, unpaid).
        val insights = stats.findViewById<View>(R.id.insights)
        // 60_00 + 40_00 gives a total that contains 100.
        waitUntil { textsIn(insights).any { it.contains("100") } }
        val balances = stats.findViewById<View>(R.id.traveler_balances_view)
        waitUntil { textsIn(balances).containsAll(listOf("Ana", main.getString(R.string.user_balances_owes), main.getString(R.string.user_balances_is_owed))) }
        // The second traveler paid 40_00 but owes 40_00 + 30_00 = 70_00, giving a balance of
        // -30_00.
        assertEquals(-30_00L, data.component.tripRepository().getTravelerBalance(data.trip.uid!!, ana.uid!!).balance)
    }

    @Test
    fun mapTabGetsTheExpensesWithAPlace() {
        val (main, _) = mainWith {
            it.expense(day(-1), 12_00, "Activities", "Museum", place = Pair("38.713900", "-9.139400"))
            it.expense(day(-1), 5_00, "Groceries", "Bread")
        }
        // Page 2 of the pager holds the map view.
        main.findViewById<ViewPager>(R.id.viewpager).currentItem = 2
        idle()
        val map = main.window.decorView.find(MapView::class.java).single()
        waitUntil(30_000) { map.markerTransactions.isNotEmpty() }
        // Only the expense given a place pair becomes a marker, because the bread expense has no
        // coordinates.
        assertEquals(listOf("Museum"), map.markerTransactions.map { it.notes })
        assertEquals("Lisbon", map.trip!!.name)
    }

    @Test
    fun toolbarMetricsShowTheTotalAndKeepTheChosenMetric() {
        val (main, data) = mainWith { it.expense(day(-1), 25_00, "Restaurants", "Lunch") }
        val left = main.findViewById<MetricCardView>(R.id.left_metric_view)
        // The total metric shows 25_00 as the whole number 25.
        waitUntil(30_000) { left.findViewById<TextView>(R.id.spent_of_budget).text == "25" }
        assertEquals(main.getString(R.string.metrics_total), left.findViewById<TextView>(R.id.label_spent_of_budget).text)

        // Clicking the card opens a popup menu of metrics, which is reached through the
        // application's latest popup window.
        left.performClick()
        idle()
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.find(ListView::class.java).single()
        // Picks the entry by menu item id rather than by position, so the result doesn't depend on
        // menu order.
        menu.performItemClick(null, (0 until menu.adapter.count).first { (menu.adapter.getItem(it) as MenuItem).itemId == R.id.action_metric_today }, 0)
        idle()
        assertEquals(main.getString(R.string.metrics_today), left.findViewById<TextView>(R.id.label_spent_of_budget).text)
        // The choice must be stored under the left card's preference key, not just shown on the
        // label.
        assertEquals(MetricType.TODAY, data.component.preferences().getMetricCardType("metric_card_left"))
    }

    @Test
    fun categoriesAreCreatedEditedDeletedAndLimitedToTenWithThatPackage() {
        val (main, data) = mainWith { }
        // Starts CategoryActivity as the app does, then runs the recorded intent with start,
        // because Robolectric records launches without running them. After the click, the screen
        // must be finishing, which shows the save was accepted.
        fun saveCategory(uid: String?, name: String, button: Int) {
            CategoryActivity.start(main, uid, true)
            val screen = start<CategoryActivity>(shadowOf(main).nextStartedActivity)
            screen.findViewById<EditText>(R.id.category_name).setText(name)
            screen.findViewById<View>(button).performClick()
            assertTrue(screen.isFinishing)
        }
        // Counts stored categories with exactly this name, so a count of 0 shows that a rename or
        // delete took effect.
        fun named(name: String) = data.realm { it.where(Category::class.java).equalTo("name", name).count() }

        saveCategory(null, "Souvenirs", R.id.create)
        val uid = data.category("Souvenirs").uid
        // Passing the stored uid makes this save an update that renames the category rather than
        // adding a second one.
        saveCategory(uid, "Gifts", R.id.update)
        assertEquals(0L, named("Souvenirs"))
        assertEquals("Gifts", data.category("Gifts").name)

        CategoryActivity.start(main, uid, true)
        val edit = start<CategoryActivity>(shadowOf(main).nextStartedActivity)
        // Uses the edit screen's delete action, and idle lets the deletion finish before the
        // count.
        shadowOf(edit).clickMenuItem(R.id.action_menu_delete_category)
        idle()
        assertEquals(0L, named("Gifts"))

        // The ten-categories package: the eleventh custom category is refused.
        Purchases.setPurchaserInfoForTesting(PurchaserInfo(mapOf(PurchasesHelper.ENTITLEMENT_10_CATEGORIES to
                EntitlementInfo(PurchasesHelper.ENTITLEMENT_10_CATEGORIES, true)), emptySet()))
        // The entitlement is set on Purchases itself. The finally block clears it whatever the
        // outcome, so it can't carry over into later tests.
        try {
            (1..10).forEach { saveCategory(null, "Custom $it", R.id.create) }
            val list = launch(EditCategoriesActivity::class.java)
            waitUntil(30_000) { rows(list.findViewById(R.id.categories)).any { it.contains("Custom 10") } }
            // Adding an eleventh category must open the limit dialog instead of the editor.
            list.findViewById<View>(R.id.fab_add_category).performClick()
            assertTrue(dialogTexts().contains(list.getString(R.string.categories_package_limit_reached)))
        } finally {
            Purchases.setPurchaserInfoForTesting(null)
        }
    }

    @Test
    fun paymentMethodsAreCreatedRenamedAndDeletedButNotWhileInUse() {
        val (main, data) = mainWith { }
        // Reads all payment methods as detached copies on each call, so every check sees the
        // current store.
        val repo = { data.realm { r -> r.copyFromRealm(r.where(PaymentMethod::class.java).findAll()) } }
        val list = launch(PaymentMethodListActivity::class.java)
        // The payment list reuses the fab_add_category id for its add button.
        list.findViewById<View>(R.id.fab_add_category).performClick()
        val create = start<EditPaymentMethodActivity>(shadowOf(list).nextStartedActivity)
        create.findViewById<EditText>(R.id.payment_method_name).setText("Travel card")
        create.findViewById<View>(R.id.save).performClick()
        val card = repo().single { it.name == "Travel card" }

        // An icon picker recreated with its screen (a rotation) has lost the screen's callback: it closes.
        val rotated = Robolectric.buildActivity(EditPaymentMethodActivity::class.java).setup()
        // Opens the icon picker on a freshly built edit screen. The activity is then recreated as
        // a configuration change would do.
        rotated.get().findViewById<View>(R.id.icon).performClick()
        idle()
        rotated.recreate()
        idle()
        // After recreation, no picker fragment may remain.
        assertTrue(rotated.get().supportFragmentManager.fragments.none { it is PaymentIconSelectionDialog })

        // Opening the screen by uid edits the stored method, so saving renames it in place.
        EditPaymentMethodActivity.start(main, card.uid)
        val rename = start<EditPaymentMethodActivity>(shadowOf(main).nextStartedActivity)
        rename.findViewById<EditText>(R.id.payment_method_name).setText("Revolut")
        rename.findViewById<View>(R.id.save).performClick()
        assertEquals("Revolut", repo().single { it.uid == card.uid }.name)

        // In use: refused.
        data.expense(day(-1), 9_00, "Restaurants", "Coffee", paymentMethod = repo().single { it.uid == card.uid })
        EditPaymentMethodActivity.start(main, card.uid)
        val used = start<EditPaymentMethodActivity>(shadowOf(main).nextStartedActivity)
        shadowOf(used).clickMenuItem(R.id.action_menu_delete_category)
        idle()
        assertTrue(dialogTexts().contains(used.getString(R.string.payment_method_message_cant_delete)))
        assertTrue(repo().any { it.uid == card.uid })

        // Removing the trip's transactions means the method is no longer used, so the same delete
        // now removes it.
        data.component.transactionRepository().deleteAllByTripWithoutSync(data.trip.uid!!)
        EditPaymentMethodActivity.start(main, card.uid)
        val unused = start<EditPaymentMethodActivity>(shadowOf(main).nextStartedActivity)
        shadowOf(unused).clickMenuItem(R.id.action_menu_delete_category)
        idle()
        assertTrue(repo().none { it.uid == card.uid })
    }
}
