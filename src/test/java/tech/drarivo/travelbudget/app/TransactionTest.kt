/*
 * Walks the expense screens as a user would: adding, splitting, spreading, editing and deleting
 * transactions, choosing currencies, custom rates and countries, and attaching an image. Every
 * test runs between two freshInstall calls. Premium is switched on partway through a test by
 * handing RevenueCat a purchaser with the full_premium entitlement, and the After step removes it.
 * Screens are followed through the intents they start, and saves are awaited by polling the stored
 * transactions. Amounts are checked in minor units of the home currency, converted at the FX
 * server's rates or at a custom one.
 */
package tech.drarivo.travelbudget.app

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.PurchaserInfo
import com.revenuecat.purchases.Purchases
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.feature_upsell.FeatureUpsellActivity
import tech.drarivo.travelbudget.images.FullscreenImageActivity
import tech.drarivo.travelbudget.images.ImageSourceDialog
import tech.drarivo.travelbudget.select_currency.CurrencyActivity
import tech.drarivo.travelbudget.select_country.SelectCountryActivity
import tech.drarivo.travelbudget.transaction.CreateTransactionActivity
import tech.drarivo.travelbudget.transaction.SpreadExpenseDialog
import tech.drarivo.travelbudget.transaction.splitting.SplitDialog
import java.net.URL

class TransactionTest : AppTest() {

    @org.junit.Before
    fun fresh() = freshInstall()

    @After
    fun unpaid() {
        // Clears the test purchaser before the fresh install, so premium set in one test does not
        // carry into the next.
        Purchases.setPurchaserInfoForTesting(null)
        freshInstall()
    }

    /**
     * Gives RevenueCat a purchaser holding an entitlement named full_premium; the tests then check
     * that screens opened afterwards unlock premium features.
     */
    private fun premium() = Purchases.setPurchaserInfoForTesting(
            PurchaserInfo(mapOf("full_premium" to EntitlementInfo("full_premium", true)), emptySet()))

    private fun newExpense(main: Activity): FragmentActivity {
        main.findViewById<View>(R.id.fab_add_transaction).performClick()
        // Cast to FragmentActivity because the dialogs of the new screen are read through its
        // supportFragmentManager.
        return startedBy(main) as FragmentActivity
    }

    /**
     * peekNextStartedActivity leaves the intent queued, so a later startedBy can still take the
     * same screen.
     */
    private fun opened(from: Activity, screen: Class<*>) = shadowOf(from).peekNextStartedActivity()?.component?.className == screen.name

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Picks item [position] of the drop-down list the screen shows; returns its text. */
    private fun pickFromPopup(position: Int): String {
        // Reads the newest popup window's ListView. The item view for position is built from the
        // adapter, its first TextView gives the label, and performItemClick delivers the choice as
        // a tap would.
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.first(ListView::class.java)!!
        val item = list.adapter.getView(position, null, list)
        val text = item.first(TextView::class.java)!!.text.toString()
        list.performItemClick(item, position, list.adapter.getItemId(position))
        idle()
        return text
    }

