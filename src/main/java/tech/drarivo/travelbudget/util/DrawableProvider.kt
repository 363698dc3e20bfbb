/*
 * Resolves drawable resources through the application context, so callers need no Context of their
 * own.
 */
package tech.drarivo.travelbudget.util

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import javax.inject.Inject
import tech.drarivo.travelbudget.common.injection.application.ApplicationContext

class DrawableProvider @Inject constructor(@ApplicationContext private val context: Context) {

    /**
     * The !! throws NullPointerException when no drawable is found.
     */
    fun getDrawable(resId: Int): Drawable = ContextCompat.getDrawable(context, resId)!!
}
