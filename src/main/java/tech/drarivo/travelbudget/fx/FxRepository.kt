/*
 * Keeps exchange rates in Realm. Base rates are stored relative to USD: initFxRates seeds them
 * from a bundled JSON resource and refreshFxRates replaces them from the API. Rates the user saves
 * are kept separately for each source and target pair. A rate between two currencies is built by
 * inverting the source's USD rate and composing it with the target's USD rate. Each query opens
 * the default Realm instance, and the Flowable queries keep it open until the subscription ends.
 */
package tech.drarivo.travelbudget.fx

import com.google.gson.Gson
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.realm.Sort
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.Preferences
import tech.drarivo.travelbudget.fx.api.FxApiService
import tech.drarivo.travelbudget.fx.api.model.ApiFxRates
import tech.drarivo.travelbudget.fx.api.model.mapper.FxRateMapper
import tech.drarivo.travelbudget.fx.model.FxRate
import tech.drarivo.travelbudget.fx.model.UserFxRate
import tech.drarivo.travelbudget.model.ConversionRate
import tech.drarivo.travelbudget.model.toCurrencyAmount
import tech.drarivo.travelbudget.realm.RealmInstanceManager
import tech.drarivo.travelbudget.realm.RealmUtils
import tech.drarivo.travelbudget.util.RawResourceReader
import timber.log.Timber
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Currency
import java.util.Date
import java.util.UUID
import javax.inject.Inject

