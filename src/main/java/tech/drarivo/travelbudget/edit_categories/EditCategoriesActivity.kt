/*
 * Hosts the list of all categories in a RecyclerView, grouped under header decorations, and passes
 * user actions to an injected EditCategoriesPresenter. onCreate builds the toolbar, list and
 * adapter, binds the presenter, then routes item clicks (by category uid) and the add button to
 * it. The presenter answers through the View callbacks, which refill the adapter, open the
 * single-category editor or show the plan-limit dialog.
 */
package tech.drarivo.travelbudget.edit_categories

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_edit_categories.*
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.BaseActivity
import tech.drarivo.travelbudget.common.adapters.HeaderDecoration
import tech.drarivo.travelbudget.model.Category
import tech.drarivo.travelbudget.premium.PremiumSubscriptionsActivity

/**
 * Activity to edit the category list.
 */
class EditCategoriesActivity : BaseActivity(), EditCategoriesPresenter.View {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, EditCategoriesActivity::class.java))
        }
    }

    @Inject internal lateinit var presenter: EditCategoriesPresenter
    private lateinit var categoryAdapter: EditCategoriesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_categories)

        // Injection must come before bindView below, since presenter is lateinit and is only set
        // here.
        component.inject(this)

        // Toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        categories.layoutManager = LinearLayoutManager(this)

        // Adapter
        categoryAdapter = EditCategoriesAdapter()
        categories.adapter = categoryAdapter
        val decoration = HeaderDecoration(categoryAdapter)
        categories.addItemDecoration(decoration)

        // Initial layout
        categoryAdapter.notifyDataSetChanged()

        // Binding happens after the adapter exists, so a setCategories call made while binding has
        // an adapter to fill.
        presenter.bindView(this)

        // Register to reaction on item click
        categoryAdapter.clicks().subscribe { category -> presenter.onCategoryClicked(category.uid!!) }

        fab_add_category.setOnClickListener { presenter.onAddCategoryClicked() }
    }

    /**
     * Unbinds the presenter before the activity's own teardown runs.
     */
    override fun onDestroy() {
        presenter.unbindView()
        super.onDestroy()
    }

    override fun setCategories(categories: List<Category>) {
        categoryAdapter.setCategories(categories)
    }

    override fun startCategoryActivity(uid: String?, hideIncomeToggle: Boolean) {
        CategoryActivity.start(this, uid, hideIncomeToggle)
    }

    override fun showCategoriesLimitReachedError() {
        // Upgrade opens PremiumSubscriptionsActivity, while OK only dismisses the dialog.
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.categories_package_limit_reached))
                .setPositiveButton(R.string.categories_package_limit_reached_upgrade) { _, _ -> PremiumSubscriptionsActivity.start(this) }
                .setNegativeButton(R.string.common_ok) { dialog, _ -> dialog.dismiss() }
        builder.create().show()
    }
}
