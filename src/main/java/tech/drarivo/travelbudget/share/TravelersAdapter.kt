/*
 * Shows travelers in a RecyclerView, one row per item of a Realm list, using the base
 * RealmRecyclerViewAdapter for data handling. setTravelers hands the list to updateData. Each row
 * shows the traveler's display text, and tapping it opens EditTravelerActivity in edit mode for
 * that traveler's uid.
 */
package tech.drarivo.travelbudget.share

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView.ViewHolder

import io.realm.RealmList

import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.adapters.RealmRecyclerViewAdapter
import tech.drarivo.travelbudget.model.Traveler
import tech.drarivo.travelbudget.model.getUserNameAndOrEmail

class TravelersAdapter : RealmRecyclerViewAdapter<Traveler, ViewHolder>(null, true) {

    fun setTravelers(travelers: RealmList<Traveler>) {
        updateData(travelers)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_traveler, parent, false)
        return TravelerViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val traveler = getItem(position)
        // The cast holds because onCreateViewHolder only ever creates TravelerViewHolder.
        val travelerViewHolder = holder as TravelerViewHolder
        travelerViewHolder.bind(traveler!!)
    }

    class TravelerViewHolder(itemView: View) : ViewHolder(itemView) {
        fun bind(traveler: Traveler) {
            val name = itemView.findViewById<TextView>(R.id.name)
            // The text comes from the getUserNameAndOrEmail extension on Traveler.
            name.text = traveler.getUserNameAndOrEmail(itemView.context)

            // The listener is set again on each bind, so a recycled row opens the traveler it
            // currently shows.
            itemView.setOnClickListener { EditTravelerActivity.start(itemView.context, traveler.uid) }
        }
    }
}
