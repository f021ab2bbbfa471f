package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.TouchEvent

/**
 * Keeps the user's latest touch, and the latest touch seen before a crash, for the next report.
 */
internal class TouchTracker {
    private var lastTouch: TouchEvent? = null
    private var crashTouch: TouchEvent? = null

    fun addTouchEvent(event: TouchEvent) {
        lastTouch = event
    }

    fun onCrash() {
        crashTouch = lastTouch
    }

    fun lastTouchEvent(): TouchEvent? = lastTouch

    fun lastCrashTouchEvent(): TouchEvent? = crashTouch

    fun reset() {
        lastTouch = null
        crashTouch = null
    }
}
