/*
 * Converts a string map to and from JSON text with the caller's Gson.
 */
package com.syvinor.shake.internal.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Metadata maps are stored as one JSON text column.
 */
object DBUtils {
    /**
     * A null map is written as "{}", never as null.
     */
    @JvmStatic
    fun serializeMetadata(gson: Gson, metadata: Map<String, String>?): String =
        gson.toJson(metadata ?: emptyMap<String, String>())

    @JvmStatic
    fun parseMetadata(gson: Gson, json: String?): MutableMap<String, String> {
        // Null, empty, unparseable or JSON null text all give a new empty HashMap, so callers
        // always get a map they can change.
        if (json.isNullOrEmpty()) return HashMap()
        return try {
            val type = object : TypeToken<HashMap<String, String>>() {}.type
            gson.fromJson<HashMap<String, String>>(json, type) ?: HashMap()
        } catch (e: Exception) {
            HashMap()
        }
    }
}
