/*
 * Runs on the IO dispatcher: writes the report into the manager's report folder, uploads that
 * file, and returns the id from the upload result.
 */
package com.syvinor.shake.internal

import android.content.Context
import com.syvinor.shake.internal.domain.models.ShakeReport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Stores a report on the device and uploads it; returns the id the server gave the new ticket.
 */
internal class SendShakeReportUseCase(private val context: Context) :
    SuspendUseCase<SendShakeReportUseCase.Params, String>() {

    data class Params(val shakeReport: ShakeReport)

    suspend fun execute(params: Params): String = withContext(Dispatchers.IO) {
        val reportDir = ReportUploadManager.getReportDir(context)
        val reportFile = ReportUploadManager.getReportStore().writeReport(params.shakeReport, reportDir)
        val result = ReportUploadManager.uploadReport(reportFile)
        /**
         * A failed upload surfaces as an exception, so callers never receive an id for an unsent
         * report.
         */
        if (!result.isSuccessful) {
            throw Exception("Report not sent")
        }
        result.id
    }
}
