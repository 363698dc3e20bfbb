/*
 * Holds which travelers share a transaction's cost and how much each one's share is, and turns
 * that into Split records and back. Every change returns a new copy through the data class copy,
 * so callers chain calls such as selectTraveler, applyEqualShares and zerofyUnselectedAmountShares
 * and keep the result. The share list may hold entries for unselected travelers too, but only
 * entries for selected ids count toward sums, evenness and getSplits. fromSplits rebuilds the
 * state from stored splits. It takes the even path when all shares lie within one unit of each
 * other, and otherwise rescales each share onto the local total.
 */
package tech.drarivo.travelbudget.transaction.splitting

import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import kotlin.math.abs
import tech.drarivo.travelbudget.model.ConversionRate
import tech.drarivo.travelbudget.model.CurrencyAmount
import tech.drarivo.travelbudget.model.Split
import tech.drarivo.travelbudget.model.Traveler
import tech.drarivo.travelbudget.model.userNameOrEmail

/**
 * An empty or single-element list counts as equal, and every pair is compared, so the work grows
 * with the square of the list size.
 */
fun areAmountsEqual(amounts: List<Long>, tolerance: Int): Boolean {
    // Amounts count as equal when no two of them differ by more than the tolerance
    return amounts.all { a -> amounts.all { b -> abs(a - b) <= tolerance } }
}

/**
 * Model traveler selectability and their splits (Amount they/their share paid in a transaction).
 */
