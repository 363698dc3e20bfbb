/*
 * Lets the user create a traveler or rename and delete an existing one, acting as the passive View
 * of EditTravelerPresenter. The activity only wires widgets to presenter callbacks and applies
 * what the presenter tells it: which buttons, email row, errors and dialogs to show. In onCreate,
 * injection, reading the traveler id extra and attaching click listeners all come before bindView,
 * because bindView reads travelerId at once and drives the widgets. Whether the delete menu item
 * shows is held in showDeleteButton and applied each time the options menu is rebuilt.
 */
package tech.drarivo.travelbudget.share

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AlertDialog

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_edit_traveler.*

import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.BaseActivity

class EditTravelerActivity : BaseActivity(), EditTravelerPresenter.View {

    @Inject
    internal lateinit var presenter: EditTravelerPresenter

    private var progress: ProgressDialog? = null
    private var showDeleteButton: Boolean = false

    companion object {

        private val EXTRA_TRAVELER_ID = "EXTRA_TRAVELER_ID"

        /**
         * A null travelerId puts no extra, so getStringExtra later returns null and the presenter
         * opens in creation mode.
         */
        fun start(context: Context, travelerId: String?) {
            val intent = Intent(context, EditTravelerActivity::class.java)
            if (travelerId != null) intent.putExtra(EXTRA_TRAVELER_ID, travelerId)
            context.startActivity(intent)
        }
    }

    override var travelerId: String? = null

    /**
     * The getter reads the text field live, so the presenter always gets what the user has typed;
     * the backing field is only written by the setter and never read.
     */
    override var travelerName: String = ""
        get() = this.traveler_name.text.toString()
        set(value: String) {
            field = value
            this.traveler_name.setText(value)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_traveler)
        // Injection must happen before any use of presenter below, since it is lateinit.
        component.inject(this)

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        // Set before bindView, which branches on this value to choose create or edit mode.
        this.travelerId = intent.getStringExtra(EXTRA_TRAVELER_ID)

        this.create.setOnClickListener { presenter.onCreateClicked() }
        this.update.setOnClickListener { presenter.onUpdateClicked() }

        // Called last so every widget and listener exists when the presenter starts calling view
        // methods.
        presenter.bindView(this)
    }

    override fun onDestroy() {
        presenter.unbindView()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_edit_traveler, menu)

        // Hide delete button when in creation mode or when traveler is an user.
        if (!showDeleteButton) {
            // Every other inflate of this menu leaves the item visible, so only this branch hides
            // it.
            val item = menu.findItem(R.id.action_menu_delete_traveler)
            item.isVisible = false
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == R.id.action_menu_delete_traveler) {
            presenter.onDeleteClicked()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun setTravelerEmail(travelerEmail: String) {
        this.email.text = travelerEmail
    }

    override fun showEmail() {
        this.email_container.visibility = View.VISIBLE
    }

    override fun hideEmail() {
        this.email_container.visibility = View.GONE
    }

    override fun showDeleteButton() {
        // invalidateOptionsMenu makes onCreateOptionsMenu run again and read the flag. If bindView
        // calls this before the menu first exists, the first onCreateOptionsMenu still picks up
        // the flag.
        this.showDeleteButton = true
        invalidateOptionsMenu()
    }

    override fun hideDeleteButton() {
        this.showDeleteButton = false
        invalidateOptionsMenu()
    }

    override fun showCreateButton() {
        this.update.visibility = View.GONE
        this.create.visibility = View.VISIBLE
    }

    override fun showUpdateButton() {
        this.create.visibility = View.GONE
        this.update.visibility = View.VISIBLE
    }

    override fun closeView() {
        finish()
    }

    override fun showEmptyNameError() {
        this.textInputLayout.isErrorEnabled = true
        this.textInputLayout.error = getString(R.string.edit_traveler_error_empty_name)
    }

    override fun showLoadingDialog() {
        // The dialog is indeterminate with an empty title. The reference is kept so that
        // hideLoadingDialog can dismiss it.
        this.progress = ProgressDialog.show(this, "", getString(R.string.edit_traveler_loading), true)
    }

    override fun hideLoadingDialog() {
        // Does nothing when no dialog was ever shown or it is already gone.
        if (this.progress?.isShowing == true) this.progress?.dismiss()
    }

    override fun showErrorCantDeleteTraveler() {
        val builder = AlertDialog.Builder(this)
        // OK only dismisses the dialog; the screen stays open.
        builder.setMessage(getString(R.string.edit_traveler_message_cant_delete))
                .setPositiveButton(R.string.edit_traveler_message_cant_delete_ok) { dialog, _ -> dialog.dismiss() }
        builder.create().show()
    }
}
