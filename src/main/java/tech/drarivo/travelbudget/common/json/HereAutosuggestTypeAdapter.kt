/*
 * Reads a JSON autosuggest response into a HereAutosuggestResult that keeps only entries whose
 * resultType is "address" or "place", converting each kept entry with the shared Gson into a
 * HereAutosuggestPlace. Writing is handed straight to the delegate adapter that the factory
 * supplies.
 */
package tech.drarivo.travelbudget.common.json

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.internal.Streams
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.IOException
import tech.drarivo.travelbudget.places.HereAutosuggestPlace
import tech.drarivo.travelbudget.places.HereAutosuggestResult

class HereAutosuggestTypeAdapter(
        private val delegate: TypeAdapter<HereAutosuggestResult>,
        private val gson: Gson
) : TypeAdapter<HereAutosuggestResult>() {

  @Throws(IOException::class)
  override fun write(out: JsonWriter?, value: HereAutosuggestResult?) {
    delegate.write(out, value)
  }

  @Throws(IOException::class)
  override fun read(reader: JsonReader): HereAutosuggestResult {
    // The whole value is parsed into a tree so the results array can be filtered before binding. A
    // missing "results" key yields an empty list rather than an error.
    val element = Streams.parse(reader)
    // Keep only address and place results
    val results = element.asJsonObject.get("results")?.asJsonArray
            ?.filter { it.asJsonObject.get("resultType").asString == "address" || it.asJsonObject.get("resultType").asString == "place" }
            ?.map { gson.fromJson(it, HereAutosuggestPlace::class.java) }
            ?: emptyList()
    return HereAutosuggestResult(
            results = results
    )
  }
}
