/*
 * Wraps an inflated layout with a TextView and a tick ImageView into a single ConstraintLayout and
 * exposes the label as a string property. On construction it inflates that layout into itself,
 * then reads its styled attributes once to set the text, a color shared by the text and the tick
 * tint, and an optional tick drawable. The text property later reads and writes the same TextView
 * by id.
 */
package tech.drarivo.travelbudget.common.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import tech.drarivo.travelbudget.R

class TextWithTickView : ConstraintLayout {

    /**
     * Looks the TextView up by id on every access instead of caching it, which works as soon as
     * the constructor has inflated the layout.
     */
    var text: String
        get() {
            val textView = findViewById<TextView>(R.id.textView)
            return textView.text.toString()
        }
        set(text) {
            val textView = findViewById<TextView>(R.id.textView)
            textView.text = text
        }


    /**
     * Both shorter constructors delegate to the three-argument one, so the layout is inflated once
     * whichever is used.
     */
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        inflateLayout(context, attrs)
    }

    private fun inflateLayout(context: Context, attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.view_text_with_tick, this, true)

        // In the layout editor no attributes are read, so the preview shows the inflated layout
        // unchanged.
        if (isInEditMode) {
            return
        }

        val array = context.obtainStyledAttributes(attrs, R.styleable.TextWithTickView)
        try {
            val text = array.getString(R.styleable.TextWithTickView_text)
            // Falls back to the white color resource when no textColor is given.
            val color = array.getColor(R.styleable.TextWithTickView_android_textColor, ContextCompat.getColor(context, R.color.white))
            val tickDrawableId = array.getResourceId(R.styleable.TextWithTickView_iconSrc, 0)
            // A resource id of 0 means the attribute is absent, so the layout's own tick image is
            // kept.
            if (tickDrawableId != 0) {
                val tickIcon = ContextCompat.getDrawable(context, tickDrawableId)
                val tickView = findViewById<ImageView>(R.id.tick)
                tickView.setImageDrawable(tickIcon)
            }
            // The color is applied to both text and tick only when a text attribute is set; with
            // no text, even an explicit textColor has no effect.
            if (text != null) {
                val textView = findViewById<TextView>(R.id.textView)
                textView.text = text
                textView.setTextColor(color)
                val tickView = findViewById<ImageView>(R.id.tick)
                tickView.setColorFilter(color)
            }
        } finally {
            // Recycling in finally hands the TypedArray back even if a lookup throws.
            array.recycle()
        }
    }
}
