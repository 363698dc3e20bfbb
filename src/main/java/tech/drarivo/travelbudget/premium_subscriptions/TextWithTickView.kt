/*
 * Shows a tick icon beside a line of text, inflated from a layout and styled from custom XML
 * attributes for text, size, colour and icon. Every constructor leads to the three-argument one,
 * which inflates at once, so the children exist before text is read or written. The text property
 * reads and writes the inner TextView directly and keeps no state of its own.
 */
package tech.drarivo.travelbudget.premium_subscriptions

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.extension.dp

class TextWithTickView : ConstraintLayout {
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflateLayout(context, attrs)
    }

    var text: String
        get() {
            val textView = this.findViewById<TextView>(R.id.textView)
            return textView.text.toString()
        }
        set(value) {
            val textView = this.findViewById<TextView>(R.id.textView)
            textView.text = value
        }

    private fun inflateLayout(context: Context, attrs: AttributeSet?) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_text_with_tick_new, this, true)
        // In the layout editor preview, attributes are skipped and only the inflated layout is
        // shown.
        if (isInEditMode) {
            return
        }

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextWithTickView)
        try {
            val text = typedArray.getString(R.styleable.TextWithTickView_text)
            // getDimensionPixelSize returns pixels, with 12.dp as the default, so the size is
            // later applied with COMPLEX_UNIT_PX to avoid scaling it twice.
            val textSize = typedArray.getDimensionPixelSize(R.styleable.TextWithTickView_textSize, 12.dp)
            val color = typedArray.getColor(R.styleable.TextWithTickView_android_textColor, ContextCompat.getColor(context, R.color.white))
            // A result of 0 means no icon attribute was given, and the layout's own tick drawable
            // stays.
            val icon = typedArray.getResourceId(R.styleable.TextWithTickView_iconSrc, 0)
            if (icon != 0) {
                val drawableIcon = ContextCompat.getDrawable(context, icon)
                findViewById<ImageView>(R.id.tick).setImageDrawable(drawableIcon)
            }
            // Colour, size and tick tint are applied only when the text attribute is present;
            // otherwise the layout defaults remain.
            if (text != null) {
                findViewById<TextView>(R.id.textView).text = text
                findViewById<TextView>(R.id.textView).setTextColor(color)
                findViewById<TextView>(R.id.textView).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
                findViewById<ImageView>(R.id.tick).setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryLight))
            }
        } finally {
            // Recycled in finally so the TypedArray is released even if reading an attribute
            // throws.
            typedArray.recycle()
        }
    }
}
