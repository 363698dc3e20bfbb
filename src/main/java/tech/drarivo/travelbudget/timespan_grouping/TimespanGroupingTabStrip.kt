/*
 * Shows a list of Timespan values as a TabStrip and maps each tab click back to the Timespan at
 * that index. groups mirrors the list passed to setTimespans so that indices line up. The click
 * handler looks up the callback from setOnTimespanSelectedListener at click time.
 */
package tech.drarivo.travelbudget.timespan_grouping

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import kotlinx.android.synthetic.main.view_grouping_tab_strip.view.*
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.extension.Timespan

class TimespanGroupingTabStrip @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val groups: MutableList<Timespan> = mutableListOf()
    private var onTimespanSelected: ((Timespan) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_grouping_tab_strip, this, true)
    }

    fun setTimespans(timespans: List<Timespan>, selected: Timespan?) {
        groups.clear()
        groups.addAll(timespans)
        // The listener is detached while tabs are rebuilt and reattached once they exist.
        grouping_tablayout.onTabSelectedListener = null
        val tabs = timespans.map { timespan -> TabStrip.Tab(timespan.title) }
        grouping_tablayout.setTabs(tabs)
        // Select the initial tab after a short delay
        grouping_tablayout.postDelayed({
            // If selected isn't in timespans, indexOf gives -1 and every tab stays faded.
            selected?.let { timespan ->
                grouping_tablayout.setSelected(timespans.indexOf(timespan), animated = false)
            }
        }, 300)
        grouping_tablayout.onTabSelectedListener = onTabSelectedListener
    }

    /**
     * This is declared after init but only read in setTimespans, which runs after construction, so
     * it is non-null by then.
     */
    private val onTabSelectedListener: (Int) -> Unit = { position ->
        onTimespanSelected?.invoke(groups[position])
    }

    fun setOnTimespanSelectedListener(onTimespanSelected: (Timespan) -> Unit) {
        this.onTimespanSelected = onTimespanSelected
    }

    fun clearSelection() {
        grouping_tablayout.clearSelection()
        // Clears the highlight, then scrolls to the last tab.
        grouping_tablayout.scrollToEnd()
    }
}
