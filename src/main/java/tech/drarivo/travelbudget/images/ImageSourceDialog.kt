/*
 * Shows a bottom sheet with two choices: take a photo or pick an existing image. show builds the
 * dialog, stores the two callbacks in its fields, and displays it under the class-name tag.
 * onViewCreated tints each button's drawable and wires each button to its callback and then to
 * dismiss. The dialog only reports which button was pressed; the caller's callbacks do the actual
 * camera or picker work.
 */
package tech.drarivo.travelbudget.images

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.extension.setDrawableTintColor

class ImageSourceDialog : BottomSheetDialogFragment() {

    companion object {
        /**
         * Fragment tag used by show, so the dialog can be found in the FragmentManager.
         */
        private val TAG = ImageSourceDialog::class.java.simpleName

        fun show(
            fragmentManager: FragmentManager,
            onTakePhotoClicked: () -> Unit,
            onPickImageClicked: () -> Unit
        ) {
            val dialog = ImageSourceDialog()
            // The callbacks are set before show so they are in place by the time onViewCreated
            // wires the buttons.
            dialog.onTakePhotoClicked = onTakePhotoClicked
            dialog.onPickImageClicked = onPickImageClicked
            dialog.show(fragmentManager, TAG)
        }
    }

    /**
     * These stay null on any instance not created through show, and a click on such an instance
     * only dismisses the sheet.
     */
    private var onTakePhotoClicked: (() -> Unit)? = null
    private var onPickImageClicked: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_image_source, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // context!! relies on the fragment being attached, which holds while its view is being set
        // up.
        requireView().findViewById<Button>(R.id.button_pick_image).setDrawableTintColor(
            ContextCompat.getColor(context!!, R.color.textColorPrimaryInverse)
        )

        requireView().findViewById<Button>(R.id.button_pick_image).setOnClickListener {
            // The callback runs before dismiss, so the caller can react while the sheet is still
            // attached.
            onPickImageClicked?.invoke()
            dismiss()
        }

        // Both buttons get the same inverse text color tint, so their icons match.
        requireView().findViewById<Button>(R.id.button_take_photo).setDrawableTintColor(
            ContextCompat.getColor(context!!, R.color.textColorPrimaryInverse)
        )

        requireView().findViewById<Button>(R.id.button_take_photo).setOnClickListener {
            onTakePhotoClicked?.invoke()
            dismiss()
        }
    }
}
