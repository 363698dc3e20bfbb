/*
 * Robolectric checks of what screens draw rather than what they store. They cover onboarding
 * pictures across pages, the welcome card's caption colour, the minus sign of a negative insight
 * balance, and whether a premium benefit is on screen. The balance test seeds data through
 * TripData before building MainActivity, so its first load sees the rows.
 */
package tech.drarivo.travelbudget.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.main.MainActivity
import tech.drarivo.travelbudget.onboarding.OnboardingActivity
import tech.drarivo.travelbudget.premium.PremiumSubscriptionsActivity

/** What a screen shows a person at a glance: pictures, captions, signs and the premium benefits. */
class ScreensTest : AppTest() {

    @Test
    fun onboardingPagesShowTheirPictures() {
        val onboarding = launch(OnboardingActivity::class.java)
        val pager = onboarding.findViewById<ViewPager>(R.id.view_pager)
        val ids = listOf(R.id.image_train, R.id.image_man_at_train_station, R.id.image_background, R.id.image_airplane,
                R.id.image_woman_at_airport, R.id.image_man_at_airport, R.id.image_woman_at_beach, R.id.image_sunscreen, R.id.image_header)
        // Shows pages 0 to 2 in turn. Images that aren't on the current page may be absent, hence
        // the safe call. Across the pages, every id must turn up at least once with a drawable
        // set.
        val shown = (0..2).flatMap { page ->
            pager.currentItem = page
            idle()
            ids.filter { onboarding.findViewById<ImageView>(it)?.drawable != null }
        }
        assertEquals(ids.toSet(), shown.toSet())
    }

    @Test
    fun welcomeCardCaptionShowsInItsColour() {
        val main = signUp()
        var button: Button? = null
        // The welcome card's Add trip button appears in the transactions list once it has loaded.
        waitUntil { main.findViewById<RecyclerView>(R.id.transactions).find(Button::class.java).firstOrNull { it.text == "Add trip" }?.also { button = it } != null }
        val b = button!!
        val pixels = IntArray(b.width * b.height)
        // Draws the button into an ARGB bitmap and reads every pixel so pixels in the text colour
        // can be counted.
        Bitmap.createBitmap(b.width, b.height, Bitmap.Config.ARGB_8888).apply { b.draw(Canvas(this)) }.getPixels(pixels, 0, b.width, 0, 0, b.width, b.height)
        // The caption's own colour draws the letters only, not the whole button.
        assertTrue(pixels.count { it == b.currentTextColor } in 1 until pixels.size / 2)
    }

    @Test
    fun insightsShowTheSignOfANegativeBalance() {
        // No budget is given, so the trip keeps the default of 0.
        val data = TripData(signUp())
        data.expense(day(-1), 100_00, "Restaurants", "Dinner")
        // The expected -76.45 is 23.55 minus 100.00, so this Salary entry must count against the
        // dinner rather than add to it.
        data.expense(day(-1), 23_55, "Salary", "Pay")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        idle()
        val balance = main.findViewById<View>(R.id.balance_amount)
        waitUntil { textsIn(balance).joinToString("").contains("76.45") }
        // The test first waits for the digits alone, then requires the joined text to begin with
        // the minus sign.
        assertTrue(textsIn(balance).toString(), textsIn(balance).joinToString("").startsWith("-76.45"))
    }

    @Test
    fun premiumBenefitsShow() {
        // The screen is built without sign-up, straight from its own intent.
        val premium = start<PremiumSubscriptionsActivity>(PremiumSubscriptionsActivity.createIntent(RuntimeEnvironment.getApplication(), false))
        val benefit = premium.window.decorView.find(TextView::class.java).first { it.text == "Unlimited trips" }
        // getGlobalVisibleRect returns true only when some part of the benefit text lies within
        // the visible window.
        assertTrue(benefit.getGlobalVisibleRect(Rect()))
    }
}
