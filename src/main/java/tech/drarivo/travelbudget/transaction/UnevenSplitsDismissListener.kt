/*
 * A single shared, stateless dialog button handler that only dismisses the dialog it is attached
 * to.
 */
package tech.drarivo.travelbudget.transaction

import android.content.DialogInterface

internal object UnevenSplitsDismissListener : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
