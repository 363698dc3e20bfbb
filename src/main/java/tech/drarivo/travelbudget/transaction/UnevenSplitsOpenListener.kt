/*
 * Runs the supplied callback for any button without dismissing the dialog; the dialog argument may
 * be null and is unused.
 */
package tech.drarivo.travelbudget.transaction

import android.content.DialogInterface

internal class UnevenSplitsOpenListener(
    private val openSplitDialog: () -> Unit
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface?, i: Int) {
        openSplitDialog()
    }
}
