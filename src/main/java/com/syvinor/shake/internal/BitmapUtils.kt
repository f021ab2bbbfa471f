/*
 * Cuts a region out of a bitmap, pulling bounds that fall outside the bitmap back inside it.
 */
package com.syvinor.shake.internal

import android.graphics.Bitmap

internal object BitmapUtils {
    /**
     * The part of bitmap inside the given bounds, clamped to the bitmap's own size.
     */
    fun crop(bitmap: Bitmap, left: Int, top: Int, right: Int, bottom: Int): Bitmap {
        val x = left.coerceIn(0, bitmap.width - 1)
        val y = top.coerceIn(0, bitmap.height - 1)
        // For a 100x80 bitmap and bounds (-10, 20, 150, 20), x is 0, y is 20, width is 100 and
        // height is max(0, 1) = 1. The result is never empty.
        val width = (right.coerceAtMost(bitmap.width) - x).coerceAtLeast(1)
        val height = (bottom.coerceAtMost(bitmap.height) - y).coerceAtLeast(1)
        return Bitmap.createBitmap(bitmap, x, y, width, height)
    }
}
