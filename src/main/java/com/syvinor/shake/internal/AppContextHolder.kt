package com.syvinor.shake.internal

import android.content.Context

/**
 * Holds a Context for the lifetime of this object.
 */
internal class AppContextHolder(private val context: Context) {
    companion object
}
