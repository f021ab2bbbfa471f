/*
 * Draws a grey 270-degree track with a green arc over it whose sweep follows progress over max,
 * redrawing whenever either changes.
 */
package us.brinonex.elsa.libraryclass

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * An open arc (270 degrees) filled in proportion to progress out of max.
 */
class ArcProgress @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        View(context, attrs, defStyle) {

    var max: Float = 100f
        set(value) {
            // Zero or negative values fall back to 100, so the division in onDraw never divides by
            // zero.
            field = if (value > 0) value else 100f
            invalidate()
        }

    var progress: Float = 0f
        set(value) {
            // Clamped against max as it is at this moment, so set max before progress.
            field = value.coerceIn(0f, max)
            invalidate()
        }

    private val strokeWidthPx = 8 * resources.displayMetrics.density
    private val unfinishedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = strokeWidthPx
        strokeCap = Paint.Cap.ROUND
        color = Color.rgb(0xDD, 0xDD, 0xDD)
    }
    private val finishedPaint = Paint(unfinishedPaint).apply { color = Color.rgb(0x2E, 0x7D, 0x32) }
    private val arcBounds = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Half the stroke width, so the stroke's outer edge stays inside the view.
        val inset = strokeWidthPx / 2
        arcBounds.set(inset, inset, width - inset, height - inset)
        // Angles run clockwise from 3 o'clock, so starting at 135 leaves the gap at the bottom;
        // progress 25 of 100 gives a 67.5-degree green sweep.
        val startAngle = 135f
        val sweep = 270f
        canvas.drawArc(arcBounds, startAngle, sweep, false, unfinishedPaint)
        canvas.drawArc(arcBounds, startAngle, sweep * progress / max, false, finishedPaint)
    }
}
