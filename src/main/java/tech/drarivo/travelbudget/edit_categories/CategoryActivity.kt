/*
 * Provides the screen for creating or editing one category, as the passive view of
 * CategoryPresenter. The presenter does all the logic and pushes state through the View
 * properties. Those properties read and write the widgets directly, so nothing is cached apart
 * from categoryId, categoryColor and the delete-menu flag. onCreate must set the layout and inject
 * the presenter before bindView, because the presenter may touch the views right away. unbindView
 * runs in onDestroy, which closeView reaches through finish.
 */
package tech.drarivo.travelbudget.edit_categories

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.widget.ImageViewCompat

import javax.inject.Inject

import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.BaseActivity
import tech.drarivo.travelbudget.util.CategoryIconMapper

class CategoryActivity : BaseActivity(), CategoryPresenter.View {

    companion object {
        private const val EXTRA_CATEGORY_ID = "EXTRA_CATEGORY_ID"
        private const val EXTRA_HIDE_INCOME_TOGGLE = "EXTRA_HIDE_INCOME_TOGGLE"

        fun start(
            context: Context,
            categoryId: String?,
            hideIncomeToggle: Boolean = false,
        ) {
            // The category id is added only when it is non-null, so getStringExtra in onCreate
            // returns null when no category is given.
            val intent = Intent(context, CategoryActivity::class.java).apply {
                categoryId?.let {
                    putExtra(EXTRA_CATEGORY_ID, it)
                }
                putExtra(EXTRA_HIDE_INCOME_TOGGLE, hideIncomeToggle)
            }
            context.startActivity(intent)
        }
    }

    @Inject
    internal lateinit var presenter: CategoryPresenter

    override var categoryId: String? = null

    /**
     * The color lives only in the icon's tint and this backing field. It starts at 0 until the
     * presenter sets it.
     */
    override var categoryColor: Int = 0
        set(categoryColor) {
            field = categoryColor
            val icon = findViewById<ImageView>(R.id.category_icon)
            ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(categoryColor))
        }

    override var categoryName: String
        get() = findViewById<EditText>(R.id.category_name).text.toString()
        set(categoryName) {
            this.findViewById<EditText>(R.id.category_name).setText(categoryName)
        }

    override var categoryOrderId: Int
        get() {
            val orderIdString = findViewById<EditText>(R.id.order_id).text.toString()

            // A blank field reads as 0. Any other text goes through toInt, so non-numeric text
            // throws NumberFormatException.
            return if (orderIdString.isBlank()) {
                0

            } else {
                findViewById<EditText>(R.id.order_id).text.toString().toInt()
            }
        }
        set(categoryOrderId) {
            this.findViewById<EditText>(R.id.order_id).setText(categoryOrderId.toString())
        }

    override var isIncome: Boolean
        get() = findViewById<Switch>(R.id.switch_income).isChecked
        set(isIncome) {
            this.findViewById<Switch>(R.id.switch_income).isChecked = isIncome
        }

    /**
     * The icon name is kept in the ImageView's tag. Reading it before the setter has run would
     * cast a null tag to String.
     */
    override var categoryIconName: String
        get() = findViewById<ImageView>(R.id.category_icon).tag as String
        set(iconName) {
            val view = findViewById<ImageView>(R.id.category_icon)
            view.tag = iconName
            view.setImageResource(CategoryIconMapper.getIconResource(iconName))
        }

    /**
     * Read by onCreateOptionsMenu, and changed only through showDeleteButton and hideDeleteButton.
     */
    private var showDeleteButton: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)

        getComponent().inject(this)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        categoryId = intent.getStringExtra(EXTRA_CATEGORY_ID)

        // Only the label and the switch are hidden. isIncome still reads the hidden switch, which
        // keeps its last state.
        if (intent.getBooleanExtra(EXTRA_HIDE_INCOME_TOGGLE, false)) {
            findViewById<TextView>(R.id.label_income).visibility = View.GONE
            findViewById<Switch>(R.id.switch_income).visibility = View.GONE
        }

        findViewById<LinearLayout>(R.id.icon).setOnClickListener { presenter.onIconClicked() }
        findViewById<Button>(R.id.create).setOnClickListener { presenter.onCreateClicked() }
        findViewById<Button>(R.id.update).setOnClickListener { presenter.onUpdateClicked() }

        // The view is bound last, after the extras are read and the click listeners are wired, so
        // the presenter sees a fully prepared screen.
        presenter.bindView(this)
    }

    override fun onDestroy() {
        presenter.unbindView()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_category, menu)
        // The menu is rebuilt after each invalidateOptionsMenu, so the delete item follows the
        // current flag.
        if (!showDeleteButton) {
            menu.findItem(R.id.action_menu_delete_category).isVisible = false
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_menu_delete_category -> {
                presenter.onDeleteClicked()
                return true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun showDeleteButton() {
        showDeleteButton = true
        // Invalidating the menu makes onCreateOptionsMenu run again and apply the new flag.
        invalidateOptionsMenu()
    }

    override fun hideDeleteButton() {
        showDeleteButton = false
        invalidateOptionsMenu()
    }

    override fun showErrorCantDeleteCategory() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.category_message_cant_delete))
                .setPositiveButton(R.string.category_message_cant_delete_ok) { dialog, _ -> dialog.dismiss() }

        builder.create().show()
    }

    override fun showCreateButton() {
        // Create and update are mutually exclusive, so exactly one of them is visible after either
        // call.
        findViewById<Button>(R.id.update).visibility = View.GONE
        findViewById<Button>(R.id.create).visibility = View.VISIBLE
    }

    override fun showUpdateButton() {
        findViewById<Button>(R.id.create).visibility = View.GONE
        findViewById<Button>(R.id.update).visibility = View.VISIBLE
    }

    override fun showIconSelectionDialog(onIconSelected: (iconName: String, color: Int) -> Unit) {
        // The presenter's callback receives the chosen icon name and color from the dialog.
        IconSelectionDialog.show(supportFragmentManager, onIconSelected)
    }

    override fun closeView() {
        // finish leads to onDestroy, which unbinds the presenter.
        finish()
    }
}
