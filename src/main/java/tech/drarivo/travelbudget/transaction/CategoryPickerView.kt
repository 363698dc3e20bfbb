/*
 * Shows a tabbed pager of expense and income category buttons, plus an autocomplete field for
 * picking a past transaction. The layout is inflated and dependencies are injected in the
 * constructor. The presenter is bound on attach and unbound on detach. While bound, it pushes
 * category lists, premium state and banner text back through the View interface. Button taps go to
 * the presenter, which reports a choice through onCategorySelected to the host's listener. Lists
 * set before the first onSizeChanged use the dimension's default button width.
 */
package tech.drarivo.travelbudget.transaction

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import javax.inject.Inject

import kotlinx.android.synthetic.main.category_picker_expenses.view.*
import kotlinx.android.synthetic.main.category_picker_income.view.*
import kotlinx.android.synthetic.main.view_category.view.*
import kotlinx.android.synthetic.main.view_category_picker.view.*

import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.BaseView
import tech.drarivo.travelbudget.common.extension.dp
import tech.drarivo.travelbudget.edit_categories.EditCategoriesActivity
import tech.drarivo.travelbudget.feature_upsell.FeatureUpsellActivity
import tech.drarivo.travelbudget.model.Category
import tech.drarivo.travelbudget.model.Transaction
import tech.drarivo.travelbudget.repositories.TransactionRepository
import tech.drarivo.travelbudget.transaction.categories.ViewPagerAdapter
import tech.drarivo.travelbudget.util.CategoryIconMapper

class CategoryPickerView : BaseView, CategoryPickerPresenter.View {

    @Inject
    lateinit var presenter: CategoryPickerPresenter

    @Inject
    lateinit var transactionRepository: TransactionRepository

    /**
     * Appended after the real categories in both grids, so it is always the last button, and its
     * tap also goes through presenter.onCategoryClicked.
     */
    override val categoryAdd = Category(
        uid = "category_add",
        name = context.getString(R.string.create_transaction_add_category),
        iconResourceName = "ic_category_add",
        color = ContextCompat.getColor(context, R.color.colorPrimary)
    )
    private val minCategoryWidth: Int = context.resources.getDimensionPixelSize(R.dimen.category_item_width)
    /**
     * Starts equal to minCategoryWidth and is only widened in onSizeChanged, so rows of whole
     * buttons fill the width.
     */
    private var maxCategoryWidth: Int = context.resources.getDimensionPixelSize(R.dimen.category_item_width)
    private var onCategorySelectedListener: ((category: Category) -> Unit)? = null
    private var onTransactionSelectedListener: ((transaction: Transaction) -> Unit)? = null

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Inflation must come first so the synthetic lookups below find search_input and the
        // banner, and inject must run before transactionRepository, a lateinit field, is handed to
        // the adapter.
        inflateLayout(context)
        component.inject(this)

