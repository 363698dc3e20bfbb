/*
 * Navigates to the parent activity declared in the manifest, clearing activities above it; the !!
 * throws when none is declared.
 */
package tech.drarivo.travelbudget.util

import android.app.Activity
import android.content.Intent
import androidx.core.app.NavUtils

fun Activity.navigateUp() {
    val upIntent = NavUtils.getParentActivityIntent(this)!!.apply {
        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
    }
    NavUtils.navigateUpTo(this, upIntent)
}
