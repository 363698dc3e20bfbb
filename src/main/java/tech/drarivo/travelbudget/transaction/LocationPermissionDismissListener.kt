/*
 * Runs the supplied callback for any button of any dialog, without dismissing the dialog itself.
 */
package tech.drarivo.travelbudget.transaction

import android.content.DialogInterface

internal class LocationPermissionDismissListener(
    private val onDismissed: () -> Unit
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        onDismissed()
    }
}
