/*
 * Blurs a bitmap by shrinking it and scaling it back up to its original size, so the filtering
 * spreads each pixel over a block.
 */
package com.syvinor.shake.internal

import android.content.Context
import android.graphics.Bitmap

/**
 * Blurs by shrinking the image to a few pixels per block and scaling it back with filtering.
 */
class RenderBlurEffect(private val context: Context) : BlurEffect {
    override fun blur(source: Bitmap): Bitmap {
        // The block is 8 dp in pixels, at least 2; at 3x density that is 24, so a 1080x1920 image
        // shrinks to 45x80 before being scaled back.
        val blockPx = DimensUtils.dpToPx(context, 8f).toInt().coerceAtLeast(2)
        // Keeps images smaller than one block from scaling to zero width or height, which
        // createScaledBitmap rejects.
        val smallWidth = (source.width / blockPx).coerceAtLeast(1)
        val smallHeight = (source.height / blockPx).coerceAtLeast(1)
        val small = Bitmap.createScaledBitmap(source, smallWidth, smallHeight, true)
        return Bitmap.createScaledBitmap(small, source.width, source.height, true)
    }
}
