/*
 * Exercises traveler features end to end: search filtering, adding, inviting, renaming and
 * deleting a traveler, and settling a debt with a transfer. Each test signs up, seeds data through
 * TripData and starts screens from the intents the main activity records. It then drives the UI
 * and polls with waitUntil until the database or on-screen text reflects the change. The private
 * pick helper chooses entries in the drop-downs that search and transfer screens open as popup
 * windows.
 */
package tech.drarivo.travelbudget.app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.model.Traveler
import tech.drarivo.travelbudget.model.Trip
import tech.drarivo.travelbudget.search.SearchActivity
import tech.drarivo.travelbudget.stats.DropDownElement
import tech.drarivo.travelbudget.share.AddTravelerActivity
import tech.drarivo.travelbudget.share.EditTravelerActivity
import tech.drarivo.travelbudget.traveler_balance.TravelerBalanceActivity
import tech.drarivo.travelbudget.traveler_transfer.TravelerTransferActivity

class TravelersTest : AppTest() {

    /** Opens the drop-down behind [anchor] and picks the entry [which] chooses. */
    private fun pick(anchor: Int, screen: Activity, which: (DropDownElement) -> Boolean) {
        // The click must run first so the popup exists; idle lets it show before the lookup reads
        // the latest popup window.
        screen.findViewById<View>(anchor).performClick()
        idle()
        // single() fails the test if the popup holds no ListView or more than one.
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.find(ListView::class.java).single()
        // first() throws when no entry satisfies the predicate, so a missing name or id fails the
        // test here.
        val position = (0 until list.adapter.count).first { which(list.adapter.getItem(it) as DropDownElement) }
        list.performItemClick(null, position, 0)
        idle()
    }

    @Test
    fun searchFindsByTextAndNarrowsByCategoryAndTraveler() {
        val main = signUp()
        val data = TripData(main)
        val ana = data.traveler("Ana")
        data.expense(day(-1), 12_50, "Restaurants", "Pasta lunch")
        // Ana both pays and is the only one sharing this dinner, so it is the one match left once
        // the person filter is applied.
        data.expense(day(-1), 20_00, "Restaurants", "Pasta dinner", paidBy = ana, splitWith = listOf(ana))
        data.expense(day(-1), 8_00, "Groceries", "Pasta and bread")
        SearchActivity.start(main)
        val search = start<SearchActivity>(shadowOf(main).nextStartedActivity)
        // The results count is read from the premium_description view, which the assertions below
        // compare against the formatted search_results_count string.
        val count = search.findViewById<TextView>(R.id.premium_description)

        search.findViewById<EditText>(R.id.input_search_term).setText("pasta")
        // The first search gets 30 seconds. All three descriptions contain "pasta" regardless of
        // case: lunch, dinner, and "Pasta and bread".
        waitUntil(30_000) { count.text == search.getString(R.string.search_results_count, 3) }
        pick(R.id.chip_category, search) { it.name == "Restaurants" }
        // Filtering by Restaurants drops the Groceries expense, leaving lunch and dinner.
        waitUntil { count.text == search.getString(R.string.search_results_count, 2) }
        pick(R.id.chip_person, search) { it.name == "Ana" }
        // The person filter keeps only the dinner that involves Ana.
        waitUntil { count.text == search.getString(R.string.search_results_count, 1) }
    }

