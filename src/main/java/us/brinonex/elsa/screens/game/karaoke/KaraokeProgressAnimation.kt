package us.brinonex.elsa.screens.game.karaoke

import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ProgressBar

/**
 * Interpolates the bar's progress between two values set by applyAnimation; until both are set,
 * frames do nothing.
 */
class KaraokeProgressAnimation(val progressBar: ProgressBar?) : Animation() {
    private var from: Float? = null
    private var to: Float? = null

    fun applyAnimation(from: Float?, to: Float?) {
        this.from = from
        this.to = to
    }

    override fun applyTransformation(interpolatedTime: Float, transformation: Transformation?) {
        super.applyTransformation(interpolatedTime, transformation)
        if (from != null && to != null) {
            // Linear blend: from 20, to 80 at time 0.5 gives 50; the result is truncated toward
            // zero.
            val newValue = from!!.plus((to!!.minus(from!!.toFloat())) * interpolatedTime)
            progressBar?.progress = newValue.toInt()
        }
    }
}
