/*
 * A File for the recording folder that hands out a new chunk path after creating the folder, and
 * can empty itself.
 */
package com.syvinor.shake.internal

import java.io.File

/**
 * Where a screen recording's chunks are written; passed to the recording service in its intent.
 */
internal class RecordingDirectory(path: String) : File(path) {

    /**
     * A new chunk file in this directory, named by the current time.
     */
    fun getOutputPath(): String {
        mkdirs()
        return File(this, "recording${FileUtils.getCurrentTimeMillis()}.mp4").absolutePath
    }

    fun clear() {
        // listFiles returns null when the folder doesn't exist, and then nothing is deleted; the
        // folder itself is never passed for deletion.
        listFiles()?.forEach { FileUtils.deleteFileOrDirectory(it, false) }
    }
}
