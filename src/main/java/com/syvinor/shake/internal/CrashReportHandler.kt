package com.syvinor.shake.internal

import android.app.Activity
import android.view.View
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.ShakeReport

internal class CrashReportHandler(
    private val crashProvider: CrashProvider,
    private val screenRecordingMerger: RecordingFinalizer,
    private val featureFlagProvider: FeatureFlagProvider,
    val invocationLifecycleObserver: ShakePromptController,
    private val shakeReportOpener: ShakeReportOpener,
    private val shakeReportSender: ShakeReportFiller,
) : BaseActivityCallbacks() {

    private var pendingVideoPath: String? = null
    private var crashDialog: DialogConfig? = null

    /**
     * On every started activity, waits until its content view is attached before checking for a
     * saved crash.
     */
    override fun onActivityStarted(activity: Activity) {
        super.onActivityStarted(activity)

        if (!isAlive(activity)) {
            return
        }

        if (!crashProvider.isEnabled() || !crashProvider.hasSavedCrash()) {
            return
        }

        val idContent: Int = android.R.id.content
        val attached = activity.findViewById<View>(idContent)
        if (attached == null) {
            return
        }

        val callback = object : ViewObserver.Callback {
            override fun onViewAttached() {
                try {
                    // The pendingVideoPath check makes the recording get finalized only once per
                    // saved crash, even if several activities start.
                    if (crashProvider.hasSavedCrash() && pendingVideoPath == null) {
                        val path = crashProvider.getCrashFile().absolutePath
                        screenRecordingMerger.finalizeRecording(path)
                        // Only a file that actually exists after finalizing is kept as the crash
                        // video.
                        if (FileUtils.fileExists(path)) {
                            pendingVideoPath = path
                        }
                    }
                    // Either the dialog or an immediate send follows; both paths clear
                    // pendingVideoPath and crashDialog once a report exists.
                    if (featureFlagProvider.shouldShowCrashDialog()) {
                        showCrashDialog(activity)
                    } else {
                        sendWithVideo()
                    }
                } catch (e: Exception) {
                    DebugModeLogger.e("Failed to handle saved crash.")
                }
            }

            override fun onViewDetached() {
                // No-op.
            }
        }

        ViewObserver.observe(attached, callback)
    }

    /**
     * The report's own attachment fields are blanked, and the screenshot and video are passed
     * separately to the opener instead.
     */
    fun openWithScreenshot() {
        val report = crashProvider.getReport()
        if (report != null) {
            val screenshotPath = report.localScreenshot
            report.localVideo = ""
            report.localScreenshot = ""

            val videoPath = pendingVideoPath ?: ""
            shakeReportOpener.openReportWithAttachments(
                screenshotPath ?: "",
                videoPath,
                report,
            )

            // Reset after use so the next saved crash finalizes its own recording.
            pendingVideoPath = null
            crashDialog = null
        }
    }

    fun sendWithVideo() {
        val report = crashProvider.getReport()
        if (report != null) {
            report.localVideo = pendingVideoPath
            shakeReportSender.sendReport(report)

            pendingVideoPath = null
            crashDialog = null
        }
    }

    /**
     * True while a crash dialog has been shown and neither of its actions has run yet.
     */
    fun hasCrashDialog(): Boolean {
        return crashDialog != null
    }

    private fun showCrashDialog(activity: Activity) {
        // Any earlier dialog is dismissed so only one crash dialog stays visible.
        crashDialog?.dismiss()

        val title = activity.getString(R.string.shake_sdk_dialog_crash_title)
        val message = activity.getString(R.string.shake_sdk_dialog_crash_message)
        val confirmText = activity.getString(R.string.shake_sdk_dialog_crash_button)

        val config = DialogConfig(
            title,
            message,
            confirmText,
            ActivityAction(this, activity, 0),
            ActivityAction(this, activity, 1),
            R.drawable.shake_sdk_ic_crash_detected,
            true,
        )

        // Set before showing so hasCrashDialog reports true while the dialog is up.
        crashDialog = config

        val dialog = config.show(activity)
        dialog?.display()
    }

    private fun isAlive(activity: Activity): Boolean = !activity.isFinishing && !activity.isDestroyed
}
