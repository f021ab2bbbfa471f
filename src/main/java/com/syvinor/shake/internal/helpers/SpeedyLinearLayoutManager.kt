package com.syvinor.shake.internal.helpers

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * Layout manager whose smooth scrolls start half a second late and run at a fixed speed per
 * density.
 */
class SpeedyLinearLayoutManager(context: Context?, orientation: Int, reverse: Boolean) :
    LinearLayoutManager(context, orientation, reverse) {

    override fun smoothScrollToPosition(
        recyclerView: RecyclerView,
        state: RecyclerView.State,
        position: Int
    ) {
        val linearSmoothScroller: LinearSmoothScroller =
            SpeedyLinearSmoothScroller(recyclerView.context)
        linearSmoothScroller.targetPosition = position
        // The scroll starts 500 ms after the call, so a position set during that delay is
        // overridden when the scroll begins.
        recyclerView.postDelayed({ startSmoothScroll(linearSmoothScroller) }, 500L)
    }

    class SpeedyLinearSmoothScroller(context: Context?) : LinearSmoothScroller(context) {

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // Milliseconds per pixel; at 450 dpi this gives 150 / 450 ≈ 0.33 ms per pixel, so the
            // speed tracks screen density.
            return 150f / displayMetrics.densityDpi
        }
    }

    companion object
}
