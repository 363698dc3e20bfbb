/*
 * A dialog that lays out one tinted, clickable icon for each PaymentMethodIcon except UNKNOWN and
 * passes the tapped icon to a callback. show() is the entry point: it stores the callback, then
 * displays the fragment. onViewCreated builds the icons, but dismisses at once if no callback is
 * set. Tapping an icon invokes the callback and dismisses; cancel only dismisses. onStart
 * stretches the window to full width.
 */
package tech.drarivo.travelbudget.payment_method

import android.app.Dialog
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.flexbox.FlexboxLayout
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.extension.getCompatColor

class PaymentIconSelectionDialog : DialogFragment() {

    /**
     * Set only by show(). An instance created any other way, such as one the system recreates,
     * has none and closes as soon as its view is made.
     */
    private var onIconSelected: ((PaymentMethodIcon) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The feature is requested here, before the fragment's view becomes the dialog's content,
        // which is the order the window requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        return dialog
    }

    override fun onStart() {
        super.onStart()

        // This is done in onStart, once the dialog's window exists. The window takes the full
        // width and only the height its content needs.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_select_payment_icon, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (onIconSelected == null) {
            dismiss()
            return
        }
        requireView().findViewById<Button>(R.id.button_cancel).setOnClickListener {
            dismiss()
        }

        // UNKNOWN is left out, so it can never be picked from this dialog.
        val icons = PaymentMethodIcon.values().filter { it != PaymentMethodIcon.UNKNOWN }
        icons.forEach { icon ->
            val flexBox: FlexboxLayout = view.findViewById(R.id.icons_container)
            // With attachToRoot true, inflate returns the container itself, not the new icon
            // layout.
            val layout = layoutInflater.inflate(R.layout.icon, flexBox, true)
            val iconView: ImageView = layout.findViewById(R.id.icon_view)

            // Renaming the id is what makes the next pass find the right view. findViewById on the
            // container returns the first view still carrying icon_view, and that is the newly
            // added one only because every earlier one has been renamed.
            iconView.id = icon.ordinal
            iconView.setImageResource(icon.iconResource)
            // The tag carries the icon name, which the click listener maps back to the enum entry
            // through fromIconName.
            iconView.tag = icon.iconName
            iconView.setOnClickListener {
                onIconSelected?.invoke(PaymentMethodIcon.fromIconName(it.tag as String))
                dismiss()
            }
            ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(requireContext().getCompatColor(icon.colorResource)))
        }
    }

    companion object {
        private val TAG = PaymentIconSelectionDialog::class.java.simpleName


        fun show(fragmentManager: FragmentManager, onIconSelected: (PaymentMethodIcon) -> Unit) {
            val dialog = PaymentIconSelectionDialog()
            dialog.onIconSelected = onIconSelected
            dialog.show(fragmentManager, TAG)

        }
    }
}
