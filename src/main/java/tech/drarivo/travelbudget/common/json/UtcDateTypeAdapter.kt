package tech.drarivo.travelbudget.common.json

import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Dates as ISO-8601 strings in UTC with milliseconds, e.g. "2020-03-01T12:30:00.000Z". Reading
 * also takes seconds without milliseconds and any zone offset ("+01:00").
 */
class UtcDateTypeAdapter : TypeAdapter<Date>() {

    override fun write(writer: JsonWriter, date: Date?) {
        if (date == null) {
            writer.nullValue()
        } else {
            writer.value(format(WRITE_PATTERN).format(date))
        }
    }

    override fun read(reader: JsonReader): Date? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        val text = reader.nextString()
        for (pattern in READ_PATTERNS) {
            try {
                return format(pattern).parse(text)
            } catch (e: ParseException) {
                // try the next pattern
            }
        }
        throw JsonParseException("Not an ISO-8601 date: $text")
    }

    // SimpleDateFormat is not thread-safe, so each call gets its own.
    private fun format(pattern: String) = SimpleDateFormat(pattern, Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    companion object {
        private const val WRITE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
        private val READ_PATTERNS = listOf("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX")
    }
}
