/*
 * Shows a dialog without a title bar that asks the user to confirm a premium offer, filled from
 * string resources and an optional price. The companion show() puts the title id, the description
 * id and the price into the fragment arguments, and sets the confirm callback on the instance.
 * onCreateDialog copies those arguments into fields, and onViewCreated later reads the fields to
 * fill the layout and wire both buttons. hide() finds the dialog with the same class-name tag that
 * show() registers it under.
 */
package tech.drarivo.travelbudget.premium

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import tech.drarivo.travelbudget.R

/**
 * Dialog that shows a premium upsell with a confirm and a cancel button.
 */
class UpsellDialog : DialogFragment() {

    /**
     * A null price makes onViewCreated use the description string without format arguments.
     */
    private var price: String? = null
    private var titleStringResId = 0
    private var descriptionStringResId = 0

    /**
     * Runs on confirm after dismiss(). While it is null, confirm only closes the dialog.
     */
    private var onConfirmClicked: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The `!!` throws if the fragment was built without show(). DialogFragment calls
        // onCreateDialog before onViewCreated, so these fields are set before the view reads them.
        price = arguments!!.getString(KEY_ARG_PRICE)
        titleStringResId = arguments!!.getInt(KEY_ARG_TITLE_STRING_RES_ID)
        descriptionStringResId = arguments!!.getInt(KEY_ARG_DESCRIPTION_STRING_RES_ID)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // The dialog window exists by onStart, so this is where it is widened to the full screen
        // width and sized to its content's height.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.dialog_upsell, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<Button>(R.id.button_cancel).setOnClickListener { dismiss() }
        requireView().findViewById<Button>(R.id.button_confirm).setOnClickListener {
            dismiss()
            onConfirmClicked?.invoke()
        }
        requireView().findViewById<TextView>(R.id.title).text =
                requireContext().getString(titleStringResId)
        // With a price such as "2.99", the price, a coffee emoji and a wink emoji fill the
        // description's format arguments in that order. Without a price, the plain resource text
        // is used.
        price?.also {
            requireView().findViewById<TextView>(R.id.description).text =
                    requireContext().getString(descriptionStringResId, it, "☕️", "😉")
        } ?: run {
            requireView().findViewById<TextView>(R.id.description).text =
                    requireContext().getString(descriptionStringResId)
        }
    }

    companion object {
        /**
         * show() registers the dialog under this tag and hide() looks it up with the same value.
         */
        private val TAG = UpsellDialog::class.java.simpleName
        private const val KEY_ARG_PRICE = "KEY_ARG_PRICE"
        private const val KEY_ARG_TITLE_STRING_RES_ID =
                "KEY_ARG_TITLE_STRING_RES_ID"
        private const val KEY_ARG_DESCRIPTION_STRING_RES_ID =
                "KEY_ARG_DESCRIPTION_STRING_RES_ID"

        /**
         * Creates and shows a new upsell dialog.
         * @param onConfirmClicked will be called after the user confirms and the dialog is dismissed
         */
        fun show(
                fragmentManager: FragmentManager,
                titleStringResId: Int,
                descriptionStringResId: Int,
                onConfirmClicked: (() -> Unit),
                price: String? = null
        ) {
            val dialog = UpsellDialog()
            val arguments = Bundle()
            arguments.putString(KEY_ARG_PRICE, price)
            arguments.putInt(KEY_ARG_TITLE_STRING_RES_ID, titleStringResId)
            arguments.putInt(KEY_ARG_DESCRIPTION_STRING_RES_ID, descriptionStringResId)
            dialog.arguments = arguments
            dialog.onConfirmClicked = onConfirmClicked
            dialog.show(fragmentManager, TAG)
        }

        /**
         * Hides the premium upsell dialog if it is added.
         */
        fun hide(
                fragmentManager: FragmentManager
        ) {
            // findFragmentByTag returns the most recently added fragment under TAG, which is
            // expected here to be an UpsellDialog.
            val fragment = fragmentManager.findFragmentByTag(TAG) as DialogFragment
            if (fragment.isAdded)
                fragment.dismiss()
        }
    }
}
