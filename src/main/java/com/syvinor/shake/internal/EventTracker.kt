package com.syvinor.shake.internal

import android.app.Activity

/**
 * Notes the SDK's own screen events in its log.
 */
internal object EventTracker {
    fun attach(activity: Activity) {
        Logger2.debug("Screen attached to ${activity.javaClass.simpleName}")
    }

    fun track(activity: Activity) {
        Logger2.debug("Screen shown in ${activity.javaClass.simpleName}")
    }

    fun trackNavigateBack(activity: Activity) {
        Logger2.debug("Navigated back in ${activity.javaClass.simpleName}")
    }
}
