/*
 * Helpers for passing a link or message to the user: building a forwarding Intent, opening a URI
 * in another app, and showing styled toasts. openInWebBrowser falls back to showErrorToast when no
 * other app can open the URI.
 */
package tech.drarivo.travelbudget.common.deep_link

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import tech.drarivo.travelbudget.R

/**
 * Copy [Intent.action] and [Intent.data] to a new Intent.
 */
fun Activity.copyActionAndDataToNewIntent(activityClass: Class<out Activity>): Intent {
    // The new Intent targets activityClass but carries the calling activity's action and data, so
    // a link is passed on unchanged; extras are not copied.
    val intent = Intent(
        this,
        activityClass,
    )
    intent.action = this.intent.action
    intent.data = this.intent.data
    return intent
}

fun Context.openInWebBrowser(uri: Uri) {
    val init = Intent(Intent.ACTION_VIEW, uri)
    // Every activity able to view the URI is listed, then entries from this app's own package are
    // dropped so the link is not handled by the app itself.
    val list = packageManager.queryIntentActivities(init, 0)
    val appInfos = list.map { it.activityInfo }
        .filter { it.packageName != "tech.drarivo.travelbudget" } //filter other apps
    val intents = appInfos.map { app ->
        Intent(Intent.ACTION_VIEW, uri).apply {
            data = uri
            `package` = app.packageName
        }
    }.toMutableList()
    // One target is started directly. With two or more, the first becomes the chooser's main
    // intent and the rest become initial intents, so three browsers give one main intent plus two
    // extras. With none, an error toast is shown.
    when {
        intents.size == 1 -> startActivity(intents.first()) //no need to create chooser
        intents.size > 1 -> {
            val mainIntent = intents.removeAt(0)
            val chooserIntent = Intent.createChooser(mainIntent, getString(R.string.open_link)).apply {
                putExtra(
                    Intent.EXTRA_INITIAL_INTENTS,
                    intents.toTypedArray() //add multiple choice
                )
            }
            //start activity
            startActivity(chooserIntent)
        }
        else -> showErrorToast(getString(R.string.no_app_supports_link))
    }
}

fun Context.showErrorToast(message: String) {
    // Both toasts inflate the same layout and differ in background and duration; the info toast
    // also forces black text.
    val layout = LayoutInflater.from(this).inflate(R.layout.toast, null)
    val messageTextView = layout.findViewById<TextView>(R.id.toast_message)
    layout.background = getDrawable(R.drawable.toast_frame_background_error)
    messageTextView.text = message
    Toast(this).apply {
        duration = Toast.LENGTH_LONG
        view = layout
        show()
    }
}

fun Context.showInfoToast(message: String) {
    val layout = LayoutInflater.from(this).inflate(R.layout.toast, null)
    val messageTextView = layout.findViewById<TextView>(R.id.toast_message)
    messageTextView.setTextColor(ContextCompat.getColor(this, R.color.black))
    layout.background = getDrawable(R.drawable.toast_frame_background_info)
    messageTextView.text = message
    Toast(this).apply {
        duration = Toast.LENGTH_SHORT
        view = layout
        show()
    }
}