data class TravelerSplits(
    val travelers: List<Traveler>,
    val selectedTravelerIds: Set<String>,
    val customSplitShares: List<Pair<String, Long>>
) {

    /**
     * Computed once when the instance is built, and ordered as in travelers rather than as in the
     * id set.
     */
    val selectedTravelers = travelers.filter { selectedTravelerIds.contains(it.uid) }

    /**
     * Selected shares that differ by at most one unit count as even, which matches the one-unit
     * spread that getEqualSplitShares produces; no selected shares gives true.
     */
    val isSplitEvenly: Boolean get() {
        val selectedShares = customSplitShares.filter { selectedTravelerIds.contains(it.first) }.map { it.second }
        return areAmountsEqual(selectedShares, 1)
    }

    /**
     * Shares of unselected travelers are left out even when they are nonzero.
     */
    fun getSumOfCustomSplitShares(): Long {
        return customSplitShares.filter { selectedTravelerIds.contains(it.first) }.map { it.second }.sum()
    }

    fun getSelectedTravelersString(): String {
        return selectedTravelers.joinToString { it.userNameOrEmail }
    }

    fun getTravelerAtPosition(position: Int): Traveler = travelers[position]

    fun isTravelerSelectedAtPosition(position: Int): Boolean {
        val traveler = getTravelerAtPosition(position)
        // Throws if the traveler at that position has a null uid, and an out-of-range position
        // throws from the list lookup.
        return selectedTravelerIds.contains(traveler.uid!!)
    }

    fun getShareAmountAtPosition(position: Int, currencyCode: String): CurrencyAmount {
        val travelerAtPosition = getTravelerAtPosition(position)
        // Throws NoSuchElementException when the share list has no entry for that traveler.
        val (_, share) = customSplitShares.first { (uid, _) -> uid == travelerAtPosition.uid }
        return CurrencyAmount(share, currencyCode)
    }

    /**
     * Each selected share becomes one Split, and the share itself is stored after conversion with
     * the inverted rate.
     */
    fun getSplits(tripId: String, transactionId: String, localAmount: Long, fxRate: ConversionRate): List<Split> {
        return customSplitShares.filter { selectedTravelerIds.contains(it.first) }.map { (travelerId, shareAmount) ->
            val convertedShare = fxRate.invert().convertAmount(shareAmount)
            // The stored total is the local amount scaled by convertedShare over shareAmount and
            // multiplied by 100: a share of 500 converting to 250 with a local amount of 1000
            // gives 250 × 1000 / 500 × 100 = 50000. A zero share gives a zero total instead of
            // dividing by zero.
            val totalFactor = if (shareAmount != 0L)
                BigDecimal.valueOf(convertedShare)
                    .multiply(BigDecimal.valueOf(localAmount))
                    .divide(BigDecimal.valueOf(shareAmount), MathContext.DECIMAL128)
                    .scaleByPowerOfTen(2)
                    .setScale(0, RoundingMode.HALF_UP)
                    .longValueExact()
            else
                0L
            createSplit(transactionId, tripId, travelerId, convertedShare, totalFactor)
        }
    }

    private fun createSplit(
        transactionId: String,
        tripId: String,
        travelerId: String,
        share: Long,
        totalAmount: Long
    ): Split {
        // The split uid comes from Split.generateSplitId with the transaction and traveler ids.
        return Split(
            uid = Split.generateSplitId(transactionId, travelerId),
            tripId = tripId,
            forTravelerId = travelerId,
            share = share,
            totalAmount = totalAmount
        )
    }

    /**
     * Set arithmetic makes removing an unselected id, or adding an already selected one, change
     * nothing, and the shares stay untouched either way.
     */
    fun unselectTraveler(travelerId: String): TravelerSplits =
        copy(selectedTravelerIds = selectedTravelerIds - travelerId)

    fun selectTraveler(travelerId: String): TravelerSplits =
        copy(selectedTravelerIds = selectedTravelerIds + travelerId)

    fun withCustomShare(share: Pair<String, Long>): TravelerSplits {
        // Drops any existing entry for this traveler before appending, so this traveler ends up
        // with one entry and it moves to the end of the list.
        val updatedShares = customSplitShares.filter { (uid, _) -> uid != share.first } + share
        return copy(customSplitShares = updatedShares)
    }

    fun applyEqualShares(amount: Long): TravelerSplits {
        // Replaces every share: selected travelers get the even split of the amount and all other
        // travelers get zero.
        val equalSplitShares = getEqualSplitShares(amount, travelers, selectedTravelerIds)
        return copy(customSplitShares = equalSplitShares)
    }

    fun updateScale(previousCurrencyCode: String, newCurrencyCode: String): TravelerSplits {
        // Uses a rate of 1.0 between the old and new codes, and every share, selected or not, is
        // passed through convertAmount while ids and order are kept.
        val fxRate = ConversionRate(1.0, previousCurrencyCode, newCurrencyCode)
        val updatedShares = customSplitShares.map { (travelerId, amount) ->
            travelerId to fxRate.convertAmount(amount)
        }
        return copy(customSplitShares = updatedShares)
    }

    fun zerofyUnselectedAmountShares(): TravelerSplits {
        // Keeps an entry for each traveler but sets unselected ones to zero, so they add nothing
        // to later sums.
        val zerofiedShares = customSplitShares.map { (travelerId, shareAmount) ->
            if (selectedTravelerIds.contains(travelerId))
                travelerId to shareAmount
            else
                travelerId to 0L
        }
        return copy(customSplitShares = zerofiedShares)
    }

    fun unselectZeroAmountShares(): TravelerSplits {
        // Only the selection shrinks and the zero entries stay in the share list; zero shares of
        // travelers who were never selected change nothing.
        val zeroShares = customSplitShares.filter { (_, amount) -> amount == 0L }
        val zeroTravelerIds = zeroShares.map { it.first }
        val newSelectedTravelers = selectedTravelerIds - zeroTravelerIds
        return this.copy(selectedTravelerIds = newSelectedTravelers)
    }

    companion object {
        fun fromSplits(
            travelers: List<Traveler>,
            splits: List<Split>,
            totalInLocalCurrency: Long
        ): TravelerSplits {
            val splitShares = splits.map { it.share }
            // Splits whose shares all lie within one unit are rebuilt as an even split of the
            // local total. An empty splits list also takes this path and gives every traveler a
            // zero share.
            return if (!areAmountsEqual(splitShares, 1)) {
                // Travelers without a split get a zero share and stay unselected, while every
                // traveler who has a split is selected.
                val allTravelerIds = travelers.map { it.uid!! }
                val zeroShares =
                    allTravelerIds.filter { uid -> splits.none { it.forTravelerId == uid } }
                        .map { it to 0L }
                val selectedTravelerIds = splits.map { it.forTravelerId!! }.toSet()
                // Splits may not have the same totalAmount as the local currency total.
                // Calculate the percentage that a traveler was charged and apply that to the localAmount.
                val shares = splits.map { split ->
                    val correctedSplitTotalShare = if (split.totalAmount != 0L)
                        // Reverses the scaling in getSplits: a total of 1000, a share of 250 and a
                        // stored total of 50000 give 1000 × 250 × 100 / 50000 = 500, rounded half
                        // up.
                        BigDecimal.valueOf(totalInLocalCurrency)
                            .multiply(BigDecimal.valueOf(split.share))
                            .scaleByPowerOfTen(2)
                            .divide(BigDecimal.valueOf(split.totalAmount), MathContext.DECIMAL128)
                            .setScale(0, RoundingMode.HALF_UP)
                            .longValueExact()
                    else
                        0L
                    split.forTravelerId!! to correctedSplitTotalShare
                } + zeroShares
                TravelerSplits(travelers, selectedTravelerIds, shares)
            } else {
                val selectedTravelerIds = splits.map { it.forTravelerId!! }.toSet()
                evenSplits(travelers, selectedTravelerIds, totalInLocalCurrency)
            }
        }

        fun evenSplits(
            travelers: List<Traveler>,
            selectedTravelers: Set<String>,
            totalInLocalCurrency: Long
        ): TravelerSplits {
            return TravelerSplits(
                travelers = travelers,
                selectedTravelerIds = selectedTravelers,
                customSplitShares = getEqualSplitShares(totalInLocalCurrency, travelers, selectedTravelers)
            )
        }

        fun getEqualSplitShares(
            amount: Long,
            allTravelers: List<Traveler>,
            selectedTravelers: Set<String>
        ): List<Pair<String, Long>> {
            // Get the zero amounts for unselected travelers
            val unselectedTravelers = allTravelers
                .map { it.uid!! }
                .filter { !selectedTravelers.contains(it) }
                .map { it to 0L }

            // Which selected traveler takes the first extra unit depends on the set's iteration
            // order.
            val selectedIds = selectedTravelers.toList()
            if (selectedIds.isEmpty()) return unselectedTravelers
            // Rounds down, so each share is the exact quotient or one unit above it: 100 over 3
            // gives 34, 33, 33. An empty selection gives only the zero shares of the unselected.
            val evenSplitTotals = BigDecimal.valueOf(amount)
                .divide(selectedIds.size.toBigDecimal(), 0, RoundingMode.FLOOR).longValueExact()
            // Construct shares in a way, that leaves no rest behind, one extra unit per share
            val restUnits = amount - selectedIds.size * evenSplitTotals
            val distributeRestAmount = evenSplitTotals + (if (restUnits > 0) 1L else 0L)
            val distributeRestFactor = selectedIds.first() to distributeRestAmount
            val evenSplitTotalShares =
                if (selectedIds.size > 1) {
                    // The first id gets one extra unit when restUnits is positive, and each other
                    // id at index i gets one while i + 1 < restUnits, so exactly restUnits units
                    // are handed out: 101 over 3 gives 34, 34, 33. The zero shares of unselected
                    // travelers follow the selected ones.
                    listOf(distributeRestFactor) +
                            selectedIds
                                .subList(1, selectedIds.size)
                                .mapIndexed { index, id -> id to evenSplitTotals + (if (index + 1 < restUnits) 1L else 0L) }
                } else {
                    listOf(distributeRestFactor)
                }.plus(unselectedTravelers)
            return evenSplitTotalShares
        }
    }
}
