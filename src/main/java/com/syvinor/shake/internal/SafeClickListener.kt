package com.syvinor.shake.internal

import android.os.SystemClock
import android.view.View

internal class SafeClickListener(
    private var intervalMillis: Int = 1000,
    private val onSafeCLick: (View) -> Unit
) : View.OnClickListener {

    /**
     * Zero lets the first click through.
     */
    private var lastClickTime = 0L

    override fun onClick(v: View) {
        // elapsedRealtime is monotonic, so clock changes cannot unblock or block clicks. Clicks
        // within intervalMillis of the last accepted one are dropped.
        if (SystemClock.elapsedRealtime() - lastClickTime < intervalMillis) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()
        onSafeCLick(v)
    }
}
