/*
 * Writes a bitmap to a file as a JPEG at the given quality, creating any missing parent folders
 * first.
 */
package com.syvinor.shake.internal

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

internal object ImageUtils {
    fun saveBitmap(bitmap: Bitmap, file: File, quality: Int) {
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
    }
}
