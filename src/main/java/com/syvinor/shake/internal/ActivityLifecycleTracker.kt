package com.syvinor.shake.internal

import android.app.Activity
import android.app.Application

internal class ActivityLifecycleTracker(
    private val application: Application,
    private val invocationLifecycleObserver: ShakePromptController,
) : BaseActivityCallbacks() {
    fun register() {
        application.registerActivityLifecycleCallbacks(this)
    }

    /**
     * Attaches on resume and resets on pause, so only the foreground activity holds the prompt.
     */
    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        invocationLifecycleObserver.attachToActivity(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
        invocationLifecycleObserver.resetForActivity(activity)
    }

    /**
     * Dialogs are closed before the base callback runs so they do not outlive the destroyed
     * window.
     */
    override fun onActivityDestroyed(activity: Activity) {
        invocationLifecycleObserver.closeDialogs(activity)
        super.onActivityDestroyed(activity)
    }
}
