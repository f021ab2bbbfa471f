/*
 * Runs as one delayed attempt for one stored report file. It notes its delay in the manager's
 * shared map under the report path, sleeps, then uploads. When an uploader is set, it posts that
 * uploader's finish callback to the main thread. On failure it asks the manager to schedule the
 * next attempt.
 */
package com.syvinor.shake.internal;

import java.io.File;

/**
 * Waits the given number of seconds, then tries to upload the stored report again; a failure
 * while online schedules the next try with a doubled delay, up to one hour.
 */
public class RetryTask implements Runnable {

    private static final long MAX_DELAY_SECONDS = 3600L;

    private final long delay;
    private final String reportPath;

    public RetryTask(long delay, String reportPath) {
        this.delay = delay;
        this.reportPath = reportPath;
    }

    @Override
    public void run() {
        ReportUploadManager.getRetryCounts().put(reportPath, delay);
        try {
            Thread.sleep(delay * 1000L);
        } catch (InterruptedException e) {
            return;
        }

        File reportFile = new File(reportPath);
        if (!reportFile.exists()) {
            ReportUploadManager.getRetryCounts().remove(reportPath);
            return;
        }

        ReportUploadResult result = ReportUploadManager.uploadReport(reportFile);
        if (ReportUploadManager.uploader != null) {
            ReportUploadManager.getMainHandler().post(ReportUploadManager.uploader::onUploadFinished);
        }
        if (result.isSuccessful()) {
            ReportUploadManager.getRetryCounts().remove(reportPath);
        } else if (delay < MAX_DELAY_SECONDS && CrashFileParts.isOnline(ShakeGlobals.getApplication())) {
            ReportUploadManager.retryReport(reportFile);
        }
    }
}
