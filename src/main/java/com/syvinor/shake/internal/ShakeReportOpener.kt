package com.syvinor.shake.internal

import android.app.Application
import android.content.Context
import android.content.Intent
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.ui.ShakeActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ShakeReportOpener(
    private val screenProvider: ScreenProvider,
    private val featureFlagProvider: FeatureFlagProvider,
    private val touchTracker: TouchTracker,
    private val screenRecordingManager: ScreenRecordingLauncher,
    private val invocationData: ShakeInvocationData,
    private val reportBuilder: ShakeReportCreator,
    private val registerAppUseCase: AppConfigRefreshUseCase,
    private val userRepository: UserRepository,
) {

    /**
     * Work launched here runs off the main thread, so openShakeActivity can start the activity
     * from a background thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Null until setListener is called; dismissal is then not reported to anyone.
     */
    private var listener: InvokeManager? = null

    /**
     * Opens ShakeActivity with recent tickets displayed.
     */
    fun reloadReports() {
        // Screen 0 is the same as in resetReportState, but invocation data is kept and the
        // reporting flag is not checked.
        scope.launch {
            openShakeActivity(0)
        }
    }

    fun setListener(listener: InvokeManager) {
        this.listener = listener
    }

    /**
     * Opens ShakeActivity with cleared invocation data.
     */
    fun resetReportState() {
        // Runs before the reporting check, so registration happens even when reporting is
        // disabled.
        registerAppUseCase.execute()
        if (!featureFlagProvider.isReportingEnabled()) {
            // feedback is not allowed
            return
        }

        // Dismissal happens before the data is cleared, so any recording is stopped first.
        dismissShakeUi()

        // All three are cleared so the activity does not reuse attachments from an earlier
        // invocation.
        invocationData.setVideo(null)
        invocationData.setScreenshot(null)
        invocationData.setReport(null)

        openShakeActivity(0)
    }

    /**
     * Opens ShakeActivity with the provided ticket.
     */
    fun openTicket(ticketId: String) {
        scope.launch {
            openShakeActivity(3, ticketId)
        }
    }

    /**
     * Opens ShakeActivity with the provided existing report data.
     */
    fun openReportWithAttachments(screenshot: String, video: String, report: ShakeReport) {
        // Runs before the reporting check, so registration happens even when reporting is
        // disabled.
        registerAppUseCase.execute()
        if (!featureFlagProvider.isReportingEnabled()) {
            // feedback is not allowed
            return
        }

        dismissShakeUi()

        // All three are overwritten before opening, so the activity gets exactly the values passed
        // in.
        invocationData.setVideo(video)
        invocationData.setScreenshot(screenshot)
        invocationData.setReport(report)

        openShakeActivity(1)
    }

    /**
     * Primary method entry for shake, screenshot, and programmed invocations. Displays the Shake UI and
     * attaches the user feedback attachments if they exist.
     * @param screenshot If user is capturing screenshot.
     * @param video If user is capturing video.
     * @param deviceInfo If device info is added to the report.
     */
    fun captureAndOpen(
        screenshot: Boolean,
        video: Boolean,
        deviceInfo: Boolean
    ) {
        // Report creation happens inside this coroutine, so the caller returns before the UI
        // opens.
        scope.launch {
            if (!featureFlagProvider.isReportingEnabled()) {
                // feedback is not allowed
                return@launch
            }

            // The recording is stopped only when video is true; otherwise it keeps running.
            dismissShakeUi(video)

            val createdReport = reportBuilder.create(screenshot, deviceInfo, video)

            // The stored video is cleared so an earlier invocation's video is not reused.
            invocationData.setVideo(null)
            invocationData.setScreenshot(createdReport.localScreenshot)
            invocationData.setReport(createdReport)

            openShakeActivity(1)
        }
    }

    private fun dismissShakeUi(stopRecording: Boolean = true) {
        // Screenshots are turned back on every time the UI is dismissed, whatever their earlier
        // state.
        ShakeGlobals.setScreenshotsEnabled(true)

        // Inform listener that Shake has been dismissed
        listener?.onUiDismissed()
        touchTracker.reset()

        if (stopRecording) {
            screenRecordingManager.stopRecording(null)
        }
    }

    private fun openShakeActivity(screen: Int, ticketId: String = "") {
        Logger.log("Opening Shake.")

        // The current activity is preferred; the application is used only when no activity
        // reference is held.
        val activityContext: Context? = screenProvider.getActivityRef()?.get()
        val context: Context? = activityContext ?: ShakeGlobals.getApplication()
        // With no context at all, nothing opens and no error is raised.
        if (context != null) {
            Logger.log("Context found.")
            val intent = Intent(context, ShakeActivity::class.java)
            intent.putExtra("shakeScreen", screen)
            // An empty string is sent when no ticket is given, so the extra is always present.
            intent.putExtra("ticketId", ticketId)

            // An Application context has no task of its own, so NEW_TASK is needed to start an
            // activity from it.
            if (context is Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            // The open callback fires only when neither a custom UI nor the host UI is in use.
            if (!featureFlagProvider.isCustomShakeUi() && !featureFlagProvider.isHostUiEnabled()) {
                ShakeGlobals.getGlobalConfig()?.shakeOpenListener?.onShakeOpen()
            }

            // These flags are reset on every open, before the activity starts.
            ShakeGlobals.setDebugMode(false)
            ShakeGlobals.setChatEnabled(false)
            context.startActivity(intent)
        }
    }
}
