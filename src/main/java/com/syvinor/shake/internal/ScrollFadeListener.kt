package com.syvinor.shake.internal

import android.animation.ValueAnimator
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Fades the title in once the list scrolls past scrollThreshold pixels and fades it out when it
 * scrolls back, animating only on each crossing.
 */
internal class ScrollFadeListener(
    private val titleView: TextView?,
    private val scrollThreshold: Int = 130
) : RecyclerView.OnScrollListener() {

    private var scrolledPastThreshold = false
    /**
     * Starts as faded out to match the zero alpha set in init, so the first scroll above the
     * threshold does not fade out again.
     */
    private var fadedOut = true

    init {
        titleView?.alpha = 0f
    }

    private fun fadeIn() {
        val alphaAnimator = ValueAnimator.ofFloat(0f, 1f)
        alphaAnimator.duration = 250
        // Each crossing starts a new animator without cancelling the previous one, so two
        // animators can run at once if the threshold is crossed within 250 ms.
        alphaAnimator.addUpdateListener { animation -> applyFadeInAlpha(animation) }
        alphaAnimator.start()
    }

    private fun fadeOut() {
        val alphaAnimator = ValueAnimator.ofFloat(1f, 0f)
        alphaAnimator.duration = 250
        alphaAnimator.addUpdateListener { animation -> applyFadeOutAlpha(animation) }
        alphaAnimator.start()
    }

    private fun applyFadeInAlpha(animation: ValueAnimator) {
        titleView?.let {
            it.alpha = animation.run { animatedValue as Float }
        }
    }

    private fun applyFadeOutAlpha(animation: ValueAnimator) {
        titleView?.let {
            it.alpha = animation.run { animatedValue as Float }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Positive once the scroll offset passes the threshold; with the default 130, an offset of
        // 131 gives 1 and triggers the fade in.
        val scrollOffset = recyclerView.computeVerticalScrollOffset() - scrollThreshold
        if (scrollOffset > 0 && !scrolledPastThreshold) {
            scrolledPastThreshold = true
            fadedOut = false
            fadeIn()
        }
        // An offset exactly at the threshold counts as not past it.
        if (scrollOffset <= 0 && !fadedOut) {
            scrolledPastThreshold = false
            fadedOut = true
            fadeOut()
        }
    }

    companion object
}
