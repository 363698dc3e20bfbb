/*
 * Keeps Country records in Realm, fills them from a bundled JSON resource and serves them as
 * reactive streams or as one synchronous lookup. Each query opens a default Realm instance, runs
 * an async find and passes on only loaded results. It then closes the instance in doFinally when
 * the stream terminates or is disposed. Seeding writes every parsed country and then stores
 * COUNTRY_LIST_VERSION in preferences, so updateCountriesIfNecessary reruns it only when the
 * stored version is lower.
 */
package tech.drarivo.travelbudget.repositories

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import io.realm.RealmResults
import javax.inject.Inject
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.Preferences
import tech.drarivo.travelbudget.model.Country
import tech.drarivo.travelbudget.model.localizedName
import tech.drarivo.travelbudget.realm.RealmInstanceManager
import tech.drarivo.travelbudget.realm.RealmUtils
import tech.drarivo.travelbudget.util.RawResourceReader

class CountryRepository @Inject constructor(
    private val rawResourceReader: RawResourceReader,
    private val gson: Gson,
    private val realmInstanceManager: RealmInstanceManager,
    private val realmUtils: RealmUtils,
    private val preferences: Preferences
) {

    companion object {

        /**
         * Raising this reloads the JSON once per install: a stored version of 1 is below 2, so
         * updateCountriesIfNecessary calls initCountries.
         */
        private const val COUNTRY_LIST_VERSION = 2
    }

    /**
     * Unlike the other queries, this emits managed results, not copies, so they are readable only
     * until the subscription ends and doFinally closes the realm.
     */
    fun getAll(): Flowable<RealmResults<Country>> {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        return realm.where(Country::class.java)
            .findAllAsync()
            .asFlowable()
            .filter { it.isLoaded }
            .doFinally { realm.close() }
    }

    fun getAllCopiedFromRealm(): Flowable<List<Country>> {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        return realm.where(Country::class.java)
            .findAllAsync()
            .asFlowable()
            .filter { it.isLoaded }
            .map { realm.copyFromRealm(it) }
            .doFinally { realm.close() }
    }

    fun initCountries(): Completable {
        val countryListType = object : TypeToken<List<Country>>() {}.type

        // Deferring postpones the resource read until subscription. The version is saved only
        // after createOrUpdate returns, so a parse or write error fails the Completable, leaves
        // the old version and lets the next check retry.
        return Single.defer { Single.just(rawResourceReader.readJsonFromRawResource(R.raw.countries)) }
            .map { gson.fromJson<List<Country>>(it, countryListType) }
            .doOnSuccess { countries ->
                realmUtils.createOrUpdate(countries)
                preferences.countryListVersion = COUNTRY_LIST_VERSION
            }
            .toCompletable()
    }

    fun updateCountriesIfNecessary(): Completable {
        return if (preferences.countryListVersion < COUNTRY_LIST_VERSION) {
            initCountries()
        } else {
            Completable.complete()
        }
    }

    /**
     * Runs on the calling thread and closes the realm on both branches; the match is copied first
     * because a managed object cannot be read after its realm closes.
     */
    fun getCountryByCodeSync(code: String): Country? {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        val country = realm.where(Country::class.java)
            .equalTo("code", code)
            .findFirst()

        return if (country != null) {
            val retCountry = realm.copyFromRealm(country)
            realm.close()
            return retCountry
        } else {
            realm.close()
            null
        }
    }

    fun getCountryByCode(code: String): Maybe<Country> {
        val realm = realmInstanceManager.getDefaultRealmInstance()
        // Empty result sets are filtered out, so this emits only once a matching country exists,
        // and then only its first match.
        return realm.where(Country::class.java)
            .equalTo("code", code)
            .findAllAsync()
            .asFlowable()
            .filter { it.isLoaded }
            .filter { !it.isEmpty() }
            .firstElement()
            .map { it.first()!! }
            .map { realm.copyFromRealm(it) }
            .doFinally { realm.close() }
    }

    fun getFilteredCountries(searchTerms: String): Flowable<List<Country>> {
        val realm = realmInstanceManager.getDefaultRealmInstance()

        // Every emitted change of the Country table re-copies the whole table and filters it
        // again.
        return realm.where(Country::class.java)
            .findAllAsync()
            .asFlowable()
            .filter { it.isLoaded }
            .map { realm.copyFromRealm(it) }
            .map { countries -> filter(countries, searchTerms) }
            .doFinally { realm.close() }
    }

    // Keeps the countries whose name, localized name or code contains every space-separated search term
    private fun filter(countries: List<Country>, searchTerms: String): List<Country> {
        val filteredList = arrayListOf<Country>()

        for (country in countries) {
            // Splitting on single spaces drops only trailing empty terms: "fr " gives ["fr"],
            // while an empty search gives no terms, so the inner loop never runs and no country is
            // added.
            val terms = searchTerms.split(Regex(" ")).dropLastWhile { it.isEmpty() }.toTypedArray()

            var count = 0

            // The else-if chain counts a term at most once per country, whether it matches the
            // name, localized name or code.
            for (term in terms) {
                if (country.name!!.toLowerCase().contains(term.toLowerCase())) {
                    count++
                } else if (country.localizedName!!.toLowerCase().contains(term.toLowerCase())) {
                    count++
                } else if (country.code!!.toLowerCase().contains(term.toLowerCase())) {
                    count++
                }

                // The count can equal terms.size only at the last term, so a country is added
                // once: "uni sta" against "United States" reaches 2 on "sta".
                if (count == terms.size) {
                    filteredList.add(country)
                }
            }

        }

        return filteredList
    }
}
