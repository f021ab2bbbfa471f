package com.syvinor.shake.internal

import com.syvinor.shake.ShakeReportConfiguration
import com.syvinor.shake.internal.domain.models.CustomField
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.report.ReportType
import com.syvinor.shake.report.ShakeReportData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Gathers a screenshot and an optional screen recording, then builds the report from the given
 * data.
 */
internal class ShakeReportCreator(
    private val screenProvider: ScreenProvider,
    private val shakeScreenCapture: ScreenshotTaker,
    private val screenRecordingManager: ScreenRecordingLauncher,
    private val shakeReportBuilder: ShakeReportBuilder
) {

    /**
     * Suspends until the recording manager calls back; if the callback never fires, the report is
     * never built.
     */
    private suspend fun awaitRecording() = suspendCoroutine<Unit> { continuation ->
        screenRecordingManager.registerCallback { continuation.resume(Unit) }
    }

    suspend fun create(
        includeScreenshot: Boolean = true,
        includeLogs: Boolean = true,
        includeVideo: Boolean = true,
        shakeReportData: ShakeReportData? = ReportStore.getReportData(),
        type: ReportType = ReportType.MANUAL
    ): ShakeReport = withContext(Dispatchers.IO) {

        // The screenshot is taken before waiting on the video, so it shows the screen as it was
        // when the report started.
        val screenshotPath = if (includeScreenshot) captureScreenshot() else null

        if (includeVideo) {
            awaitRecording()
        }

        return@withContext buildShakeReport(shakeReportData, type).apply { localScreenshot = screenshotPath }
    }

    /**
     * A report sent without the SDK's screens: the description becomes its title, and the
     * configuration decides what it carries.
     */
    suspend fun createReport(
        description: String?,
        shakeReportData: ShakeReportData,
        configuration: ShakeReportConfiguration
    ): ShakeReport = create(
        configuration.screenshot, true, configuration.video, shakeReportData, ReportType.AUTOMATIC
    ).apply {
        customFields = listOf(CustomField("title", "Title", description ?: ""))
        if (!configuration.blackBoxData) {
            blackBox = null
        }
        if (!configuration.activityHistoryData) {
            activityHistory = null
        }
    }

    /**
     * The capture touches the activity's views, so it runs on the main thread even though create
     * runs on IO.
     */
    private suspend fun captureScreenshot() = withContext(Dispatchers.Main) {
        return@withContext shakeScreenCapture.capture(screenProvider.activity)
    }

    private fun buildShakeReport(
        shakeReportData: ShakeReportData?,
        type: ReportType
    ) = shakeReportBuilder
            .setReportData(shakeReportData)
            .setReportType(type)
            .build()
}
