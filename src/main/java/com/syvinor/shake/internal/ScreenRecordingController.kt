package com.syvinor.shake.internal

import android.app.Activity
import android.app.Application
import android.view.View
import com.syvinor.shake.internal.helpers.BackgroundObserver

/**
 * Stops recording whenever the app goes to the background, then asks for recording permission
 * again after the next finished draw of a resumed activity outside the Shake screens.
 */
internal class ScreenRecordingController(
    private val application: Application,
    private val screenRecordingManager: ScreenRecordingLauncher,
    private val featureFlagProvider: FeatureFlagProvider,
    private val backgroundObserver: BackgroundObserver
) : BaseActivityCallbacks(), AppVisibilityListener {

    private var wasRecording = false
    /**
     * Starts true, so the first finished draw only requests auto-recording permission and returns.
     * The wasRecording checks run only on later draws.
     */
    private var pendingStart = true

    fun register() {
        application.registerActivityLifecycleCallbacks(this)
        backgroundObserver.setListener(this)
        backgroundObserver.register()
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        if (ActivityUtils.isOutsideShakeScreens(activity)) {
            // Draws are observed only while recording is enabled and the service is not already
            // running, so a running recording is never asked to start again.
            if (featureFlagProvider.isRecordingEnabled() && !screenRecordingManager.isRecordingServiceRunning()) {

                activity.findViewById<View?>(android.R.id.content)?.also { view ->
                    // What if the app goes to the background abruptly and draw finish is not called?
                    ViewObserver.observe(view, object: ViewObserver.DrawCallback {
                        override fun onFirstDraw() {

                        }

                        override fun onDrawFinished() {
                            if (pendingStart) {
                                screenRecordingManager.requestAutoRecordingPermission()
                                pendingStart = false;
                                return
                            }

                            // This check and the next differ only in isInAppRecordingEnabled, so
                            // at most one request runs per draw. Both clear wasRecording, so each
                            // trip to the background leads to one request.
                            if (wasRecording &&
                                !featureFlagProvider.isInAppRecordingEnabled() &&
                                !featureFlagProvider.isRecordingActive()) {
                                screenRecordingManager.requestAutoRecordingPermission()
                                wasRecording = false;
                            }

                            if (wasRecording &&
                                featureFlagProvider.isInAppRecordingEnabled() &&
                                !featureFlagProvider.isRecordingActive()) {

                                screenRecordingManager.requestInAppRecordingPermission()
                                wasRecording = false;
                            }
                        }
                    })
                }
            }
        }
    }

    override fun onAppForeground() {
    }

    override fun onAppBackground() {
        // This is read before stopRecording, so it reflects whether recording was running when the
        // app left the foreground.
        wasRecording = screenRecordingManager.isRecordingServiceRunning()
        screenRecordingManager.stopRecording(null)
    }
}
