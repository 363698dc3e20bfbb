package tech.drarivo.travelbudget.common.extension

import java.util.Locale

/**
 * Uses the first available locale whose country equals code, names that country in this locale,
 * and falls back to code when no locale matches.
 */
fun Locale.getCountryName(code: String): String =
    Locale.getAvailableLocales()
        .find { code == it.country }
        ?.getDisplayCountry(this) ?: code
