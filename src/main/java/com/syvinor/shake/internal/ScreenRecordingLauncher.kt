package com.syvinor.shake.internal

import android.content.Context
import android.content.Intent
import com.syvinor.shake.internal.shake.recording.ScreenRecordingService
import com.syvinor.shake.ui.permissions.RequestPermissionActivity

internal class ScreenRecordingLauncher(
    private val context: Context,
    private val featureFlagProvider: FeatureFlagProvider,
    private val inAppRecordingStorage: RecordingDirectory,
    private val autoRecordingStorage: RecordingDirectory,
) {

    private var resultCallback: RecordingCallback? = null

    /**
     * Does nothing unless the screen capture permission was granted.
     */
    fun startAutoRecording(permission: RecordingPermission) {
        if (!permission.isGranted()) {
            return
        }

        startRecordingService(permission, autoRecordingStorage)
    }

    fun startInAppRecording(permission: RecordingPermission) {
        if (!permission.isGranted()) {
            return
        }

        startRecordingService(permission, inAppRecordingStorage)
    }

    /**
     * The mode value passed to the permission activity picks auto (0) or in-app (1) recording.
     */
    fun requestAutoRecordingPermission() {
        if (featureFlagProvider.isRecordingEnabled() && featureFlagProvider.isAutoRecordingEnabled()) {
            requestScreenCapturePermission(0)
        }
    }

    fun requestInAppRecordingPermission() {
        // In-app recording requests are gated on the general recording flag only.
        if (!featureFlagProvider.isRecordingEnabled()) {
            return
        }
        requestScreenCapturePermission(1)
    }

    fun clearInAppRecordingStorage() {
        inAppRecordingStorage.clear()
    }

    fun isRecordingServiceRunning(): Boolean {
        return isServiceRunning(context, ScreenRecordingService::class.java)
    }

    /**
     * The callback is kept until the service reports a path; with no running service it is called
     * at once with null.
     */
    fun stopRecording(recordingCallback: RecordingCallback?) {
        resultCallback = recordingCallback
        if (isRecordingServiceRunning()) {
            val intent = Intent(context, ScreenRecordingService::class.java)
            context.stopService(intent)
        } else {
            notifyRecordingResult(null)
        }
    }

    fun registerCallback(recordingCallback: RecordingCallback) {
        resultCallback = recordingCallback
    }

    /**
     * Clears the callback after one call so a result is delivered only once.
     */
    fun notifyRecordingResult(path: String?) {
        resultCallback?.onResult(path)
        resultCallback = null
    }

    private fun requestScreenCapturePermission(mode: Int) {
        // No permission prompt while a recording is already running.
        if (!isRecordingServiceRunning()) {
            try {
                val intent = RequestPermissionActivity.createIntent(context, mode)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            } catch (e: Exception) {
                DebugModeLogger.e("Failed to request screen recording.", e)
            }
        }
    }

    private fun startRecordingService(
        permission: RecordingPermission,
        directory: RecordingDirectory
    ) {
        // A second start while the service runs is ignored, so the first directory stays in use.
        if (!isRecordingServiceRunning()) {
            try {
                val intent = Intent(context, ScreenRecordingService::class.java)
                intent.putExtra(
                    "EXTRA_RESULT_CODE",
                    permission.getResultCode()
                )
                intent.putExtra("EXTRA_DATA", permission.getData())
                // The directory chooses where this recording is stored: auto or in-app storage.
                intent.putExtra("EXTRA_DIRECTORY", directory)

                context.startForegroundService(intent)
            } catch (e: Exception) {
                DebugModeLogger.e("Failed to start screen recording.", e)
            }
        }
    }
}
