/*
 * Shows PlaceListItem rows in a RecyclerView and reports taps through one callback. setPlaces
 * swaps the whole list and rebinds every row. Each view holder keeps the callback it was given
 * when created, and bind wires the row click to that callback with the row's current item.
 */
package tech.drarivo.travelbudget.places

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.utils.DistanceFormatter

class PlacesAdapter : RecyclerView.Adapter<PlacesAdapter.PlaceViewHolder>() {
    private val places: MutableList<PlaceListItem> = mutableListOf()
    private var onPlaceClicked: ((PlaceListItem) -> Unit)? = null

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list do not
     * show until setPlaces is called again.
     */
    fun setPlaces(places: List<PlaceListItem>) {
        this.places.clear()
        this.places.addAll(places)
        notifyDataSetChanged()
    }

    /**
     * Holders take this callback when they are created, so it must be set before the first rows
     * are laid out; existing holders keep the old one.
     */
    fun setOnPlaceClickedListener(onPlaceClicked: (PlaceListItem) -> Unit) {
        this.onPlaceClicked = onPlaceClicked
    }

    class PlaceViewHolder(itemView: View, val onPlaceClicked: ((PlaceListItem) -> Unit)?) : RecyclerView.ViewHolder(itemView) {
        private val placeTitleView = itemView.findViewById<TextView>(R.id.place_name)
        private val placeAddressView = itemView.findViewById<TextView>(R.id.address)
        private val iconView = itemView.findViewById<ImageView>(io.smooch.ui.R.id.icon)
        private val distanceView = itemView.findViewById<TextView>(R.id.distance)

        fun bind(place: PlaceListItem) {
            placeTitleView.text = place.name
            placeAddressView.text = place.getAddressOrCoordinates()

            // The icon shows only when both category fields are set. INVISIBLE rather than GONE
            // keeps the row spacing the same for rows without a category.
            if (place.categoryIcon != null && place.categoryColor != null) {
                iconView.visibility = View.VISIBLE
                ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(ContextCompat.getColor(iconView.context, place.categoryColor)))
                iconView.setImageDrawable(iconView.context.getDrawable(place.categoryIcon)!!)
            } else {
                iconView.visibility = View.INVISIBLE
            }

            // Reset on each bind, so a recycled row reports the place it now shows.
            itemView.setOnClickListener { onPlaceClicked?.invoke(place) }

            distanceView.text = DistanceFormatter.format(place.distance)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaceViewHolder {
        return PlaceViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_place, parent, false), onPlaceClicked)
    }

    override fun onBindViewHolder(holder: PlaceViewHolder, position: Int) {
        holder.bind(places[position])
    }

    override fun getItemCount(): Int {
        return places.size
    }
}
