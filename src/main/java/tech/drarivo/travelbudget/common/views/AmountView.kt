/*
 * Compound view that shows a CurrencyAmount across four texts (sign, integer part, fractional part
 * and currency symbol), with an image overlay that blurs the value. Assigning currencyAmount
 * rewrites the texts and sign visibility using invertSign and hideSignIfNegative as they are at
 * that moment. Color and blur come from separate setters that read the current amount, and
 * assigning an amount re-applies neither. So set the amount first, then useColorBasedOnAmount and
 * isBlurred.
 */
package tech.drarivo.travelbudget.common.views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.extension.getCompatColor
import tech.drarivo.travelbudget.common.extension.getDp
import tech.drarivo.travelbudget.model.CurrencyAmount

class AmountView : ConstraintLayout {

    /**
     * A null amount blanks all four texts but leaves visibilities, color and overlay as they were.
     */
    var currencyAmount: CurrencyAmount? = null
        set(amount) {
            field = amount
            if (amount == null) {
                findViewById<AppCompatTextView>(R.id.amount).text = ""
                findViewById<TextView>(R.id.sign).text = ""
                findViewById<TextView>(R.id.fractional_amount).text = ""
                findViewById<TextView>(R.id.currency).text = ""
            } else {
                // Here sign visibility comes from shouldShowSign, so a zero amount hides the sign
                // even when showSign is true; this overrides whatever the showSign setter last
                // set.
                val sign = if (invertSign) amount.invertedSign else amount.sign
                findViewById<TextView>(R.id.sign).visibility =
                    if (shouldShowSign(amount, sign)) View.VISIBLE else View.GONE
                val amountText = amount.integerPartNoSign
                findViewById<AppCompatTextView>(R.id.amount).text = amountText
                findViewById<TextView>(R.id.sign).text = sign
                findViewById<TextView>(R.id.fractional_amount).text = amount.fractionalPart
                findViewById<TextView>(R.id.currency).text = amount.currency.symbol
            }
        }
    /**
     * Has no effect while currencyAmount is null, because blurIfNecessary does nothing for a null
     * amount.
     */
    var isBlurred = false
        set(value) {
            field = value
            blurIfNecessary()
        }
    /**
     * Sets sign visibility from the flag alone; the zero and negative checks apply only on the
     * next currencyAmount assignment.
     */
    var showSign = false
        set(value) {
            field = value
            findViewById<TextView>(R.id.sign).visibility = if (value) View.VISIBLE else View.GONE
        }
    /**
     * These two flags have no setters and are read only when currencyAmount is assigned, so
     * changing them later does not redraw the current amount.
     */
    var invertSign = false
    var hideSignIfNegative = false
    var showCurrency = true
        set(value) {
            field = value
            findViewById<TextView>(R.id.currency).visibility =
                if (value) View.VISIBLE else View.GONE
        }
    /**
     * When enabled, negative amounts get colorPrimaryLight, zero gets the inverse primary text
     * color, and positive or absent amounts get the income green; for example, -3 turns light
     * primary. The color is fixed at this call.
     */
    var useColorBasedOnAmount = false
        set(value) {
            field = value
            textColor = if (!value) {
                context.getCompatColor(R.color.textColorPrimaryInverse)
            } else {
                currencyAmount?.let { amount ->
                    if (amount.isLessThanZero()) {
                        context.getCompatColor(R.color.colorPrimaryLight)
                    } else if (amount.isZero()) {
                        context.getCompatColor(R.color.textColorPrimaryInverse)
                    } else {
                        context.getCompatColor(R.color.colorIncomeGreen)
                    }
                } ?: context.getCompatColor(R.color.colorIncomeGreen)
            }
            blurIfNecessary()
        }

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        inflateLayout(context, attrs)
    }

    private fun inflateLayout(context: Context, attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.view_amount, this, true)

        // Without attrs, no styled attributes are read, so the property initializers stand and the
        // showSign and showCurrency setters never run.
        if (attrs != null) {
            context
                .theme
                .obtainStyledAttributes(
                    attrs,
                    R.styleable.AmountView,
                    0, 0
                )
                .apply {
                    try {
                        // These assignments go through setters that call findViewById, so the
                        // layout must already be inflated.
                        showSign = getBoolean(R.styleable.AmountView_showSign, false)
                        showCurrency = getBoolean(R.styleable.AmountView_showCurrency, true)
                        invertSign = getBoolean(R.styleable.AmountView_invertSign, false)
                        hideSignIfNegative =
                            getBoolean(R.styleable.AmountView_hideSignIfNegative, false)
                        // The amount and sign share one size, and the currency and fractional part
                        // share the other; the fallbacks come from getDp on 24 and 12.
                        val amountSize =
                            getDimensionPixelSize(
                                R.styleable.AmountView_amountTextSize,
                                24.getDp()
                            )
                        val currencySize = getDimensionPixelSize(
                            R.styleable.AmountView_currencyTextSize,
                            12.getDp()
                        )
                        findViewById<AppCompatTextView>(R.id.amount)
                            .setTextSize(TypedValue.COMPLEX_UNIT_PX, amountSize.toFloat())
                        findViewById<TextView>(R.id.sign)
                            .setTextSize(TypedValue.COMPLEX_UNIT_PX, amountSize.toFloat())
                        findViewById<TextView>(R.id.currency)
                            .setTextSize(TypedValue.COMPLEX_UNIT_PX, currencySize.toFloat())
                        findViewById<TextView>(R.id.fractional_amount)
                            .setTextSize(TypedValue.COMPLEX_UNIT_PX, currencySize.toFloat())
                    } finally {
                        recycle()
                    }
                }
        }
    }

    private fun blurIfNecessary() {
        // Picks a red, black or green blurred drawable using the same thresholds as the color
        // setter, or black when color mode is off, then shows the overlay only while isBlurred is
        // true.
        currencyAmount?.let {
            if (useColorBasedOnAmount) {
                val res = when {
                    it.isLessThanZero() -> R.drawable.blurred_amount_red
                    it.isZero() -> R.drawable.blurred_amount_black
                    else -> R.drawable.blurred_amount_green
                }
                findViewById<ImageView>(R.id.overlay_blurred).setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        res
                    )
                )
            } else {
                findViewById<ImageView>(R.id.overlay_blurred).setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.blurred_amount_black
                    )
                )
            }
            findViewById<ImageView>(R.id.overlay_blurred).visibility =
                if (isBlurred) View.VISIBLE else View.GONE
        }
    }

    private fun shouldShowSign(amount: CurrencyAmount, sign: String): Boolean {
        // Example: with showSign and hideSignIfNegative on, an amount of -5 with sign "-" gives
        // false. The check uses the sign after inversion, so it follows what is displayed.
        return showSign && !amount.isZero() && !(hideSignIfNegative && sign == "-")
    }

    /**
     * The getter reads only the integer-part view, while the setter colors all four texts.
     */
    var textColor: Int
        get() = findViewById<AppCompatTextView>(R.id.amount).currentTextColor
        set(color) {
            findViewById<AppCompatTextView>(R.id.amount).setTextColor(color)
            findViewById<TextView>(R.id.sign).setTextColor(color)
            findViewById<TextView>(R.id.fractional_amount).setTextColor(color)
            findViewById<TextView>(R.id.currency).setTextColor(color)
        }
}
