/*
 * Robolectric tests of what an unpaid user meets: the upsell dialog and ad on the main screen, the
 * subscription offers with a purchase that fails, restore and coupon flows, and gated CSV export
 * and place search. Most tests end by capturing, with started, the intent that a click produces
 * and comparing its target class, since Robolectric records launches instead of running them. When
 * a screen must be inspected, open builds the activity from such an intent. isPremium reads
 * premium access straight from the purchases helper to confirm nothing was granted.
 */
package tech.drarivo.travelbudget.app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.TravelBudgetApp
import tech.drarivo.travelbudget.coupon.CouponActivity
import tech.drarivo.travelbudget.feature_upsell.FeatureUpsellActivity
import tech.drarivo.travelbudget.main.MainActivity
import tech.drarivo.travelbudget.places.PlacesActivity
import tech.drarivo.travelbudget.premium.PremiumSubscriptionsActivity
import tech.drarivo.travelbudget.premium.UpsellDialog
import tech.drarivo.travelbudget.premium_subscriptions.restore_purchase.RestorePurchaseActivity

/** A user who hasn't paid (the billing stand-in's answer) meets upsells where premium features are. */
class PremiumTest : AppTest() {

    /** Clears the record of started activities, then returns the class of the one started by [action]. */
    private fun started(action: () -> Unit): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Drains intents that were already recorded, for instance by signUp, so the one read
        // afterwards is the one the action started. The method returns that Intent itself.
        generateSequence { app.nextStartedActivity }.toList()
        action()
        var next: Intent? = null
        // Polls until an intent is recorded, keeping the first one read in next.
        waitUntil { app.nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    private fun <T : Activity> open(intent: Intent, activity: Class<T>): T =
        Robolectric.buildActivity(activity, intent).setup().get().also { idle() }

    /**
     * The trampoline scheduler runs the check on the calling thread, so blockingGet doesn't depend
     * on another thread.
     */
    private fun isPremium() = TravelBudgetApp.get(RuntimeEnvironment.getApplication()).component
        .purchasesHelper().hasPremiumAccess(io.reactivex.schedulers.Schedulers.trampoline()).blockingGet()

    @Test
    fun mainScreenShowsTheUpsellDialogAndAnAdSlot() {
        val main = signUp()
        var dialog: UpsellDialog? = null
        // The dialog is added asynchronously after sign-up, so the test waits for it among the
        // fragments.
        waitUntil { main.supportFragmentManager.fragments.filterIsInstance<UpsellDialog>().firstOrNull()?.also { dialog = it } != null }
        assertEquals(main.getString(R.string.subscription_upsell_dialog_title),
            dialog!!.requireView().findViewById<android.widget.TextView>(R.id.title).text.toString())
        assertEquals(View.VISIBLE, main.findViewById<AdView>(R.id.ad_view).visibility)
        val next = started { dialog!!.requireView().findViewById<View>(R.id.button_confirm).performClick() }
        assertEquals(PremiumSubscriptionsActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun subscriptionsListTheOfferingsAndAPurchaseFails() {
        val main = signUp()
        val premium = open(PremiumSubscriptionsActivity.createIntent(main, false), PremiumSubscriptionsActivity::class.java)
        // Waits until all three offer prices are shown, since they appear only once the offerings
        // load.
        waitUntil { textsOf(premium).containsAll(listOf("$3.99", "$29.99", "$59.99")) }
        premium.findViewById<View>(R.id.premium_option_1month).performClick()
        // The expected failure message is the formatted error string with the error name
        // PurchaseNotAllowedError.
        val error = premium.getString(R.string.premium_purchase_error, "PurchaseNotAllowedError")
        waitUntil { error in textsOf(premium) }
        assertFalse(isPremium())
    }

    @Test
    fun restoreWithNothingToRestoreGoesBackToMainUnpaid() {
        val main = signUp()
        // The action is opening the restore screen itself. With nothing to restore, it then starts
        // MainActivity.
        val next = started { open(RestorePurchaseActivity.createIntent(main), RestorePurchaseActivity::class.java) }
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertFalse(isPremium())
    }

    @Test
    fun anInvalidCouponIsRefused() {
        val main = signUp()
        // The code reaches the screen through the intent. An unknown code shows the invalid-code
        // view and keeps the offer hidden.
        val coupon = open(CouponActivity.createIntent(main, "NOT-A-CODE"), CouponActivity::class.java)
        waitUntil { coupon.findViewById<View>(R.id.invalid_code_container).visibility == View.VISIBLE }
        assertEquals(View.GONE, coupon.findViewById<View>(R.id.offer_info_container).visibility)
    }

    @Test
    fun csvExportOpensTheFeatureUpsell() {
        val main = signUp()
        // The export menu action starts the upsell screen instead of exporting.
        val next = started { shadowOf(main).clickMenuItem(R.id.action_export_to_csv) }
        assertEquals(FeatureUpsellActivity::class.java.name, next.component!!.className)
        val upsell = open(next, FeatureUpsellActivity::class.java)
        assertTrue(upsell.getString(R.string.feature_csv_title) in textsOf(upsell))
        val premium = started { upsell.findViewById<View>(R.id.premium_button).performClick() }
        assertEquals(PremiumSubscriptionsActivity::class.java.name, premium.component!!.className)
    }

    @Test
    fun placesSearchIsGated() {
        signUp()
        val places = open(Intent(RuntimeEnvironment.getApplication(), PlacesActivity::class.java), PlacesActivity::class.java)
        waitUntil { places.findViewById<View>(R.id.view_premium_required).visibility == View.VISIBLE }
        // While premium is required, the search field stays disabled.
        assertFalse(places.findViewById<EditText>(R.id.input_place).isEnabled)
        val next = started { places.findViewById<View>(R.id.button_premium).performClick() }
        assertEquals(PremiumSubscriptionsActivity::class.java.name, next.component!!.className)
    }
}
