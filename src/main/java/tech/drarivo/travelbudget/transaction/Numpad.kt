/*
 * On-screen numeric keypad that edits a bound TextView in place of the system keyboard. It starts
 * hidden, and until setTextView binds a target every key does nothing. setTextView also suppresses
 * the soft keyboard and installs a focus listener. Digit and separator keys type their label at
 * the cursor or over the selection. Delete removes the selection or the character before the
 * cursor, a long press on delete clears all text, and dismiss clears focus from the target.
 */
package tech.drarivo.travelbudget.transaction

import android.content.Context
import android.os.Build
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import java.text.DecimalFormatSymbols
import tech.drarivo.travelbudget.R

class Numpad @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Target of all key presses; every handler checks it for null.
     */
    private var textView: TextView? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_numpad, this, true)
        // All keys share this view's onClick, which tells dismiss and delete apart by comparing
        // against the looked-up views.
        findViewById<Button>(R.id.num_one).setOnClickListener(this)
        findViewById<Button>(R.id.num_two).setOnClickListener(this)
        findViewById<Button>(R.id.num_three).setOnClickListener(this)
        findViewById<Button>(R.id.num_four).setOnClickListener(this)
        findViewById<Button>(R.id.num_five).setOnClickListener(this)
        findViewById<Button>(R.id.num_six).setOnClickListener(this)
        findViewById<Button>(R.id.num_seven).setOnClickListener(this)
        findViewById<Button>(R.id.num_eight).setOnClickListener(this)
        findViewById<Button>(R.id.num_nine).setOnClickListener(this)
        findViewById<Button>(R.id.num_zero).setOnClickListener(this)
        findViewById<Button>(R.id.num_separator).setOnClickListener(this)
        findViewById<ImageButton>(R.id.num_dismiss).setOnClickListener(this)
        findViewById<ImageButton>(R.id.num_delete).setOnClickListener(this)

        // Returning true consumes the long press, so the plain delete click does not also fire.
        findViewById<ImageButton>(R.id.num_delete).setOnLongClickListener(object: OnLongClickListener {
            override fun onLongClick(view: View): Boolean {
                val editable = textView?.editableText
                if (editable != null) {
                    editable.clear()
                }
                return true
            }
        })

        visibility = View.GONE

        // The separator key shows the default locale's decimal separator, for example a comma
        // under German formatting, and clicks type exactly that label.
        val decimalFormatSymbols = DecimalFormatSymbols.getInstance()
        findViewById<Button>(R.id.num_separator).setText(decimalFormatSymbols.decimalSeparator.toString())

    }

    fun setTextView(textView: TextView) {
        this.textView = textView
        disableSoftInputFromAppearing(textView)
        textView.onFocusChangeListener = TextViewFocusListener(this, textView)
    }

    override fun onClick(view: View) {
        if (view == findViewById<ImageButton>(R.id.num_delete)) {
            val locTv = this.textView
            val editable = locTv?.editableText
            if (locTv != null && editable != null) {
                val start = locTv.selectionStart
                // With characters 2 to 5 selected, those three characters are deleted; without a
                // selection one character before the cursor goes, and nothing happens at position
                // 0.
                if (start != locTv.selectionEnd) {
                    editable.delete(locTv.selectionStart!!, locTv!!.selectionEnd!!)
                } else if (locTv.selectionStart!! > 0) {
                    editable.delete(locTv.selectionStart!!.minus(1), locTv.selectionStart!!)
                }
            }
        } else if (view == findViewById<ImageButton>(R.id.num_dismiss)) {
            textView?.clearFocus()
        } else {
            val b = view as Button
            val locTv = this.textView
            val editable = locTv?.editableText
            if (locTv != null && editable != null) {
                val start = locTv.selectionStart
                // A selection is overwritten by the key's text; otherwise the text is inserted,
                // e.g. 5 with the cursor at 2 in 12.0 gives 125.0.
                if (start != locTv.selectionEnd) {
                    editable.replace(locTv.selectionStart!!, locTv.selectionEnd!!, b.text)
                } else {
                    editable.insert(locTv.selectionStart!!, b.text)
                }
            }
        }

    }

    /**
     * Stops the system keyboard from opening for the target while the numpad edits it, using
     * different calls per Android version.
     */
    private fun disableSoftInputFromAppearing(editText: TextView) {
        val cursorRes = R.drawable.white_cursor

        // From Android O on, there is no raw input type and no soft input on focus, and a tap
        // hides any open keyboard. The cursor drawable is swapped by reflection on a private
        // TextView field, and a reflection failure is silently ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            editText.setRawInputType(InputType.TYPE_NULL)
            editText.inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            editText.setShowSoftInputOnFocus(false)
            editText.setOnClickListener(object : OnClickListener {
                override fun onClick(view: View) {
                    hideKeyboard(editText)
                }
            })
            try {
                val cursor = TextView::class.java.getDeclaredField("mCursorDrawableRes")
                cursor.isAccessible = true
                cursor.set(editText, cursorRes)
            } catch (ignored: Exception) {
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Android N to before O: the keyboard is suppressed and hidden on tap, the text
            // becomes selectable, and the cursor is left unchanged.
            editText.inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            editText.setShowSoftInputOnFocus(false)
            editText.setOnClickListener(object : OnClickListener {
                override fun onClick(view: View) {
                    hideKeyboard(editText)
                }
            })
            editText.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
            editText.setTextIsSelectable(true)
        } else {
            // Older versions only turn off soft input on focus, and a reflection failure is
            // printed.
            editText.setShowSoftInputOnFocus(false)
            try {
                val cursor = TextView::class.java.getDeclaredField("mCursorDrawableRes")
                cursor.isAccessible = true
                cursor.set(editText, cursorRes)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Asks the input method manager to close any soft keyboard attached to the view's window, with
     * no extra flags.
     */
    internal fun hideKeyboard(view: View) {
        (this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }
}
