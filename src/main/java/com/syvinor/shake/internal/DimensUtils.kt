/*
 * Converts dp to pixels and measures one view's position inside another.
 */
package com.syvinor.shake.internal

import android.content.Context
import android.graphics.Rect
import android.util.TypedValue
import android.view.View

internal object DimensUtils {
    /**
     * At display density 2.0, 28 dp gives 56 px.
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    /**
     * The bounds of view relative to the top left corner of container.
     */
    @JvmStatic
    fun relativeBounds(view: View?, container: View?): Rect {
        // A missing view or container gives an empty Rect at 0,0.
        if (view == null || container == null) return Rect()
        val viewLocation = IntArray(2)
        val containerLocation = IntArray(2)
        view.getLocationInWindow(viewLocation)
        container.getLocationInWindow(containerLocation)
        // Both positions are in window coordinates, so subtracting gives the offset. A 50x40 view
        // at (100, 300) inside a container at (0, 200) gives Rect(100, 100, 150, 140).
        val left = viewLocation[0] - containerLocation[0]
        val top = viewLocation[1] - containerLocation[1]
        return Rect(left, top, left + view.width, top + view.height)
    }
}

/** Density-independent pixels in screen pixels. */
internal fun toPixels(context: Context, dp: Float): Float = DimensUtils.dpToPx(context, dp)

/**
 * Java callers see this extension as contextDpToPx.
 */
@JvmName("contextDpToPx")
internal fun Context.dpToPx(dp: Float): Float = DimensUtils.dpToPx(this, dp)
