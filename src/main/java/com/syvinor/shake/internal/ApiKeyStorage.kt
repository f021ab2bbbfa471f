package com.syvinor.shake.internal

import android.content.Context

internal class ApiKeyStorage(private val context: Context) {

    /**
     * The result is nullable because the stored value can be missing.
     */
    fun isApiKeyInvalid(): Boolean? {
        return Prefs.getBoolean(context, "is_api_key_invalid")
    }

    fun setApiKeyInvalid(isApiKeyInvalid: Boolean) {
        Prefs.putBoolean(context, "is_api_key_invalid", isApiKeyInvalid)
    }
}
