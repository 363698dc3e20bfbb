package tech.drarivo.travelbudget.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.authentication.SignUpActivity
import tech.drarivo.travelbudget.localservers.LocalServers
import tech.drarivo.travelbudget.main.MainActivity
import tech.drarivo.travelbudget.onboarding.OptInDialog
import java.io.File
import java.nio.ByteBuffer

/**
 * Base of the app's tests: the local server replacements run for the whole class and the app
 * (TravelBudgetApp, from the manifest) talks to them.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTest {

    /**
     * The native graphics runtime looks up its JNI classes once, on first use, after storing the
     * caller's JNIEnv in one shared slot: two threads that first use it at once (such as the image
     * loader's) swap their envs and abort the JVM ("Class not found: java/nio/FloatBuffer"). The main
     * thread makes that first use before each test.
     */
    @Before
    fun lookUpNativeGraphicsClassesOnTheMainThread() =
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4))

    companion object {
        private var servers: LocalServers? = null

        @JvmStatic
        @BeforeClass
        fun startServers() {
            servers = LocalServers.start()
        }

        @JvmStatic
        @AfterClass
        fun stopServers() {
            servers?.stop()
        }

        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        fun <T : Activity> launch(activity: Class<T>): T =
            Robolectric.buildActivity(activity).setup().get().also { idle() }

        /**
         * Runs the main looper until the condition holds: the app's work runs on its io
         * scheduler and comes back on the main thread.
         */
        fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
            val end = System.currentTimeMillis() + timeoutMs
            while (true) {
                idle()
                if (condition()) return
                check(System.currentTimeMillis() < end) { "Timed out waiting" }
                Thread.sleep(20)
            }
        }

        /** Signs up a new e-mail user through the sign-up screen and returns the main screen. */
        fun signUp(email: String = "traveler${System.nanoTime()}@example.com", password: String = "secret123"): MainActivity {
            val signUp = launch(SignUpActivity::class.java)
            signUp.findViewById<EditText>(R.id.input_email).setText(email)
            signUp.findViewById<EditText>(R.id.input_password).setText(password)
            signUp.findViewById<EditText>(R.id.input_password_confirmation).setText(password)
            signUp.findViewById<View>(R.id.button_signup).performClick()
            idle()
            val terms = signUp.supportFragmentManager.fragments.filterIsInstance<OptInDialog>().single().requireView()
            terms.findViewById<CheckBox>(R.id.check_box_toc).isChecked = true
            terms.findViewById<View>(R.id.button_confirm).performClick()
            var next: Intent? = null
            waitUntil { shadowOf(signUp).nextStartedActivity?.also { next = it } != null }
            return Robolectric.buildActivity(MainActivity::class.java, next).setup().get().also { idle() }
        }

        /** The texts on screen, top to bottom, as a person would read them. */
        fun textsOf(activity: Activity): List<String> {
            val texts = mutableListOf<String>()
            fun walk(view: View) {
                if (view.visibility != View.VISIBLE) return
                if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
                if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
            }
            walk(activity.window.decorView)
            return texts
        }

        fun screenshot(activity: Activity, file: File) {
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
