package us.brinonex.elsa.screens.game.helper;

import java.io.File;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import us.brinonex.elsa.api.content.server.client.ContentServerClientConfig;
import us.brinonex.elsa.api.content.server.client.ContentServerClientInterface;
import us.brinonex.elsa.screens.helper.SuccessFailureCallback;
import us.brinonex.elsa.utils.FileUtils;
import us.brinonex.elsa.utils.NetworkUtils;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Downloads an auto hint file to disk, retrying on failure.
 */
public class AutoHintDLHelper {

    private final String fileName;
    private final String filePath;
    private final String url;
    private final SuccessFailureCallback callback;
    private Call<ResponseBody> currentCall;
    private boolean cancelled = false;

    public AutoHintDLHelper(String url, String fileName, String filePath, SuccessFailureCallback callback) {
        this.url = url;
        this.fileName = fileName;
        this.filePath = filePath;
        this.callback = callback;
    }

    public void cancelDownload() {
        if (this.currentCall != null && !this.currentCall.isCanceled() && !cancelled) {
            this.currentCall.cancel();
            this.cancelled = true;
        }
    }

    public void startDownloading() {
        cancelled = false;
        // Attempts are counted from 1 and every retry reuses this client with its timeout setting.
        downloadWithRetry(1, ContentServerClientConfig.getContentServerInterfaceTimeOut(5));
    }

    /**
     * Gives up after 10 attempts, on cancel or on an empty url, reporting onFailure once in that
     * case.
     */
    private void downloadWithRetry(final int attempt, final ContentServerClientInterface client) {
        if (cancelled || attempt > 10 || StringUtils.isNullOrEmpty(url)) {
            if (this.callback != null) {
                this.callback.onFailure();
            }

            return;
        }

        // Stored so cancelDownload can stop the request that is in flight.
        currentCall = client.downloadFileWithDynamicUrl(url);
        currentCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && !cancelled) {
                    boolean writtenToDisk = FileDLHelper.writeAudioResponseBodyToDisk(response.body(),
                            FileUtils.createNewFile(filePath, fileName).getAbsolutePath());

                    // Checks that filePath exists, not the created file itself, before reporting
                    // success.
                    if (writtenToDisk && new File(filePath).exists()) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        return;
                    }

                    // Failed, try again.
                    downloadWithRetry(attempt + 1, client);
                } else {
                    // Failed, try again.
                    downloadWithRetry(attempt + 1, client);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // With no network the download is cancelled and onFailure is reported; cancelled
                // calls are not retried and no callback is sent for them.
                if (!call.isCanceled() && !NetworkUtils.isNetworkAvailable(false)) {
                    cancelDownload();
                    if (callback != null) {
                        callback.onFailure();
                    }
                } else if (!call.isCanceled()) {
                    downloadWithRetry(attempt + 1, client);
                }
            }
        });
    }
}
