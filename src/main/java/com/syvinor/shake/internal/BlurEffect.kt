/*
 * Declares the one operation a blur implementation supplies: a source bitmap in, a blurred bitmap
 * out.
 */
package com.syvinor.shake.internal

import android.graphics.Bitmap

/**
 * Makes a blurred copy of an image.
 */
interface BlurEffect {
    fun blur(source: Bitmap): Bitmap
}
