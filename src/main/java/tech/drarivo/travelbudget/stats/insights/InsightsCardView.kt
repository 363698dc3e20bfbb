/*
 * Shows a card of trip spending figures whose content and visibility are pushed in by an injected
 * InsightsCardPresenter. The presenter is bound only between attach and detach, so it updates the
 * card only while the card is in a window. It writes currency amounts into amount views, toggles
 * sections and dividers, and installs click listeners that build explanation text and open a
 * dialog with OK and FAQ buttons. Its "trip not started" view and its insights container are
 * swapped so that only one of them is visible.
 */
package tech.drarivo.travelbudget.stats.insights

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.content.Context

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import java.util.Date

import javax.inject.Inject

import kotlinx.android.synthetic.main.insights_card.view.*

import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.TravelBudgetApp
import tech.drarivo.travelbudget.common.injection.view.DaggerViewComponent
import tech.drarivo.travelbudget.common.injection.view.ViewModule
import tech.drarivo.travelbudget.common.views.AmountView
import tech.drarivo.travelbudget.model.CurrencyAmount

/**
 * The two secondary constructors delegate here with null attributes and a zero default style
 * attribute.
 */
class InsightsCardView(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int
) : FrameLayout(context, attrs, defStyleAttr), InsightsCardPresenter.View {

    constructor(context: Context) : this(context, null, 0)

    /**
     * This two-argument form is the one used when the view is inflated from XML.
     */
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    /**
     * Assigned only by the Dagger injection in init, and never in edit mode.
     */
    @Inject
    lateinit var presenter: InsightsCardPresenter

    /**
     * The layout is inflated into this view before anything else, so that the synthetic view
     * properties used by every method point at real children.
     */
    init {
        LayoutInflater.from(getContext()).inflate(R.layout.insights_card, this, true)

        // Skipped in the layout editor's preview, where isInEditMode is true, so the preview does
        // not need the application's Dagger component.
        if (!isInEditMode) {
            DaggerViewComponent.builder().applicationComponent(TravelBudgetApp.get(context).component)
                .viewModule(ViewModule(context)).build().inject(this)
        }
    }

    /**
     * FORMAT_NUMERIC_DATE with FORMAT_SHOW_YEAR gives a locale-dependent numeric date that
     * includes the year. That date fills the placeholder of the "not started" string.
     */
    override fun showTripNotStartedYetView(tripStart: Date) {
        val formattedStartDate = DateUtils.formatDateTime(context, tripStart.time,
                                                          DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_NUMERIC_DATE)
        view_trip_not_started_yet.text = context.getString(
            R.string.stats_trip_has_not_started_yet,
            formattedStartDate
        )
        view_trip_not_started_yet.visibility = View.VISIBLE
        container_insights.visibility = View.GONE
    }

    override fun hideTripNotStartedYetView() {
        view_trip_not_started_yet.visibility = View.GONE
        container_insights.visibility = View.VISIBLE
    }

    override fun setDailyAverage(amount: CurrencyAmount) {
        daily_average_amount.currencyAmount = amount
    }

    override fun setDailyBudget(amount: CurrencyAmount) {
        daily_budget_amount.currencyAmount = amount
    }

    override fun showDailyBudget() {
        container_daily_budget.visibility = View.VISIBLE
    }

    override fun hideDailyBudget() {
        container_daily_budget.visibility = View.GONE
    }


    /**
     * Only the click listener is installed here. The dialog text is built when the row is tapped,
     * from the values captured now. Calling this again replaces the earlier listener.
     */
    override fun setSurplusExplanation(
        tripLength: Long,
        surplus: String,
        isSurplus: Boolean
    ) {
        container_surplus.setOnClickListener {
            // isSurplus only chooses which wording fills the first placeholder. The surplus amount
            // string and the trip length fill the others.
            val surplusString = if (isSurplus) {
                context.getString(R.string.stats_info_surplus_surplus)
            } else {
                context.getString(R.string.stats_info_surplus_deficit)
            }
            val text = context.getString(
                R.string.stats_info_surplus,
                surplusString,
                surplus,
                tripLength.toString()
            )

            showAlertDialog(text, R.string.create_transaction_exclude_from_metrics_hint_faq_url)
        }
    }

    override fun showSurplus() {
        container_surplus.visibility = View.VISIBLE
    }

    override fun hideSurplus() {
        container_surplus.visibility = View.GONE
    }

    /**
     * Both totals arrive already formatted as strings and are placed into the message in the order
     * excluded, then future.
     */
    override fun setTotalToDateExplanation(
        excludedTotal: String,
        futureTotal: String
    ) {
        container_total_up_to_now.setOnClickListener {
            val text = context.getString(
                R.string.stats_info_total_to_date,
                excludedTotal,
                futureTotal
            )

            showAlertDialog(text, R.string.create_transaction_exclude_from_metrics_hint_faq_url)
        }
    }

    /**
     * This method and setDailyBudgetWithExclusionsExplanation both set the listener on
     * container_daily_budget. Whichever the presenter calls last decides which explanation a tap
     * shows.
     */
    override fun setDailyBudgetExplanation(
        remainingDays: Long,
        totalLeft: String
    ) {
        container_daily_budget.setOnClickListener {
            val text = context.getString(
                R.string.stats_info_daily_budget,
                totalLeft,
                remainingDays.toString()
            )

            showAlertDialog(text, R.string.create_transaction_exclude_from_metrics_hint_faq_url)
        }
    }

    override fun setDailyBudgetWithExclusionsExplanation(
        remainingDays: Long,
        totalLeft: String,
        excludedTotal: String,
        reduction: String
    ) {
        // The message fills its placeholders in the order total left, remaining days, excluded
        // total.
        container_daily_budget.setOnClickListener {
            val text = context.getString(
                R.string.stats_info_daily_budget_with_values,
                totalLeft,
                remainingDays.toString(),
                excludedTotal
            )

            showAlertDialog(text, R.string.create_transaction_exclude_from_metrics_hint_faq_url)
        }
    }

    /**
     * The average is passed in precomputed, not derived here from totalSpend and daysOnTrip.
     */
    override fun setDailyAverageExplanation(
        daysOnTrip: Long,
        totalSpend: String,
        average: String
    ) {
        container_daily_average.setOnClickListener {
            val text = context.getString(
                R.string.stats_info_daily_average,
                totalSpend,
                daysOnTrip.toString(),
                average
            )

            showAlertDialog(text, R.string.create_transaction_exclude_from_metrics_hint_faq_url)
        }
    }

    /**
     * The income and balance explanations take no arguments because their messages are fixed
     * strings.
     */
    override fun setIncomeExplanation() {
        container_income.setOnClickListener {
            val text = context.getString(R.string.stats_info_income)

            showAlertDialog(text, R.string.create_transaction_exclude_from_metrics_hint_faq_url)
        }
    }

    override fun setBalanceExplanation() {
        container_balance.setOnClickListener {
            val text = context.getString(R.string.stats_info_balance)

            showAlertDialog(text, R.string.create_transaction_exclude_from_metrics_hint_faq_url)
        }
    }


    override fun hideFirstHorizontalDivider() {
        horizontal_divider.visibility = View.GONE
    }

    override fun showFirstHorizontalDivider() {
        horizontal_divider.visibility = View.VISIBLE
    }

    override fun hideSecondHorizontalDivider() {
        second_horizontal_divider.visibility = View.GONE
    }

    override fun showSecondHorizontalDivider() {
        second_horizontal_divider.visibility = View.VISIBLE
    }

    override fun hideIncome() {
        container_income.visibility = View.GONE
    }

    override fun showIncome() {
        container_income.visibility = View.VISIBLE
    }

    override fun hideBalance() {
        container_balance.visibility = View.GONE
    }

    override fun showBalance() {
        container_balance.visibility = View.VISIBLE
    }

    override fun setTotalToDate(amount: CurrencyAmount) {
        total_up_to_now_amount.currencyAmount = amount
    }

    /**
     * The sign picks both the label and the text colour. Any amount for which isLessThanZero is
     * false, zero included, is shown as a surplus. A negative amount gets the deficit label and
     * colorPrimary.
     */
    override fun setSurplus(amount: CurrencyAmount) {
        if (amount.isLessThanZero()) {
            label_surplus.text = context.getString(R.string.stats_insights_deficit)
            surplus_amount.textColor = ContextCompat.getColor(context, R.color.colorPrimary)
        } else {
            label_surplus.text = context.getString(R.string.stats_insights_surplus)
            surplus_amount.textColor = (
                ContextCompat.getColor(
                    context,
                    R.color.textColorPrimaryInverse
                )
            )
        }

        // The amount itself is set after the label and colour, in both branches.
        surplus_amount.currencyAmount = amount
    }

    override fun setIncome(amount: CurrencyAmount) {
        income_amount.currencyAmount = amount
    }

    override fun setBalance(amount: CurrencyAmount) {
        balance_amount.currencyAmount = amount
    }

    /**
     * Resolves the message resource to text, then delegates to the String overload.
     */
    private fun showAlertDialog(messageStringRes: Int, urlStringRes: Int) {
        val message = context.getString(messageStringRes)
        showAlertDialog(message, urlStringRes)
    }

    /**
     * OK only dismisses the dialog. FAQ resolves urlStringRes to a URI when tapped and starts an
     * ACTION_VIEW intent for it, so the platform picks the app that opens it.
     */
    private fun showAlertDialog(messageString: String, urlStringRes: Int) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(messageString)
            .setNegativeButton(R.string.common_ok) { dialog, _ ->
                dialog.dismiss()
            }.setPositiveButton(R.string.common_faq) { _: DialogInterface, _: Int ->
                val faqUri = Uri.parse(context.getString(urlStringRes))
                context.startActivity(Intent(Intent.ACTION_VIEW, faqUri))
            }

        val dialog = builder.create()
        dialog.show()
    }

    /**
     * super runs first so the view is fully attached before the presenter starts pushing state
     * into it.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter.bindView(this)
    }

    /**
     * The presenter is unbound before super, so it stops updating this view before detachment
     * completes.
     */
    override fun onDetachedFromWindow() {
        presenter.unbindView()
        super.onDetachedFromWindow()
    }


}
