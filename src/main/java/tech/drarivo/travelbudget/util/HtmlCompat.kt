/*
 * Parses an HTML string into styled text, picking the Html.fromHtml overload the running API level
 * offers.
 */
package tech.drarivo.travelbudget.util

import android.os.Build
import android.text.Html
import android.text.Spanned

@Suppress("DEPRECATION")
class HtmlCompat {

    companion object {

        fun fromHtml(text: String): Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Legacy mode on API 24 and up keeps the older single-argument parsing behaviour.
            Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(text)
        }
    }
}