    /** Add, edit and delete an expense (with a currency and rate from the FX server, and a country); an income. */
    @Test
    fun addEditAndDeleteAnExpenseAndAnIncome() {
        val main = signUp()
        // The shared Rome trip brings in Olivia, the second traveler the uneven split below
        // divides with.
        joinSharedTrip(main, "Rome", "EUR")
        val expense = newExpense(main)
        expense.tap("Restaurants")
        expense.findViewById<EditText>(R.id.amount_spent).setText("3000")
        expense.findViewById<EditText>(R.id.notes).setText("Sushi dinner")
        expense.findViewById<View>(R.id.currency_button).performClick()
        pickCurrency(expense, "JPY")
        assertEquals("JPY", expense.text(R.id.currency_textview))
        expense.findViewById<View>(R.id.country_input).performClick()
        // answer gets the country screen; typing Japan filters the list before the tap.
        answer(expense) { it.findViewById<EditText>(R.id.input_country).setText("Japan"); it.tap("Japan") }
        expense.findViewById<View>(R.id.date_input).performClick()
        setDate(daysFromNow(-1))
        expense.findViewById<View>(R.id.payment_method).performClick()
        // Takes the second payment method in the list and keeps its label to compare with the
        // saved one.
        val paymentMethod = pickFromPopup(1)
        // Split unevenly: of 3000 yen, 2000 for Olivia, 1000 for this user.
        expense.findViewById<View>(R.id.paid_by).performClick()
        // Waits until the split sheet is in the fragment manager before reading its view.
        waitUntil { expense.supportFragmentManager.fragments.any { it is SplitDialog } }
        val split = expense.supportFragmentManager.fragments.filterIsInstance<SplitDialog>().single().requireView()
        split.findViewById<View>(R.id.button_uneven).performClick()
        idle()
        val rows = split.findViewById<RecyclerView>(R.id.split_travelers_view)
        // single requires exactly one row containing Olivia. The next line gives the only other
        // row the remaining 1000.
        val olivia = (0 until rows.childCount).map { rows.getChildAt(it) }.single { it.withText("Olivia") != null }
        olivia.findViewById<EditText>(R.id.custom_amount).setText("2000")
        (0 until rows.childCount).map { rows.getChildAt(it) }.single { it !== olivia }.findViewById<EditText>(R.id.custom_amount).setText("1000")
        split.findViewById<View>(R.id.button_save).performClick()
        idle()
        // Income categories are premium: an unpaid user doesn't see them.
        assertNull(expense.window.decorView.withText("Salary"))
        expense.findViewById<View>(R.id.save_button).performClick()
        // Saving is awaited by polling the stored transactions until the one expense appears.
        waitUntil { transactions().size == 1 }

        val saved = transactions().single()
        assertEquals(3000L, saved.amount)
        assertEquals("JPY", saved.currencyCode)
        // 3000 yen at the FX server's rates (0.92 EUR and 151.5 JPY to the dollar): 18.2178 EUR, cut to cents.
        assertEquals(1821L, saved.amountInHomeCurrency)
        assertEquals("Sushi dinner", saved.notes)
        assertEquals("category_restaurants", saved.category!!.uid)
        assertEquals("JP", saved.country!!.code)
        // sameDay ignores the time of day, which differs between the pick and the check.
        assertTrue(sameDay(saved.datePaid, daysFromNow(-1)))
        assertEquals(paymentMethod, saved.paymentMethod!!.localizedName(expense))
        // Maps traveler uid to name, using me for the traveler without a userName, so the splits
        // below can be keyed by name.
        val names = component.tripRepository().getActiveTripSync(userId)!!.travelers!!.associate { it.uid to (it.userName ?: "me") }
        // Shares are kept in the home currency: 2000 yen are 12.14 EUR, 1000 yen 6.07 EUR.
        assertEquals(mapOf("Olivia" to 1214L, "me" to 607L), saved.splits.associate { names[it.forTravelerId] to it.share })

        // An income of 500 euros, with premium.
        premium()
        val income = newExpense(main)
        // Salary is an income category, visible now that the user is premium.
        income.tap("Salary")
        income.findViewById<EditText>(R.id.amount_spent).setText("500")
        income.findViewById<View>(R.id.currency_button).performClick()
        pickCurrency(income, "EUR")
        income.findViewById<View>(R.id.save_button).performClick()
        waitUntil { transactions().size == 2 }
        val salary = transactions().single { it.uid != saved.uid }
        assertTrue(salary.isIncome)
        // 500 euros on a euro trip are stored as 50000 cents, with no conversion.
        assertEquals(50000L, salary.amountInHomeCurrency)
        // An income gets no splits between travelers.
        assertTrue(salary.splits.isEmpty())

        // A spread sheet recreated with its screen (a rotation) has lost the screen's fields: it closes.
        CreateTransactionActivity.start(main, saved.uid!!)
        // Builds the edit screen from the intent that start() queued, keeping the controller so
        // the activity can be recreated.
        val rotated = Robolectric.buildActivity(CreateTransactionActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        rotated.get().findViewById<View>(R.id.spread_period_input).performClick()
        waitUntil { rotated.get().supportFragmentManager.fragments.any { it is SpreadExpenseDialog } }
        // recreate destroys the activity and rebuilds it from its saved state, as a rotation does.
        rotated.recreate()
        idle()
        // The restored spread sheet must have closed itself.
        assertTrue(rotated.get().supportFragmentManager.fragments.none { it is SpreadExpenseDialog })

        // Edit, opened from the feed: new notes, another category, and spread over three days.
        main.tap("Sushi dinner")
        // Tapping the feed item opens the edit screen with the expense's fields filled in.
        val edit = startedBy(main) as FragmentActivity
        assertEquals("Sushi dinner", edit.text(R.id.notes))
        edit.findViewById<EditText>(R.id.notes).setText("Sushi and sake")
        edit.findViewById<View>(R.id.category_icon).performClick()
        edit.tap("Flights")
        edit.findViewById<View>(R.id.spread_period_input).performClick()
        waitUntil { edit.supportFragmentManager.fragments.any { it is SpreadExpenseDialog } }
        val spread = edit.supportFragmentManager.fragments.filterIsInstance<SpreadExpenseDialog>().single().requireView()
        spread.findViewById<View>(R.id.plus).performClick()
        // One tap on plus must show 3, the number of expenses the amount is spread into.
        assertEquals("3", spread.findViewById<TextView>(R.id.number_of_expenses).text.toString())
        spread.findViewById<Button>(R.id.button_create).performClick()
        idle()
        edit.findViewById<View>(R.id.save_button).performClick()
        // Four rows: the income plus three daily expenses that take the place of the single sushi
        // expense.
        waitUntil { transactions().size == 4 }
        val days = transactions().filter { it.uid != salary.uid }
        // 3000 yen spread over three days gives 1000 each.
        assertEquals(listOf(1000L, 1000L, 1000L), days.map { it.amount })
        // All three share the edited notes, the new category and one non-null spreadId that links
        // them.
        assertTrue(days.all { it.notes == "Sushi and sake" && it.category!!.uid == "category_flights" && it.spreadId != null && it.spreadId == days[0].spreadId })

        // Delete: the whole spread goes.
        CreateTransactionActivity.start(main, days[1].uid!!)
        val delete = startedBy(main)
        shadowOf(delete).clickMenuItem(R.id.action_menu_delete_transaction)
        waitUntil { transactions().size == 1 }
        // Only the income remains, so the delete took all three spread expenses.
        assertEquals(salary.uid, transactions().single().uid)
    }

    /** The currency list shows the FX server's rates; a custom rate is premium, is saved and is used. */
    @Test
    fun pickACurrencyWithACustomRate() {
        val main = signUp()
        createTrip(main, "Kyoto", "EUR")
        val expense = newExpense(main)
        expense.tap("Restaurants")
        expense.findViewById<View>(R.id.currency_button).performClick()
        val currencies = startedBy(expense)
        currencies.findViewById<EditText>(R.id.input_currency).setText("JPY")
        // 1 EUR = 151.5 / 0.92 = 164.67 JPY at the FX server's rates (163 with the bundled ones).
        waitUntil { currencies.window.decorView.withText("Japanese Yen") != null }
        // One euro is shown in whole yen, so 164.67 appears as ¥165.
        assertTrue(textsOf(currencies).toString(), textsOf(currencies).contains("€1 = ¥165"))

        currencies.findViewById<View>(R.id.fab_add_fx_rate).performClick()
        // An unpaid user is sent to the feature upsell instead of the rate screen.
        waitUntil { opened(currencies, FeatureUpsellActivity::class.java) }
        // Takes the upsell intent off the queue so the next opened check sees the rate screen.
        shadowOf(currencies).nextStartedActivity

        premium()
        currencies.findViewById<View>(R.id.fab_add_fx_rate).performClick()
        waitUntil { opened(currencies, CurrencyActivity::class.java) }
        val custom = startedBy(currencies) as CurrencyActivity
        custom.findViewById<View>(R.id.selected_currency).performClick()
        pickCurrency(custom, "JPY")
        // A lone separator is no rate: refused as an empty one, and the screen stays.
        custom.findViewById<EditText>(R.id.converted_amount).setText(".")
        shadowOf(custom).clickMenuItem(R.id.action_menu_save_fxrate)
        // The save was refused, so the screen is not finishing.
        assertFalse(custom.isFinishing)
        custom.findViewById<EditText>(R.id.converted_amount).setText("160")
        shadowOf(custom).clickMenuItem(R.id.action_menu_save_fxrate)
        // A rate of 160 yen per euro is accepted and the screen finishes.
        assertTrue(custom.isFinishing)

        // Two Japanese Yen rows means the custom rate was added beside the server's.
        waitUntil { textsOf(currencies).count { it == "Japanese Yen" } == 2 || error(textsOf(currencies)) }
        currencies.finish()
        // Opened again, the list starts with the custom rate.
        expense.findViewById<View>(R.id.currency_button).performClick()
        // answer taps the first Japanese Yen row, which is the custom rate.
        answer(expense) { it.tap("Japanese Yen") }
        assertEquals("JPY", expense.text(R.id.currency_textview))
        expense.findViewById<EditText>(R.id.amount_spent).setText("1600")
        expense.findViewById<View>(R.id.save_button).performClick()
        waitUntil { transactions().size == 1 }
        // 1600 yen at the custom 160 per euro is 10 euros, so 1000 cents; the server's rate would
        // give a different amount.
        assertEquals(1000L, transactions().single().amountInHomeCurrency)
    }

    /** The country list filters by the search and a tap returns the country's code. */
    @Test
    fun pickACountry() {
        val main = signUp()
        createTrip(main, "Reykjavik", "ISK")
        val expense = newExpense(main)
        expense.tap("Activities")
        expense.findViewById<View>(R.id.country_input).performClick()
        val countries = startedBy(expense) as SelectCountryActivity
        val list = countries.findViewById<RecyclerView>(R.id.countries)
        // Once loaded, the full list has more than 200 countries; the search must then bring it
        // below that.
        waitUntil { list.adapter!!.itemCount > 200 }
        countries.findViewById<EditText>(R.id.input_country).setText("ice")
        waitUntil { list.adapter!!.itemCount < 200 }
        // Iceland is the only visible row left after the search for ice.
        assertEquals(listOf("Iceland"), (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() })
        countries.tap("Iceland")
        // The tap sets the screen's result to an intent carrying IS under EXTRA_COUNTRY_CODE.
        assertEquals("IS", shadowOf(countries).resultIntent.getStringExtra(SelectCountryActivity.EXTRA_COUNTRY_CODE))
    }

    /** A gallery image is uploaded to the image server, attached to the expense and shown full screen. */
    @Test
    fun attachAnImageAndViewItFullScreen() {
        // Eight fixed bytes serve as the picked file; the image server must later return exactly
        // these bytes.
        val bytes = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1, 2, 3, 4)
        val uri = Uri.parse("content://test.gallery/receipt.png")
        // Registers Gallery under the authority test.gallery so the content uri resolves, while
        // the resolver's stream supplier hands out the bytes for it.
        Robolectric.setupContentProvider(Gallery::class.java, "test.gallery")
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStreamSupplier(uri) { bytes.inputStream() }
        val main = signUp()
        createTrip(main, "Paris", "EUR")
        val expense = newExpense(main)
        expense.tap("Shopping")

        // Unpaid: attaching an image asks to upgrade.
        expense.findViewById<View>(R.id.add_image_button).performClick()
        waitUntil { expense.supportFragmentManager.fragments.any { it is androidx.fragment.app.DialogFragment } }
        // A dialog appears, but not ImageSourceDialog; every dialog is then dismissed so the next
        // step starts with none showing.
        assertTrue(expense.supportFragmentManager.fragments.none { it is ImageSourceDialog })
        expense.supportFragmentManager.fragments.filterIsInstance<androidx.fragment.app.DialogFragment>().forEach { it.dismiss() }

        premium()
        // Storage permissions are granted so the image picker opens without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        expense.findViewById<View>(R.id.add_image_button).performClick()
        waitUntil { expense.supportFragmentManager.fragments.any { it is ImageSourceDialog } }
        expense.supportFragmentManager.fragments.filterIsInstance<ImageSourceDialog>().single().requireView()
                .findViewById<View>(R.id.button_pick_image).performClick()
        idle()
        val pick = shadowOf(expense).nextStartedActivityForResult
        // Drains any other started activities so the later opened and startedBy checks see only
        // new starts.
        while (shadowOf(expense).nextStartedActivity != null) Unit
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.action)
        // The picker returns the gallery uri as the user's choice.
        shadowOf(expense).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        val image = expense.findViewById<View>(R.id.image)
        expense.findViewById<EditText>(R.id.amount_spent).setText("25")
        expense.findViewById<View>(R.id.currency_button).performClick()
        pickCurrency(expense, "EUR")

        // The upload is done when tapping the image opens it full screen.
        waitUntil { image.performClick(); idle(); opened(expense, FullscreenImageActivity::class.java) }
        // The poll before this taps the image each round until FullscreenImageActivity is queued,
        // so it ends only once the upload has finished.
        val fullscreen = startedBy(expense) as FullscreenImageActivity
        val url = fullscreen.imageUrl
        // The image URL must begin with the address given by the travelbudget.images.url property.
        assertTrue(url, url.startsWith(System.getProperty("travelbudget.images.url")!!))
        // Downloading that URL must return exactly the bytes that were picked.
        assertArrayEquals(bytes, URL(url).readBytes())

        expense.findViewById<View>(R.id.save_button).performClick()
        waitUntil { transactions().size == 1 }
        // The saved expense keeps the uploaded image's URL.
        assertEquals(url, transactions().single().imageUrl)
    }

    /** Stands in for the gallery app's documents provider (its content is registered with the resolver). */
    class Gallery : ContentProvider() {
        /**
         * Only onCreate and getType return real answers; queries and writes return null or 0, and
         * the bytes come from the resolver's registered stream supplier instead.
         */
        override fun onCreate() = true
        override fun getType(uri: Uri) = "image/png"
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }
}
