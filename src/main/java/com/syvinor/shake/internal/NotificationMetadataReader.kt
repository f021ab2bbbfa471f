/*
 * Reads an integer meta-data value from the host app's manifest, returning null when there is no
 * meta-data bundle, no such key, or the package can't be found.
 */
package com.syvinor.shake.internal

import android.content.Context
import android.content.pm.PackageManager

/**
 * Reads the host's manifest meta-data that tailors the SDK's notifications.
 */
internal object NotificationMetadataReader {
    fun readInt(context: Context, key: String): Int? {
        return try {
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            val metaData = info.metaData ?: return null
            // containsKey is checked first because getInt gives 0 for a missing key, which would
            // look the same as a stored 0.
            if (metaData.containsKey(key)) metaData.getInt(key) else null
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }
}
