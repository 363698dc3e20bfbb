package tech.drarivo.travelbudget.common.extension

import android.content.res.Resources

/**
 * Density-independent pixels to pixels, with the system display density: 16.dp on a 2x screen
 * is 32.
 */
val Int.dp: Int
    @JvmName("dp")
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

fun Int.getDp(): Int = dp
