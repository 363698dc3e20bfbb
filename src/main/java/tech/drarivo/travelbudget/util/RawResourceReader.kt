package tech.drarivo.travelbudget.util

import android.content.Context
import javax.inject.Inject

class RawResourceReader @Inject constructor(private val context: Context) {

    /**
     * Reads the whole raw resource as UTF-8 text.
     */
    fun readJsonFromRawResource(resId: Int): String =
            context.resources.openRawResource(resId).bufferedReader(Charsets.UTF_8).use { it.readText() }
}
