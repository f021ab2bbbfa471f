package com.syvinor.shake.internal

import com.syvinor.shake.report.ReportType
import com.syvinor.shake.report.ShakeReportData
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal class SilentReportBuilder(
    private val includeScreenshot: Boolean,
    private val reportService: ShakeReportCreator,
    private val includeVideo: Boolean,
    private val includeLogs: Boolean,
    private val reportData: ShakeReportData,
    private val reportType: ReportType
) {
    /**
     * The three loaders start together and run concurrently inside this scope, so one failure
     * cancels the others.
     */
    suspend fun run(): InvocationData = coroutineScope {
        val screenshot =
            async {
                ReportInfoLoader(1, includeScreenshot, reportService).run()
            }
        val video = async {
            ReportInfoLoader(0, includeVideo, reportService).run()
        }
        val logs = async {
            collectLogs(
                includeLogs,
                reportService,
                reportData,
                reportType
            )
        }
        // Results are awaited in this order: screenshot, video, then logs
        val screenshotPath = screenshot.await()
        val videoPath = video.await()
        // Shell is always false for reports built here.
        InvocationData(logs.await(), videoPath, screenshotPath, shell = false)
    }
}
