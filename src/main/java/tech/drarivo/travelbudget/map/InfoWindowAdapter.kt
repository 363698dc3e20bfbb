/*
 * Builds the custom info windows for the transaction map. A marker with a title is treated as a
 * cluster, and its comma-joined title and snippet fill the cluster layout. Any other marker is
 * looked up by its snippet uid among the given transactions, and its notes, category and amounts
 * fill the marker layout. Both layouts are inflated once and refilled on every call.
 */
package tech.drarivo.travelbudget.map

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

import java.util.Currency

import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.model.Transaction
import tech.drarivo.travelbudget.util.MoneyFormatter

class InfoWindowAdapter(context: Context,
                        private val homeCurrency: Currency,
                        private val transactions: List<Transaction>)
    : GoogleMap.InfoWindowAdapter {

    private val moneyFormatter: MoneyFormatter = MoneyFormatter()
    /**
     * These single views are reused for every marker, so each call must reset every text and
     * visibility it touches.
     */
    private val clusterWindow: FrameLayout
    private val markerWindow: FrameLayout

    init {
        clusterWindow = LayoutInflater.from(context).inflate(R.layout.info_window_cluster, null) as FrameLayout
        markerWindow = LayoutInflater.from(context).inflate(R.layout.info_window_marker, null) as FrameLayout
    }

    /**
     * A non-null title is the cluster case, as set by CustomClusterRenderer. Because this returns
     * a view for the whole window, `getInfoContents` is not consulted.
     */
    override fun getInfoWindow(marker: Marker): View {
        return if (marker.title != null)
            getClusterInfoContents(marker)
        else
            getMarkerInfoContents(marker)
    }

    private fun getClusterInfoContents(marker: Marker): View {
        // The title is expected as "symbol,integer". Without a comma, index 1 throws.
        val currency = marker.title.split(",")[0]
        val integer = marker.title.split(",")[1]
        clusterWindow.findViewById<TextView>(R.id.currency).text = currency
        clusterWindow.findViewById<TextView>(R.id.integer_amount).text = integer
        clusterWindow.findViewById<TextView>(R.id.fractional_amount).text = marker.snippet
        return clusterWindow
    }

    private fun getMarkerInfoContents(marker: Marker): View {
        // `first` throws NoSuchElementException if no transaction has this uid.
        val transaction = transactions.first { it.uid == marker.snippet }

        // Elvis binds tighter than `>`, so missing notes count as length 0. Without notes, the
        // category name moves into the notes slot and the second line is hidden.
        if (transaction.notes?.length ?: 0 > 0) {
            markerWindow.findViewById<TextView>(R.id.notes).text = transaction.notes
            markerWindow.findViewById<TextView>(R.id.category_name).text = transaction.category!!.name
            markerWindow.findViewById<TextView>(R.id.category_name).visibility = View.VISIBLE
        } else {
            markerWindow.findViewById<TextView>(R.id.notes).text = transaction.category!!.name
            markerWindow.findViewById<TextView>(R.id.category_name).visibility = View.GONE
        }

        // In the home currency, the full amount goes into the large integer and fractional fields.
        // Otherwise the local amount is shown formatted on its own line, and the large fields show
        // the converted home amount.
        if (transaction.currency == homeCurrency) {
            markerWindow.findViewById<TextView>(R.id.amount_local_currency).visibility = View.GONE
            markerWindow.findViewById<TextView>(R.id.integer_amount_home_currency).text =
                    moneyFormatter.getIntegerPart(transaction.decimalAmount, transaction.currency)
            markerWindow.findViewById<TextView>(R.id.fractional_amount_home_currency).text =
                    moneyFormatter.getFractionalPart(transaction.decimalAmount, transaction.currency)
        } else {
            markerWindow.findViewById<TextView>(R.id.amount_local_currency).visibility = View.VISIBLE
            markerWindow.findViewById<TextView>(R.id.amount_local_currency).text =
                    moneyFormatter.format(transaction.decimalAmount, transaction.currency)
            markerWindow.findViewById<TextView>(R.id.integer_amount_home_currency).text =
                    moneyFormatter.getIntegerPart(transaction.decimalAmountInHomeCurrency, homeCurrency)
            markerWindow.findViewById<TextView>(R.id.fractional_amount_home_currency).text =
                    moneyFormatter.getFractionalPart(transaction.decimalAmountInHomeCurrency, homeCurrency)
        }

        return markerWindow
    }

    override fun getInfoContents(marker: Marker): View? = null
}
