package us.brinonex.elsa.screens.helper;

import androidx.annotation.NonNull;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import us.brinonex.elsa.R;
import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.api.content.server.client.ContentServerClientConfig;
import us.brinonex.elsa.api.content.server.client.ContentServerClientInterface;
import us.brinonex.elsa.api.content.server.model.LessonInfo;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.helper.LessonTracker;
import us.brinonex.elsa.retrofit.CustomCallback;
import us.brinonex.elsa.retrofit.RetrofitUtils;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.utils.ScreenTransitionUtils;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.DateUtils;
import us.brinonex.elsa.utils.FileUtils;
import us.brinonex.elsa.utils.NetworkUtils;
import us.brinonex.elsa.utils.StringUtils;
import us.brinonex.elsa.utils.WriteUtils;

/**
 * Downloads the lessons one at a time in list order, moving on only after each one succeeds, with
 * up to three attempts per lesson.
 */
public class LessonDownloadHelper {
    private final ScreenBase screen;
    private final DownloadCallBack callback;
    private final ContentServerClientInterface contentServer;
    private List<LessonInfo> lessons;
    private int currentIndex;
    private int completedCount;
    private final String destinationPath;
    private final String moduleId;
    private final boolean skipLazyLoading;
    private Call<ResponseBody> downloadCall;
    private final AnalyticsTracker analyticsTracker;
    private int retryCount = 0;

    public void downloadLessons() {
        startDownload(0);
    }

    public interface DownloadCallBack {
        void onSuccess();

        /**
         * successfulDownloads is completedCount, which also counts null entries that were skipped.
         */
        void onFailure(int successfulDownloads, int failedIndex);
    }

    public LessonDownloadHelper(ScreenBase screen, @NonNull List<LessonInfo> lessons, String destinationPath, String moduleId, DownloadCallBack callback, ContentServerClientConfig.ProgressListener listener) {
        this(screen, lessons, destinationPath, moduleId, callback, false, listener);
    }

    public LessonDownloadHelper(ScreenBase screen, @NonNull List<LessonInfo> lessons, String destinationPath, String moduleId, DownloadCallBack callback, boolean skipLazyLoading, ContentServerClientConfig.ProgressListener listener) {
        this.screen = screen;
        this.callback = callback;
        this.lessons = lessons;
        this.contentServer = ContentServerClientConfig.getContentServerInterface(listener);
        this.destinationPath = destinationPath;
        this.moduleId = moduleId;
        this.skipLazyLoading = skipLazyLoading;
        this.analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
    }

    /**
     * Counts the current lesson as done before choosing between the next lesson and the final
     * onSuccess.
     */
    private void advanceToNextLesson() {
        completedCount++;
        if (currentIndex < lessons.size() - 1) {
            currentIndex++;

            // Cancels the in-flight call when the screen has closed; downloadCall is set by then
            // because at least one download has started.
            if (screen.isActivityClosed()) {
                downloadCall.cancel();
                return;
            }

            // A cancelled call stops the chain here, so no further lessons are requested.
            if (downloadCall == null || !downloadCall.isCanceled()) {
                startDownload(currentIndex);
            }
        } else if (callback != null && !screen.isActivityClosed()) {
            callback.onSuccess();
        }
    }

    private void resetRetryCount() {
        retryCount = 0;
    }

    private void startDownload(int index) {
        LessonInfo lesson = lessons.get(index);

        // A null entry is skipped and counted as completed instead of failing the whole batch.
        if (lesson == null) {
            advanceToNextLesson();
            return;
        }

        String link = lesson.getDownloadLink();

        // An empty or expired link stops the batch and sends the user through the content upgrade
        // flow; neither callback is called.
        if (isDownloadLinkExpired(link)) {
            showUpdateAppMessage();
            return;
        }

        long timeLoggedSinceStartTime = System.currentTimeMillis();

        GameType gameType = GameType.from(lesson.getGameType());

        FirebaseRemoteConfig firebaseRemoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);

        // The JSON-only download is used only when not skipped by the caller, a JSON link exists,
        // the game type supports it and the "flag_lazyloading_v1" config flag is on.
        boolean lazyLoadingEnabled = !skipLazyLoading
                && !StringUtils.isNullOrEmpty(lesson.getDownloadJsonLink())
                && gameType != null && gameType.isJsonDownloadSupported()
                && firebaseRemoteConfig != null
                && firebaseRemoteConfig.getBoolean("flag_lazyloading_v1");

        if (GlobalContext.get(GlobalContext.ANALYTICS_TRACKER) != null){
            GlobalContext.get(GlobalContext.ANALYTICS_TRACKER).setUserProperty("abtest flag_lazyloading", lazyLoadingEnabled);
        }

        downloadCall = contentServer.downloadLesson(lazyLoadingEnabled ? lesson.getDownloadJsonLink() : link);

