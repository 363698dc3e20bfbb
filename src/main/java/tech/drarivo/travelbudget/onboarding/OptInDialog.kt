/*
 * A consent dialog with a required terms checkbox and an optional marketing checkbox; the result
 * goes to a callback. Callers open it through the companion `show`, which stores the marketing
 * flag in the arguments and attaches the callback. `onCreateDialog` reads the flag back, and
 * `onViewCreated` wires the terms link, the checkbox visibility and both buttons. The callback
 * fires only when confirm is pressed with the terms box ticked.
 */
package tech.drarivo.travelbudget.onboarding

import android.app.Dialog
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.util.HtmlCompat

class OptInDialog : DialogFragment() {

    /**
     * Held only in memory and never written to the arguments, so an instance recreated by the
     * framework comes back with this still null.
     */
    private var onSuccess: ((trackingAndPromotionChecked: Boolean) -> Unit)? = null
    private var showMarketingOptIn = true

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Non-null assertion: an instance created without arguments throws here, while `show`
        // always supplies them.
        showMarketingOptIn = arguments!!.getBoolean(KEY_ARG_SHOW_MARKETING_OPT_IN)

        return dialog
    }

    override fun onStart() {
        super.onStart()
        // The dialog window is resized in `onStart`, once the window exists, to full width and
        // content height.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_opt_in, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // No callback means the dialog cannot report a result, for example after recreation, so it
        // closes itself.
        if (onSuccess == null) {
            dismiss()
            return
        }
        requireView().findViewById<TextView>(R.id.terms_view).text = HtmlCompat.fromHtml(getString(R.string.opt_in_dialog_terms))
        requireView().findViewById<TextView>(R.id.terms_view).movementMethod = LinkMovementMethod.getInstance()

        if (!showMarketingOptIn) {
            // Hiding changes only visibility: on confirm the box's checked state is still read.
            requireView().findViewById<CheckBox>(R.id.check_box_marketing).visibility = View.GONE
        }

        requireView().findViewById<Button>(R.id.button_cancel).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<Button>(R.id.button_confirm).setOnClickListener {
            // Confirm goes through only with the terms box ticked. Otherwise a long toast appears
            // and the dialog stays open.
            if (requireView().findViewById<CheckBox>(R.id.check_box_toc).isChecked) {
                onSuccess?.invoke(requireView().findViewById<CheckBox>(R.id.check_box_marketing).isChecked)
                dismiss()
            } else {
                Toast.makeText(view.context, R.string.dialog_opt_error, Toast.LENGTH_LONG).show()
            }
        }
    }

    companion object {

        private const val KEY_ARG_SHOW_MARKETING_OPT_IN = "KEY_ARG_SHOW_MARKETING_OPT_IN"

        private val TAG = OptInDialog::class.java.simpleName

        fun show(
                fragmentManager: FragmentManager,
                showMarketingOptIn: Boolean,
                onSuccess: ((trackingAndPromotionChecked: Boolean) -> Unit)
        ) {
            val optInDialog = OptInDialog()

            val args = Bundle()
            args.putBoolean(KEY_ARG_SHOW_MARKETING_OPT_IN, showMarketingOptIn)

            optInDialog.arguments = args
            optInDialog.show(fragmentManager, TAG)
            // Assigned after `show` because `show` commits its transaction asynchronously, so
            // `onViewCreated` has not run yet.
            optInDialog.onSuccess = onSuccess
        }
    }
}
