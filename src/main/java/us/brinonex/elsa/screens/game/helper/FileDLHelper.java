package us.brinonex.elsa.screens.game.helper;

import android.os.Handler;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import us.brinonex.elsa.R;
import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.api.content.server.client.ContentServerClientConfig;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.retrofit.CustomCallback;
import us.brinonex.elsa.retrofit.RetrofitUtils;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.helper.SuccessFailureCallback;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.CustomProgressDialog;
import us.brinonex.elsa.utils.FileUtils;
import us.brinonex.elsa.utils.NetworkUtils;
import us.brinonex.elsa.utils.StringUtils;
import us.brinonex.elsa.utils.WriteUtils;

/**
 * File download helper class.
 */
public class FileDLHelper {
    public static final class UrlPathList {
        private final String url;
        private final String path;

        public UrlPathList(String url, String path) {
            this.url = url;
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        public String getUrl() {
            return url;
        }

    }

    public enum FileType {
        AUDIO_REFERENCE("Audio Reference"),
        AUDIO_HINT("Audio Hint"),
        AUDIO_AUTO_HINT("Audio Auto Hint"),
        MEDIA("Media"),
        JSON("Json");

        private final String name;

        FileType(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private final String downloadDirectory;
    final ScreenBase screen;

    public FileDLHelper(ScreenBase screen, String downloadDirectory) {
        this.screen = screen;
        this.downloadDirectory = downloadDirectory;
    }

    /**
     * The stream is closed after writing; true only means write, flush and close did not throw.
     */
    public static boolean writeAudioBytesToDisk(byte[] bytes, String path) {
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(path);
            outputStream.write(bytes);
            outputStream.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                // A failed close counts as a failed write.
                return false;
            }
        }
    }

    public static boolean writeAudioResponseBodyToDisk(ResponseBody body, String path) {
        // Copies the body in 4096-byte chunks, so the whole file is never held in memory.
        final byte fileReader[] = new byte[4096];
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = body.byteStream();
            outputStream = new FileOutputStream(path);
            while (true) {
                int read = inputStream.read(fileReader);
                if (read == -1) {
                    break;
                }
                outputStream.write(fileReader, 0, read);
            }
            outputStream.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (body != null) {
                    body.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                // A failed close counts as a failed write.
                return false;
            }
        }
    }

    public void downloadFile(FileType fileType, String url, String path, SuccessFailureCallback callback, boolean notifyAfterWriteFinish) {
        // A timeout of -1 means no cancel timer is posted.
        downloadFileByPath(fileType, url, path, callback, notifyAfterWriteFinish, -1);
    }

    public void downloadFileWithProgress(String url, String path, FileType fileType, String audio, String question, String moduleId, String levelId, SuccessFailureCallback callback, boolean trackNetwork) {
        // maxAttempts of -1 with attempt 1 means the retry check attempt < maxAttempts never
        // passes, so there is a single try.
        downloadWithRetry(url, path, fileType, audio, question, moduleId, levelId, -1, 1, callback, true, trackNetwork);
    }

    // Retries up to maxAttempts times on retriable errors, without showing a progress dialog.
    public void downloadFileWithoutProgress(String url, String path, FileType fileType, String audio, String question, String moduleId, String levelId, int maxAttempts, SuccessFailureCallback callback) {
        downloadWithRetry(url, path, fileType, audio, question, moduleId, levelId, maxAttempts, 1, callback, false, false);
    }

    public void downloadFiles(FileType fileType, List<UrlPathList> urls) {
        if (urls.isEmpty()) {
            return;
        }
        // Files download one after another: each RetryCallback starts the next index after success
        // or failure.
        downloadFileFromIndex(fileType, 0, urls);
    }

    final void downloadFileFromIndex(FileType fileType, int index, List<UrlPathList> urls) {
        if (index < urls.size()) {
            downloadFile(fileType, urls.get(index).url, urls.get(index).path, new RetryCallback(this, fileType, index, urls), false);
        }
    }

