/*
 * Renders one spending metric as a card by inflating its layout into itself and reading viewId and
 * defaultType from XML attributes. An injected MetricCardPresenter drives it through the View
 * interface. The presenter is bound when the card attaches and unbound when it detaches, and
 * between those it pushes labels, amounts, budget state and visibility changes. The popup from
 * loadMenu sends the chosen MetricType back to the presenter. Each new amount also reports its
 * rendered text size to onTextSizeChanged.
 */
package tech.drarivo.travelbudget.toolbar.metrics

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.PopupMenu
import androidx.core.widget.TextViewCompat

import javax.inject.Inject

import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.TravelBudgetApp
import tech.drarivo.travelbudget.common.injection.view.DaggerViewComponent
import tech.drarivo.travelbudget.common.injection.view.ViewModule

class MetricCardView : FrameLayout, MetricCardPresenter.View {

    @Inject
    lateinit var presenter: MetricCardPresenter

    /**
     * Read from the viewId XML attribute and exposed to the presenter through the View interface.
     */
    override lateinit var viewId: String

    /**
     * Raw value of the defaultType attribute, held until defaultType converts it.
     */
    private var defaultTypeId: Int = -1

    /**
     * Indexes MetricType by declaration order, so 0 gives TOTAL and 3 gives BALANCE.
     */
    override val defaultType: MetricType
        get() = MetricType.values()[defaultTypeId]

    /**
     * Receives the amount's text size in pixels after each setSpentOfBudget.
     */
    var onTextSizeChanged: ((Float) -> Unit)? = null

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    /**
     * Every constructor lands here. Inflating with attachToRoot true makes the layout's views
     * children of this FrameLayout, which all the findViewById calls below rely on.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_metric_card, this, true)
        attrs?.let {
            // No default style attribute or resource is passed, so only values set in XML or the
            // theme apply.
            val typedArray = context.theme.obtainStyledAttributes(
                it,
                R.styleable.MetricCardView,
                0, 0
            )

            try {
                viewId = typedArray.getString(R.styleable.MetricCardView_viewId)!!
                defaultTypeId = typedArray.getInt(R.styleable.MetricCardView_defaultType, -1)
            } finally {
                // Recycling in finally returns the TypedArray even if reading an attribute throws.
                typedArray.recycle()
            }
        }

        // Layout previews run in edit mode without the app component, so injection is skipped
        // there and presenter stays unset; attach and detach check the same flag for that reason.
        if (!isInEditMode) {
            DaggerViewComponent.builder()
                .applicationComponent(TravelBudgetApp.get(context).component)
                .viewModule(ViewModule(context))
                .build()
                .inject(this)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Binding after super means the presenter only sees a view that is already attached.
        if (!isInEditMode) presenter.bindView(this)
    }

    override fun onDetachedFromWindow() {
        // Unbinding before super stops presenter calls before the view is torn down.
        if (!isInEditMode) presenter.unbindView()
        super.onDetachedFromWindow()
    }

    override fun loadMenu(withBalance: Boolean) {
        // Each call replaces the click listener. A fresh popup, anchored to the label, is built on
        // every click.
        setOnClickListener {
            val wrapper = ContextThemeWrapper(context, R.style.AppTheme_PopupOverlay)
            val popup = PopupMenu(wrapper, findViewById<TextView>(R.id.label_spent_of_budget))
            // Known items forward their MetricType and consume the click; any other id returns
            // false and stays unhandled.
            popup.setOnMenuItemClickListener { item ->
                return@setOnMenuItemClickListener when (item.itemId) {
                    R.id.action_metric_total -> {
                        presenter.onTypeSelected(MetricType.TOTAL)
                        true
                    }
                    R.id.action_metric_balance -> {
                        presenter.onTypeSelected(MetricType.BALANCE)
                        true
                    }
                    R.id.action_metric_daily_average -> {
                        presenter.onTypeSelected(MetricType.AVERAGE)
                        true
                    }
                    R.id.action_metric_today -> {
                        presenter.onTypeSelected(MetricType.TODAY)
                        true
                    }
                    else -> false
                }
            }

            // The withBalance value captured when loadMenu ran picks which menu resource is
            // inflated.
            if (withBalance) {
                popup.inflate(R.menu.metric_card_menu_with_balance)
            } else {
                popup.inflate(R.menu.metric_card_menu)
            }
            popup.show()
        }
    }

    /**
     * Sets the title label and the banner text for the type; TOTAL and BALANCE clear the banner to
     * an empty string.
     */
    override fun setTextForType(type: MetricType) {
        val label = findViewById<TextView>(R.id.label_spent_of_budget)
        label.text = when (type) {
            MetricType.TOTAL -> context.getString(R.string.metrics_total)
            MetricType.AVERAGE -> context.getString(R.string.metrics_daily_average)
            MetricType.TODAY -> context.getString(R.string.metrics_today)
            MetricType.BALANCE -> context.getString(R.string.metrics_balance)
        }

        val banner = findViewById<TextView>(R.id.view_trip_not_started_yet)
        banner.text = when (type) {
            MetricType.TOTAL -> ""
            MetricType.AVERAGE -> context.getString(R.string.metrics_average_metric_deactivated)
            MetricType.TODAY -> context.getString(R.string.metrics_daily_metric_deactivated)
            MetricType.BALANCE -> ""
        }
    }

