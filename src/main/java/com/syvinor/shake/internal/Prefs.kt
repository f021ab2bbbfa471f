/*
 * Reads and writes booleans in one private preferences file. getBoolean returns null for a key
 * that was never written, so callers can tell unset from false. putBoolean saves with apply, which
 * writes to disk in the background, but reads made right after already see the new value.
 */
package com.syvinor.shake.internal

import android.content.Context
import android.content.SharedPreferences

/**
 * Small flags of the SDK in its own shared preferences file.
 */
internal object Prefs {
    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("shake_sdk_prefs", Context.MODE_PRIVATE)

    @JvmStatic
    fun getBoolean(context: Context, key: String): Boolean? {
        val prefs = prefs(context)
        return if (prefs.contains(key)) prefs.getBoolean(key, false) else null
    }

    @JvmStatic
    fun putBoolean(context: Context, key: String, value: Boolean) {
        prefs(context).edit().putBoolean(key, value).apply()
    }

    @JvmStatic
    fun contains(context: Context, key: String): Boolean = prefs(context).contains(key)
}

/** The SDK's preferences. */
internal typealias SharedPreferencesUtils = Prefs
