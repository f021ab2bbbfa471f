package com.syvinor.shake.internal

import com.syvinor.shake.ShakeReportConfiguration
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.report.ShakeFile
import com.syvinor.shake.report.ShakeReportData
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class ReportSubmitter(
    private val screenProvider: ScreenProvider,
    private val featureFlagProvider: FeatureFlagProvider,
    private val reportManager: ReportUploadManager,
    private val lifecycleObserver: ShakePromptController,
    private val shakeReportGenerator: ShakeReportCreator,
    private val screenRecordingManager: ScreenRecordingLauncher
) {
    private val scope = CoroutineScope(Dispatchers.IO)
    private val mutex = Mutex()

    fun sendReport(
        ticket: String?,
        report: ShakeReportData?,
        extendedData: ShakeReportData?,
        configuration: ShakeReportConfiguration?
    ) {
        if (configuration != null && !featureFlagProvider.isRestricted() && featureFlagProvider.isEnabled()) {
            scope.launch {
                mutex.withLock {
                    val reportData = mergeReportData(report, extendedData)
                    val shakeReport = shakeReportGenerator.createReport(ticket, reportData, configuration)
                    submitReport(shakeReport)
                }
            }
        }
    }

    private fun mergeReportData(first: ShakeReportData?, second: ShakeReportData?): ShakeReportData {
        val firstFiles: List<ShakeFile>? = first?.attachedFiles()
        val secondFiles: List<ShakeFile>? = second?.attachedFiles()
        val joinedList = ArrayList<ShakeFile>()
        if (firstFiles != null) {
            joinedList.addAll(firstFiles)
        }
        if (secondFiles != null) {
            joinedList.addAll(secondFiles)
        }
        return ShakeReportData { joinedList }
    }

    // Suspends until the report manager reports success or failure
    private suspend fun submitReport(report: ShakeReport): Boolean = suspendCoroutine { continuation ->
        reportManager.uploadReport(report, ReportSubmitCallback(continuation))
    }
}

internal class ReportSubmitCallback(
    private val continuation: Continuation<Boolean>
) : ReportCallback {

    override fun onSuccess(ticketId: String) {
        continuation.resume(true)
    }

    override fun onFailure() {
        continuation.resume(false)
    }
}
