/*
 * Maps a string to a color from a resource array by hashing it, and falls back to a default color
 * for empty input; the typed array is recycled on both return paths.
 */
package tech.drarivo.travelbudget.common.utils

import android.content.Context
import android.text.TextUtils

import androidx.core.content.ContextCompat

import kotlin.math.abs

import tech.drarivo.travelbudget.R

fun pickColor(identifier: String, context: Context): Int {
    val defaultColor = ContextCompat.getColor(context, R.color.letterTileDefault)
    val colorsArray = context.resources.obtainTypedArray(R.array.letter_tile_colors)
    if (TextUtils.isEmpty(identifier)) {
        colorsArray.recycle()
        return defaultColor
    }
    // Equal strings give the same index, so an identifier always gets the same tile color.
    val sColorIndex = abs(identifier.hashCode()) % colorsArray.length()
    val tileColor = colorsArray.getColor(sColorIndex, defaultColor)
    colorsArray.recycle()
    return tileColor
}
