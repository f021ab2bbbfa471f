package com.syvinor.shake.internal

import android.content.Context

internal class ArchivePrefs(private val context: Context) {

    /**
     * Returns null when no value has been stored yet, so callers can tell unset apart from false.
     */
    fun getArchived(): Boolean? = Prefs.getBoolean(context, IS_ARCHIVED)

    fun setArchived(value: Boolean) {
        Prefs.putBoolean(context, IS_ARCHIVED, value)
    }

}

private const val IS_ARCHIVED = "is_archived"
