package us.brinonex.elsa.screens.level;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.brinonex.elsa.R;
import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.api.content.server.client.ContentServerClientConfig;
import us.brinonex.elsa.api.content.server.model.LessonData;
import us.brinonex.elsa.api.content.server.model.LessonInfo;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.content.holder.ContentHolder;
import us.brinonex.elsa.content.holder.LocalLesson;
import us.brinonex.elsa.firebase.model.PracticeLoopModel;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.game.conversation.ConversationGameScreen;
import us.brinonex.elsa.screens.game.curriculum.CurriculumGameScreen;
import us.brinonex.elsa.screens.game.curriculum.CurriculumGameScreenV3;
import us.brinonex.elsa.screens.game.curriculum.CurriculumLevelIntroScreen;
import us.brinonex.elsa.screens.game.curriculum.PracticeLoopGameSplashScreen;
import us.brinonex.elsa.screens.game.helper.PracticeLoopHelper;
import us.brinonex.elsa.screens.game.ielts.IELTSGameScreen;
import us.brinonex.elsa.screens.game.intonation.IntonationGameScreen;
import us.brinonex.elsa.screens.game.listening.ListeningGameActivityScreen;
import us.brinonex.elsa.screens.helper.LessonDownloadHelper;
import us.brinonex.elsa.screens.helper.LessonSessionHandler;
import us.brinonex.elsa.screens.helper.SuccessFailureCallback;
import us.brinonex.elsa.screens.ftue.d0.FTUED0Helper;
import us.brinonex.elsa.screens.ftue.d0.chatbot.ChatActivity;
import lessons.LessonEntryPoint;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.CustomProgressDialog;
import us.brinonex.elsa.utils.FileUtils;
import us.brinonex.elsa.utils.StringRWUtils;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Level screen utils class.
 */

public class LevelUtils {

    /**
     * Downloads the lesson package of one module into that module's own folder under the modules
     * directory, behind a progress dialog. The callback gets onFailure with no dialog when there
     * is no content holder or no lesson info for the theme and module pair. A null callback is
     * allowed.
     */
    public static void downloadLesson(final ScreenBase currentScreen, String themeId, String moduleId,
                                      boolean forceDownload, final us.brinonex.elsa.screens.helper.SuccessFailureCallback successFailureCallback) {

        // Get the content holder.
        ContentHolder contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
        if (contentHolder == null) {
            if (successFailureCallback != null) {
                successFailureCallback.onFailure();
            }

            return;
        }

        // Get lesson info and download the lesson.
        List<LessonInfo> lessonInfoList = new ArrayList<>();
        LessonInfo lessonInfo = contentHolder.getLessonInfo(themeId, moduleId);

        if (lessonInfo != null) {
            lessonInfoList.add(lessonInfo);
            // Output goes to the modules directory plus "/" plus moduleId. getLessonData and
            // startLesson read lesson.json from this same folder, so module "m1" ends up read from
            // .../m1/lesson.json.
            String outputFilePath = FileUtils.getDirectoryFile(AppDirectoryPath.APP_MODULES_DIRECTORY_PATH + "/" + moduleId, false).getAbsolutePath();

            // Show dialog.
            final CustomProgressDialog progressDialog = AlertUtils.getCustomProgressDialog(currentScreen, currentScreen.getString(R.string.downloading_lesson));
            // The user cannot dismiss the dialog while the download runs. Both download callbacks
            // cancel it before doing anything else.
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Downloading lesson.
            LessonDownloadHelper downloadHelper = new LessonDownloadHelper(currentScreen, lessonInfoList, outputFilePath, moduleId, new LessonDownloadHelper.DownloadCallBack() {
                @Override
                public void onSuccess() {
                    progressDialog.cancel();
                    if (successFailureCallback != null) {
                        successFailureCallback.onSuccess();
                    }
                }

                @Override
                public void onFailure(int code, int failedLessons) {
                    progressDialog.cancel();

                    // On failure, only the Yes button reports onFailure to the caller. No does
                    // nothing further.
                    AlertUtils.showYesNoDialog(currentScreen, currentScreen.getResources().getString(R.string.download_failed_lesson), currentScreen.getResources()
                            .getString(R.string.download_retry), new AlertUtils.YesNoCallBack() {
                        @Override
                        public void onYesButtonPress() {
                            // Retry Button Pressed (Yes)
                            if (successFailureCallback != null) {
                                successFailureCallback.onFailure();
                            }
                        }

                        @Override
                        public void onNoButtonPress() {
                            // Cancel Button Pressed (No)
                        }
                    });
                }
            }, forceDownload, new ContentServerClientConfig.ProgressListener() {
                // Progress updates are ignored, so the dialog shows no percentage.
                @Override
                public void update(long bytesRead, long contentLength, boolean done) {
                }
            });

            downloadHelper.downloadLessons();
        } else {
            if (successFailureCallback != null) {
                successFailureCallback.onFailure();
            }
        }
    }