    fun setTextSize(size: Float) {
        // Autosizing is switched off first because AppCompatTextView ignores a fixed text size
        // while autosize is enabled. The size is in pixels, the same unit onTextSizeChanged
        // reports.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(
            findViewById<AppCompatTextView>(R.id.spent_of_budget),
            TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE
        )

        findViewById<AppCompatTextView>(R.id.spent_of_budget).setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            size
        )
    }

    override fun showTripNotStartedView() {
        // The banner and the metric container are always toggled opposite each other.
        findViewById<TextView>(R.id.view_trip_not_started_yet).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.container_metric).visibility = View.GONE
    }

    override fun hideTripNotStartedView() {
        findViewById<TextView>(R.id.view_trip_not_started_yet).visibility = View.GONE
        findViewById<LinearLayout>(R.id.container_metric).visibility = View.VISIBLE
    }

    override fun setSpentOfBudget(amount: String, symbol: String) {
        findViewById<AppCompatTextView>(R.id.spent_of_budget).text = amount
        findViewById<TextView>(R.id.spent_of_budget_currency).text = symbol
        // post defers the read to a later UI-thread message, so the new text can be laid out and
        // autosized before its size is reported.
        findViewById<AppCompatTextView>(R.id.spent_of_budget).post {
            onTextSizeChanged?.invoke(findViewById<AppCompatTextView>(R.id.spent_of_budget).textSize)
        }
    }

    override fun showBudgetBar() {
        findViewById<ProgressBar>(R.id.progress_budget).visibility = View.VISIBLE
    }

    override fun showBudget() {
        findViewById<TextView>(R.id.budget).visibility = View.VISIBLE
    }

    override fun setPercentageBudgetUsed(percentage: Int) {
        // Interpreted against the ProgressBar's max from the layout.
        findViewById<ProgressBar>(R.id.progress_budget).progress = percentage
    }

    override fun setBudget(amount: String, type: MetricType, negative: Boolean) {
        // negative chooses the deficit label, otherwise the left-of-budget label; the amount is
        // shown unchanged.
        if (negative) {
            findViewById<TextView>(R.id.budget_label).text =
                context.getString(R.string.metrics_deficit)
        } else {
            findViewById<TextView>(R.id.budget_label).text =
                context.getString(R.string.metrics_left_of_budget)
        }
        findViewById<TextView>(R.id.budget).text = when (type) {
            MetricType.TOTAL -> amount
            MetricType.AVERAGE -> amount
            MetricType.TODAY -> amount
            MetricType.BALANCE -> amount
        }
    }

    override fun hideBudgetBar() {
        findViewById<ProgressBar>(R.id.progress_budget).visibility = View.GONE
    }

    override fun hideBudget() {
        findViewById<TextView>(R.id.budget).visibility = View.GONE
    }

    override fun showLoading() {
        // Toggles the loading indicator, which is separate from the budget bar progress_budget.
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
    }

    override fun hideLoading() {
        findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
    }
}
