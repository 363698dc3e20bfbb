/*
 * Shows a trip's spending breakdown as a pie chart with clickable legends and filter dropdowns,
 * acting as the View half of StatsPresenter. Setup in the init block inflates the layout, injects
 * dependencies, styles the chart and wires the dropdowns and overflow menu, whose selections are
 * passed to presenter callbacks. The presenter is bound when the view is attached and unbound when
 * it is detached, and in between it calls the show/hide, filter and navigation methods here. Each
 * setGroupedSpendings call rebuilds the chart from a new empty data set: major groups go in first,
 * then an optional single combined "others" slice.
 */
package tech.drarivo.travelbudget.stats

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.widget.ListPopupWindow
import androidx.core.content.ContextCompat

import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.utils.MPPointF

import javax.inject.Inject

import kotlinx.android.synthetic.main.view_stats.view.*

import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.BaseView
import tech.drarivo.travelbudget.common.extension.isZero
import tech.drarivo.travelbudget.common.views.ChartLegendEntryView
import tech.drarivo.travelbudget.edit_categories.EditCategoriesActivity
import tech.drarivo.travelbudget.feature_upsell.FeatureUpsellActivity
import tech.drarivo.travelbudget.payment_method.PaymentMethodListActivity
import tech.drarivo.travelbudget.repositories.model.SpendingGroup
import tech.drarivo.travelbudget.repositories.model.SpendingGroupType
import tech.drarivo.travelbudget.search.SearchActivity
import tech.drarivo.travelbudget.share.AddTravelerActivity
import tech.drarivo.travelbudget.trip.NewTripActivity
import tech.drarivo.travelbudget.util.MoneyFormatter
import tech.drarivo.travelbudget.util.MoneyUtils

/**
 * Custom view that the presenter drives through the StatsPresenter.View methods it overrides.
 */
