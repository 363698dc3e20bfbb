package tech.drarivo.travelbudget.common.views

import android.text.InputFilter
import android.text.Spanned

/**
 * Refuses input that would leave more than decimalPlaces digits after the decimal point or comma.
 */
class DecimalPlacesInputFilter(private val decimalPlaces: Int) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
        val separator = result.indexOfFirst { it == '.' || it == ',' }
        if (separator == -1) return null
        val fraction = result.length - separator - 1
        return if (decimalPlaces <= 0 || fraction > decimalPlaces) "" else null
    }
}
