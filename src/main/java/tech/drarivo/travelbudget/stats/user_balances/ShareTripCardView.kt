/*
 * Builds a dismissible card that asks the user to share the trip. The card inflates its own
 * layout, opens AddTravelerActivity from the share button and reports dismiss taps through a
 * callback. showItsFreeLabel and hideItsFreeLabel toggle the label under the button and move the
 * button's bottom margin the opposite way.
 */
package tech.drarivo.travelbudget.stats.user_balances

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.extension.dp
import tech.drarivo.travelbudget.share.AddTravelerActivity

class ShareTripCardView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The host sets this; while it is null, tapping dismiss does nothing.
     */
    var onDismissClicked: (() -> Unit)? = null

    init {
        // Attaching to this view makes the layout's children its own, which the findViewById calls
        // here depend on.
        LayoutInflater.from(context).inflate(R.layout.share_trip_card, this, true)

        val shareTripButton = findViewById<MaterialButton>(R.id.share_trip_button)
        shareTripButton.setOnClickListener { AddTravelerActivity.start(context) }

        val dismissButton = findViewById<ImageButton>(R.id.button_dismiss)
        dismissButton.setOnClickListener {
            onDismissClicked?.invoke()
        }
    }

    fun showItsFreeLabel() {
        val shareTripButton = findViewById<MaterialButton>(R.id.share_trip_button)
        // The button's parent must be a LinearLayout, or this cast throws a ClassCastException.
        val shareTripButtonLayoutParams = shareTripButton.layoutParams as LayoutParams
        // A zero margin lets the label sit right under the button. hideItsFreeLabel puts the gap
        // back.
        shareTripButtonLayoutParams.bottomMargin = 0
        val itsFreeLabel = findViewById<TextView>(R.id.its_free_label)
        itsFreeLabel.visibility = View.VISIBLE
    }

    fun hideItsFreeLabel() {
        val shareTripButton = findViewById<MaterialButton>(R.id.share_trip_button)
        val shareTripButtonLayoutParams = shareTripButton.layoutParams as LayoutParams
        // With the label gone, this 16.dp margin keeps space below the button.
        shareTripButtonLayoutParams.bottomMargin = 16.dp
        val itsFreeLabel = findViewById<TextView>(R.id.its_free_label)
        itsFreeLabel.visibility = View.GONE
    }
}
