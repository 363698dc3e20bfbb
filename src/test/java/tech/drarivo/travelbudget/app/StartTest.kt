package tech.drarivo.travelbudget.app

import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import tech.drarivo.travelbudget.main.MainActivity
import tech.drarivo.travelbudget.onboarding.OnboardingActivity
import java.io.File

/**
 * The start, as Android does it: TravelBudgetApp, then the launcher activity. A logged-out user is
 * sent to the onboarding. Also the README's start command: it prints the texts on screen and
 * writes target/start.png.
 */
class StartTest : AppTest() {

    @Test
    fun aLoggedOutUserStartsAtTheOnboarding() {
        FirebaseAuth.getInstance().signOut() // an earlier test class may have left its user signed in
        val main = launch(MainActivity::class.java)
        val next = shadowOf(main).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, next.component!!.className)

        val onboarding = org.robolectric.Robolectric.buildActivity(OnboardingActivity::class.java, next).setup().get()
        idle()
        val texts = textsOf(onboarding)
        println("Screen: ${onboarding.javaClass.simpleName}")
        texts.forEach { println("  $it") }
        screenshot(onboarding, File("target/start.png"))
        assert(texts.isNotEmpty())
    }
}
