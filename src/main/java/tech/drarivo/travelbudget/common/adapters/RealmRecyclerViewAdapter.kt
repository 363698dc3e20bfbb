package tech.drarivo.travelbudget.common.adapters

import androidx.recyclerview.widget.RecyclerView
import io.realm.RealmChangeListener
import io.realm.RealmModel
import io.realm.RealmResults

/**
 * A RecyclerView adapter over a list of Realm objects. With autoUpdate, a RealmResults list
 * redraws the adapter whenever its results change.
 */
abstract class RealmRecyclerViewAdapter<T : RealmModel, VH : RecyclerView.ViewHolder>(
        data: List<T>?,
        private val autoUpdate: Boolean
) : RecyclerView.Adapter<VH>() {

    private var data: List<T>? = null
    private val listener = RealmChangeListener<RealmResults<T>> { notifyDataSetChanged() }

    init {
        updateData(data)
    }

    fun updateData(data: List<T>?) {
        if (autoUpdate) {
            (this.data as? RealmResults<T>)?.removeChangeListener(listener)
            (data as? RealmResults<T>)?.addChangeListener(listener)
        }
        this.data = data
        notifyDataSetChanged()
    }

    fun getItem(index: Int): T? = data?.let { if (index in it.indices) it[index] else null }

    override fun getItemCount(): Int = data?.size ?: 0
}
