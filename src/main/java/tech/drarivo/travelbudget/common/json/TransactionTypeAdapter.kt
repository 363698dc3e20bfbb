/*
 * Converts Transaction to and from JSON around the delegate adapter. Writing drops rate, lat and
 * lng, emits them as fxRate, latitude and longitude numbers without trailing zeros, and outputs
 * keys in alphabetical order. Reading captures those numeric fields from the raw tree, lets the
 * delegate bind the rest, adds a default split and payment method where missing, then rebuilds the
 * Transaction so that null rate, lat and lng are filled from the captured numbers.
 */
package tech.drarivo.travelbudget.common.json

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.TypeAdapter
import com.google.gson.internal.Streams
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException
import tech.drarivo.travelbudget.common.extension.toString
import tech.drarivo.travelbudget.model.PaymentMethod
import tech.drarivo.travelbudget.model.Split
import tech.drarivo.travelbudget.model.Transaction

class TransactionTypeAdapter(
  private val delegate: TypeAdapter<Transaction>,
  private val gson: Gson
) : TypeAdapter<Transaction>() {

  @Throws(IOException::class)
  override fun write(out: JsonWriter, value: Transaction) {
    // A tree is built first so fields can be removed and added before anything is written.
    val jsonElement = delegate.toJsonTree(value)
    val jsonObject = jsonElement.asJsonObject

    jsonObject.remove("rate")
    jsonObject.remove("lat")
    jsonObject.remove("lng")

    // Add fxRate without trailing zeros
    value.rate?.let {
      // For example a rate of "0.00000010" strips to 1E-7, which is written as "1e-7". Parsing the
      // string back through Gson keeps fxRate a JSON number instead of a quoted string.
      val stringValue = it.toBigDecimal().removeTrailingZeros().toString().replace("E", "e")
      val jsonPrimitive = gson.fromJson<JsonPrimitive>(stringValue, JsonPrimitive::class.java)
      jsonObject.add("fxRate", jsonPrimitive)
    }
    value.lat?.let { jsonObject.addProperty("latitude", it.toBigDecimal().removeTrailingZeros()) }
    value.lng?.let { jsonObject.addProperty("longitude", it.toBigDecimal().removeTrailingZeros()) }

    // Sort fields alphabetically
    val sorted = JsonObject()
    // JsonObject keeps insertion order, so without sorting the added fxRate, latitude and
    // longitude would always follow the other keys.
    jsonObject.entrySet()
      .sortedBy { it.key }
      .forEach { sorted.add(it.key, it.value) }

    Streams.write(sorted, out)
  }

  @Throws(IOException::class)
  override fun read(reader: JsonReader): Transaction? {
    // A JSON null is consumed and returned as a null Transaction.
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull()
      return null
    }
    val element = Streams.parse(reader)
    // Captured before binding so they can fill rate, lat and lng later when the delegate leaves
    // those null.
    val legacyFxRate = element.asJsonObject["fxRate"]?.asDouble
    val latitude = element.asJsonObject["latitude"]?.asDouble
    val longitude = element.asJsonObject["longitude"]?.asDouble
    return delegate.fromJsonTree(element).apply {
      // For spread transactions the stored amount is per occurrence. For example, 20 with
      // spreadCount 3 gives a split of 60.
      val amountInHomeCurrency = if (spreadId != null) this.amountInHomeCurrency * spreadCount else this.amountInHomeCurrency
      // Add a traveler basic split to expense transactions without splits
      if (splits.isEmpty() && category?.isIncome == false && traveler != null) {
        // The split id uses spreadId when present, otherwise uid. If both are null, or the
        // traveler has no uid, this throws.
        val splitId = Split.generateSplitId(spreadId ?: uid!!, traveler!!.uid!!)
        splits.add(Split(splitId, tripId, traveler!!.uid, amountInHomeCurrency, amountInHomeCurrency))
      }
      // Derive a missing payment method from the credit card flag
      if (paymentMethod == null) {
        // For example, creditCard true gives METHOD_CARD and false gives METHOD_CASH.
        paymentMethod = if (creditCard) PaymentMethod.METHOD_CARD else PaymentMethod.METHOD_CASH
      }
    }.let {
      // Fill rate, lat and lng from the numeric JSON fields when they are missing
      Transaction(
        it.uid, it.amount, it.currencyCode, it.amountInHomeCurrency, it.homeCurrencyCode, it.notes,
        it.yearMonthDayPaid, it.dateCreated, it.category, it.country, it.trip, it.tripId, it.accessId,
        it.traveler, it.creditCard, it.excludeFromAvg, it.spreadId, it.spreadFirstYearMonthDayPaid,
        it.spreadCount, it.spreadAmount, it.locationName, it.imageUrl,
        it.rate ?: legacyFxRate?.toString(8),
        it.lat ?: latitude?.toString(6),
        it.lng ?: longitude?.toString(6),
        it.addToBudget, it.splits, it.paymentMethod
      )
    }
  }
}
