/*
 * Collects views through weak references and, on request, draws a black rectangle over each one
 * that is still alive and shown, directly into the given bitmap.
 */
package com.syvinor.shake.internal

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import java.lang.ref.WeakReference

/**
 * Paints over the views marked private, so their content never reaches a screenshot.
 */
internal class ScreenshotObfuscator {
    private val privateViews = mutableListOf<WeakReference<View>>()
    private val paint = Paint().apply { color = Color.BLACK }

    fun addPrivateView(view: View) {
        privateViews.add(WeakReference(view))
    }

    fun obfuscate(bitmap: Bitmap) {
        val canvas = Canvas(bitmap)
        val location = IntArray(2)
        for (ref in privateViews) {
            val view = ref.get() ?: continue
            if (!view.isShown) continue
            // Window coordinates match a bitmap of the whole window: a 100 by 50 view at (10, 20)
            // is covered from (10, 20) to (110, 70).
            view.getLocationInWindow(location)
            canvas.drawRect(
                location[0].toFloat(),
                location[1].toFloat(),
                (location[0] + view.width).toFloat(),
                (location[1] + view.height).toFloat(),
                paint
            )
        }
    }
}
