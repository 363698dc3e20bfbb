/*
 * Handles taps in a popup list of travelers, passing the tapped traveler to the callback and then
 * dismissing the popup.
 */
package tech.drarivo.travelbudget.transaction

import android.view.View
import android.widget.AdapterView

import androidx.appcompat.widget.ListPopupWindow

internal class TravelerItemClickListener<in T>(
    private val onTravelerSelected: (traveler: T) -> Unit,
    private val travelers: List<T>,
    private val popupWindow: ListPopupWindow
) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        when {
            // Positions must index into travelers; negative ones skip the callback and only
            // dismiss.
            position >= 0 -> onTravelerSelected(travelers[position])
        }
        popupWindow.dismiss()
    }
}
