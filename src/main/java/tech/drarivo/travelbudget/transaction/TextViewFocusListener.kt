package tech.drarivo.travelbudget.transaction

import android.view.View
import android.widget.TextView

/**
 * Shows the numpad instead of the soft keyboard while the amount field has focus.
 */
class TextViewFocusListener(private val numpad: Numpad, private val textView: TextView) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            numpad.hideKeyboard(textView)
            numpad.visibility = View.VISIBLE
        } else {
            numpad.visibility = View.GONE
        }
    }
}
