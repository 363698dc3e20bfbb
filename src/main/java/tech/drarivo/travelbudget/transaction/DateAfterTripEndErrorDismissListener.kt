/*
 * A single shared, stateless dialog button handler that only dismisses its dialog.
 */
package tech.drarivo.travelbudget.transaction

import android.content.DialogInterface

internal object DateAfterTripEndErrorDismissListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
