/*
 * Shows a bottom sheet where the user picks who paid an amount and how it is shared among
 * travelers, then returns the choice through a callback. The companion's show sets the dialog's
 * lateinit fields before showing it, because onViewCreated reads them. Those fields are not saved
 * to the bundle, so a dialog created any other way, such as by system recreation, dismisses itself
 * at once. SplitAdapter holds and edits the shares. The dialog wires the even/uneven toggle, the
 * payer popup and the total label to it, and on save passes the adapter's travelers to the
 * callback.
 */
package tech.drarivo.travelbudget.transaction.splitting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.ListPopupWindow
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import javax.inject.Inject
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.TravelBudgetApp
import tech.drarivo.travelbudget.common.injection.view.DaggerViewComponent
import tech.drarivo.travelbudget.common.injection.view.ViewModule
import tech.drarivo.travelbudget.model.CurrencyAmount
import tech.drarivo.travelbudget.model.Traveler
import tech.drarivo.travelbudget.model.getUserNameAndOrEmail
import tech.drarivo.travelbudget.stats.DropDownAdapter
import tech.drarivo.travelbudget.stats.DropDownElement
import tech.drarivo.travelbudget.util.MoneyFormatter

class SplitDialog : BottomSheetDialogFragment() {

    /**
     * These four fields are set only by show and must be set before onViewCreated runs.
     */
    private lateinit var paidByTraveler: Traveler
    private lateinit var travelerSplits: TravelerSplits
    private lateinit var amount: CurrencyAmount
    private lateinit var onSaveClicked: (Traveler, TravelerSplits) -> Unit

    @Inject
    lateinit var moneyFormatter: MoneyFormatter

    companion object {
        private val TAG = SplitDialog::class.java.simpleName

        fun show(
            fragmentManager: FragmentManager,
            paidByTraveler: Traveler,
            amount: CurrencyAmount,
            travelerSplits: TravelerSplits,
            onSaveClicked: (Traveler, TravelerSplits) -> Unit
        ) {
            val dialog = SplitDialog()
            dialog.paidByTraveler = paidByTraveler
            dialog.amount = amount
            // An even split is recomputed from the current amount in fractional units, so the
            // shares the adapter starts with add up to this amount.
            dialog.travelerSplits = if (travelerSplits.isSplitEvenly)
                travelerSplits.applyEqualShares(amount.amountInFractionalUnit)
            else
                travelerSplits
            dialog.onSaveClicked = onSaveClicked

            dialog.show(fragmentManager, TAG)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection must happen here, before onViewCreated, because that method uses
        // moneyFormatter to format amounts.
        DaggerViewComponent
            .builder()
            .applicationComponent(TravelBudgetApp[context!!].component)
            .viewModule(ViewModule(context))
            .build()
            .inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_split, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The callback is the last field show assigns, so an uninitialized callback means the
        // dialog was not built through show.
        if (!::onSaveClicked.isInitialized) {
            dismiss()
            return
        }
        view.findViewById<MaterialButton>(R.id.paid_by).text =
            paidByTraveler.getUserNameAndOrEmail(context!!)
        val splitAdapter = SplitAdapter(amount, travelerSplits, moneyFormatter)

        view.findViewById<RecyclerView>(R.id.split_travelers_view)
            .layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.split_travelers_view)
            .adapter = splitAdapter

        requireView().findViewById<Button>(R.id.button_save)
            .setOnClickListener {

                // An even split is passed on unchanged. A custom split first sets the amounts of
                // unselected travelers to zero and then unselects travelers whose amount is zero,
                // so the saved selection and amounts agree.
                val splits = if (splitAdapter.selectedTravelers.isSplitEvenly)
                    splitAdapter.selectedTravelers
                else
                    splitAdapter.selectedTravelers
                        .zerofyUnselectedAmountShares()
                        .unselectZeroAmountShares()

                onSaveClicked(paidByTraveler, splits)
                dismiss()
            }

        val dropDownElements = travelerSplits.travelers.map {
            // Each traveler's uid is the popup element id and must be non-null here, or the !!
            // throws.
            DropDownElement(it.uid!!, it.getUserNameAndOrEmail(context!!))
        }
        val adapter = DropDownAdapter(context!!)
        adapter.setElements(dropDownElements.toTypedArray())
        requireView().findViewById<MaterialButton>(R.id.paid_by)
            .setOnClickListener {
                ListPopupWindow(context!!).apply {
                    anchorView = requireView().findViewById<MaterialButton>(R.id.paid_by)
                    setAdapter(adapter)
                    setContentWidth(adapter.measureContentWidth())
                    setOnItemClickListener { parent, _, position, _ ->
                        val element = parent.adapter.getItem(position) as DropDownElement
                        requireView().findViewById<MaterialButton>(R.id.paid_by).text = element.name
                        // first() finds a match because the element ids were built from this same
                        // travelers list.
                        paidByTraveler = travelerSplits.travelers.first {
                            it.uid == element.id
                        }
                        // Closes the popup window, not the dialog
                        dismiss()
                    }
                }.show()
            }

        // The toggle, the adapter's editability and the total label all start from the split mode
        // passed in, so the three stay consistent.
        requireView().findViewById<MaterialButton>(R.id.button_even).isChecked =
            travelerSplits.isSplitEvenly
        requireView().findViewById<MaterialButton>(R.id.button_uneven).isChecked =
            !travelerSplits.isSplitEvenly
        splitAdapter.areAmountsEditable =
            !travelerSplits.isSplitEvenly

        requireView().findViewById<MaterialButtonToggleGroup>(R.id.toggle_split_even).addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (isChecked) {
                val even = checkedId == requireView().findViewById<MaterialButton>(R.id.button_even).id
                val manual = checkedId == requireView().findViewById<MaterialButton>(R.id.button_uneven).id
                splitAdapter.areAmountsEditable = manual
                if (even)
                    // Switching to even resets every share to an equal portion of the amount,
                    // which drops any manual edits.
                    splitAdapter.applyEvenShares()
                // In manual mode the label shows the full amount until the first edit. In even
                // mode it is cleared.
                updateTotalAmount(amount.format(moneyFormatter), manual)
            }
        }
        val formattedAmountSum = amount.format(moneyFormatter)
        updateTotalAmount(formattedAmountSum, !travelerSplits.isSplitEvenly)

        // After each edit, the label shows the sum of the custom shares. For example, shares of
        // 1250 and 750 in a two-decimal currency add up to 2000 fractional units and are shown as
        // 20.00.
        splitAdapter.onSplitsSumChanged = { splits ->
            updateTotalAmount(
                CurrencyAmount.fromFractionalAmount(splits.getSumOfCustomSplitShares(), amount.currencyCode)
                    .format(moneyFormatter),
                splitAdapter.areAmountsEditable
            )
        }
    }

    /**
     * The label is filled only while amounts are editable. Otherwise it is set to an empty string,
     * so a stale sum never stays visible in even mode.
     */
    private fun updateTotalAmount(formattedAmountSum: String, editable: Boolean) {
        if (editable)
            requireView().findViewById<TextView>(R.id.total_amount).text = formattedAmountSum
        else
            requireView().findViewById<TextView>(R.id.total_amount).text = ""
    }
}