class StatsView(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
) : BaseView(context, attrs, defStyleAttr), StatsPresenter.View {

    /**
     * Constructor for creating the view from code, with no attributes and no default style.
     */
    constructor(context: Context) : this(context, null, 0)

    /**
     * Constructor used when the view is inflated from XML, with no default style attribute.
     */
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    /**
     * Set by component.inject in inflateLayout, so it stays uninitialized in edit mode and must
     * not be read there.
     */
    @Inject
    lateinit var presenter: StatsPresenter

    /**
     * Formats the decimal amount of each group with its currency for the legend rows and the
     * "others" total.
     */
    @Inject
    lateinit var moneyFormatter: MoneyFormatter

    init {
        // Runs during construction, so the synthetic view references used below only resolve after
        // this inflation.
        inflateLayout(context)
    }

    private fun inflateLayout(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_stats, this, true)
        // Edit mode is the layout preview, where injection is skipped; calls on presenter outside
        // click handlers carry the same guard because an uninitialized lateinit throws.
        if (!isInEditMode) {
            component.inject(this)
        }

        // Slice values are shown as shares of the total, which pairs with the PercentFormatter set
        // in getChartDataSet.
        chart.setUsePercentValues(true)
        chart.description.isEnabled = false
        chart.setExtraOffsets(20f, 20f, 20f, 20f)
        chart.dragDecelerationFrictionCoef = 0.95f
        chart.isDrawHoleEnabled = true
        chart.setHoleColor(Color.WHITE)
        chart.setTransparentCircleColor(Color.WHITE)
        // A hole of 35 and a ring of 42 leave a band of 7 radius units around the hole, drawn at
        // alpha 110 out of 255.
        chart.setTransparentCircleAlpha(110)
        chart.holeRadius = 35f
        chart.transparentCircleRadius = 42f
        // Rotation, tap highlighting, the built-in legend and slice labels are all off, because
        // the legend rows in legend_container take their place.
        chart.isRotationEnabled = false
        chart.isHighlightPerTapEnabled = false
        chart.legend.isEnabled = false
        chart.setDrawEntryLabels(false)
        setFilterSpinners()
        setOverflowMenu()

        button_add_budget.setOnClickListener { presenter.onAddBudgetClicked() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Binding on attach and unbinding before super.onDetachedFromWindow keeps presenter
        // callbacks limited to while the view is in a window.
        if (!isInEditMode) presenter.bindView(this)
    }

    override fun onDetachedFromWindow() {
        if (!isInEditMode) presenter.unbindView()
        super.onDetachedFromWindow()
    }

    /**
     * Item ids are GroupBy enum names so the click listener can map them back with valueOf. The
     * traveler entry exists only when the flag is true, and the field starts out showing the
     * category label.
     */
    override fun setGroupBySpinner(showGroupByTravelerOption: Boolean) {
        val dropDownAdapter = DropDownAdapter(context)
        val elements = mutableListOf<DropDownElement>().apply {
            add(DropDownElement(GroupBy.CATEGORY.name, context.getString(R.string.stats_total_by_category)))
            add(DropDownElement(GroupBy.COUNTRY.name, context.getString(R.string.stats_total_by_country)))
            add(DropDownElement(GroupBy.PAYMENT_METHOD.name, context.getString(R.string.stats_total_by_payment_method)))
            add(DropDownElement(GroupBy.MONTH.name, context.getString(R.string.stats_total_by_month)))
            if (showGroupByTravelerOption) {
                add(DropDownElement(GroupBy.TRAVELER.name, context.getString(R.string.stats_total_by_traveler)))
            }
        }
        dropDownAdapter.setElements(elements.toTypedArray())
        group_by_spinner.setAdapter(dropDownAdapter)
        // Passing false inserts the label without filtering the dropdown's list by that text.
        group_by_spinner.setText(context.getString(R.string.stats_total_by_category), false)
        group_by_spinner.setOnItemClickListener { parent, _, position, _ ->
            val dropDownElement = parent.adapter.getItem(position) as DropDownElement
            // valueOf throws for an unknown name, but every id comes from a GroupBy name above, so
            // each one maps back.
            presenter.onGroupBySelected(GroupBy.valueOf(dropDownElement.id))
        }
    }

    /**
     * Same id round trip as the group-by dropdown, using ExpenseOrIncome names, with expenses
     * shown first.
     */
    private fun setFilterSpinners() {
        val dropDownAdapter = DropDownAdapter(context)
        val elements = arrayOf(
            DropDownElement(ExpenseOrIncome.EXPENSE.name, context.getString(R.string.stats_expenses)),
            DropDownElement(ExpenseOrIncome.INCOME.name, context.getString(R.string.stats_income))
        )
        dropDownAdapter.setElements(elements)
        filter_expenses_income.setAdapter(dropDownAdapter)
        filter_expenses_income.setText(context.getString(R.string.stats_expenses), false)
        filter_expenses_income.setOnItemClickListener { parent, _, position, _ ->
            val dropDownElement = parent.adapter.getItem(position) as DropDownElement
            presenter.filterByExpenseOrIncome(ExpenseOrIncome.valueOf(dropDownElement.id))
        }
    }

    private fun setOverflowMenu() {
        // The popup and its adapter are rebuilt on every click, and its width is measured from the
        // item content.
        manage_categories_payment_methods.setOnClickListener {
            val popupWindow = ListPopupWindow(context)
            val dropDownAdapter = DropDownAdapter(context).apply {
                setElements(
                    arrayOf(
                        DropDownElement(OverflowMenuItem.CATEGORIES.name, context.getString(R.string.stats_manange_categories)),
                        DropDownElement(OverflowMenuItem.PAYMENT_METHODS.name, context.getString(R.string.stats_manange_payment_methods)),
                        DropDownElement(OverflowMenuItem.TRAVELERS.name, context.getString(R.string.stats_manange_travelers))
                    )
                )
            }
            popupWindow.setAnchorView(manage_categories_payment_methods)
            popupWindow.setAdapter(dropDownAdapter)
            popupWindow.setContentWidth(dropDownAdapter.measureContentWidth())
            // The listener gets both this view and the popup so the chosen item can be handled
            // against either.
            popupWindow.setOnItemClickListener(OverflowMenuItemClickListener(this, popupWindow))
            popupWindow.show()
        }
    }

    /**
     * Returns an empty data set each time; the callers add entries and colors afterwards. Icons
     * are offset by 0 horizontally and 50 vertically from each slice's value position.
     */
    private fun getChartDataSet(): PieDataSet {
        val dataSet = PieDataSet(ArrayList<PieEntry>(), "")
        dataSet.setDrawIcons(true)
        dataSet.setIconsOffset(MPPointF.getInstance(0f, 50f))
        dataSet.valueFormatter = PercentFormatter()
        dataSet.valueTextSize = 14f
        dataSet.valueTextColor = Color.WHITE
        return dataSet
    }

    override fun setGroupedSpendings(spendingGroups: List<SpendingGroup>, minorSpendingGroups: List<SpendingGroup>) {
        // Replacing the data with a new empty set discards the slices and colors from the previous
        // call before any are added.
        chart.data = PieData(getChartDataSet())
        setMajorCategorySpendings(spendingGroups)
        // With no minor groups the "others" legend is hidden, and setMinorCategorySpendings, which
        // reads first(), is never called with an empty list.
        if (minorSpendingGroups.isNotEmpty()) {
            setMinorCategorySpendings(minorSpendingGroups)
        } else {
            hideLegendOthers()
        }
    }

    override fun showNoExpensesYet() {
        stats_container.visibility = View.GONE
        view_no_transactions.visibility = View.VISIBLE
    }

    override fun hideNoExpensesYet() {
        stats_container.visibility = View.VISIBLE
        view_no_transactions.visibility = View.GONE
    }

    override fun showDailyAverageInsights() {
        insights.visibility = View.VISIBLE
        insights_label.visibility = View.VISIBLE
    }

    override fun hideDailyAverageInsights() {
        insights.visibility = View.GONE
        insights_label.visibility = View.GONE
    }

    override fun showAddBudgetButton() {
        button_add_budget.setText(R.string.stats_add_budget)
    }

    override fun showAdjustBudgetButton() {
        button_add_budget.setText(R.string.stats_adjust_budget)
    }

    override fun setFilterCountries(elements: Array<DropDownElement>) {
        val dropDownAdapter = DropDownAdapter(context).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            setElements(arrayOf(DropDownElement("all", context.getString(R.string.stats_filter_all_countries))) + elements)
        }
        filter_country.setAdapter(dropDownAdapter)
        filter_country.setText(context.getString(R.string.stats_filter_all_countries), false)
        filter_country.setOnItemClickListener { parent, _, position, _ ->
            val dropDownElement = parent.adapter.getItem(position) as DropDownElement
            if (dropDownElement.id == "all") presenter.filterByCountry(null)
            else presenter.filterByCountry(dropDownElement.id)
        }
    }

    override fun showIncomeFilter() {
        text_input_filter_expenses_income.visibility = View.VISIBLE
    }

    override fun hideIncomeFilter() {
        // INVISIBLE rather than GONE keeps the filter's layout space, so nearby views do not move
        // when it toggles.
        text_input_filter_expenses_income.visibility = View.INVISIBLE
    }

    override fun showEmptyChart() {
        chart_container.visibility = View.GONE
        text_empty_chart.visibility = View.VISIBLE
    }

    override fun hideEmptyChart() {
        chart_container.visibility = View.VISIBLE
        text_empty_chart.visibility = View.GONE
    }

    override fun showUpgradeToGroupByPerson() {
        chart_container.visibility = View.GONE
        text_upgrade_to_premium.visibility = View.VISIBLE
        // The shared upgrade message is formatted with the reason string for the feature that is
        // locked.
        text_upgrade_to_premium.text = context.getString(R.string.stats_upgrade_to_premium, context.getString(R.string.stats_upgrade_reason_person))
    }

    override fun showUpgradeToGroupByPaymentMethod() {
        chart_container.visibility = View.GONE
        text_upgrade_to_premium.visibility = View.VISIBLE
        text_upgrade_to_premium.text = context.getString(R.string.stats_upgrade_to_premium, context.getString(R.string.stats_upgrade_reason_payment_method))
    }

    override fun hideUpgradeToGroupBy() {
        chart_container.visibility = View.VISIBLE
        text_upgrade_to_premium.visibility = View.GONE
    }

    override fun showTravelerBalancesView() {
        traveler_balances_label.visibility = View.VISIBLE
        traveler_balances_view.visibility = View.VISIBLE
    }

    override fun hideTravelerBalancesView() {
        traveler_balances_label.visibility = View.GONE
        traveler_balances_view.visibility = View.GONE
    }

    override fun showShareTripView(showItsFreeLabel: Boolean) {
        if (showItsFreeLabel) shared_trip_card_view.showItsFreeLabel() else shared_trip_card_view.hideItsFreeLabel()
        shared_trip_card_view.visibility = View.VISIBLE
        // The dismiss callback is set again on every show, so the latest assignment is the one in
        // effect.
        shared_trip_card_view.onDismissClicked = { presenter.onDismissedShareTripView() }
    }

    override fun hideShareTripView() {
        shared_trip_card_view.visibility = View.GONE
    }

    private fun setMajorCategorySpendings(spendingGroups: List<SpendingGroup>) {
        // PieData holds a single data set, which is the empty one created in setGroupedSpendings.
        val dataSet = chart.data.dataSet
        // Groups with a zero amount get no slice, but the legend loop below still lists every
        // group. Color trace: starting from [D], groups A and B give [A, D] and then [A, B, D], so
        // entry i gets color i and the default stays last.
        spendingGroups.filter { !it.getDecimalAmount().isZero() }.forEach { spendingGroup ->
            dataSet.addEntry(PieEntry(spendingGroup.totalSpend.toFloat(), spendingGroup.name, spendingGroup.icon))
            // Insert before the last color so the data set's default color stays at the end
            val colors = dataSet.colors
            colors.add(colors.count() - 1, spendingGroup.color)
        }
        // Rewrapping the data set makes the chart pick up the added entries before invalidate
        // redraws it.
        chart.data = PieData(dataSet)
        chart.invalidate()
        legend_container.removeAllViews()
        spendingGroups.forEach {
            addLegendEntry(it.id, it.type, it.name, it.icon, it.color, moneyFormatter.format(it.getDecimalAmount(), it.currency))
        }
    }

    private fun setMinorCategorySpendings(minorSpendingGroups: List<SpendingGroup>) {
        showLegendOthers()
        // Appended after the major entries, so the "others" slice is last; colors [A, B, D] become
        // [A, B, O, D].
        val dataSet = chart.data.dataSet
        // All minor groups are combined into a single "others" slice
        dataSet.addEntry(
            PieEntry(
                minorSpendingGroups.map { it.totalSpend }.sum().toFloat(),
                context.getString(R.string.stats_other_categories),
                ContextCompat.getDrawable(context, R.drawable.ic_category_others)
            )
        )
        val colors = dataSet.colors
        colors.add(colors.count() - 1, ContextCompat.getColor(context, R.color.category_color_others))
        chart.data = PieData(dataSet)
        chart.invalidate()
        legend_container_others.removeAllViews()
        minorSpendingGroups.forEach {
            addLegendOthersEntry(it.id, it.type, it.name, it.icon, it.color, moneyFormatter.format(it.getDecimalAmount(), it.currency))
        }
        // Only the first group's currency is used both to convert and to format the combined total
        // of every minor group.
        category_others.setTotalSpend(
            moneyFormatter.format(
                MoneyUtils.toDecimal(minorSpendingGroups.map { it.totalSpend }.sum(), minorSpendingGroups.first().currency),
                minorSpendingGroups.first().currency
            )
        )
    }

    /**
     * Adds a row to the main legend. Clicking it opens search filtered by the group's id for
     * category, country, traveler or payment method; any other type has no click action.
     */
    private fun addLegendEntry(uid: String, type: SpendingGroupType, label: String, icon: Drawable?, color: Int, totalSpending: String) {
        val itemView = inflateLegendEntryView(label, icon, color, totalSpending)
        legend_container.addView(itemView)
        itemView.setOnClickListener {
            when (type) {
                SpendingGroupType.CATEGORY -> SearchActivity.start(context, uid)
                SpendingGroupType.COUNTRY -> SearchActivity.startForCountry(context, uid)
                SpendingGroupType.TRAVELER -> SearchActivity.startForUser(context, uid)
                SpendingGroupType.PAYMENT_METHOD -> SearchActivity.startForPaymentMethod(context, uid)
                else -> {
                }
            }
        }
    }

    private fun showLegendOthers() {
        category_others.visibility = View.VISIBLE
        legend_container_others.visibility = View.VISIBLE
    }

    private fun hideLegendOthers() {
        category_others.visibility = View.GONE
        legend_container_others.visibility = View.GONE
    }

    /**
     * Same row and click routing as addLegendEntry, but the row goes into the "others" legend
     * container.
     */
    private fun addLegendOthersEntry(uid: String, type: SpendingGroupType, label: String, icon: Drawable?, color: Int, totalSpending: String) {
        val itemView = inflateLegendEntryView(label, icon, color, totalSpending)
        legend_container_others.addView(itemView)
        itemView.setOnClickListener {
            when (type) {
                SpendingGroupType.CATEGORY -> SearchActivity.start(context, uid)
                SpendingGroupType.COUNTRY -> SearchActivity.startForCountry(context, uid)
                SpendingGroupType.TRAVELER -> SearchActivity.startForUser(context, uid)
                SpendingGroupType.PAYMENT_METHOD -> SearchActivity.startForPaymentMethod(context, uid)
                else -> {
                }
            }
        }
    }

    /**
     * Builds one legend row with its label, its icon tinted with the group's color, and the
     * formatted total.
     */
    private fun inflateLegendEntryView(label: String, icon: Drawable?, color: Int, totalSpend: String) =
        ChartLegendEntryView(context).apply {
            setCategoryLabel(label)
            setIcon(icon, color)
            setTotalSpend(totalSpend)
        }

    override fun startAddTravelerActivity() {
        AddTravelerActivity.start(context)
    }

    /**
     * Opens the trip screen for the given trip id.
     */
    override fun startNewTripActivity(tripId: String) {
        NewTripActivity.start(context, tripId)
    }

    override fun startEditCategoriesActivity() {
        EditCategoriesActivity.start(context)
    }

    /**
     * The upsell screen is always opened for the categories feature.
     */
    override fun startFeatureUpsellActivity() {
        FeatureUpsellActivity.start(context, FeatureUpsellActivity.Feature.CATEGORIES)
    }

    override fun startPaymentMethodListActivity() {
        PaymentMethodListActivity.start(context)
    }
}
