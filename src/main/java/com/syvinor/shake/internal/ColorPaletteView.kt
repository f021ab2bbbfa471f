/*
 * Draws a palette swatch as two views centred in a FrameLayout: a coloured circle, and a smaller
 * white circle that marks selection. setColor replaces the outer circle's drawable. The show and
 * hide methods switch the marker at once, while the animate methods only return animators, which
 * the caller must start. The marker starts hidden.
 */
package com.syvinor.shake.internal

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

/**
 * One colour swatch of the palette: a filled circle, with a white inner circle when selected.
 */
class ColorPaletteView(context: Context) : FrameLayout(context) {

    private val container = View(context)
    private val innerCircle = View(context)

    init {
        // At display density 2.0 the outer circle is 56 px across and the marker 20 px.
        val size = DimensUtils.dpToPx(context, 28f).toInt()
        val innerSize = DimensUtils.dpToPx(context, 10f).toInt()
        addView(container, LayoutParams(size, size, Gravity.CENTER))
        innerCircle.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.WHITE)
        }
        addView(innerCircle, LayoutParams(innerSize, innerSize, Gravity.CENTER))
        innerCircle.visibility = View.INVISIBLE
    }

    fun setColor(color: Int) {
        container.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(color)
        }
    }

    /**
     * Resets the scale because animateOutInnerCircle leaves the marker at scale 0.
     */
    fun showInnerCircle() {
        innerCircle.scaleX = 1f
        innerCircle.scaleY = 1f
        innerCircle.visibility = View.VISIBLE
    }

    fun hideInnerCircle() {
        innerCircle.visibility = View.INVISIBLE
    }

    /**
     * Visibility is set first so the marker is seen growing from scale 0. Nothing plays until the
     * caller starts the returned animator.
     */
    fun animateInInnerCircle(): Animator {
        innerCircle.visibility = View.VISIBLE
        return ObjectAnimator.ofPropertyValuesHolder(
            innerCircle,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f),
        ).setDuration(150)
    }

    /**
     * Visibility is left as it is, so the marker ends visible but at scale 0.
     */
    fun animateOutInnerCircle(): Animator = ObjectAnimator.ofPropertyValuesHolder(
        innerCircle,
        PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0f),
        PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0f),
    ).setDuration(150)

    /**
     * Scales the coloured circle up from 60 percent. No duration is set, so the animator's default
     * applies.
     */
    fun animatePulse(): Animator = ObjectAnimator.ofPropertyValuesHolder(
        container,
        PropertyValuesHolder.ofFloat(View.SCALE_X, 0.6f, 1f),
        PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.6f, 1f),
    )

    /**
     * Puts the outer circle back to full scale and the whole swatch back to zero horizontal
     * translation; visibility is not touched.
     */
    fun hideContainer() {
        container.scaleX = 1f
        container.scaleY = 1f
        translationX = 0f
    }
}
