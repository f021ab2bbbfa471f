package com.syvinor.shake.internal

import android.app.Activity
import android.app.Application

import androidx.annotation.RequiresApi

import java.lang.ref.WeakReference

/**
 * Activity.ScreenCaptureCallback exists only from API 34, so this class must not be created on
 * older devices.
 */
@RequiresApi(34)
internal class ScreenCaptureDetector(
    private val application: Application,
    private val screenshotEventHandler: ScreenshotInvocationHandler
) : BaseActivityCallbacks() {

    /**
     * Weak references keep destroyed activities collectable even if a pause was never observed.
     */
    private val trackedActivities = mutableListOf<WeakReference<Activity>>()

    fun register() {
        application.registerActivityLifecycleCallbacks(this)
    }

    private val screenCaptureCallback =
        Activity.ScreenCaptureCallback { screenshotEventHandler.onScreenshotInvocation() }

    /**
     * The callback is dropped on pause so captures are reported only for the activity in the
     * foreground.
     */
    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)

        if (!ActivityUtils.isExcluded(activity) && isTracked(activity)) {
            activity.unregisterScreenCaptureCallback(screenCaptureCallback)
            trackedActivities.removeAll { it.get() == activity }
        }
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)

        // The tracked check stops a second registration when the same activity resumes again
        // without a pause in between.
        if (!ActivityUtils.isExcluded(activity) && !isTracked(activity)) {
            activity.registerScreenCaptureCallback(
                activity.mainExecutor,
                screenCaptureCallback
            )
            trackedActivities.add(WeakReference(activity))
        }
    }

    private fun isTracked(activity: Activity): Boolean {
        // References whose activity has been collected return null and never match.
        trackedActivities.forEach { ref -> if (ref.get() == activity) return true }
        return false
    }

}
