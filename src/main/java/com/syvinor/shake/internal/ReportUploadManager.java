package com.syvinor.shake.internal;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.syvinor.shake.internal.domain.models.RemoteShakeFile;
import com.syvinor.shake.internal.domain.models.RemoteUrl;
import com.syvinor.shake.internal.domain.models.ShakeReport;
import com.syvinor.shake.report.ShakeFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import kotlin.Unit;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ReportUploadManager {

    private static final Handler mainHandler = new Handler();
    private static final ReportFileStore reportStore = new ReportFileStore();
    private static final Map<String, Long> retryCounts = new HashMap<>();
    public static Uploader uploader;
    private static RetryThread retryThread;
    private final Context context;

    public ReportUploadManager(Context context) {
        this.context = context;
    }

    public static RetryThread getRetryThread() {
        return retryThread;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static ReportFileStore getReportStore() {
        return reportStore;
    }

    public static Map<String, Long> getRetryCounts() {
        return retryCounts;
    }

    /**
     * Schedules another upload attempt for the given report on a worker thread.
     * The delay is read from the retry map by the report path (5 when missing) and doubled.
     */
    private static void scheduleRetry(File reportDir) {
        String reportDirPath = reportDir.getAbsolutePath();
        Long lastRetryCount = retryCounts.get(reportDirPath);
        if (lastRetryCount == null) {
            lastRetryCount = 5L;
        }

        long delay = lastRetryCount + lastRetryCount; // double the delay for next retry

        retryThread = new RetryThread("RetryWorkerThread");
        final RetryTask retryTask = new RetryTask(delay, reportDirPath);
        retryThread.start();
        retryThread.handler = new Handler(retryThread.getLooper());
        retryThread.handler.post(retryTask);
    }

    /**
     * Stops pending retries and starts a task for the reports saved in the reports directory.
     */
    public void uploadPendingReports() {
        cancelPendingTasks(context);
        TicketSyncTask task = new TicketSyncTask(context);
        task.execute();
    }

    public static File getReportDir(Context context) {
        return createReportDir(context);
    }

    public static void retryReport(File reportDir) {
        scheduleRetry(reportDir);
    }

    public static ReportUploadResult uploadReport(File reportDir) {
        return uploadReportFile(reportDir);
    }

    public static int getReportCount(Context context) {
        return countReports(context);
    }

    /**
     * Count number of subdirectories under 'reports' directory in application files directory.
     */
    private static int countReports(Context context) {
        // A null context counts as zero reports.
        if (context == null) {
            return 0;
        }

        File reportsRoot = getReportsRoot(context);
        File[] reportDirs = reportsRoot.listFiles();
        if (reportDirs != null) {
            // Counts every entry in the reports root, files included.
            return reportDirs.length;
        } else {
            return 0;
        }
    }

    /**
     * Delete report files.
     */
    private static void removeReportDir(File reportDir) {
        // Deletes the parent of the given path, matching how uploadReportFile passes the report
        // file.
        FileUtils.deleteFileOrDirectory(reportDir.getParentFile(), false);
    }

    /**
     * Create a new report subdirectory in the reports directory.
     */
    private static File createReportDir(Context context) {
        File rootDir = getReportsRoot(context);
        File reportDir = new File(rootDir, "report" + FileUtils.createUniqueSuffix());
        reportDir.mkdirs();
        return reportDir;
    }

    private static ReportUploadResult uploadReportFile(File reportDir) {
        ShakeReport report = reportStore.readReport(reportDir);
        // An unreadable report counts as done so it is not retried forever.
        if (report == null) {
            // Drop a report that cannot be read.
            FileUtils.deleteFileOrDirectory(reportDir.getParentFile(), false);
            return new ReportUploadResult(true, "");
        }

        TicketRepository ticketRepository = ServiceLocator.getTicketRepository();
        if (ticketRepository == null) {
            // Reports false so the report stays on disk for a later try.
            return new ReportUploadResult(false, "");
        }

        try {
            if (!TextUtils.isEmpty(report.getLocalScreenshot())) {
                File screenshotFile = new File(report.getLocalScreenshot());
                Response<RemoteUrl> screenshotResponse = ticketRepository.uploadFile(screenshotFile).execute();

                if (screenshotResponse.isSuccessful()) {
                    String remoteScreenshot = null;
                    if (screenshotResponse.body() != null) {
                        remoteScreenshot = screenshotResponse.body().getUrl();
                    }
                    report.setLocalScreenshot("");
                    report.setRemoteScreenshot(remoteScreenshot);
                } else if (screenshotResponse.code() == 413) {   // Payload too large
                    report.setLocalScreenshot("");  // Try to send without it
                } else {
                    requeueReport(reportDir, report);
                    return new ReportUploadResult(false, "");
                }
            }

            if (!TextUtils.isEmpty(report.getLocalVideo())) {
                File videoRecordingFile = new File(report.getLocalVideo());
                Response<RemoteUrl> videoResponse = ticketRepository.uploadFile(videoRecordingFile).execute();

                if (videoResponse.isSuccessful()) {
                    String remoteVideo = null;
                    if (videoResponse.body() != null) {
                        remoteVideo = videoResponse.body().getUrl();
                    }
                    report.setLocalVideo("");
                    report.setRemoteVideo(remoteVideo);
                } else if (videoResponse.code() == 413) {   // Payload too large
                    report.setLocalVideo("");  // Try to send without it
                } else {
                    requeueReport(reportDir, report);
                    return new ReportUploadResult(false, "");
                }
            }

            // Uploaded local files move to the remote list one by one, so a resaved report keeps
            // only those still pending.
            ListIterator<ShakeFile> localFilesIter = report.getLocalFiles().listIterator();
            ListIterator<RemoteShakeFile> remoteFilesIter = report.getRemoteFiles().listIterator();

            while (localFilesIter.hasNext()) {
                ShakeFile shakeFile = localFilesIter.next();
                File file = shakeFile.getFile();
                Response<RemoteUrl> fileResponse = ticketRepository.uploadFile(file).execute();

                if (fileResponse.isSuccessful()) {
                    String remoteFile = null;
                    if (fileResponse.body() != null) {
                        remoteFile = fileResponse.body().getUrl();
                    }
                    localFilesIter.remove();
                    remoteFilesIter.add(new RemoteShakeFile(remoteFile));
                } else if (fileResponse.code() == 413) {   // Payload too large
                    localFilesIter.remove();  // Try to send without it
                } else {
                    requeueReport(reportDir, report);
                    return new ReportUploadResult(false, "");
                }
            }

            Call sendReportCall = ticketRepository.sendReport(report);
            if (sendReportCall == null) {
                return new ReportUploadResult(false, "");
            }

            Response sendReportResponse = sendReportCall.execute();

            if (sendReportResponse.isSuccessful()) {
                // The report is deleted before the ticket refresh so a refresh failure cannot
                // resend it.
                FileUtils.deleteFileOrDirectory(reportDir.getParentFile(), false);

                FetchTicketsUseCase fetchTicketsUseCase = ServiceLocator.getFetchTicketsUseCase();
                if (fetchTicketsUseCase != null) {
                    fetchTicketsUseCase.fetchTicketsForUser((Unit) null);
                }

                String reportId = parseReportId(sendReportResponse);

                return new ReportUploadResult(true, reportId);
            } else if (sendReportResponse.code() == 403) {
                markArchived(reportDir);
                return new ReportUploadResult(true, "");
            } else if (sendReportResponse.code() == 413) {
                // Payload too large: discard the report
                removeReportDir(reportDir);
                return new ReportUploadResult(true, "");
            } else {
                requeueReport(reportDir, report);
                return new ReportUploadResult(false, "");
            }
        } catch (Exception e) {
            // Any exception, network errors included, saves the report again for a later try.
            requeueReport(reportDir, report);
            return new ReportUploadResult(false, "");
        }
    }

    public void uploadReport(ShakeReport report, ReportCallback callback) {
        submitReport(report, callback);
    }

    public void submitReport(ShakeReport report, ReportCallback callback) {
        ReportUploadTask task = new ReportUploadTask(ShakeGlobals.getApplication(), report, callback);
        task.execute();
    }

    private static void markArchived(File reportDir) {
        ShakeGlobals.setVoiceEnabledRemote(true);
        Prefs.putBoolean(ShakeGlobals.getApplication(), "is_archived", true);
        FileUtils.deleteFileOrDirectory(reportDir.getParentFile(), false);
    }

    public void saveReport(ShakeReport report) {
        File reportDir = createReportDir(context);
        reportStore.writeReport(report, reportDir);
    }

    private static String parseReportId(Response response) {
        try {
            if (response.body() != null) {
                String reportId = ((ResponseBody) response.body()).string();

                JSONObject object = new JSONObject(reportId);
                return object.optString("id", "");
            }
        } catch (Exception ignored) {
        }

        return "";
    }

    /**
     * Replaces the stored file with the current report, so finished uploads are not repeated.
     */
    private static void requeueReport(File reportDir, ShakeReport Report) {
        File rootDir = reportDir.getParentFile();
        reportDir.delete();
        reportStore.writeReport(Report, rootDir);
    }

    public List getSavedReports() {
        List<ShakeReport> savedReports = new ArrayList<>();

        File reportsDir = getReportsRoot(context);
        File[] reportDirs = reportsDir.listFiles();
        if (reportDirs != null) {
            for (File reportDir : reportDirs) {
                // Each report directory is expected to hold a file named report.object.
                File reportName = new File(reportDir, "report.object");
                ShakeReport report = reportStore.readReport(reportName);
                if (report != null) {
                    savedReports.add(report);
                }
            }
        }

        return savedReports;
    }

    public static File getReportsRoot(Context context) {
        // The directory is created if missing, so callers always get an existing path.
        File reportRoot = context.getDir("reports", Context.MODE_PRIVATE);
        // Maybe no reports were created, and in that case create that directory.
        reportRoot.mkdirs();
        return reportRoot;
    }

    /**
     * Stop all upload tasks.
     */
    private void cancelPendingTasks(Context context) {
        int reportCount = countReports(context);

        // Nothing is cancelled or reset when no reports are saved.
        if (reportCount > 0) {
            DebugModeLogger.log("Stopping all pending report upload tasks and resetting retries count.");
            // Clears every pending callback on the shared main handler, not only upload ones.
            mainHandler.removeCallbacksAndMessages(null);

            if (retryThread != null) {
                retryThread.quit();
            }

            retryCounts.clear();
        }
    }

}
