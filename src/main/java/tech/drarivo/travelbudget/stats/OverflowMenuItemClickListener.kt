package tech.drarivo.travelbudget.stats

import android.view.View
import android.widget.AdapterView
import androidx.appcompat.widget.ListPopupWindow

/**
 * Hands the picked entry of the stats overflow menu to the presenter and closes the popup.
 */
class OverflowMenuItemClickListener(private val statsView: StatsView, private val popupWindow: ListPopupWindow) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        val dropDownElement = parent.adapter.getItem(position) as DropDownElement
        statsView.presenter.onOverflowMenuItemClicked(OverflowMenuItem.valueOf(dropDownElement.id))
        popupWindow.dismiss()
    }
}
