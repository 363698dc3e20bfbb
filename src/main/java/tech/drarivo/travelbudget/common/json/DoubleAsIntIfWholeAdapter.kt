package tech.drarivo.travelbudget.common.json

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.IOException

/**
 * This TypeAdapter formats double as integer if the double has no digits after the comma
 */
class DoubleAsIntIfWholeAdapter : TypeAdapter<Any>() {
  /**
   * Throws ClassCastException when the value is not a Number; a null value does the same.
   */
  override fun write(writer: JsonWriter, o: Any?) {
    val double = (o as Number).toDouble()
    write(writer, double)
  }

  fun write(writer: JsonWriter, value: Double) {
    // A whole value such as 3.0 is written as 3, while 2.5 stays 2.5.
    if (value % 1.0 == 0.0) {
      writer.value(value.toLong())
    } else {
      writer.value(value)
    }
  }

  @Throws(IOException::class)
  override fun read(reader: JsonReader): Double {
    // Always reads a Double, even when an integer was written.
    return reader.nextDouble()
  }
}
