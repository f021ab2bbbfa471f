/*
 * Writes the SDK's screen events as debug messages through DebugModeLogger.
 */
package com.syvinor.shake.internal

import android.app.Activity

/**
 * Notes the SDK's own screen events in its log.
 */
internal object EventTracker {
    fun attach(activity: Activity) {
        // Uses the activity's simple class name, for example "Screen attached to MainActivity".
        DebugModeLogger.debug("Screen attached to ${activity.javaClass.simpleName}")
    }

    fun track(activity: Activity) {
        DebugModeLogger.debug("Screen shown in ${activity.javaClass.simpleName}")
    }

    fun trackNavigateBack(activity: Activity) {
        DebugModeLogger.debug("Navigated back in ${activity.javaClass.simpleName}")
    }
}