    /**
     * Returns the parsed lesson.json of a module, or null when the file is absent or empty. A
     * malformed file throws from Gson instead of returning null.
     */
    public static LessonData getLessonData(String moduleId) {
        // Read the file and get the lesson data object.
        String lessonFilePath = AppDirectoryPath.APP_MODULES_DIRECTORY_PATH + "/" + moduleId + "/lesson.json";

        // Check if the path is empty or not.
        if (StringUtils.isNullOrEmpty(lessonFilePath)) {
            return null;
        }

        File file = new File(lessonFilePath);
        if (file.exists()) {
            // Read the contents of json file.
            String jsonLesson = StringRWUtils.readJsonString(file.getAbsolutePath());
            if (StringUtils.isNullOrEmpty(jsonLesson)) {
                return null;
            }

            return GsonFactory.get().fromJson(jsonLesson, LessonData.class);
        }

        return null;
    }

    /**
     * A lesson counts as fully downloaded once its lesson.json exists. Other files in the folder
     * are not checked, and a null lesson throws.
     */
    public static boolean isLessonDownloadedFully(LocalLesson lesson) {
        String lessonPath = AppDirectoryPath.APP_MODULES_DIRECTORY_PATH + "/" + lesson.getResourcePath() + "/lesson.json";
        File file = new File(lessonPath);
        return file.exists();
    }

    /**
     * Starts with no saved progress and with neither the D0 nor the start flag set, so the intro
     * screen may still be shown.
     */
    static void startLessonSimple(Activity act, LocalLesson lesson, String themeId, boolean isFromLevel) {
        startLesson(act, lesson, themeId, isFromLevel, "", "",
                false, false);
    }

    /**
     * Passes isFromLevel as false, so when the hide-intro remote flag is on, the intro screen is
     * skipped.
     */
    static void startLessonWithProgress(Activity act, LocalLesson lesson, String themeId,
                                        String lessonProgressProgressLevelId, String lessonProgressProgressLevel) {
        startLesson(act, lesson, themeId, false,
                lessonProgressProgressLevelId, lessonProgressProgressLevel,
                false, false);
    }

    /**
     * isFromCoach is forwarded as isStartClicked. That forces the game flow without an intro, and
     * the value is sent as "is.from.coach".
     */
    public static void startLesson(Activity act, LocalLesson lesson, String themeId,
                                   boolean isFromLevel, boolean isFromD0Initiative, boolean isFromCoach) {

        startLesson(act, lesson, themeId,
                isFromLevel, "", "",
                isFromD0Initiative, isFromCoach);
    }

    public static void startLesson(Activity act, LocalLesson lesson, String themeId,
                                   boolean isFromLevel, boolean isFromD0Initiative) {

        startLesson(act, lesson, themeId,
                isFromLevel, "", "",
                isFromD0Initiative, false);
    }

    /**
     * Opens the game screen that matches the lesson, for request code 20. Every failure ends in a
     * toast rather than an exception: a null or locked lesson, a missing or empty lesson.json, or
     * JSON that parses to null. A lesson with no game type gets the "not supported" toast instead.
     */
    public static void startLesson(Activity act, LocalLesson lesson, String themeId, boolean isFromLevel,
                                   String lessonProgressProgressLevelId, String lessonProgressProgressLevel,
                                   boolean isFromD0Initiative, boolean isStartClicked) {
        startLesson(act, lesson, themeId, isFromLevel, lessonProgressProgressLevelId, lessonProgressProgressLevel,
                isFromD0Initiative, isStartClicked, null, null);
    }

