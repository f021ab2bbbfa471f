package com.syvinor.shake.internal

import android.content.Context
import java.io.File

internal class AttachmentDirectories(private val context: Context) {

    companion object {
        private const val screenshotsFolder = "screenshots"
        private const val videosFolder = "videos"
        private const val attachmentsFolder = "attachments"
        private const val drawingsFolder = "drawings"
        private const val autoRecordingFolder = "auto_recording"
        private const val inAppRecordingFolder = "inapp_recording"
    }

    /**
     * getDir creates each directory if it is missing, so these paths exist once the object has
     * been built.
     */
    private val screenshotsDir: File = context.getDir(screenshotsFolder, Context.MODE_PRIVATE)
    private val videosDir: File = context.getDir(videosFolder, Context.MODE_PRIVATE)

    val attachmentsDir: File = context.getDir(attachmentsFolder, Context.MODE_PRIVATE)
    val drawingsDir: File = context.getDir(drawingsFolder, Context.MODE_PRIVATE)
    val inappRecordingDir: File = context.getDir(inAppRecordingFolder, Context.MODE_PRIVATE)
    val autoRecordingDir: File = context.getDir(autoRecordingFolder, Context.MODE_PRIVATE)

    /**
     * The recording directories are not cleared here; only screenshots, videos, attachments and
     * drawings are.
     */
    fun clearDirectories() {
        FileUtils.deleteFileOrDirectory(screenshotsDir, keepDirectory = true)
        FileUtils.deleteFileOrDirectory(videosDir, keepDirectory = true)
        FileUtils.deleteFileOrDirectory(attachmentsDir, keepDirectory = true)
        FileUtils.deleteFileOrDirectory(drawingsDir, keepDirectory = true)
    }

    /**
     * The file name uses the current millisecond time, so two calls within the same millisecond
     * give the same path. Only the path is made; no file is created.
     */
    fun newScreenshotPath(): String =
        File(context.getDir(screenshotsFolder, Context.MODE_PRIVATE), "screenshot${FileUtils.getCurrentTimeMillis()}.jpeg").absolutePath

    fun newVideoPath(): String =
        File(context.getDir(videosFolder, Context.MODE_PRIVATE), "video${FileUtils.getCurrentTimeMillis()}.mp4").absolutePath
}