class FxRepository @Inject constructor(private val fxApiService: FxApiService,
                                       private val rawResourceReader: RawResourceReader,
                                       private val gson: Gson,
                                       private val realmInstanceManager: RealmInstanceManager,
                                       private val realmUtils: RealmUtils,
                                       private val preferences: Preferences) {

    /**
     * The default uid creates a new record on each call, while copyToRealmOrUpdate replaces a
     * stored record with the same primary key. The amount is stored as a Double, so BigDecimal
     * precision beyond a double is lost.
     */
    fun saveUserFxRate(
            sourceCurrencyCode: String,
            targetCurrencyCode: String,
            convertedAmount: BigDecimal,
            uid: String = UUID.randomUUID().toString()) {
        UserFxRate(
                uid,
                sourceCurrencyCode,
                targetCurrencyCode,
                convertedAmount.toDouble())
                .let { rate ->
                    val realm = realmInstanceManager.defaultRealmInstance
                    realm.executeTransaction { it.copyToRealmOrUpdate(rate) }
                    realm.close()
                }
    }

    /**
     * Emits again whenever the async result changes. Reversing before the stable sortedBy puts
     * rates with the same target in the reverse of the query's order. The uid in each pair is what
     * deleteRate expects.
     */
    fun getUserRates(sourceCurrency: String): Flowable<List<Pair<String, ConversionRate>>> {
        val realm = realmInstanceManager.defaultRealmInstance

        return realm.where(UserFxRate::class.java)
                .equalTo("sourceCurrencyCode", sourceCurrency)
                .findAllAsync()
                .asFlowable()
                .filter { it.isLoaded }
                .map { realm.copyFromRealm(it) }
                .map { it.reversed().sortedBy { it.targetCurrencyCode } }
                .map { it.filter { it.isSupportedByDevice }.map { Pair(it.uid!!, it.conversionRate) } }
                .doFinally {
                    realm.close()
                }

    }

    /**
     * Returns null when the user saved no rate for the pair, which lets getLastUserOrDefaultRate
     * fall back to the base rate.
     */
    private fun getLastUserRate(source: String, target: String): ConversionRate? {
        val realm = realmInstanceManager.defaultRealmInstance
        val rate = realm
                .where(UserFxRate::class.java)
                .equalTo("sourceCurrencyCode", source)
                .equalTo("targetCurrencyCode", target)
                .findAll()
                .lastOrNull()
                ?.conversionRate
        // The conversion rate is read from the result before this close.
        realm.close()
        return rate
    }


    fun getFilteredUserRates(sourceCurrency: String, searchTerms: String): Flowable<List<Pair<String, ConversionRate>>> {
        return getUserRates(sourceCurrency)
                .map { it.filter { it.second.matches(searchTerms) } }
    }

    /**
     * Removes every record with this uid and does nothing if none exists.
     */
    fun deleteRate(uid: String) {
        val realm = realmInstanceManager.defaultRealmInstance
        realm.executeTransaction {
            it.where(UserFxRate::class.java).equalTo("uid", uid).findAll().deleteAllFromRealm()
        }
        realm.close()
    }

    // Stored rates are relative to USD
    private fun getRateFromUSD(target: String): ConversionRate {
        // USD is answered with an identity rate instead of a stored lookup.
        return when {
            target == CURRENCY_CODE_USD -> ConversionRate(1.0, CURRENCY_CODE_USD, CURRENCY_CODE_USD)
            else -> realmUtils.readSyncByField(FxRate::class.java, "targetCurrencyCode", target).conversionRate
        }
    }

    /**
     * rateFromUSD is read once, when this method is called, so later emissions reuse the same
     * source rate. Each target becomes an inverted source rate (source to USD) composed with the
     * USD to target rate.
     */
    fun getAllRates(source: String): Flowable<List<ConversionRate>> {
        val rateFromUSD = getRateFromUSD(source)
        val realm = realmInstanceManager.defaultRealmInstance
        return realm
                .where(FxRate::class.java)
                .findAllAsync()
                .sort("targetCurrencyCode", Sort.ASCENDING)
                .asFlowable()
                .filter { it.isLoaded }
                .map { realm.copyFromRealm(it) }
                .map { it.filter { it.isSupportedByDevice }.map({ rateFromUSD.invert().compose(it.conversionRate) }) }
                .doFinally {
                    realm.close()
                }
    }

    /**
     * defer delays reading the resource until subscription instead of doing it when the
     * Completable is built. The JSON is parsed, mapped to rates and written.
     */
    fun initFxRates(): Completable {
        return Single.defer {
            Single.just(rawResourceReader.readJsonFromRawResource(R.raw.fxrates))
        }
                .map { rates ->
                    gson.fromJson(rates, ApiFxRates::class.java)
                }
                .map(FxRateMapper())
                .doOnSuccess { realmUtils.createOrUpdate(it) }
                .toCompletable()
    }


    /**
     * The destructuring takes the first component of the API response. singleOrError makes the
     * Completable fail unless the stream emits exactly one item.
     */
    fun refreshFxRates(): Completable {
        return fxApiService.allFxRates
                .map { (rates) -> rates }
                .map(FxRateMapper())
                .doOnNext {
                    preferences.lastUpdatedFxRates = Date()
                    realmUtils.createOrUpdate(it)
                }
                .singleOrError()
                .toCompletable()
    }

    /**
     * Runs synchronously on the calling thread and builds the same composition as getAllRates, but
     * for one target.
     */
    fun getConversionRate(source: String, target: String): ConversionRate {
        val rateFromUSD = getRateFromUSD(source)
        return realmUtils.readSyncByField(FxRate::class.java, "targetCurrencyCode",
                target).conversionRate.let { rateFromUSD.invert().compose(it) }
    }

    fun getLastUserOrDefaultRate(source: String, target: String): ConversionRate {
        return getLastUserRate(source, target) ?: getConversionRate(source, target)
    }

    fun getFilteredRates(searchTerms: String, source: String): Flowable<List<ConversionRate>> {
        val rateFromUSD = getRateFromUSD(source)
        val realm = realmInstanceManager.defaultRealmInstance
        return realm
                .where(FxRate::class.java)
                .findAllAsync()
                .sort("targetCurrencyCode", Sort.ASCENDING)
                .asFlowable()
                .filter { it.isLoaded }
                .map { realm.copyFromRealm(it) }
                .map { it.filter { it.isSupportedByDevice }.map({ rateFromUSD.invert().compose(it.conversionRate) }) }
                .map { it.filter { it.matches(searchTerms) } }
                .doFinally {
                    realm.close()
                }
    }

    /**
     * Every space-separated term must match the currency in one direction or the other: the term
     * contains its name, code or symbol, or these contain the term. Name and code are compared
     * case-insensitively, but the symbol is compared with case kept. For example, "euro €" matches
     * the Euro. dropLastWhile removes empty trailing tokens. An empty search gives no terms, so
     * all returns true and every rate matches. An empty token from a doubled space matches
     * anything.
     */
    private fun ConversionRate.matches(searchTerms: String): Boolean {
        try {
            val targetCurrency = targetCurrency
            return searchTerms.split(" ".toRegex())
                    .dropLastWhile { it.isEmpty() }
                    .all {
                        it.toLowerCase().contains(targetCurrency.displayName.toLowerCase()) ||
                                it.toLowerCase().contains(targetCurrency.currencyCode.toLowerCase()) ||
                                it.contains(targetCurrency.symbol) ||
                                targetCurrency.displayName.toLowerCase().contains(it.toLowerCase()) ||
                                targetCurrency.currencyCode.toLowerCase().contains(it.toLowerCase()) ||
                                targetCurrency.symbol.contains(it)
                    }
        } catch (e: UnsupportedCurrencyException) {
            // The rate is logged and kept in the results instead of being filtered out.
            Timber.e(e)
            return true
        }

    }

    /**
     * Returns the converted amount as a Long, taken from amountInFractionalUnit.
     */
    fun convertToCurrency(amount: BigDecimal, sourceCurrency: Currency, targetCurrency: Currency): Long {
        return getConversionRate(sourceCurrency.currencyCode, targetCurrency.currencyCode)
                .convertAmount(amount.toCurrencyAmount(sourceCurrency.currencyCode))
                .amountInFractionalUnit
    }

    fun convertToCurrency(amount: BigDecimal, fxRate: FxRate): Long {
        // Divides the amount by the stored rate to 10 decimal places with HALF_UP, then toLong
        // drops the fraction. For example, 100 / 0.8 gives 125, and 10 / 3 gives 3.3333333333,
        // which becomes 3. A null rate throws, and a zero rate makes divide throw
        // ArithmeticException.
        return amount.divide(BigDecimal.valueOf(fxRate.rate!!), 10, RoundingMode.HALF_UP).toLong()
    }

    companion object {
        /**
         * getRateFromUSD checks for this code and returns it as the identity base.
         */
        const val CURRENCY_CODE_USD = "USD"
    }
}
