package com.syvinor.shake.internal

import android.app.Activity
import android.graphics.Bitmap
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import io.flutter.embedding.android.FlutterView

/**
 * Picks how to capture a screenshot depending on whether the activity hosts a FlutterView.
 */
internal class ScreenshotCapturer {

    companion object {

        /**
         * Depth-first search that returns the first ViewGroup that is an instance of the class, or
         * null if there is none.
         */
        private fun findViewOfClass(c: Class<*>, view: View): ViewGroup? {
            // A match that is not a ViewGroup is not returned, but its children are not searched
            // either, since it is not a ViewGroup.
            if (c.isInstance(view) && view is ViewGroup) {
                return view
            } else if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    val child = view.getChildAt(i)
                    val viewOfClass = findViewOfClass(c, child)
                    if (viewOfClass != null) {
                        return viewOfClass
                    }
                }
            }

            return null
        }

    }

    private val activityCapturer = BitmapCapturer()
    private val textureCapturer = WindowCapturer()

    /**
     * Returns the FlutterView under android.R.id.content, or null when the content view is missing
     * or has no FlutterView.
     */
    private fun findContentGroup(activity: Activity): ViewGroup? {
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return null

        // bail out when the FlutterView class can't be resolved
        val flutterViewClass = try {
            FlutterView::class.java
        } catch (ignored: ClassNotFoundException) {
            return null
        } catch (ignored: NoClassDefFoundError) {
            return null
        }

        return findViewOfClass(flutterViewClass, content)
    }

    private fun isActivityRunning(activity: Activity?): Boolean =
        activity != null && !activity.isFinishing && !activity.isDestroyed

    /**
     * Throws RuntimeException when the activity is null, finishing or destroyed, or when no path
     * produced a bitmap.
     */
    fun captureScreenshot(activity: Activity?): Bitmap {
        var screenshot: Bitmap? = null
        if (activity == null || !isActivityRunning(activity)) {
            throw RuntimeException("Activity not running")
        }

        // Without a FlutterView the whole activity is captured; otherwise only a surface or
        // texture view inside it is captured.
        val contentGroup = findContentGroup(activity)
        if (contentGroup == null) {
            screenshot = activityCapturer.capture(activity)
        } else {
            val surfaceView = findSurfaceView(contentGroup)
            // A view with zero width or height is skipped, so a laid-out but empty view never
            // reaches the capturer.
            if (surfaceView != null && surfaceView.width > 0 && surfaceView.height > 0) {
                screenshot = activityCapturer.capture(surfaceView)
            }
            // When both views are present with a non-zero size, the texture capture runs second
            // and replaces the surface capture.
            val textureView = findTextureView(contentGroup)
            if (textureView != null && textureView.width > 0 && textureView.height > 0) {
                screenshot = textureCapturer.captureTextureViewScreenshot(textureView)
            }
        }

        // In the FlutterView branch, finding neither view with a non-zero size leaves the result
        // null, and this throws.
        return screenshot ?: throw RuntimeException("Failed to capture screenshot")
    }

    /**
     * Depth-first search that returns the first TextureView in child order, or null.
     */
    private fun findTextureView(view: View): TextureView? {
        if (view is TextureView) {
            return view
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                val textureView = findTextureView(child)
                if (textureView != null) {
                    return textureView
                }
            }
        }

        return null
    }

    /**
     * Depth-first search that returns the first SurfaceView in child order, or null.
     */
    private fun findSurfaceView(view: View): SurfaceView? {
        if (view is SurfaceView) {
            return view
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                val videoView = findSurfaceView(child)
                if (videoView != null) {
                    return videoView
                }
            }
        }

        return null
    }

}
