package us.brinonex.elsa.screens.widget

import android.view.animation.Animation
import android.view.animation.Transformation
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar

class ProgressBarAnimation(val progressBar: RoundCornerProgressBar?) : Animation() {
    private var from : Float? = null
    private var to : Float? = null

    /**
     * Must be called before the animation runs. Until both values are set, applyTransformation
     * leaves the progress unchanged.
     */
    fun applyAnimation(from: Float?, to: Float?) {
        this.from = from
        this.to = to
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
        super.applyTransformation(interpolatedTime, t)

        val value = from ?: return
        val newTo = to ?: return

        // Linear between the two values. For example, from 20 to 80 at interpolatedTime 0.5 gives
        // 50.
        val newValue = value + (newTo - value) * interpolatedTime
        progressBar?.progress = newValue
    }
}
