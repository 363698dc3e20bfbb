/*
 * A screen for editing one payment method's name and icon, acting as the passive view for
 * `EditPaymentMethodPresenter`. `onCreate` reads the optional id from the launching intent, wires
 * clicks to the presenter and binds to it last, so the presenter sees the id when bound. The
 * presenter drives the screen through the `View` overrides: it fills fields, toggles the delete
 * menu item, shows error dialogs and closes the screen. Name and icon state live in the widgets
 * rather than in fields, except the icon enum, which is mirrored in `field`.
 */
package tech.drarivo.travelbudget.payment_method

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.core.widget.ImageViewCompat

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout

import javax.inject.Inject

import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.BaseActivity
import tech.drarivo.travelbudget.common.extension.getCompatColor

class EditPaymentMethodActivity : BaseActivity(), EditPaymentMethodPresenter.View {

    @Inject internal lateinit var presenterEdit: EditPaymentMethodPresenter

    override var paymentMethodId: String? = null

    /**
     * No backing field: every read and write goes through the `EditText`, so it is usable only
     * after `setContentView`.
     */
    override var paymentMethodName: String
        get() {
            val editText = findViewById<EditText>(R.id.payment_method_name)
            return editText.text.toString()
        }
        set(value) {
            findViewById<EditText>(R.id.payment_method_name).setText(value)
        }

    /**
     * The initializer assigns `field` directly and skips the custom setter, so the image view
     * shows the layout's own drawable until someone assigns this.
     */
    override var paymentMethodIcon: PaymentMethodIcon = PaymentMethodIcon.CASH
        set(value) {
            field = value
            findViewById<ImageView>(R.id.payment_method_icon).setImageDrawable(getDrawable(value.iconResource))
            ImageViewCompat.setImageTintList(findViewById(R.id.payment_method_icon), ColorStateList.valueOf(getCompatColor(value.colorResource)))
        }

    companion object {
        private const val EXTRA_PAYMENT_METHOD_ID = "EXTRA_PAYMENT_METHOD_ID"

        /**
         * Starts EditPaymentMethodActivity.
         * @param context    The context from where it is called.
         * @param paymentMethodId the id of the payment method, or null to pass no id.
         **/
        fun start(context: Context, paymentMethodId: String?) {
            val intent = Intent(context, EditPaymentMethodActivity::class.java)
            // The extra is omitted for a null id, so `getStringExtra` in `onCreate` yields null as
            // well.
            if (paymentMethodId != null) intent.putExtra(EXTRA_PAYMENT_METHOD_ID, paymentMethodId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_method)
        // Injection must come before any `presenterEdit` use, including the click lambdas that
        // capture it.
        component.inject(this)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        paymentMethodId = intent.getStringExtra(EXTRA_PAYMENT_METHOD_ID)
        findViewById<LinearLayout>(R.id.icon).setOnClickListener { presenterEdit.onIconClicked() }
        findViewById<MaterialButton>(R.id.save).setOnClickListener { presenterEdit.onSaveClicked() }
        // Bound last, once the id is set and listeners exist, so the presenter can read state and
        // push updates immediately.
        presenterEdit.bindView(this)
    }

    override fun onDestroy() {
        // Unbound before `super.onDestroy()` so the presenter drops its reference to this activity
        // before teardown.
        presenterEdit.unbindView()
        super.onDestroy()
    }

    /**
     * Read only in `onCreateOptionsMenu`. The presenter's show/hide calls flip it and rebuild the
     * menu.
     */
    private var deleteButtonShown = false

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_category, menu)
        // The delete item is inflated every time and then hidden unless the flag is set.
        if (!deleteButtonShown) {
            val menuItem = menu.findItem(R.id.action_menu_delete_category)
            menuItem.isVisible = false
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_menu_delete_category) {
            presenterEdit.onDeleteClicked()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun showDeleteButton() {
        deleteButtonShown = true
        // `invalidateOptionsMenu` makes the framework call `onCreateOptionsMenu` again, which
        // applies the new flag.
        invalidateOptionsMenu()
    }

    override fun hideDeleteButton() {
        deleteButtonShown = false
        invalidateOptionsMenu()
    }

    override fun showErrorCantDelete() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.payment_method_message_cant_delete))
            .setPositiveButton(R.string.category_message_cant_delete_ok) { dialog, _ -> dialog.dismiss() }
        val dialog = builder.create()
        dialog.show()
    }

    override fun showErrorCantDeleteDefault() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.payment_method_message_cant_delete_default))
            .setPositiveButton(R.string.category_message_cant_delete_ok) { dialog, _ -> dialog.dismiss() }
        val dialog = builder.create()
        dialog.show()
    }

    override fun showErrorEmptyName() {
        // The error is enabled before the message is set, and nothing here clears it afterwards.
        findViewById<TextInputLayout>(R.id.name_input_layout).isErrorEnabled = true
        findViewById<TextInputLayout>(R.id.name_input_layout).error = getString(R.string.payment_error_empty_name)
    }

    override fun showIconSelectionDialog(onIconSelected: (PaymentMethodIcon) -> Unit) {
        // The selection callback goes straight to the icon dialog. What it does with the chosen
        // icon is up to the presenter.
        PaymentIconSelectionDialog.show(supportFragmentManager, onIconSelected)
    }

    override fun closeView() {
        finish()
    }
}
