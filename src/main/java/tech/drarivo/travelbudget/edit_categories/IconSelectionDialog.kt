/*
 * Shows a full-screen, untitled dialog with one icon per entry of the category_icons array. Each
 * icon is tinted with the color at the same index of category_colors. Tapping an icon passes its
 * name and tint color to the callback given to show, then dismisses; Cancel only dismisses. The
 * callback is held in a plain field, so a dialog the system recreates has none, and taps just
 * close it.
 */
package tech.drarivo.travelbudget.edit_categories

import android.app.Dialog
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.flexbox.FlexboxLayout
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.util.CategoryIconMapper

class IconSelectionDialog : DialogFragment() {
    private var onIconSelected: ((String, Int) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_select_icon, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<Button>(R.id.button_cancel).setOnClickListener { dismiss() }
        val icons = requireContext().resources.getStringArray(R.array.category_icons)
        val colors = requireContext().resources.obtainTypedArray(R.array.category_colors)
        val flexboxLayout = view.findViewById<FlexboxLayout>(R.id.icons_container)
        icons.indices.forEach {
            val iconView = layoutInflater.inflate(R.layout.icon, flexboxLayout, true).findViewById<ImageView>(R.id.icon_view)
            // Inflating with attachToRoot returns the flexbox, so findViewById finds the first
            // child still carrying icon_view. Renumbering each icon to its index stops the next
            // lookup from returning this one again.
            iconView.id = it
            iconView.setImageResource(CategoryIconMapper.getIconResource(icons[it]))
            iconView.tag = icons[it]
            iconView.setOnClickListener {
                // The color is read from the tint set below, which is applied before any click can
                // occur, not from the TypedArray.
                onIconSelected?.invoke(it.tag as String, ImageViewCompat.getImageTintList(iconView)!!.defaultColor)
                dismiss()
            }
            ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(colors.getColor(it, 0)))
        }
        // The TypedArray has to be recycled after use, and no click handler reads it afterwards.
        colors.recycle()
    }

    companion object {
        private val TAG = IconSelectionDialog::class.java.simpleName

        fun show(fragmentManager: FragmentManager, onIconSelected: (String, Int) -> Unit) {
            val dialog = IconSelectionDialog()
            dialog.onIconSelected = onIconSelected
            dialog.show(fragmentManager, TAG)
        }
    }
}