    private void downloadWithRetry(final String url, final String path, final FileType fileType, final String audio, final String question, final String moduleId, final String levelId, final int maxAttempts,
                                   final int attempt, final SuccessFailureCallback callback, final boolean showProgress, final boolean trackNetwork) {
        // Set the progress dialog if needed.
        final CustomProgressDialog progressDialog = AlertUtils.getCustomProgressDialog(screen, screen.getString(R.string.loading));
        progressDialog.setCancelable(true);
        if (trackNetwork) {
            DeviceBandwidthSampler.getInstance().startSampling();
        }
        if (showProgress) {
            progressDialog.show();
        }

        final long startTime = System.currentTimeMillis();
        downloadFileByPath(fileType, url, path, new SuccessFailureCallback() {
            @Override
            public void onSuccess() {
                if (showProgress) {
                    // Analytics are recorded only for progress-dialog downloads.
                    recordDownloadEvent("OK", System.currentTimeMillis() - startTime, audio, question, moduleId, levelId, fileType);
                }
                if (trackNetwork) {
                    DeviceBandwidthSampler.getInstance().stopSampling();
                }

                // When the app is not visible, the dialog is closed and the callback is skipped.
                if (!screen.isAppVisible()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    return;
                }
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure() {
                if (showProgress) {
                    recordDownloadEvent("NOT OK", System.currentTimeMillis() - startTime, audio, question, moduleId, levelId, fileType);
                }

                if (trackNetwork) {
                    DeviceBandwidthSampler.getInstance().stopSampling();
                }

                if (!screen.isAppVisible()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    return;
                }

                // See if the error is retriable
                if (RetrofitUtils.isRetriableError(false) && attempt < maxAttempts) {
                    // Retry
                    downloadWithRetry(url, path, fileType, audio, question, moduleId, levelId, maxAttempts, attempt + 1, callback, showProgress, trackNetwork);
                    return;
                }

                //Hide the progress.
                if (progressDialog.isShowing()) {
                    // An empty message, such as from getSlowNetworkMessage when offline or the
                    // connection is not slow, shows no toast.
                    String errorMessage = "";
                    if (trackNetwork) {
                        errorMessage = getSlowNetworkMessage();
                    } else {
                        errorMessage = screen.getString(R.string.download_failed_try_agian);
                    }
                    if (!StringUtils.isNullOrEmpty(errorMessage)) {
                        AlertUtils.showToast(errorMessage);
                    }

                    progressDialog.cancel();
                    // Called with true after the toast; the return value is ignored.
                    RetrofitUtils.isRetriableError(true);
                }

                if (callback != null) {
                    callback.onFailure();
                }
            }
        }, true, 10);
    }

    private String getSlowNetworkMessage() {
        if (!NetworkUtils.isNetworkAvailable(true)) {
            // Offline returns empty so no slow-network toast is shown.
            return "";
        }
        ConnectionQuality connectionQuality = ConnectionClassManager.getInstance().getCurrentBandwidthQuality();
        if (connectionQuality != null) {
            switch (connectionQuality) {
                case POOR:
                case MODERATE:
                    return screen.getString(R.string.extremely_slow_internet);
                default:
                    return "";
            }
        }
        return "";
    }

    private void recordDownloadEvent(String downloadResult, long responseTime, String audio, String question, String moduleId, String levelId, FileType fileType) {
        AnalyticsTracker analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        if (analyticsTracker != null) {
            Map<String, Object> eventsMap = new HashMap<>();
            eventsMap.put("Status", downloadResult);
            eventsMap.put("Response Time", responseTime);
            if (!StringUtils.isNullOrEmpty(audio)) {
                eventsMap.put("Audio", audio);
            }

            eventsMap.put("Question", question);
            eventsMap.put("Module Id", moduleId);
            eventsMap.put("Level Id", levelId);
            eventsMap.put("File Type", fileType.toString());
            // The fixed text value goes into every download event.
            eventsMap.put("Text", "Listen closely now...");

            // Create event object and record the event.
            analyticsTracker.recordEventWithParams(AnalyticsEvent.INFO_MESSAGE_SHOWN, eventsMap);
        }
    }

    private void downloadFileByPath(FileType fileType, String url, String path, SuccessFailureCallback callback, boolean notifyAfterWriteFinish, int timeoutInSeconds) {
        if (StringUtils.isNullOrEmpty(url) || StringUtils.isNullOrEmpty(path)) {
            if (callback != null)
                callback.onFailure();
            return;
        }

        // Get the actual file name and the path from the complete path.
        String fileName = path.substring(path.lastIndexOf('/') + 1);
        String directoryPath = path.substring(0, path.lastIndexOf('/'));
        // Check if the file has to be downloaded.
        if (!StringUtils.isNullOrEmpty(fileName) && !StringUtils.isNullOrEmpty(directoryPath)) {
            downloadIfMissing(fileType, callback, url, directoryPath, fileName, notifyAfterWriteFinish, timeoutInSeconds);
        } else if (callback != null) {
            callback.onFailure();
        }

    }

    private void downloadIfMissing(FileType fileType, SuccessFailureCallback callback, String url, final String directoryPath, final String fileName, final boolean notifyAfterWriteFinish, int timeoutSeconds) {
        //If the file is being supplemental then check it for in the user specific directory.
        final boolean isSupplementalFile = fileType != FileType.AUDIO_AUTO_HINT;
        final String filePath = (isSupplementalFile ? downloadDirectory : "") + directoryPath + File.separator + fileName;

        // A file already on disk counts as success without any network call.
        if (FileUtils.isFileExists(filePath)) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }

        //Just generate the Call object without queueing it.
        final Call<ResponseBody> futureFile = ContentServerClientConfig.getGenericInterface().downloadFileWithDynamicUrl(url);
        if (timeoutSeconds != -1) {
            // The timer only cancels the call and is skipped once the activity is closed; the
            // cancel then reaches the callback as a failure.
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (screen.isActivityClosed()) {
                                return;
                            }
                            // Stop download: Make sure those aren't running.
                            if (!futureFile.isCanceled()) {
                                futureFile.cancel();
                            }
                        }
                    }, timeoutSeconds * 1000);
        }

        futureFile.enqueue(new CustomCallback<ResponseBody>() {

            @Override
            public void response(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                } else {

                    // The file is checked again because it may have appeared while the request was
                    // running.
                    if (FileUtils.isFileExists(filePath)) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else {
                        File newFile = FileUtils.createNewFile((isSupplementalFile ? downloadDirectory : "") + directoryPath, fileName);
                        // With notifyAfterWriteFinish false, success is reported before the write,
                        // and a failed write is never reported.
                        if (!notifyAfterWriteFinish) {
                            if (callback != null) {
                                callback.onSuccess();
                            }

                            //Just call writeToDisk. Don't wait for response.
                            WriteUtils.writeResponseBodyToDisk(response.body(), newFile);
                        } else if (WriteUtils.writeResponseBodyToDisk(response.body(), newFile)) {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    }
                }

                // Cancels the call after handling so no further work runs on it.
                if (!call.isCanceled()) {
                    call.cancel();
                }
            }

            @Override
            public void failure(Call<ResponseBody> call, Throwable t) {
                if (callback != null) {
                    callback.onFailure();
                }
                if (!call.isCanceled()) {
                    call.cancel();
                }
            }
        });
    }
}
