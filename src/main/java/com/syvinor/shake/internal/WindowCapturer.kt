/*
 * Draws an activity's decor view and then every other root window of the activity, such as
 * dialogs, into one ARGB_8888 bitmap the size of the decor view, and separately copies a
 * TextureView's content into a bitmap of its own. captureActivityScreenshot allocates the bitmap,
 * then runs drawActivityWindow and captureDialogWindows in that order on the same bitmap, so later
 * windows paint over earlier ones. Each step catches and logs its own exceptions, so a failure in
 * one window leaves what was already drawn in place.
 */
package com.syvinor.shake.internal

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.TextureView
import android.view.WindowManager
import util.Preconditions

internal class WindowCapturer {

    /**
     * Returns null only when the bitmap can't be made, for example when the decor view is not laid
     * out yet and has zero size. Drawing failures are logged and whatever was drawn is still
     * returned.
     */
    fun captureActivityScreenshot(activity: Activity): Bitmap? {
        // Take the capture of the view at the current moment.
        val bitmap: Bitmap
        try {
            val root = activity.window.decorView
            val width = root.width
            val height = root.height
            // createBitmap throws for a width or height of 0, which is how an unmeasured decor
            // view reaches the catch and gives null.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        } catch (e: Exception) {
            DebugModeLogger.error("Failed to take screenshot.", e)
            return null
        }

        try {
            // The activity window is drawn first so dialogs land on top of it.
            drawActivityWindow(activity, bitmap)
            // drawActivityWindow catches its own errors, so a failed activity draw does not stop
            // the dialog pass.
            captureDialogWindows(activity, bitmap)
        } catch (e: Exception) {
            DebugModeLogger.error("Failed to take screenshot.", e)
        }

        return bitmap
    }

    private fun drawActivityWindow(activity: Activity, bitmap: Bitmap) {
        try {
            val decorView = activity.window.decorView
            val canvas = Canvas(bitmap)
            decorView.draw(canvas)
            // Neither call translates the canvas, so the decor view fills the bitmap from its
            // top-left corner.
            ViewCapturer.drawViewHierarchy(decorView, canvas)
        } catch (e: Exception) {
            DebugModeLogger.error("Failed to capture activity window.", e)
        }
    }

    private fun captureDialogWindows(activity: Activity, bitmap: Bitmap) {
        try {
            val windows = Preconditions.getRootWindows(activity)
            // The first root window is taken as the activity's own window, which is already drawn,
            // so it is skipped. With no windows, removeAt throws, which is caught and logged
            // below.
            windows.removeAt(0)

            for (window in windows) {
                // Windows missing a view or token are skipped; the rest are still drawn.
                if (window.view == null || window.token == null) {
                    continue
                }

                // Windows with FLAG_DIM_BEHIND get their dim layer drawn
                // over the screenshot before the window itself.
                if (window.layoutParams != null) {
                    // The masked test holds only when the FLAG_DIM_BEHIND bit is set, whatever
                    // other flags the window has.
                    if (window.layoutParams.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND == WindowManager.LayoutParams.FLAG_DIM_BEHIND) {
                        // drawARGB fills the whole untranslated bitmap, so it darkens the activity
                        // and earlier windows but leaves this window, drawn next, at full
                        // brightness.
                        val taken = Canvas(bitmap)
                        // dimAmount runs from 0 to 1, so it is mapped to an alpha of 0 to 255. For
                        // example, 0.6 gives 153.
                        val drawDimLayerPaint = 255 * window.layoutParams.dimAmount
                        taken.drawARGB(drawDimLayerPaint.toInt(), 0, 0, 0)
                    }
                }

                // rootView climbs to the top of the window's hierarchy, so the whole window is
                // drawn.
                val decorView = window.view.rootView
                val canvas = Canvas(bitmap)
                // Each window is drawn at its own screen offset on a fresh canvas, so the
                // translations don't add up from one window to the next.
                canvas.translate(window.offsetX, window.offsetY)
                decorView.draw(canvas)
                ViewCapturer.drawViewHierarchy(decorView, canvas)
            }
        } catch (e: Exception) {
            DebugModeLogger.error("Failed to capture dialog windows.", e)
        }
    }

    /**
     * Like the activity capture, this returns null only when the bitmap can't be created at the
     * view's size.
     */
    fun captureTextureViewScreenshot(textureView: TextureView): Bitmap? {
        // Take the capture of the view at the current moment.
        val bitmap: Bitmap
        try {
            val width = textureView.width
            val height = textureView.height
            // As above, a TextureView not yet laid out has zero size and makes createBitmap throw.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        } catch (e: Exception) {
            DebugModeLogger.error("Failed to take texture view.", e)
            return null
        }

        try {
            val canvas = Canvas(bitmap)
            ViewCapturer.drawTextureView(textureView, canvas)
        } catch (e: Exception) {
            DebugModeLogger.error("Failed to take texture view.", e)
        }

        return bitmap
    }
}
