/*
 * Reads the language code from a string resource through the injected application context, so the
 * value follows the active resource configuration.
 */
package tech.drarivo.travelbudget.common

import android.content.Context
import javax.inject.Inject
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.injection.application.ApplicationContext

class LanguageCodeProvider
@Inject constructor(@ApplicationContext private val context: Context) {
  fun getLanguageCode(): String = context.getString(R.string.language_code)
}
