/*
 * Builds the text an edit would produce and accepts the edit only if all of that text is digits
 * with at most one separator.
 */
package tech.drarivo.travelbudget.common.views

import android.text.InputFilter
import android.text.Spanned

/**
 * Lets through digits and at most one decimal separator.
 */
class DecimalInputFilter(private val decimalSeparator: Char) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
        val valid = result.all { it.isDigit() || it == decimalSeparator } && result.count { it == decimalSeparator } <= 1
        // Returning null keeps the edit as typed and "" drops it, so typing '.' into "1.5" (giving
        // "1..5") is refused.
        return if (valid) null else ""
    }
}
