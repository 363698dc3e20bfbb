package tech.drarivo.travelbudget.common.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * An adapter whose items are grouped under headers drawn by HeaderDecoration. An item gets a
 * header when its header id differs from the previous item's; the first item only when
 * hasHeaderOnFirstItem is true. Items before offset get no header.
 */
interface HeaderAdapter<VH : RecyclerView.ViewHolder> {
    fun getHeaderId(position: Int): Long

    fun onCreateHeaderViewHolder(parent: ViewGroup): VH

    fun onBindHeaderViewHolder(holder: VH, position: Int)

    fun hasHeaderOnFirstItem(): Boolean

    val offset: Int
        get() = 0
}
