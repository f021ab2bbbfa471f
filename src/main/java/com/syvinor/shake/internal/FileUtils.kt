package com.syvinor.shake.internal

import android.app.Application
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

object FileUtils {

    @JvmStatic
    fun decodeBitmap(path: String?): Bitmap? {
        try {
            return BitmapFactory.decodeFile(path)
        } catch (e: Exception) {
            DebugModeLogger.e("Failed loading image from storage", e)
        }
        return null
    }

    @JvmStatic
    fun getMimeType(file: File): String? {
        val extension = getFileExtension(file)
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    }

    @JvmStatic
    fun getFileExtension(file: File): String {
        return file.extension
    }

    @JvmStatic
    fun fileExists(path: String): Boolean {
        try {
            val file = File(path)
            return file.exists()
        } catch (ex: Exception) {
        }
        return false
    }

    @JvmStatic
    fun copyFile(
        src: File,
        dst: File,
        deleteOriginal: Boolean = false
    ): Boolean {
        try {
            // Copying a file onto itself is treated as success with nothing done.
            if (src == dst) {
                return true
            }
            if (!dst.exists()) {
                dst.createNewFile()
            }

            // Streams are closed only on the success path; after an exception they stay open.
            val fromInputStream = FileInputStream(src)
            val toOutputStream = FileOutputStream(dst)

            val buffer = ByteArray(1024)
            var length: Int

            // The loop stops at the first read that returns 0 or -1.
            while (fromInputStream.read(buffer).also { length = it } > 0) {
                toOutputStream.write(buffer, 0, length)
            }

            fromInputStream.close()
            toOutputStream.close()

            // The source is removed only after the whole copy succeeded.
            if (deleteOriginal) {
                src.delete()
            }

            return true
        } catch (e: Exception) {
            DebugModeLogger.e("Failed copying file", e)
        }
        return false
    }

    @JvmStatic
    fun getContentSize(context: Context, uri: Uri): Long {
        var size: Long = 0

        if ("content".equals(uri.scheme)) {
            try {
                val cursor: Cursor? =
                    context.contentResolver.query(uri, null, null, null, null)
                cursor.use {
                    if (it?.moveToFirst() == true) {
                        val idx = it.getColumnIndex(OpenableColumns.SIZE)
                        if (idx >= 0) {
                            size = it.getLong(idx)
                        }
                    }
                }
            } catch (e: Exception) {
                DebugModeLogger.e("Failed fetching file size", e)
            }
        }
        return size
    }

    fun copyUriToFile(
        app: Application,
        uri: Uri,
        outputFile: File
    ): Boolean {
        try {
            if (!outputFile.exists()) {
                outputFile.createNewFile()
            }

            val input = app.contentResolver.openInputStream(uri)
            val output = FileOutputStream(outputFile)

            val buffer = ByteArray(1024)
            var length: Int

            // A null stream from the resolver throws here and is reported as failure.
            while (input!!.read(buffer).also { length = it } > 0) {
                output.write(buffer, 0, length)
            }

            input.close()
            output.close()

            return true
        } catch (e: Exception) {
            DebugModeLogger.e("Failed to copy uri", e)
        }
        return false
    }

    @JvmStatic
    fun deleteFileOrDirectory(
        file: File?,
        keepDirectory: Boolean
    ): Boolean {
        // A null or absent file counts as already deleted.
        if (file == null) return true

        if (!file.exists()) {
            return true
        }

        if (file.isDirectory) {
            val children = file.list()
            if (children != null) {
                for (child in children) {
                    val deleted = deleteFileOrDirectory(
                        File(file, child),
                        false,
                    )
                    if (!deleted) {
                        return false
                    }
                }
            }
        }
        // With keepDirectory true only the contents are removed and the directory itself stays.
        if (!keepDirectory) {
            return file.delete()
        }
        return true
    }

    /**
     * A suffix no other call returns, for names that must not collide.
     */
    @JvmStatic
    fun createUniqueSuffix(): String = java.util.UUID.randomUUID().toString()

    @JvmStatic
    fun getCurrentTimeMillis(): Long {
        return System.currentTimeMillis()
    }

    @JvmStatic
    fun getDisplayName(context: Context, uri: Uri): String? {
        var result: String? = null

        if ("content" == uri.scheme) {
            try {
                context.contentResolver.query(uri, null, null, null, null).use { cursor ->
                    if (cursor != null && cursor.moveToFirst()) {
                        val columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        if (columnIndex >= 0) {
                            result = cursor.getString(columnIndex)
                        }
                    }
                }
            } catch (e: Exception) {
                DebugModeLogger.e("Failed fetching file name", e)
            }
        }

        // Falls back to the last path segment, e.g. "/a/b/c.png" gives "c.png".
        if (result == null) {
            var path = uri.path!!
            val cut = path.lastIndexOf('/')
            if (cut != -1) {
                path = path.substring(cut + 1)
            }
            result = path
        }

        return result
    }

    @JvmStatic
    fun getUriMimeType(application: Application, uri: Uri?): String? {
        // A null uri throws here instead of returning null.
        return application.contentResolver.getType(uri!!)
    }
}
