package com.syvinor.shake.internal

import android.app.Activity
import android.app.Application
import java.lang.ref.WeakReference

internal class TouchTrackingLifecycleCallbacks(
    private val application: Application,
    private val touchTracker: TouchTracker,
) : BaseActivityCallbacks() {

    fun register() {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        // Activities excluded from tracking keep their own window callback untouched.
        if (!ActivityUtils.shouldTrackTouches(activity)) return

        val callback = activity.window.callback

        // Prevent wrapping the same activity window multiple times.
        if (callback !is TouchWindowCallback) {
            val touchWindowCallback = TouchWindowCallback(
                wrappedCallback = callback,
                activityRef = WeakReference(activity),
                touchTracker = touchTracker
            )
            // The original callback is kept inside the wrapper, so window events still reach the
            // activity, and the weak reference lets the activity be collected.
            activity.window.callback = touchWindowCallback
        }
    }
}