    @Test
    fun travelersAreAddedInvitedEditedAndDeleted() {
        val main = signUp()
        val data = TripData(main)
        // copyFromRealm yields an unmanaged copy, so the names are read from a detached snapshot
        // of the trip rather than from live realm objects.
        fun travelers() = data.realm { r -> r.copyFromRealm(r.where(Trip::class.java).equalTo("uid", data.trip.uid).findFirst()!!).travelers!!.map { it.userName } }

        val add = launch(AddTravelerActivity::class.java)
        // add_locally opens the traveler editor, whose intent is picked up from the add screen's
        // recorded starts.
        add.findViewById<View>(R.id.add_locally).performClick()
        val create = start<EditTravelerActivity>(shadowOf(add).nextStartedActivity)
        create.findViewById<EditText>(R.id.traveler_name).setText("Ana")
        create.findViewById<View>(R.id.create).performClick()
        waitUntil { create.isFinishing }
        assertTrue(travelers().contains("Ana"))

        // The invite link is shared and the trip now carries the shared access id.
        add.findViewById<View>(R.id.invite).performClick()
        var shared: Intent? = null
        // Drains the add screen's started intents until it finds the share chooser; any other
        // intents read along the way are discarded.
        waitUntil { generateSequence { shadowOf(add).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_CHOOSER }?.also { shared = it } != null }
        val text = shared!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The expected access id is the signed-up user's id, "-shared-", then the trip uid.
        val accessId = "${data.userId}-shared-${data.trip.uid}"
        assertTrue(text, text.contains("accessId=$accessId"))
        assertEquals(accessId, data.realm { it.where(Trip::class.java).equalTo("uid", data.trip.uid).findFirst()!!.accessId })

        // Ana is copied out of the realm so her uid stays readable after the query's realm call
        // ends.
        val ana = data.realm { it.copyFromRealm(it.where(Traveler::class.java).equalTo("userName", "Ana").findFirst()!!) }
        EditTravelerActivity.start(main, ana.uid)
        val edit = start<EditTravelerActivity>(shadowOf(main).nextStartedActivity)
        edit.findViewById<EditText>(R.id.traveler_name).setText("Ana Lima")
        edit.findViewById<View>(R.id.update).performClick()
        waitUntil { travelers().contains("Ana Lima") }

        EditTravelerActivity.start(main, ana.uid)
        val delete = start<EditTravelerActivity>(shadowOf(main).nextStartedActivity)
        // Deletion goes through the options menu rather than a button.
        shadowOf(delete).clickMenuItem(R.id.action_menu_delete_traveler)
        waitUntil { !travelers().contains("Ana Lima") }
    }

    @Test
    fun aTravelerWhoOwesSettlesWithATransfer() {
        val main = signUp()
        val data = TripData(main)
        val ana = data.traveler("Ana")
        // 60_00 split between me and Ana means each share is 30_00. Ana paid nothing, so her
        // balance should be -30_00.
        data.expense(day(-1), 60_00, "Restaurants", "Dinner", splitWith = listOf(data.me, ana))

        TravelerBalanceActivity.start(main, ana.uid!!)
        val balance = start<TravelerBalanceActivity>(shadowOf(main).nextStartedActivity)
        // Waits for the balance screen to render Ana's name before reading the repository balance.
        waitUntil { textsOf(balance).any { it.contains("Ana") } }
        assertEquals(-30_00L, data.component.tripRepository().getTravelerBalance(data.trip.uid!!, ana.uid!!).balance)

        TravelerTransferActivity.start(main, travelerId = ana.uid)
        val transfer = start<TravelerTransferActivity>(shadowOf(main).nextStartedActivity)
        // Typing "30" is expected to cover the 30_00 debt exactly.
        transfer.findViewById<EditText>(R.id.amount_spent).setText("30")
        // The recipient is matched by uid so the transfer goes to the signed-up user.
        pick(R.id.paid_to, transfer) { it.id == data.me.uid }
        transfer.findViewById<View>(R.id.save_button).performClick()
        waitUntil { transfer.isFinishing }
        // After the transfer, both sides come back to zero: Ana paid 30_00 back, and the signed-up
        // user's credit is cleared.
        assertEquals(0L, data.component.tripRepository().getTravelerBalance(data.trip.uid!!, ana.uid!!).balance)
        assertEquals(0L, data.component.tripRepository().getTravelerBalance(data.trip.uid!!, data.me.uid!!).balance)
    }
}
