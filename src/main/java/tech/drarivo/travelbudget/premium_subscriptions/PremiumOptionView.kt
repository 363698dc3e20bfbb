/*
 * Shows one subscription option: title, name, price, period, trial period, highlighted text, plus
 * an alternative price and a counter. The constructor inflates the layout into this vertical,
 * white LinearLayout. When XML attributes are given, it copies the styleable strings into the
 * matching TextViews and applies two visibility flags. The public setters overwrite the same
 * TextViews at runtime. setAlternativePrice and hideAlternativePrice switch the alternative
 * price's visibility and the price's strike-through background together.
 */
package tech.drarivo.travelbudget.premium_subscriptions

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.extension.dp

class PremiumOptionView : LinearLayout {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context)
                .inflate(R.layout.view_premium_option, this, true)

        orientation = VERTICAL
        setBackgroundColor(ContextCompat.getColor(context, R.color.white))

        // When the view is created in code without attributes, no text is set, and the visibility
        // defined in the layout applies.
        attrs?.let {
            val typedArray = getContext().theme.obtainStyledAttributes(attrs, R.styleable.PremiumOptionView, 0, 0)
            try {
                // A styleable attribute missing from the XML returns null, which leaves that
                // TextView empty.
                findViewById<TextView>(R.id.title).text = typedArray.getString(R.styleable.PremiumOptionView_titleText)
                findViewById<TextView>(R.id.name).text = typedArray.getString(R.styleable.PremiumOptionView_optionName)
                findViewById<TextView>(R.id.price).text = typedArray.getString(R.styleable.PremiumOptionView_price)
                findViewById<TextView>(R.id.period).text = typedArray.getString(R.styleable.PremiumOptionView_period)
                findViewById<TextView>(R.id.trial_period).text = typedArray.getString(R.styleable.PremiumOptionView_trialPeriod)
                findViewById<TextView>(R.id.highlighted_text).text = typedArray.getString(R.styleable.PremiumOptionView_highlightedText)


                // showHighlightedText defaults to true. It shows the highlighted text with a one-line trial
                // period; when false, the trial period gets two lines and 2dp bottom padding.
                if (typedArray.getBoolean(R.styleable.PremiumOptionView_showHighlightedText, true)) {
                    findViewById<TextView>(R.id.highlighted_text).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.trial_period).setLines(1)
                    findViewById<TextView>(R.id.trial_period).setPadding(0,0,0,0)
                } else {
                    findViewById<TextView>(R.id.highlighted_text).visibility = View.GONE
                    findViewById<TextView>(R.id.trial_period).setLines(2)
                    findViewById<TextView>(R.id.trial_period).setPadding(0,0,0,2.dp)
                }
                // showTitleText defaults to false, so the title stays hidden unless it is enabled.
                if (typedArray.getBoolean(R.styleable.PremiumOptionView_showTitleText, false)) {
                    findViewById<TextView>(R.id.title).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.title).visibility = View.GONE
                }
            } finally {
                // The recycle is in finally so that the typed array is released even if a lookup
                // throws.
                typedArray.recycle()
            }
        }
    }

    fun setPrice(value: String) {
        findViewById<TextView>(R.id.price).text = value
    }

    fun setPriceSubtitle(value: String) {
        findViewById<TextView>(R.id.period).text = value
    }


    /**
     * value both picks the plural form and fills its placeholder. For example, 1 selects the
     * singular form and 7 the plural form, with the number inserted.
     */
    fun setTrialPeriod(value: Int) {
        findViewById<TextView>(R.id.trial_period).text =
                context.resources
                        .getQuantityString(R.plurals.subscription_trial_days, value, value)
    }

    fun setAlternativePrice(value: String) {
        findViewById<TextView>(R.id.alternative_price).visibility = View.VISIBLE
        // The strike-through drawable goes behind the price only while an alternative price is
        // shown, and hideAlternativePrice clears it again.
        findViewById<TextView>(R.id.price).background = ContextCompat.getDrawable(context, R.drawable.strikethru)
        findViewById<TextView>(R.id.alternative_price).text = value
    }

    fun hideAlternativePrice() {
        findViewById<TextView>(R.id.alternative_price).visibility = View.GONE
        // A null background removes the strike-through added by setAlternativePrice.
        findViewById<TextView>(R.id.price).background = null
    }

    fun setCounter(value: String) {
        // Setting the counter text also makes the counter visible, so showCounter() does not need
        // to be called as well.
        findViewById<TextView>(R.id.counter).visibility = View.VISIBLE
        findViewById<TextView>(R.id.counter).text = value
    }

    fun showCounter() {
        findViewById<TextView>(R.id.counter).visibility = View.VISIBLE
    }

    fun hideCounter() {
        // INVISIBLE keeps the counter's space in the layout, unlike the GONE used for the other
        // views, so hiding it does not shift the rest of the card.
        findViewById<TextView>(R.id.counter).visibility = View.INVISIBLE
    }
}
