/*
 * Compound button that inflates a layout holding an icon, a label and a sublabel, and gives itself
 * a white ripple background and a minimum height from getDp on 48. Styled attributes set the
 * initial texts, icon and sublabel visibility once in the constructor. After that, the properties
 * read and write the child views directly and keep no state of their own.
 */
package tech.drarivo.travelbudget.common.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ImageViewCompat

import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.extension.getDp

class IconButton : ConstraintLayout {

    var label: String
        get() = findViewById<TextView>(R.id.label_textview).text.toString()
        set(value) {
            findViewById<TextView>(R.id.label_textview).text = value
        }
    var subLabel: String
        get() = findViewById<TextView>(R.id.sublabel_textview).text.toString()
        set(value) {
            findViewById<TextView>(R.id.sublabel_textview).text = value
        }
    var icon: Drawable
        get() = findViewById<ImageView>(R.id.icon_imageview).drawable
        set(value) {
            findViewById<ImageView>(R.id.icon_imageview).setImageDrawable(value)
        }

    /**
     * Each constructor funnels into the three-argument one with a zero default style, so inflation
     * runs once per instance.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        LayoutInflater.from(context).inflate(R.layout.view_icon_button, this, true)
        // Set after the super constructor, so it replaces any background given through XML
        // attributes.
        background = context.getDrawable(R.drawable.button_background_white_ripple)
        minHeight = 48.getDp()

        if (attrs != null) {
            context
                .theme
                .obtainStyledAttributes(
                    attrs,
                    R.styleable.IconButton,
                    0, 0
                )
                .apply {
                    try {
                        // getString returns null when the attribute is missing, which leaves the
                        // text empty.
                        findViewById<TextView>(R.id.label_textview).text = getString(
                            R.styleable.IconButton_label
                        )
                        findViewById<TextView>(R.id.sublabel_textview).text = getString(
                            R.styleable.IconButton_sublabel
                        )
                        findViewById<ImageView>(R.id.icon_imageview).setImageResource(
                            getResourceId(
                                R.styleable.IconButton_iconSrc,
                                0
                            )
                        )
                        // The sublabel is hidden unless showSublabel is true in XML; without attrs
                        // its visibility stays as the layout defines it.
                        if (getBoolean(R.styleable.IconButton_showSublabel, false)) {
                            findViewById<TextView>(R.id.sublabel_textview).visibility = View.VISIBLE
                        } else {
                            findViewById<TextView>(R.id.sublabel_textview).visibility = View.GONE
                        }
                    } finally {
                        recycle()
                    }
                }
        }
    }

    /**
     * These toggles are independent of subLabel, so setting its text does not make a hidden
     * sublabel visible.
     */
    fun hideSublabel() {
        findViewById<TextView>(R.id.sublabel_textview).visibility = View.GONE
    }

    fun showSublabel() {
        findViewById<TextView>(R.id.sublabel_textview).visibility = View.VISIBLE
    }

    /**
     * Returns 0 when no tint has been set; the setter applies one color to every state.
     */
    var iconColor: Int
        get() = ImageViewCompat.getImageTintList(findViewById(R.id.icon_imageview))?.defaultColor ?: 0
        set(color) {
        ImageViewCompat.setImageTintList(
            findViewById(R.id.icon_imageview),
            ColorStateList.valueOf(color)
        )
    }

    /**
     * The setter makes the icon square at the given pixels and reassigns layoutParams so the
     * change gets laid out; the getter reports the width alone.
     */
    var iconSize: Int
        get() = findViewById<ImageView>(R.id.icon_imageview).layoutParams.width
        set(pixels) {
        findViewById<ImageView>(R.id.icon_imageview).let {
            it.layoutParams = it.layoutParams.apply {
                width = pixels
                height = pixels
            }
        }
    }
}
