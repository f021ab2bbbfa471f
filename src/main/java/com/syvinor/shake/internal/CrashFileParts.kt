/*
 * Wraps a file as a multipart upload part and classifies the device's active network. All the
 * connection checks come down to getConnectionType, whose three codes drive isConnected and
 * isOnline.
 */
package com.syvinor.shake.internal

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/**
 * Network state checks and the multipart form of a file to upload.
 */
internal object CrashFileParts {
    private const val CONNECTION_NONE = 0
    private const val CONNECTION_CELLULAR = 1
    private const val CONNECTION_WIFI = 2

    @JvmStatic
    fun createPart(file: File): MultipartBody.Part {
        // Files whose type FileUtils cannot tell are uploaded as generic binary data.
        val mimeType = FileUtils.getMimeType(file) ?: "application/octet-stream"
        val body = file.asRequestBody(mimeType.toMediaTypeOrNull())
        // The form field is always named "file" and carries the file's own name, for example
        // "crash.mp4".
        return MultipartBody.Part.createFormData("file", file.name, body)
    }

    /**
     * 0 when offline, 1 on a cellular network, 2 on Wi-Fi or any other transport.
     */
    @JvmStatic
    fun getConnectionType(context: Context?): Int {
        // A null context, no connectivity service, no active network or no capabilities each count
        // as offline.
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return CONNECTION_NONE
        val network = manager.activeNetwork ?: return CONNECTION_NONE
        val capabilities = manager.getNetworkCapabilities(network) ?: return CONNECTION_NONE
        // A network with both cellular and Wi-Fi transports counts as cellular, because that check
        // comes first.
        return if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            CONNECTION_CELLULAR
        } else {
            CONNECTION_WIFI
        }
    }

    @JvmStatic
    fun isConnected(context: Context?): Boolean = getConnectionType(context) != CONNECTION_NONE

    @JvmStatic
    fun isOnline(context: Context?): Boolean = isConnected(context)
}
