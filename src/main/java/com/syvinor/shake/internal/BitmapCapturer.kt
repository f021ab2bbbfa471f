/*
 * Activity captures go to WindowCapturer; a surface view is copied into a new ARGB_8888 bitmap of
 * its current size.
 */
package com.syvinor.shake.internal

import android.app.Activity
import android.graphics.Bitmap
import android.view.SurfaceView

/**
 * Captures an activity's windows, or the pixels of a surface view.
 */
internal class BitmapCapturer {
    private val windowCapturer = WindowCapturer()

    fun capture(activity: Activity): Bitmap? = windowCapturer.captureActivityScreenshot(activity)

    fun capture(surfaceView: SurfaceView): Bitmap? {
        val bitmap = Bitmap.createBitmap(surfaceView.width, surfaceView.height, Bitmap.Config.ARGB_8888)
        // Any result other than 0 gives null.
        return if (PixelCopyHelper().requestCopy(surfaceView, bitmap) == 0) bitmap else null
    }
}
