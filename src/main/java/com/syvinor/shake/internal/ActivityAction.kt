package com.syvinor.shake.internal

import android.app.Activity

internal class ActivityAction(
    val handler: CrashReportHandler,
    val activity: Activity,
    // 0 opens with a screenshot, anything else sends with a video
    val kind: Int,
) : () -> Unit {

    override fun invoke() {
        when (kind) {
            0 -> {
                // Both branches attach the lifecycle observer to the activity only after the
                // handler action has run.
                handler.openWithScreenshot()
                handler.invocationLifecycleObserver.attach(activity)
            }
            else -> {
                handler.sendWithVideo()
                handler.invocationLifecycleObserver.attach(activity)
            }
        }
    }
}
