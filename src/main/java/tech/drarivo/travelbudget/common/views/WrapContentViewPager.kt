/*
 * Makes a ViewPager take the height of its tallest page instead of the height it is offered. It
 * measures once so the pages exist, measures each child with an unspecified height, then measures
 * again with the largest height as an exact spec.
 */
package tech.drarivo.travelbudget.common.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

class WrapContentViewPager : ViewPager {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The pager adds its pages while it measures: before that first pass it has no children.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val childCount = childCount
        var largestHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // An unspecified height lets each page report its natural height, not one capped by
            // the parent.
            child.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            val measuredHeight = child.measuredHeight
            if (measuredHeight > largestHeight) {
                largestHeight = measuredHeight
            }
        }

        var extraHeightSpec = heightMeasureSpec
        // With no children, or only zero-height ones, the parent's spec is kept; pages of 120 and
        // 300 px give an exact 300.
        if (largestHeight != 0) {
            extraHeightSpec = View.MeasureSpec.makeMeasureSpec(largestHeight, View.MeasureSpec.EXACTLY)
        }

        super.onMeasure(widthMeasureSpec, extraHeightSpec)
    }
}
