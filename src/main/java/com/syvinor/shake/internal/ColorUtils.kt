/*
 * Rebuilds a colour from its red, green and blue values with a fixed alpha, dropping the colour's
 * own alpha.
 */
package com.syvinor.shake.internal

import android.graphics.Color

/**
 * Derived shades of a theme colour: the same hue with another opacity.
 */
internal object ColorUtils {
    /**
     * 0x33 is 51 of 255, about 20 percent opacity, so withAlpha(0xFF2196F3) gives 0x332196F3. 0x99
     * is 153, about 60 percent.
     */
    private const val TRANSPARENT_ALPHA = 0x33
    private const val ICON_ALPHA = 0x99

    /**
     * A faint shade for separators and placeholders.
     */
    @JvmStatic
    fun withAlpha(color: Int): Int =
        Color.argb(TRANSPARENT_ALPHA, Color.red(color), Color.green(color), Color.blue(color))

    /**
     * A softened shade for icons beside text of the same colour.
     */
    @JvmStatic
    fun adjustColor(color: Int): Int =
        Color.argb(ICON_ALPHA, Color.red(color), Color.green(color), Color.blue(color))

    /**
     * The colour fully opaque.
     */
    @JvmStatic
    fun resolveColor(color: Int): Int =
        Color.argb(0xFF, Color.red(color), Color.green(color), Color.blue(color))
}
