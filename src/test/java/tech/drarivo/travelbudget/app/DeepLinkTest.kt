/*
 * Checks deep-link routing: each link goes to DeepLinkActivity as a VIEW intent, the activity must
 * finish at once, and the intents it started are compared by target class and extras. Every known
 * path in the test starts its screen together with MainActivity; a path with no route is forwarded
 * to whichever outside app resolves it.
 */
package tech.drarivo.travelbudget.app

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tech.drarivo.travelbudget.common.deep_link.DeepLinkActivity
import tech.drarivo.travelbudget.coupon.CouponActivity
import tech.drarivo.travelbudget.main.MainActivity
import tech.drarivo.travelbudget.premium.PremiumSubscriptionsActivity
import tech.drarivo.travelbudget.premium_subscriptions.restore_purchase.RestorePurchaseActivity
import tech.drarivo.travelbudget.transaction.CreateTransactionActivity

/** Links a signed-in user opens from outside: each route puts its screen above the main screen. */
class DeepLinkTest : AppTest() {

    /** Opens the link as Android would (a VIEW intent to DeepLinkActivity); returns what it started. */
    private fun open(link: String): List<Intent> {
        // Drains the launches left by sign-up, so the list returned below holds only what this
        // link started.
        generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList()
        val activity = Robolectric.buildActivity(DeepLinkActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
        idle()
        // The routing screen finishes itself right after dispatching.
        assertTrue(activity.isFinishing)
        return generateSequence { shadowOf(activity).nextStartedActivity }.toList()
    }

    /**
     * A set, so the order of the started intents does not matter.
     */
    private fun screens(intents: List<Intent>) = intents.map { it.component?.className }.toSet()

    @Test
    fun linksOpenTheirScreens() {
        val home = signUp()
        val main = MainActivity::class.java.name

        // The links mix https, http, a www host and a custom scheme; each of them reaches its
        // route.
        val upgrade = open("https://app-host.example/upgrade?offer=1")
        assertEquals(setOf(main, PremiumSubscriptionsActivity::class.java.name), screens(upgrade))
        // The offer query parameter arrives as the EXTRA_ACTIVATE_OFFER boolean on the
        // subscriptions screen.
        assertTrue(upgrade.single { it.component?.className != main }.getBooleanExtra(PremiumSubscriptionsActivity.EXTRA_ACTIVATE_OFFER, false))

        val addExpense = open("exampleapp://app-host.example/add-expense?notes=Taxi")
        assertEquals(setOf(main, CreateTransactionActivity::class.java.name), screens(addExpense))
        // The notes query parameter is passed on as an extra of the same name.
        assertEquals("Taxi", addExpense.single { it.component?.className != main }.getStringExtra("notes"))

        assertEquals(setOf(main, RestorePurchaseActivity::class.java.name), screens(open("https://www.app-host.example/restore-purchase/")))

        val coupon = open("http://app-host.example/coupon?id=SPRING")
        assertEquals(setOf(main, CouponActivity::class.java.name), screens(coupon))
        assertEquals("SPRING", coupon.single { it.component?.className != main }.getStringExtra(CouponActivity.KEY_CODE))

        // A path the app has no route for goes to the browser.
        val blog = "https://app-host.example/blog/post"
        // An outside app registered to resolve exactly this URL, so the forwarded intent has
        // somewhere to go.
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "org.example.browser"; name = "Browser" } }
        shadowOf(home.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(blog)), browser)
        // single(): an unknown path starts no main screen, only the outward VIEW intent aimed at
        // the resolved package.
        val other = open(blog).single()
        assertEquals(Intent.ACTION_VIEW, other.action)
        assertEquals(blog, other.dataString)
        assertEquals("org.example.browser", other.`package`)
    }
}
