/*
 * Backs the payment method list. setPaymentMethods replaces an internal copy and refreshes every
 * row, and each row's view holder draws the method's icon, tint, name and click handling from that
 * copy. The click listener is stored once and passed to each row as it binds.
 */
package tech.drarivo.travelbudget.payment_method

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.model.PaymentMethod

class PaymentMethodsAdapter : RecyclerView.Adapter<PaymentMethodsAdapter.PaymentMethodViewHolder>() {

    /**
     * Owned copy of the caller's list, filled by setPaymentMethods and read by position in
     * onBindViewHolder.
     */
    private val paymentMethods = ArrayList<PaymentMethod>()

    private var onItemClickListener: ((PaymentMethod) -> Unit)? = null

    /**
     * Clears before adding, so repeated calls replace the list rather than append to it, and an
     * empty list empties the view.
     */
    fun setPaymentMethods(paymentMethods: List<PaymentMethod>) {
        this.paymentMethods.clear()
        this.paymentMethods.addAll(paymentMethods)
        notifyDataSetChanged()
    }

    /**
     * Only rows bound after this call pick up the new listener, because the value is captured in
     * onBindViewHolder.
     */
    fun setOnItemClickListener(onItemClickListener: (paymentMethod: PaymentMethod) -> Unit) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentMethodViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_payment_method, parent, false)
        return PaymentMethodViewHolder(view)
    }

    override fun onBindViewHolder(holder: PaymentMethodViewHolder, position: Int) {
        holder.bind(paymentMethods[position], onItemClickListener)
    }

    override fun getItemCount() = paymentMethods.size

    class PaymentMethodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val paymentMethodIconView: ImageView = itemView.findViewById(R.id.payment_method_icon)
        private val paymentMethodNameView: TextView = itemView.findViewById(R.id.payment_method_name)

        fun bind(paymentMethod: PaymentMethod, onItemClickListener: ((PaymentMethod) -> Unit)?) {
            val context = itemView.context
            paymentMethodIconView.setImageDrawable(paymentMethod.icon(context))
            // Tints the icon with the method's single color for all view states.
            ImageViewCompat.setImageTintList(paymentMethodIconView, ColorStateList.valueOf(paymentMethod.color(context)))
            paymentMethodIconView.contentDescription = paymentMethod.localizedName(context)
            paymentMethodNameView.text = paymentMethod.localizedName(context)
            with (itemView) {
                setOnClickListener { onItemClickListener?.invoke(paymentMethod) }
            }
        }
    }
}
