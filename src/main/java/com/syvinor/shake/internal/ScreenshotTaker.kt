package com.syvinor.shake.internal

import android.app.Activity

import java.io.File

internal class ScreenshotTaker(
    private val filesProvider: AttachmentDirectories,
    private val screenshotObfuscator: ScreenshotObfuscator,
) {

    private val bitmapCapturer = ScreenshotCapturer()

    /** The report creator's call: no screen, no screenshot. */
    fun capture(activity: Activity?): String? = activity?.let { takeScreenshot(it) }

    /**
     * On failure the error is logged and the path is still returned, so it may be empty or point
     * to a file that was never written.
     */
    fun takeScreenshot(activity: Activity): String {
        var screenshotPath = ""
        try {
            screenshotPath = filesProvider.newScreenshotPath()
            val bitmap = bitmapCapturer.captureScreenshot(activity)
            screenshotObfuscator.obfuscate(bitmap)
            ImageUtils.saveBitmap(bitmap, File(screenshotPath), 80)
        } catch (e: Exception) {
            Logger.error("Taking screenshot failed.", e)
        }
        return screenshotPath
    }

}
