/*
 * Holds a weak reference to the current activity, set from outside, and answers questions about
 * it; every answer falls back to null or the null case when the activity is gone.
 */
package com.syvinor.shake.internal

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * The host's activity in the foreground, as the lifecycle callbacks last reported it.
 */
internal class ScreenProvider {
    private var activityRef: WeakReference<Activity>? = null

    val activity: Activity?
        get() = activityRef?.get()

    fun getActivityRef(): WeakReference<Activity>? = activityRef

    fun setCurrentActivity(ref: WeakReference<Activity>?) {
        activityRef = ref
    }

    fun getCurrentView(): String? = activity?.javaClass?.simpleName

    fun isExcludedScreen(): Boolean = ActivityUtils.isShakeActivity(activity)

    /**
     * Gives the same answer as isExcludedScreen.
     */
    fun isScreenBlocked(): Boolean = isExcludedScreen()
}
