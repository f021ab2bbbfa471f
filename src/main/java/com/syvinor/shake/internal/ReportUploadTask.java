package com.syvinor.shake.internal;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.syvinor.shake.internal.domain.models.ShakeReport;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Stores a report on disk, uploads it, and reports the outcome on the main thread. The application
 * is held weakly.
 */
public final class ReportUploadTask extends AsyncTask<Void, Void, ReportUploadResult> {
    public final ReportCallback callback;
    public final WeakReference<Context> contextRef;
    public final ShakeReport report;

    public ReportUploadTask(Application application, ShakeReport shakeReport, ReportCallback reportCallback) {
        this.contextRef = new WeakReference<>(application);
        this.report = shakeReport;
        this.callback = reportCallback;
    }

    @Override // android.os.AsyncTask
    public ReportUploadResult doInBackground(Void... voidArr) {
        DebugModeLogger.info("Sending report...");
        ShakeReport shakeReport = this.report;
        DebugModeLogger.debug(shakeReport.toString());
        if (this.contextRef.get() == null) {
            // With no context there is nowhere to store the report; this counts as a failure with
            // an empty id.
            return new ReportUploadResult(false, "");
        }
        File reportDir = ReportUploadManager.getReportDir(this.contextRef.get());
        // Writing the report before uploading keeps a copy on disk, so TicketSyncTask can send it
        // later if the upload fails.
        File reportFile = ReportUploadManager.getReportStore().writeReport(shakeReport, reportDir);
        ReportUploadResult uploadReport = ReportUploadManager.uploadReport(reportFile);
        // Retries only when online; offline failures are left for the next sync.
        if (!uploadReport.isSuccessful() && CrashFileParts.isOnline(this.contextRef.get())) {
            ReportUploadManager.retryReport(reportFile);
        }
        return uploadReport;
    }

    @Override // android.os.AsyncTask
    public void onPostExecute(ReportUploadResult reportUploadResult) {
        super.onPostExecute(reportUploadResult);
        // Runs on the main thread whether or not the upload succeeded. The callback may be null.
        ReportUploadManager.uploader.onUploadFinished();
        if (reportUploadResult.isSuccessful()) {
            DebugModeLogger.info("Report uploaded successfully.");
            if (this.callback != null) {
                this.callback.onSuccess(reportUploadResult.getId());
                return;
            }
            return;
        }
        ReportCallback reportCallback = this.callback;
        if (reportCallback != null) {
            reportCallback.onFailure();
        }
        DebugModeLogger.info("Failed uploading report.");
    }
}
