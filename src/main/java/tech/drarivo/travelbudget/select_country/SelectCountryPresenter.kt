/*
 * Combines the repository's country stream with a search term held in a BehaviorProcessor.
 * bindView pushes each filtered, sorted list to the view, onSearchTermEdited feeds new terms, and
 * unbindView drops the subscription.
 */
package tech.drarivo.travelbudget.select_country

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.processors.BehaviorProcessor

import javax.inject.Inject

import tech.drarivo.travelbudget.model.Country
import tech.drarivo.travelbudget.model.localizedName
import tech.drarivo.travelbudget.repositories.CountryRepository

/**
 * Shows the countries whose localized name contains the search term, sorted by that name.
 */
class SelectCountryPresenter
@Inject constructor(private val countryRepository: CountryRepository) {

    // Starts as an empty string, so the first list is shown unfiltered, because every name
    // contains the empty term.
    private val searchTerm = BehaviorProcessor.createDefault("")
    private val subscriptions = CompositeDisposable()

    fun bindView(view: View) {
        // For example, the term " fr " trims to "fr" and matches France or Africa regardless of
        // case; a null name counts as empty and sorts first.
        subscriptions.add(Flowable.combineLatest(countryRepository.getAllCopiedFromRealm(), searchTerm,
            { countries: List<Country>, term: String ->
                countries.filter { it.localizedName.orEmpty().contains(term.trim(), ignoreCase = true) }
                    .sortedBy { it.localizedName.orEmpty() }
            })
            .subscribe { view.setCountries(it) })
    }

    fun unbindView() {
        subscriptions.clear()
    }

    fun onSearchTermEdited(term: String) {
        searchTerm.onNext(term)
    }

    interface View {
        fun setCountries(countries: List<@JvmSuppressWildcards Country>)
    }
}
