package tech.drarivo.travelbudget.common.utils

import android.content.Context
import android.content.Intent
import tech.drarivo.travelbudget.R

object IntentUtils {

    /**
     * A chooser for sharing the url as plain text, with the app name as subject.
     */
    fun buildShareIntent(context: Context, url: String): Intent {
        val sendIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
            putExtra(Intent.EXTRA_TEXT, url)
        }
        return Intent.createChooser(sendIntent, null)
    }
}
