package com.syvinor.shake.internal;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Uploads every pending report stored on disk. The context is held weakly, so a collected context
 * just skips the sync.
 */
public final class TicketSyncTask extends AsyncTask<Void, Void, Void> {
    public final WeakReference contextRef;

    public TicketSyncTask(Context context) {
        this.contextRef = new WeakReference(context);
    }

    @Override // android.os.AsyncTask
    public final Void doInBackground(Void... voidArr) {
        DebugModeLogger.debug("Syncing tickets...");
        WeakReference weakReference = this.contextRef;
        if (weakReference.get() != null) {
            DebugModeLogger.debug("Pending reports: " + ReportUploadManager.getReportCount((Context) weakReference.get()));
            // listFiles returns null when the directory is missing or unreadable, hence the null
            // check below.
            File[] reportDirs = ReportUploadManager.getReportsRoot((Context) weakReference.get()).listFiles();
            if (reportDirs != null) {
                for (File file : reportDirs) {
                    // Subdirectories without a report.object file are skipped.
                    File reportFile = new File(file, "report.object");
                    if (reportFile.exists()) {
                        ReportUploadResult uploadReport = ReportUploadManager.uploadReport(reportFile);
                        // Called after every upload attempt, successful or not.
                        ReportUploadManager.uploader.onUploadFinished();
                        // A retry is queued only while online; offline failures stay on disk for
                        // the next sync.
                        if (!uploadReport.isSuccessful() && CrashFileParts.isOnline((Context) weakReference.get())) {
                            DebugModeLogger.info("Failed uploading report.");
                            ReportUploadManager.retryReport(reportFile);
                        }
                        if (uploadReport.isSuccessful()) {
                            DebugModeLogger.info("Report uploaded successfully.");
                        }
                    }
                }
            }
        }
        DebugModeLogger.debug("Tickets synced.");
        return null;
    }
}
