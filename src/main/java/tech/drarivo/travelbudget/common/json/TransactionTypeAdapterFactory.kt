/*
 * Registers TransactionTypeAdapter with Gson for any type assignable to Transaction, wrapping the
 * delegate adapter Gson would otherwise use, and returns null for other types so Gson moves on to
 * later factories.
 */
package tech.drarivo.travelbudget.common.json

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import tech.drarivo.travelbudget.model.Transaction

class TransactionTypeAdapterFactory : TypeAdapterFactory {
  override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
    return if (!Transaction::class.java.isAssignableFrom(type.rawType)) {
      null
    } else TransactionTypeAdapter(
      gson.getDelegateAdapter(this, TypeToken.get(Transaction::class.java)), gson
    ) as TypeAdapter<T>
  }
}