    /**
     * Starts a lesson of the lesson list with the theme's score and level, telling the game who
     * recommended it and from where.
     */
    public static void startLesson(Activity act, LocalLesson lesson, String themeId, String proficiencyScore,
                                   String proficiencyLabel, String recommendedBy, String recommendedSource,
                                   LessonEntryPoint entryPoint) {
        startLesson(act, lesson, themeId, false, proficiencyScore, proficiencyLabel, false, false,
                recommendedBy, recommendedSource != null ? recommendedSource : entryPoint.getSource());
    }

    private static void startLesson(Activity act, LocalLesson lesson, String themeId, boolean isFromLevel,
                                    String lessonProgressProgressLevelId, String lessonProgressProgressLevel,
                                    boolean isFromD0Initiative, boolean isStartClicked,
                                    String recommendedBy, String recommendedSource) {
        if (lesson != null && lesson.isUnlocked()) {

            // If not supported, then show a toast.
            if (lesson.getGameType() == null) {
                AlertUtils.showToast(act.getString(R.string.lesson_not_supported_try_later));
                return;
            }

            // Read the file and get the lesson data object.
            String lessonFilePath = AppDirectoryPath.APP_MODULES_DIRECTORY_PATH + "/" +
                    lesson.getResourcePath() + "/lesson.json";

            File file = new File(lessonFilePath);
            if (file.exists()) {
                // Read the contents of json file.
                String jsonLesson = StringRWUtils.readJsonString(file.getAbsolutePath());
                if (StringUtils.isNullOrEmpty(jsonLesson)) {
                    AlertUtils.showToast(act.getString(R.string.game_fail_to_start_lesson));
                    return;
                }

                LessonData lessonData = GsonFactory.get().fromJson(jsonLesson, LessonData.class);
                if (lessonData != null) {
                    AnalyticsTracker analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);

                    GameType gameType = lesson.getGameType();
                    boolean ieltsLevel = (gameType == GameType.IELTS);
                    boolean conversationLevel = (gameType == GameType.CONVERSATION);
                    boolean videoConversationLevel = (gameType == GameType.VIDEO_CONVERSATION);
                    boolean listeningLevel = (gameType == GameType.LISTEN_TEXT2AUDIO || gameType == GameType.LISTEN_AUDIO2TEXT);

                    // Report the rotate feedback A/B test flag as a user property.
                    FirebaseRemoteConfig firebaseRemoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
                    // The rotate-feedback flag defaults to true when remote config is unavailable.
                    // The hide-intro flag below defaults to false in the same case.
                    boolean curriculRotateFeedback = (firebaseRemoteConfig == null || firebaseRemoteConfig.getBoolean("flag_rotate_feedback"));
                    if (analyticsTracker != null) {
                        analyticsTracker.setUserProperty("abtest flag_rotate_feedback", curriculRotateFeedback);
                    }

                    FirebaseRemoteConfig remoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
                    boolean hideIntroScreenConfig = (remoteConfig != null && remoteConfig.getBoolean("flag_hide_level_intro"));
                    boolean flagSentenceStress = (gameType == GameType.SENTENCE_STRESS);
                    boolean flagWordStress = (gameType == GameType.WORD_STRESS);

                    // The intro screen is skipped for sentence stress, D0 initiative and start
                    // launches. It is also skipped when the hide-intro flag is on and the launch
                    // did not come from the levels screen.
                    boolean useCurriculumFlow = flagSentenceStress || isFromD0Initiative || isStartClicked ||
                            (hideIntroScreenConfig && !isFromLevel);

                    // Use the lesson data.
                    GlobalContext.bind(GlobalContext.LESSON_DATA_HOLDER, jsonLesson);

                    // IELTS and video conversation always open their own game, whatever the flow
                    // flags say. Inside the no-intro flow the order is: listening types,
                    // conversation, sentence stress, word stress, then CurriculumGameScreenV3 for
                    // all other types. Outside that flow the intro screen from getIntroScreenClass
                    // opens.
                    Intent intent = new Intent(act.getApplicationContext(), ieltsLevel ? IELTSGameScreen.class :
                            videoConversationLevel ? ConversationGameScreen.class :
                                    useCurriculumFlow ? (listeningLevel ? ListeningGameActivityScreen.class :
                                            conversationLevel ? ConversationGameScreen.class : (flagSentenceStress ? IntonationGameScreen.class :
                                                    (flagWordStress ? CurriculumGameScreen.class : CurriculumGameScreenV3.class))) : getIntroScreenClass());

                    intent.putExtra("module.id.key", lesson.getModuleId());
                    intent.putExtra("lesson.id.key", lesson.getLessonId());
                    intent.putExtra("order.id.key", lesson.getOrder());
                    intent.putExtra("theme.id.key", themeId);
                    intent.putExtra("resource.path", lesson.getResourcePath());
                    intent.putExtra("lesson.difficulty.key", lesson.getDifficultyLevel());
                    intent.putExtra("is.from.d0.initiative", isFromD0Initiative);
                    intent.putExtra("is.from.coach", isStartClicked);
                    if (isFromD0Initiative && new FTUED0Helper(GlobalContext.get(GlobalContext.PREFS)).isChatLesson(lesson.getLessonId())) {
                        intent.setClass(act.getApplicationContext(), ChatActivity.class);
                    }

                    ContentHolder contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
                    String topicId = contentHolder.getTopicIdFromModuleId(lesson.getModuleId());
                    intent.putExtra("topic.id.key", topicId);

                    // Progress extras are added only when non-empty. The overloads that pass ""
                    // therefore send neither "percentage" nor "level".
                    if (!StringUtils.isNullOrEmpty(lessonProgressProgressLevelId)) {
                        intent.putExtra("percentage",
                                lessonProgressProgressLevelId);
                    }

                    if (!StringUtils.isNullOrEmpty(lessonProgressProgressLevel)) {
                        intent.putExtra("level", lessonProgressProgressLevel);
                    }

                    // Set for conversation lessons whenever the hide-intro flag is on, whichever
                    // screen was chosen above.
                    if (hideIntroScreenConfig && conversationLevel) {
                        intent.putExtra("is.convo.game.play.selected", true);
                    }

                    if (recommendedBy != null) {
                        intent.putExtra("recommended.by", recommendedBy);
                    }
                    if (recommendedSource != null) {
                        intent.putExtra("recommended.source", recommendedSource);
                    }

                    // The session start is recorded only after the launch call returns.
                    act.startActivityForResult(intent, 20);
                    LessonSessionHandler.onStart();
                } else {
                    AlertUtils.showToast(act.getString(R.string.game_fail_to_start_lesson));
                }
            } else {
                AlertUtils.showToast(act.getString(R.string.game_fail_to_start_lesson));
            }
        } else {
            AlertUtils.showToast(act.getString(R.string.game_fail_to_start_lesson));
        }
    }

    /**
     * The practice-loop splash replaces the level intro only when a practice loop exists and its
     * isScreen123 flag is set.
     */
    private static Class getIntroScreenClass() {
        PracticeLoopModel practiceLoop = PracticeLoopHelper.getPracticeLoop();
        boolean isPracticeLoopEnabled = practiceLoop != null && practiceLoop.isScreen123();
        return isPracticeLoopEnabled ? PracticeLoopGameSplashScreen.class : CurriculumLevelIntroScreen.class;
    }

    /**
     * A lesson of the list starts at once when it is unlocked and its files are already on the
     * device; otherwise it has to be downloaded first.
     */
    public static boolean canStartDirectly(LocalLesson lesson) {
        return lesson != null && lesson.isUnlocked() && isLessonDownloadedFully(lesson);
    }

    public static void openYoutube(Activity act, String videoId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
        if (intent.resolveActivity(act.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
        }
        act.startActivity(intent);
    }

    public static void openInBrowser(Activity act, String url) {
        act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void logError(String source, String error) {
        Log.e("LevelUtils", source + ": " + error);
    }

    public static void recordEvent(AnalyticsEvent event) {
        AnalyticsTracker analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        if (analyticsTracker != null) {
            analyticsTracker.recordEvent(event);
        }
    }
}
