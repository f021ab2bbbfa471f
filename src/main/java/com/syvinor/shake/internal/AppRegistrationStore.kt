package com.syvinor.shake.internal

import android.content.Context

internal class AppRegistrationStore(private val context: Context) {

    /**
     * Null when the flag has never been stored, distinct from false.
     */
    fun isRegistered(): Boolean? {
        return Prefs.getBoolean(context, APP_IS_REGISTERED_KEY)
    }

    fun setRegistered(isRegistered: Boolean) {
        Prefs.putBoolean(context, APP_IS_REGISTERED_KEY, isRegistered)
    }

    companion object {
        private const val APP_IS_REGISTERED_KEY = "app_is_registered"
    }
}
