/*
 * Keeps ScreenProvider's current activity in step with the activity lifecycle. A resumed activity
 * is set as current and cleared again when it pauses. Nothing happens until registerCallbacks has
 * put the tracker on the application.
 */
package com.syvinor.shake.internal

import android.app.Activity
import android.app.Application
import java.lang.ref.WeakReference

internal class CurrentActivityTracker(
    private val application: Application,
    private val screenProvider: ScreenProvider
) : BaseActivityCallbacks() {

    /**
     * Only activities resumed after this call are reported. One that is already resumed is not
     * seen until it resumes again.
     */
    fun registerCallbacks() {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
        // Clearing on pause means no activity is reported while another is between paused and
        // resumed.
        screenProvider.setCurrentActivity(null)
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)

        // A weak reference keeps the provider from holding a destroyed activity in memory.
        screenProvider.setCurrentActivity(WeakReference(activity))
    }
}
