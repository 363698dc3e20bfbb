/*
 * Backs a RecyclerView with a list held in memory. setCountries replaces the list and redraws
 * every row, onCreateViewHolder inflates the platform one-line layout, and onBindViewHolder fills
 * in a row and wires it to the click subject.
 */
package tech.drarivo.travelbudget.select_country

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import tech.drarivo.travelbudget.model.Country
import tech.drarivo.travelbudget.model.localizedName

/**
 * Lists countries by their localized name; a tap emits the country on clicks().
 */
class CountryAdapter : RecyclerView.Adapter<CountryAdapter.ViewHolder>() {

    private var countries: List<Country> = emptyList()
    /**
     * A PublishSubject does not replay, so a subscriber to clicks() sees only taps made after it
     * subscribed.
     */
    private val clicks = PublishSubject.create<Country>()

    fun setCountries(countries: List<Country>) {
        this.countries = countries
        notifyDataSetChanged()
    }

    fun clicks(): Observable<Country> = clicks

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val country = countries[position]
        holder.name.text = country.localizedName
        // The listener is set again on each bind and captures the country at that position, so a
        // recycled row emits its current country.
        holder.name.setOnClickListener { clicks.onNext(country) }
    }

    override fun getItemCount(): Int = countries.size

    class ViewHolder(val name: TextView) : RecyclerView.ViewHolder(name)
}
