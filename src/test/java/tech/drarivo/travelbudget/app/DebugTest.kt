package tech.drarivo.travelbudget.app

import android.view.View
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import tech.drarivo.travelbudget.R

class DebugTest : AppTest() {
    @Test
    fun debug() {
        freshInstall()
        val main = signUp()
        createTrip(main, "Kyoto", "EUR")
        ShadowLog.stream = System.out
        println("DEBUG open")
        main.findViewById<View>(R.id.fab_add_transaction).performClick()
        val e = startedBy(main)
        println("DEBUG opened")
        waitUntil(2000) { false }
    }
}
