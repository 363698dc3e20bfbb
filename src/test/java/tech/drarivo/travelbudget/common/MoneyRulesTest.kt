/*
 * Pins two money rules with plain asserts: the fractionDigits and legacyFractionDigits extensions
 * on java.util.Currency (JPY 0, KWD 3, CLF 4, XXX -1, and 2 for VES and MUR), and
 * DoubleAsIntIfWholeAdapter, which, as Gson's Double adapter, writes whole doubles with no
 * fraction while "7" still reads back as 7.0.
 */
package tech.drarivo.travelbudget.common

import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Test
import tech.drarivo.travelbudget.common.extension.fractionDigits
import tech.drarivo.travelbudget.common.extension.legacyFractionDigits
import tech.drarivo.travelbudget.common.json.DoubleAsIntIfWholeAdapter
import java.util.Currency

class MoneyRulesTest {

    @Test
    fun fractionDigitsComeFromTheTableWithTwoAsFallback() {
        assertEquals(0, Currency.getInstance("JPY").fractionDigits)
        assertEquals(3, Currency.getInstance("KWD").fractionDigits)
        assertEquals(4, Currency.getInstance("CLF").fractionDigits)
        assertEquals(-1, Currency.getInstance("XXX").fractionDigits)
        // Not in the table: the fallback is 2, not the JDK's 0
        assertEquals(2, Currency.getInstance("VES").fractionDigits)
        assertEquals(2, Currency.getInstance("MUR").legacyFractionDigits)
        assertEquals(-1, Currency.getInstance("XXX").legacyFractionDigits)
    }

    @Test
    fun wholeDoublesAreWrittenAsIntegers() {
        // The adapter is registered for the boxed java.lang.Double, which is the runtime type of
        // the list's elements, and nullSafe() lets JSON null pass without reaching it.
        val gson = GsonBuilder().registerTypeAdapter(Double::class.javaObjectType, DoubleAsIntIfWholeAdapter().nullSafe()).create()
        assertEquals("[3,2.5]", gson.toJson(listOf(3.0, 2.5)))
        assertEquals(7.0, gson.fromJson("7", Double::class.java), 0.0)
    }
}
