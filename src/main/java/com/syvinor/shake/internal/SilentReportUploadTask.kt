package com.syvinor.shake.internal

import android.app.Activity
import com.syvinor.shake.ShakeReportConfiguration
import com.syvinor.shake.internal.domain.models.CustomField
import com.syvinor.shake.report.ReportType
import com.syvinor.shake.report.ShakeReportData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.lang.ref.Reference

internal class SilentReportUploadTask(
    private val manager: ReportManager,
    private val reportData: ShakeReportData,
    private val attachedData: ShakeReportData,
    private val configuration: ShakeReportConfiguration,
    private val title: String?
) {
    suspend fun run() {
        // Everything below runs under the manager's lock, so two silent reports never build,
        // capture or upload at the same time.
        manager.lock().withLock {
            val data =
                    manager.buildReport(reportData, attachedData)
            val creator = manager.reportCreator()
            val invocation =
                    creator.captureAndReport(
                            captureScreenshot = configuration.screenshot,
                            captureVideo = configuration.video,
                            ignoreCooldown = true,
                            invocationData = data,
                            reportType = ReportType.AUTOMATIC,
                    )
            // Pending state is cleared only when a saved state exists; otherwise it is left as it
            // was.
            if (manager.savedState().hasValue()) {
                manager.pendingState().clear()
            }
            // When capture yields no report, nothing is uploaded and no message is shown.
            val report = invocation.report ?: return
            val screenshot = invocation.screenshot
            val video = invocation.video
            // The title is always sent as a custom field; a null title becomes an empty value.
            val fields = listOf(CustomField("title", "Title", title ?: ""))
            report.customFields = fields
            if (configuration.screenshot) {
                report.localScreenshot = screenshot
            }
            if (configuration.video) {
                report.localVideo = video
            }
            // Black box and activity history are removed from the report unless the configuration
            // asks for them.
            if (!configuration.blackBoxData) {
                report.blackBox = null
            }
            if (!configuration.activityHistoryData) {
                report.activityHistory = null
            }
            val result = manager.uploadReport(report)
            if (result) {
                if (configuration.showReportSentMessage) {
                    // The message is shown only when the activity reference is still alive, and it
                    // is shown on the main thread.
                    val reference: Reference<*>? = manager.activityProvider().currentActivity()
                    val activity = reference?.get() as Activity?
                    if (activity != null) {
                        withContext(Dispatchers.Main) { manager.showReportSentMessage(activity) }
                    }
                }
            } else {
                Logger.log("Failed uploading silent report")
            }
        }
    }
}
