/*
 * A horizontally scrolling row of text tabs. setTabs rebuilds one child view per Tab. setSelected
 * colors the chosen tab black, fades the rest and can center the chosen tab in the scroll view. A
 * click first selects and scrolls to the tab, then reports its index to onTabSelectedListener.
 * Indices are child positions in tabs_container, so setTabs must run before any selection.
 */
package tech.drarivo.travelbudget.timespan_grouping

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import kotlinx.android.synthetic.main.view_tab.view.*
import kotlinx.android.synthetic.main.view_tab_strip.view.*
import tech.drarivo.travelbudget.R

class TabStrip @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    data class Tab(val title: String)

    init {
        LayoutInflater.from(context).inflate(R.layout.view_tab_strip, this, true)
    }

    fun setTabs(tabs: List<Tab>) {
        val inflater = LayoutInflater.from(context)
        // Clearing first keeps child indices equal to list positions when tabs are replaced.
        tabs_container.removeAllViews()
        tabs.forEachIndexed { position, tab ->
            val tabView = inflater.inflate(R.layout.view_tab, null, false)
            tabView.title.text = tab.title
            // The listener is read at click time, so one assigned after setTabs still receives
            // clicks.
            tabView.title.setOnClickListener {
                setSelected(position, scrollToSelection = true)
                onTabSelectedListener?.invoke(position)
            }
            tabs_container.addView(tabView)
        }
    }

    fun setSelected(
        position: Int,
        scrollToSelection: Boolean = true,
        animated: Boolean = false
    ) {
        // This stays 0 if position matches no child, such as -1.
        var selectedTabCenterX = 0
        (0 until tabs_container.childCount).forEach { childPosition ->
            if (childPosition == position) {
                tabs_container.getChildAt(childPosition).title.setTextColor(
                    ContextCompat.getColor(context, R.color.black)
                )
                selectedTabCenterX = tabs_container.getChildAt(childPosition).left +
                        tabs_container.getChildAt(childPosition).width / 2
            } else {
                tabs_container.getChildAt(childPosition).title.setTextColor(
                    ContextCompat.getColor(context, R.color.black_40)
                )
            }
        }
        if (scrollToSelection) {
            // This centers the tab. A tab spanning 300–500 inside a 400-wide scroll view has
            // center 400, giving scrollX 200.
            val newScrollX = selectedTabCenterX - scroll_view.width / 2
            if (animated) {
                scroll_view.smoothScrollTo(newScrollX, 0)
            } else {
                scroll_view.scrollTo(newScrollX, 0)
            }
        }
    }

    fun clearSelection() {
        // -1 matches no child, so every tab is faded and nothing scrolls.
        setSelected(-1, scrollToSelection = false, animated = false)
    }

    fun scrollToEnd() {
        // Posting defers the scroll until the queued message runs, after pending layout has set
        // tabs_container's bounds.
        scroll_view.post {
            scroll_view.smoothScrollTo(tabs_container.right, 0)
        }
    }

    var onTabSelectedListener: ((Int) -> Unit)? = null
}
