package tech.drarivo.travelbudget.common

import org.json.JSONArray
import org.json.JSONObject

/**
 * Writes a JSON array of flat objects as delimited text (CSV).
 */
object CDL {

    /**
     * The first row holds the keys of the first object; each object then gives one row with the
     * values of those keys, missing ones left empty. Empty input gives "".
     */
    fun toString(array: JSONArray, delimiter: Char): String {
        val first = array.optJSONObject(0) ?: return ""
        val keys = first.keys().asSequence().toList()
        val builder = StringBuilder()
        builder.append(row(keys, delimiter))
        for (i in 0 until array.length()) {
            val item = array.optJSONObject(i) ?: continue
            builder.append(row(keys.map { key -> if (item.isNull(key)) "" else item.opt(key).toString() }, delimiter))
        }
        return builder.toString()
    }

    private fun row(values: List<String>, delimiter: Char): String =
            values.joinToString(delimiter.toString(), postfix = "\n") { quote(it, delimiter) }

    /**
     * Quotes a value holding the delimiter, a quote or a line break; inner quotes are doubled.
     */
    private fun quote(value: String, delimiter: Char): String =
            if (value.any { it == delimiter || it == '"' || it == '\n' || it == '\r' }) {
                "\"" + value.replace("\"", "\"\"") + "\""
            } else {
                value
            }
}
