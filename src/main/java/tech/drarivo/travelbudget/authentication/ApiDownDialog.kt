package tech.drarivo.travelbudget.authentication

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import tech.drarivo.travelbudget.R

class ApiDownDialog : DialogFragment() {

    /**
     * Only show() sets this. An instance created any other way, including one the system
     * recreates, has no callback, and tapping contact support then only dismisses the dialog.
     */
    private lateinit var onContactSupportClicked: () -> Unit

    companion object {
        private val TAG = ApiDownDialog::class.java.simpleName

        /**
         * Shows the dialog on the given fragmentManager
         */
        fun show(fragmentManager: FragmentManager, onContactSupportClicked: () -> Unit) {
            val dialog = ApiDownDialog()
            dialog.onContactSupportClicked = onContactSupportClicked
            dialog.show(fragmentManager, TAG)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A window feature has to be requested before content is set, which happens later. This
        // removes the title bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // The window is sized in onStart because only then are the dialog's window and content in
        // place. Setting the layout here stretches the dialog to full width.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Set dialog content
        return inflater.inflate(R.layout.dialog_api_down, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set up dismiss button
        this.view!!.findViewById<Button>(R.id.button_dismiss).setOnClickListener { dismiss() }

        this.view!!.findViewById<Button>(R.id.button_contact_support).setOnClickListener {
            if (::onContactSupportClicked.isInitialized) onContactSupportClicked() else dismiss()
        }
    }
}
