/*
 * Converts a Bundle into a JSONObject by copying every key with its raw value.
 */
@file:JvmName("AnalyticsKt")

package tech.drarivo.travelbudget.analytics

import android.os.Bundle
import org.json.JSONObject

/**
 * Converts a bundle to json object
 */
fun Bundle.toJsonObject(): JSONObject {
    val jsonObject = JSONObject()
    for (key in keySet()) {
        jsonObject.put(key, this.get(key))
    }
    return jsonObject
}
