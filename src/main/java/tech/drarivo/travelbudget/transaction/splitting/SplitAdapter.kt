/*
 * Shows one row per traveler for splitting a transaction amount, each with a checkbox and either a
 * read-only share or an editable share field. The adapter holds the current TravelerSplits and
 * replaces it with the result of every selection or amount change, then reports it through
 * onSplitsSumChanged. Each row's view holder gets callbacks in bind that lead back to
 * updateSelection or updateShare. When amounts are not editable, each selection change recomputes
 * even shares over the selected travelers.
 */
package tech.drarivo.travelbudget.transaction.splitting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputLayout

import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.extension.afterTextChanged
import tech.drarivo.travelbudget.common.extension.disable
import tech.drarivo.travelbudget.common.extension.enable
import tech.drarivo.travelbudget.common.views.DecimalPlacesInputFilter
import tech.drarivo.travelbudget.model.CurrencyAmount
import tech.drarivo.travelbudget.model.Traveler
import tech.drarivo.travelbudget.model.getUserNameOrEmail
import tech.drarivo.travelbudget.model.toCurrencyAmount
import tech.drarivo.travelbudget.util.MoneyFormatter

class SplitAdapter(val amount: CurrencyAmount,
                   var travelerSplits: TravelerSplits,
                   val moneyFormatter: MoneyFormatter) : RecyclerView.Adapter<SplitAdapter.SplitViewHolder>() {

    /**
     * Redraws every row so checked rows switch between the read-only amount and the edit field.
     */
    var areAmountsEditable = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Called with the updated splits after each checkbox toggle or typed amount from a row.
     */
    var onSplitsSumChanged: ((TravelerSplits) -> Unit)? = null

    fun applyEvenShares() {
        // Shares are computed from the total in fractional units, so the amount is split in minor
        // currency units rather than as a decimal.
        travelerSplits = travelerSplits.applyEqualShares(amount.amountInFractionalUnit)
        notifyDataSetChanged()
    }

    val selectedTravelers: TravelerSplits
        get() = travelerSplits

    /**
     * Replaces the splits with one where the traveler is selected or unselected, then rebinds all
     * rows.
     */
    private fun updateSelection(travelerId: String, selected: Boolean) {
        travelerSplits = if (selected) {
            travelerSplits.selectTraveler(travelerId)
        } else {
            travelerSplits.unselectTraveler(travelerId)
        }
        // Apply new even shares unless the amounts are entered by hand.
        if (!areAmountsEditable) {
            applyEvenShares()
        }
        notifyDataSetChanged()
    }

    /**
     * Does not notify, so the row whose field is being typed in is not rebound while the user
     * types.
     */
    private fun updateShare(travelerId: String, share: Long) {
        travelerSplits = travelerSplits.withCustomShare(travelerId to share)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SplitViewHolder =
            SplitViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_split_traveler, parent, false), moneyFormatter).apply { setIsRecyclable(false) }

    override fun onBindViewHolder(holder: SplitViewHolder, position: Int) {
        val traveler = travelerSplits.getTravelerAtPosition(position)
        val isChecked = travelerSplits.isTravelerSelectedAtPosition(position)
        // The uid!! calls throw if a traveler has no uid; allowUncheck is false when only one
        // traveler is selected.
        holder.bind(traveler,
                travelerSplits.getShareAmountAtPosition(position, amount.currencyCode),
                isChecked,
                travelerSplits.selectedTravelerIds.size > 1,
                areAmountsEditable,
                onSelectionChanged = { selected ->
                    updateSelection(traveler.uid!!, selected)
                    onSplitsSumChanged?.invoke(travelerSplits)
                },
                onAmountChanged = { share ->
                    updateShare(traveler.uid!!, share)
                    onSplitsSumChanged?.invoke(travelerSplits)
                }
        )
    }

    override fun getItemCount(): Int = travelerSplits.travelers.size

    class SplitViewHolder(itemView: View, val moneyFormatter: MoneyFormatter) : RecyclerView.ViewHolder(itemView) {

        /**
         * The text listener is attached once in init and calls through this hook, so each bind can
         * redirect edits to the current traveler; null makes edits do nothing.
         */
        private var onAmountTextChanged: ((String) -> Unit)? = null
        private val travelerNameView: CheckBox = itemView.findViewById<View>(R.id.checkbox_include) as CheckBox
        private val amountView: TextView = itemView.findViewById<View>(R.id.amount) as TextView
        private val customAmountView: EditText = itemView.findViewById<View>(R.id.custom_amount) as EditText
        private val customAmountInputLayout: TextInputLayout = itemView.findViewById<View>(R.id.input_layout_custom_amount) as TextInputLayout

        init {
            customAmountView.afterTextChanged {
                onAmountTextChanged?.invoke(it)
            }
        }

        fun bind(traveler: Traveler,
                 share: CurrencyAmount,
                 isChecked: Boolean,
                 allowUncheck: Boolean,
                 areAmountsEditable: Boolean,
                 onSelectionChanged: (selected: Boolean) -> Unit,
                 onAmountChanged: (newAmount: Long) -> Unit) {
            travelerNameView.text = traveler.getUserNameOrEmail()
            amountView.text = share.format(moneyFormatter)
            // The old listener is cleared first, so setting isChecked from the data does not fire
            // a selection change.
            travelerNameView.setOnCheckedChangeListener(null)
            travelerNameView.isChecked = isChecked
            // The only checked traveler's box is disabled, so at least one traveler always stays
            // selected.
            if (allowUncheck || !travelerNameView.isChecked) {
                travelerNameView.enable()
                travelerNameView.setOnCheckedChangeListener { _, selected -> onSelectionChanged(selected) }
            } else {
                travelerNameView.disable()
            }
            if (isChecked) {
                if (areAmountsEditable) {
                    amountView.visibility = View.GONE
                    customAmountInputLayout.visibility = View.VISIBLE
                    customAmountView.setText(share.getDecimalString())
                    // Limits typed decimals to the currency's default fraction digits, for example
                    // 2 for euros.
                    customAmountView.filters = arrayOf(DecimalPlacesInputFilter(share.currency.defaultFractionDigits))
                    onAmountTextChanged =
                            {
                                val newAmount = if (it.isEmpty()) {
                                    // An empty field counts as a zero share rather than failing to
                                    // parse.
                                    0L
                                } else {
                                    // Converts the text to minor units; for a two-digit currency
                                    // "12.50" becomes 1250.
                                    it.toCurrencyAmount(share.currencyCode).amountInFractionalUnit
                                }
                                onAmountChanged.invoke(newAmount)
                            }
                } else {
                    amountView.visibility = View.VISIBLE
                    customAmountInputLayout.visibility = View.GONE
                }
            } else {
                amountView.visibility = View.GONE
                customAmountInputLayout.visibility = View.GONE
                // Unchecked rows drop the hook, so text changes there no longer change any share.
                onAmountTextChanged = null
            }
        }
    }
}
