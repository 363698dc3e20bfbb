/*
 * Plugs HereAutosuggestTypeAdapter into Gson for any type assignable to HereAutosuggestResult, and
 * returns null for all other types so Gson keeps searching.
 */
package tech.drarivo.travelbudget.common.json

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import tech.drarivo.travelbudget.places.HereAutosuggestResult

class HereAutosuggestTypeAdapterFactory : TypeAdapterFactory {
  override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
    // getDelegateAdapter skips this factory, so the wrapped adapter is Gson's next choice rather
    // than this wrapper again.
    return if (!HereAutosuggestResult::class.java.isAssignableFrom(type.rawType)) {
      null
    } else HereAutosuggestTypeAdapter(
            gson.getDelegateAdapter(this, TypeToken.get(HereAutosuggestResult::class.java)), gson
    ) as TypeAdapter<T>
  }
}
