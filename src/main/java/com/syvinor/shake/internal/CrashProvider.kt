/*
 * Keeps one saved crash report and its video in the SDK's crash folder. Whether it is enabled
 * depends on FeatureFlagProvider; reading and writing the report go through ReportFileStore.
 */
package com.syvinor.shake.internal

import android.content.Context
import com.syvinor.shake.internal.domain.models.ShakeReport
import java.io.File

/**
 * Keeps the crash saved at an uncaught exception in the crash folder until a later start sends
 * it, with the path its screen recording is finalized to.
 */
internal class CrashProvider(
    private val context: Context,
    private val featureFlagProvider: FeatureFlagProvider,
    private val reportStore: ReportFileStore,
) {

    /**
     * Reporting must be on, and the API key must be valid and the app not archived.
     */
    fun isEnabled(): Boolean = featureFlagProvider.isReportingEnabled() && !featureFlagProvider.isRestricted()

    /**
     * Only the report file is checked; whether the video exists does not count.
     */
    fun hasSavedCrash(): Boolean = reportFile().exists()

    /**
     * Gives only the path; the file may not exist yet.
     */
    fun getCrashFile(): File = File(CrashFiles.getCrashDir(context), CRASH_VIDEO)

    fun saveReport(report: ShakeReport) {
        reportStore.writeReport(report, CrashFiles.getCrashDir(context))
    }

    /**
     * The saved crash is handed out once: reading it removes it.
     */
    fun getReport(): ShakeReport? {
        val file = reportFile()
        val report = reportStore.readReport(file)
        // The file is deleted whatever readReport returned, so hasSavedCrash is false afterwards
        // if the delete succeeds.
        file.delete()
        return report
    }

    private fun reportFile(): File = File(CrashFiles.getCrashDir(context), REPORT_FILE)

    private companion object {
        const val REPORT_FILE = "report.object"
        const val CRASH_VIDEO = "crash.mp4"
    }
}