        val autocompleteAdapter = TransactionAutocompleteAdapter(
            context,
            R.layout.list_item_transaction_autocompletion,
            transactionRepository
        )
        search_input.setAdapter(autocompleteAdapter)
        search_input.setOnItemClickListener { parent, view, position, id ->
            val transaction = autocompleteAdapter.getItem(position)
            // A null item leaves the listener uncalled and the typed text in place.
            if (transaction != null) {
                onTransactionSelectedListener?.invoke(transaction)

                // Clear input
                search_input.setText("", false)
            }
        }
        // Re-setting the empty text with filtering on gives the adapter a filter pass when an
        // empty field gains focus, whereas the clear after a pick passes false so no new filtering
        // starts.
        search_input.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus && search_input.text.isEmpty()) {
                search_input.setText("", true)
            }
        }
        banner_categories_package.setOnClickListener {
            presenter.onCategoryPackageBannerClicked()
        }
    }

    private fun inflateLayout(context: Context) {
        LayoutInflater.from(context).inflate(
            R.layout.view_category_picker,
            this,
            true
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The 8.dp on each side is subtracted before integer division, so e.g. w=1080, 8.dp=24 and
        // minCategoryWidth=240 give (1080-48)/240 = 4 buttons, then 1032/4 = 258 px each.
        val maxCategoryCount =
            (w - 8.dp * 2) / minCategoryWidth
        // A width narrower than one button plus padding yields 0, and skipping it avoids dividing
        // by zero and keeps the previous width.
        if (maxCategoryCount != 0) {
            maxCategoryWidth = (w - 8.dp * 2) / maxCategoryCount
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The adapter is rebuilt on every attach, with the expense page first and the income page
        // second.
        val adapter = ViewPagerAdapter(context)
        val expensesTitle = context.getString(R.string.category_picker_expenses)
        val incomeTitle = context.getString(R.string.category_picker_income)
        adapter.setPages(
            listOf(
                ViewPagerAdapter.Page(expensesTitle, R.layout.category_picker_expenses),
                ViewPagerAdapter.Page(incomeTitle, R.layout.category_picker_income)
            )
        )
        viewpager.offscreenPageLimit = 2
        // The tabs are linked before the adapter is assigned, and the TabLayout picks up the
        // adapter change to create its two tabs.
        tablayout.setupWithViewPager(viewpager)
        viewpager.adapter = adapter
        // Binding comes last because the presenter calls back into the setters that fill the
        // pages' category containers.
        presenter.bindView(this)
    }

    override fun onDetachedFromWindow() {
        // Unbinding before super stops presenter callbacks before the view leaves the window.
        presenter.unbindView()
        super.onDetachedFromWindow()
    }

    fun setOnCategorySelectedListener(listener: (category: Category) -> Unit) {
        this.onCategorySelectedListener = listener
    }

    fun setOnTransactionSelectedListener(listener: (transaction: Transaction) -> Unit) {
        this.onTransactionSelectedListener = listener
    }

    @SuppressLint("InflateParams")
    override fun setExpenseCategories(categories: List<Category>) {
        // Clearing first makes each call replace the grid instead of appending to it.
        expense_categories_view.removeAllViews()

        val inflater = LayoutInflater.from(context)
        (categories + categoryAdd).forEach { category ->
            val container = inflater.inflate(R.layout.view_category, expense_categories_view, true)
            val button = container.findViewById<LinearLayout>(R.id.category_container)

            button.icon.setImageResource(CategoryIconMapper.getIconResource(category.iconResourceName))
            button.label.text = category.name
            // Renaming each button's id away from category_container is what lets the next
            // findViewById reach the newly added button instead of an earlier one.
            button.id = category.hashCode()
            // uid!! throws if a category has no uid.
            button.tag = category.uid!!
            button.setOnClickListener {
                presenter.onCategoryClicked(category)
            }
            ImageViewCompat.setImageTintList(button.icon, ColorStateList.valueOf(category.color))

            val layoutParams = button.layoutParams

            // Reassigning the unchanged params afterwards requests a new layout so the minimum
            // width takes effect.
            button.minimumWidth = maxCategoryWidth
            button.layoutParams = layoutParams
        }

        // Once laid out, limit the pager height to the height of the expense categories
        expense_categories_view.post {
            // The height only ever shrinks: e.g. a 600 px pager and a 400 px grid give 400, and a
            // later taller grid cannot raise it back. Both pages share this height.
            val categoriesHeight = Math.min(
                viewpager.height,
                expense_categories_view.height
            )
            viewpager.layoutParams = viewpager.layoutParams.apply {
                height = categoriesHeight
            }
        }
    }

    @SuppressLint("InflateParams")
    override fun setIncomeCategories(categories: List<Category>) {
        income_categories_view.removeAllViews()

        val inflater = LayoutInflater.from(context)
        (categories + categoryAdd).forEach { category ->
            val container = inflater.inflate(R.layout.view_category, income_categories_view, true)
            val button = container.findViewById<LinearLayout>(R.id.category_container)

            button.icon.setImageResource(CategoryIconMapper.getIconResource(category.iconResourceName))
            button.label.text = category.name
            button.id = category.hashCode()
            button.tag = category.uid!!
            button.setOnClickListener {
                presenter.onCategoryClicked(category)
            }
            ImageViewCompat.setImageTintList(button.icon, ColorStateList.valueOf(category.color))

            val layoutParams = button.layoutParams
            button.minimumWidth = maxCategoryWidth
            button.layoutParams = layoutParams
        }
    }

    override fun onCategorySelected(category: Category) {
        onCategorySelectedListener?.invoke(category)
    }

    override fun hideSearchField() {
        search_input.visibility = View.GONE
        // The cast requires tab_container's parent to supply FrameLayout params; otherwise it
        // throws ClassCastException.
        tab_container.layoutParams = (tab_container.layoutParams as FrameLayout.LayoutParams)
            .apply {
                bottomMargin = 8.dp
            }
    }

    override fun startCategoryActivity() {
        EditCategoriesActivity.start(context)
    }

    override fun startFeatureUpsellActivity(feature: FeatureUpsellActivity.Feature) {
        FeatureUpsellActivity.start(context, feature)
    }

    override fun showPremiumRequired() {
        income_categories_container.visibility = View.GONE
        text_premium_required.visibility = View.VISIBLE
        button_learn_more.visibility = View.VISIBLE
        // Each call replaces the previous click listener, and hidePremiumRequired only hides the
        // button without removing it.
        button_learn_more.setOnClickListener {
            presenter.onLearnMoreClicked()
        }
    }

    override fun hidePremiumRequired() {
        income_categories_container.visibility = View.VISIBLE
        text_premium_required.visibility = View.GONE
        button_learn_more.visibility = View.GONE
    }

    override fun showCategoriesPackageBanner() {
        banner_categories_package.visibility = View.VISIBLE
    }

    override fun setCategoryPackagePrice(price: String) {
        // The price string is inserted into the banner's format resource as given.
        banner_categories_package.text =
            context.getString(R.string.categories_package_banner, price)
    }
}
