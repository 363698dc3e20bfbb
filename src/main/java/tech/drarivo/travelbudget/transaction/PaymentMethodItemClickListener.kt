/*
 * Handles taps in a popup list whose first rows are payment methods, followed by one or more
 * trailing rows for managing them. The popup is dismissed after every tap.
 */
package tech.drarivo.travelbudget.transaction

import android.view.View
import android.widget.AdapterView

import androidx.appcompat.widget.ListPopupWindow

internal class PaymentMethodItemClickListener<in T>(
    private val paymentMethods: List<T>,
    private val onPaymentMethodSelected: (paymentMethod: T) -> Unit,
    private val onManagePaymentMethodsSelected: () -> Unit,
    private val popupWindow: ListPopupWindow
) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        when {
            // With 3 methods, positions 0–2 select that method, 3 or more call the manage
            // callback, and negative positions only dismiss.
            position >= 0 ->
                if (position < paymentMethods.size) {
                    onPaymentMethodSelected(paymentMethods[position])
                } else {
                    onManagePaymentMethodsSelected()
                }
        }
        popupWindow.dismiss()
    }
}