        trackDownloadEvent(AnalyticsEvent.LESSON_DOWNLOAD_START, lesson, "", -1L);

        downloadCall.enqueue(new CustomCallback<ResponseBody>() {

            @Override
            public void response(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    trackDownloadEvent(AnalyticsEvent.LESSON_DOWNLOAD_SUCCESSFUL, lesson, "", System.currentTimeMillis() - timeLoggedSinceStartTime);

                    String fileName = lesson.getName();
                    lesson.getTitle();

                    File folder = FileUtils.createNewFile(AppDirectoryPath.APP_MODULES_DIRECTORY_PATH + File.separator + lesson.getResourcePath(), "lesson.json");
                    boolean isDownloaded;
                    // JSON responses are written straight to lesson.json; otherwise the body is
                    // saved as "<name>.tgz" and extracted under destinationPath.
                    if (lazyLoadingEnabled) {
                        isDownloaded = WriteUtils.writeResponseBodyToDisk(response.body(), folder);
                    } else {
                        isDownloaded = WriteUtils.writeAndExtractToDisc(response.body(), fileName + ".tgz", destinationPath);
                    }

                    // The retry budget is shared across lessons, so it is reset after each success
                    // to give the next lesson a fresh three attempts.
                    if (isDownloaded) {
                        LessonTracker.onLessonDownloaded(lesson);
                        resetRetryCount();
                        advanceToNextLesson();
                    } else {
                        handleDownloadFailure(index);
                    }
                } else {
                    trackDownloadEvent(AnalyticsEvent.LESSON_DOWNLOAD_FAILED, lesson, response.toString(), System.currentTimeMillis() - timeLoggedSinceStartTime);
                    handleDownloadFailure(index);
                }
            }

            @Override
            public void failure(Call<ResponseBody> call, Throwable throwable) {
                trackDownloadEvent(AnalyticsEvent.LESSON_DOWNLOAD_FAILED, lesson
                        , call.isCanceled() ? "USER CANCELLED REQUEST" : RetrofitUtils.getErrorMessageAmplitude(throwable)
                        , System.currentTimeMillis() - timeLoggedSinceStartTime);

                // Because cancellation reports success, callers cannot tell a user cancel from a
                // completed batch.
                if (call.isCanceled()) {
                    // a cancelled request is reported as success
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    handleDownloadFailure(index);
                }
            }
        });
    }

    /**
     * retryCount is incremented before the check, so there are at most three attempts in total:
     * the first try plus two retries.
     */
    private void handleDownloadFailure(int index) {
        retryCount++;

        if (RetrofitUtils.isRetriableError(true) && retryCount < 3) {
            startDownload(index);
        } else {
            if (callback != null)
                callback.onFailure(completedCount, index);
        }
    }

    private void trackDownloadEvent(AnalyticsEvent event, LessonInfo lesson, String errorMessage, long timeLoggedSinceStartTime) {
        if (analyticsTracker != null) {
            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put("Level Id", lesson.getLessonId());
            eventParams.put("Module Id", moduleId);
            if (!StringUtils.isNullOrEmpty(lesson.getGameType())) {
                eventParams.put("Game Type", lesson.getGameType().toLowerCase(Locale.ROOT));
            }
            eventParams.put("Network Type", NetworkUtils.getNetworkType());
            eventParams.put("Screen", screen.getScreenIdentifier());
            if (!StringUtils.isNullOrEmpty(errorMessage)) {
                eventParams.put("Reason", errorMessage);
            }
            // -1 marks "no timing", used for the start event, so Response Time is left out.
            if (timeLoggedSinceStartTime != -1L) {
                eventParams.put("Response Time", timeLoggedSinceStartTime);
            }
            analyticsTracker.recordEventWithParams(event, eventParams);
        }
    }

    /**
     * Reads the value between "Expires=" and the next "&"; a link with no "Expires" or no "&"
     * after it counts as not expired.
     */
    private static boolean isDownloadLinkExpired(String link) {
        if (StringUtils.isNullOrEmpty(link)) {
            return true;
        }
        if (link.contains("Expires")) {
            // The search for "=" and "&" starts from the first "Expires", so a key such as
            // "Expires=1700000000&sig" gives "1700000000".
            String expires = link.substring(link.indexOf("Expires"), link.length());

            if (StringUtils.isNullOrEmpty(expires) || !expires.contains("=")
                    || !expires.contains("&"))
                return false;

            String sub = expires.substring(expires.indexOf("=") + 1, expires.indexOf("&"));
            return DateUtils.isExpired(sub);
        }
        return false;
    }

    private void showUpdateAppMessage() {
        AlertUtils.showShortToast(screen.getResources().getString(R.string.updating_app));
        ScreenTransitionUtils.upgradeContentsAndMoveToHomeScreen(screen);
    }
}
