/*
 * Tints every compound drawable of a TextView with a single colour. Each drawable is wrapped
 * through DrawableCompat, and the four relative slots (start, top, end, bottom, indices 0–3) are
 * then set back. Empty slots stay null, and the WithIntrinsicBounds setter resets the bounds of
 * each drawable to its intrinsic size. tintDrawable is public and can be used on its own.
 */
package tech.drarivo.travelbudget.common.extension

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.DrawableCompat

fun TextView.setDrawableTintColor(@ColorInt color: Int) {
    val drawableStart = compoundDrawablesRelative[0]?.let { tintDrawable(it, color) }
    val drawableTop = compoundDrawablesRelative[1]?.let { tintDrawable(it, color) }
    val drawableEnd = compoundDrawablesRelative[2]?.let { tintDrawable(it, color) }
    val drawableBottom = compoundDrawablesRelative[3]?.let { tintDrawable(it, color) }
    setCompoundDrawablesRelativeWithIntrinsicBounds(
        drawableStart, drawableTop, drawableEnd, drawableBottom
    )
}

fun tintDrawable(drawable: Drawable, @ColorInt tint: Int): Drawable {
    val wrappedDrawable = DrawableCompat.wrap(drawable)
    DrawableCompat.setTint(wrappedDrawable, tint)
    // SRC_ATOP keeps the drawable's own alpha shape and replaces its colours with the tint.
    DrawableCompat.setTintMode(wrappedDrawable, PorterDuff.Mode.SRC_ATOP)
    return wrappedDrawable
}
