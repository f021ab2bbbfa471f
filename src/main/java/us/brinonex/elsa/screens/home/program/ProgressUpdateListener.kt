package us.brinonex.elsa.screens.home.program

import android.animation.ValueAnimator
import android.widget.SeekBar
import android.widget.TextView

/**
 * Keeps the label and the bar in step on every animation frame.
 */
internal class ProgressUpdateListener(private val progressText: TextView, private val progressBar: SeekBar) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        progressText.text = "${animation.animatedValue.toString()}%"
        // The cast holds only for animators built with ValueAnimator.ofInt; a float animator would
        // throw here.
        progressBar.progress = animation.animatedValue as Int
    }
}
