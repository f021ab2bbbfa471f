/*
 * Turns the SDK's files into content uris, using a provider authority based on the package name.
 */
package com.syvinor.shake.internal

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * Content uris for the SDK's files, through the provider the host's manifest declares.
 */
internal object FileUris {
    /**
     * For the package com.example.app the authority is "com.example.app.shakefileprovider".
     * FileProvider throws IllegalArgumentException for a file outside its configured paths.
     */
    fun getUriForFile(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, context.packageName + ".shakefileprovider", file)
}
