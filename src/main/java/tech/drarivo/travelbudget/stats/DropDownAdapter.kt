/*
 * Binds DropDownElement items into TextView rows for both the collapsed spinner view and its
 * drop-down list, applying each item's name, optional text color and optional tinted left icon. A
 * default text color is captured once from the first freshly inflated row and shared by both
 * binding methods, so rows without a color of their own can be reset. setElements replaces the
 * whole list, and measureContentWidth runs every row through getView unconstrained to find the
 * widest one.
 */
package tech.drarivo.travelbudget.stats

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.TextView

import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.extension.tintDrawable

class DropDownAdapter(context: Context) : ArrayAdapter<DropDownElement>(context, R.layout.drop_down_list_item) {
    /**
     * Left null until a row is inflated with no convertView, so it holds the layout's own colors
     * before any item color is applied.
     */
    private var defaultTextColors: ColorStateList? = null

    init {
        setDropDownViewResource(R.layout.drop_down_list_item)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): TextView {
        return super.getView(position, convertView, parent).apply {
            val item = getItem(position) as DropDownElement
            (this as TextView).text = item.name
            if (convertView == null && defaultTextColors == null) defaultTextColors = textColors
            // Recycled rows may still carry a previous item's color, so rows without a textColor
            // are set back to the captured default.
            item.textColor?.let { setTextColor(it) } ?: defaultTextColors?.let { setTextColor(it) }
            // An element with an icon must also have an iconColor or the non-null assertion
            // throws; a row without an icon has its drawables cleared so a recycled row loses any
            // stale icon.
            item.icon?.let { setCompoundDrawablesWithIntrinsicBounds(tintDrawable(it, item.iconColor!!), null, null, null) }
                ?: setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } as TextView
    }

    /**
     * Uses the same binding as getView, so the list rows and the collapsed view look alike.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): TextView {
        return super.getDropDownView(position, convertView, parent).apply {
            val item = getItem(position) as DropDownElement
            (this as TextView).text = item.name
            if (convertView == null && defaultTextColors == null) defaultTextColors = textColors
            item.textColor?.let { setTextColor(it) } ?: defaultTextColors?.let { setTextColor(it) }
            item.icon?.let { setCompoundDrawablesWithIntrinsicBounds(tintDrawable(it, item.iconColor!!), null, null, null) }
                ?: setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } as TextView
    }

    fun setElements(elements: Array<DropDownElement>) {
        // clear, addAll and notify replace the contents rather than merging; an empty array leaves
        // the adapter empty.
        clear()
        addAll(*elements)
        notifyDataSetChanged()

    }

    fun measureContentWidth(): Int {
    /* Measures every item view without constraints and returns the widest one. */
        val adapter = this

        var mMeasureParent: ViewGroup? = null
        var maxWidth = 0
        var itemView: View? = null
        var itemType = 0

        // UNSPECIFIED specs let each row report its natural size, so the result is the unclipped
        // width of the widest text plus icon.
        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

        val count = adapter.count
        for (i in 0 until count) {
            val positionType = adapter.getItemViewType(i)
            // When the view type changes the reused row is dropped, so getView inflates a fresh
            // one of the right type instead of binding into a mismatched view.
            if (positionType != itemType) {
                itemType = positionType
                itemView = null
            }

            if (mMeasureParent == null) {
                // Created lazily and once, only when there is at least one item; it only serves as
                // the parent argument passed to getView.
                mMeasureParent = FrameLayout(context)
            }

            itemView = adapter.getView(i, itemView, mMeasureParent)
            itemView!!.measure(widthMeasureSpec, heightMeasureSpec)

            val itemWidth = itemView.measuredWidth

            if (itemWidth > maxWidth) {
                maxWidth = itemWidth
            }
        }

        // Returns 0 when the adapter is empty.
        return maxWidth
    }
}
