/*
 * Shows a bottom sheet that lets the user split an amount over a run of consecutive days and
 * reports the choice back. show builds the dialog and fills its fields before it is displayed.
 * onViewCreated wires the plus, minus and create buttons, each of which changes or reads
 * numberOfDays and then calls updateUi or the callback. updateUi recomputes the per-day amount,
 * the date range and the button states from those fields.
 */
package tech.drarivo.travelbudget.transaction

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.util.Date
import javax.inject.Inject
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.TravelBudgetApp
import tech.drarivo.travelbudget.common.extension.beginningOfDay
import tech.drarivo.travelbudget.common.extension.plusDays
import tech.drarivo.travelbudget.common.injection.view.DaggerViewComponent
import tech.drarivo.travelbudget.common.injection.view.ViewModule
import tech.drarivo.travelbudget.model.CurrencyAmount
import tech.drarivo.travelbudget.util.DateUtils
import tech.drarivo.travelbudget.util.MoneyFormatter

class SpreadExpenseDialog : BottomSheetDialogFragment() {

    /**
     * Filled by the Dagger injection in onCreate; updateUi reads it, so injection has to finish
     * before the view is created.
     */
    @Inject
    lateinit var moneyFormatter: MoneyFormatter

    /**
     * These fields are set only by show and are not saved to a Bundle, so a dialog recreated by
     * the framework has them null.
     */
    private var amount: CurrencyAmount? = null
    private var startDate: Date? = null
    private var maxDate: Date? = null
    /**
     * Number of days in the spread, also passed to spread; the default of 2 is the lowest count
     * the minus button allows.
     */
    private var numberOfDays = 2

    /**
     * Receives the spread amount and the day count when create is tapped.
     */
    private var onCreateClicked: ((CurrencyAmount, Int) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        DaggerViewComponent.builder()
            .applicationComponent(TravelBudgetApp.get(context!!).component)
            .viewModule(ViewModule(context))
            .build()
            .inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_spread_expense, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Covers a recreated dialog where show never set the fields; every later !! on amount,
        // startDate and maxDate relies on this check.
        if (amount == null) {
            dismiss()
            return
        }
        updateUi()

        requireView().findViewById<Button>(R.id.button_create).setOnClickListener {
            val spreadAmount = amount!!.spread(numberOfDays)
            onCreateClicked?.invoke(spreadAmount, numberOfDays)

            dismiss()
        }

        requireView().findViewById<ImageButton>(R.id.plus).setOnClickListener {
            // The date check is repeated here, in addition to the enabled state that updateUi
            // sets.
            if (getSpreadEndDateBeforeMax()) {
                numberOfDays++
                updateUi()
            }
        }

        requireView().findViewById<ImageButton>(R.id.minus).setOnClickListener {
            // There is no lower bound here; only the disabled state set in updateUi keeps the
            // count at 2 or more.
            numberOfDays--
            updateUi()
        }
    }

    /**
     * True when the current last day (start day plus numberOfDays - 1) falls strictly before
     * maxDate's day, so one more day still ends no later than that day. Example: with the start on
     * day 1 and the max on day 5, 4 days end on day 4, which is before day 5, so plus is allowed;
     * at 5 days the end is day 5 and this returns false.
     */
    private fun getSpreadEndDateBeforeMax() =
        startDate!!.beginningOfDay().plusDays(numberOfDays - 1).before(maxDate!!.beginningOfDay())

    private fun updateUi() {
        val spreadAmount = amount!!.spread(numberOfDays)

        val spreadAmountText = moneyFormatter.format(spreadAmount.decimal, amount!!.currency)

        val startDateText = DateUtils.getShortDateString(
            startDate!!,
            getString(R.string.today),
            getString(R.string.yesterday),
            requireContext()
        )
        // The range is inclusive, so the last day is numberOfDays - 1 days after the start; 2 days
        // show the start and the following day.
        val endDateText = DateUtils.getShortDateString(
            DateUtils.plusDays(startDate!!, numberOfDays - 1),
            getString(R.string.today),
            getString(R.string.yesterday),
            requireContext()
        )

        requireView().findViewById<TextView>(R.id.number_of_expenses).text =
            numberOfDays.toString()
        requireView().findViewById<TextView>(R.id.spread_amount).text = spreadAmountText
        requireView().findViewById<TextView>(R.id.date_range).text =
            context!!.getString(R.string.spread_expense_date_range, startDateText, endDateText)

        // Minus stops at 2 days; plus stops at 100 days or when the date check fails.
        requireView().findViewById<ImageButton>(R.id.minus).isEnabled = numberOfDays > 2
        requireView().findViewById<ImageButton>(R.id.plus).isEnabled =
            numberOfDays < 100 && getSpreadEndDateBeforeMax()
        // The error shows whenever the check is false, which includes a spread ending exactly on
        // maxDate's day.
        requireView().findViewById<TextView>(R.id.date_range_error).visibility =
            if (getSpreadEndDateBeforeMax()) View.GONE else View.VISIBLE
    }

    companion object {
        private val TAG = SpreadExpenseDialog::class.java.simpleName

        fun show(
            fragmentManager: FragmentManager,
            amount: CurrencyAmount,
            startDate: Date,
            maxDate: Date,
            numberOfDays: Int?,
            onCreateClicked: (CurrencyAmount, Int) -> Unit
        ) {
            val dialog = SpreadExpenseDialog()
            dialog.amount = amount
            dialog.startDate = startDate
            dialog.maxDate = maxDate
            // A null count keeps the default of 2.
            numberOfDays?.let { dialog.numberOfDays = it }
            dialog.onCreateClicked = onCreateClicked
            dialog.show(fragmentManager, TAG)
        }
    }
}
