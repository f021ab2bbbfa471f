package us.brinonex.elsa.screens.level;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.content.server.client.ContentServerClientConfig;
import us.brinonex.elsa.api.content.server.model.LessonInfo;
import us.brinonex.elsa.api.content.server.model.Module;
import us.brinonex.elsa.api.content.server.model.Theme;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.content.holder.ContentHolder;
import us.brinonex.elsa.content.holder.LocalLesson;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.dialogs.PopupConfirmUnlockPro;
import us.brinonex.elsa.screens.dialogs.SurveyPopupHandler;
import us.brinonex.elsa.screens.helper.LessonDownloadHelper;
import us.brinonex.elsa.screens.helper.LessonSessionHandler;
import us.brinonex.elsa.screens.helper.LessonsDownloadHandler;
import us.brinonex.elsa.screens.iap.SubscriptionUtils;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.CustomProgressDialog;
import us.brinonex.elsa.utils.FileUtils;

/**
 * Helper to move on to the next suggested lesson.
 */

public class NextLessonSuggestionHelper {
    /**
     * Package-visible so LessonDownloadCallback can check whether the activity has closed and can
     * show its dialogs on it.
     */
    final ScreenBase screen;
    private final String moduleId;
    private final String lessonId;

    public NextLessonSuggestionHelper(ScreenBase screen, String moduleId, String lessonId) {
        this.screen = screen;
        this.moduleId = moduleId;
        this.lessonId = lessonId;
    }

    /**
     * Decides what follows a finished lesson. A missing content holder or an unknown finished
     * lesson quits. With no next playable lesson, non-pro users get the all-free-lessons upgrade
     * popup and pro users quit.
     */
    public void moveToNextLesson() {
        // Move to next lesson or quit lesson.
        ContentHolder currentContentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
        if (currentContentHolder == null) {
            quitLesson();
            return;
        }

        LocalLesson finishedLesson = currentContentHolder.getLessonFromId(moduleId, lessonId);
        if (finishedLesson == null) {
            quitLesson();
            return;
        }

        // Looked up from the finished lesson's module. The branches below allow the result to
        // belong to a different module.
        final LocalLesson nextLesson = currentContentHolder.returnNextPlayableLesson(finishedLesson.getModuleId());
        if (nextLesson != null) {
            final Module module = currentContentHolder.getModuleFromId(nextLesson.getModuleId());
            final Theme theme = currentContentHolder.getThemeFromId(module.getThemeId());

            // If the user is elsa pro and not in trial mode, open the lesson, otherwise show popups.
            if (SubscriptionUtils.isElsaPro() && !SubscriptionUtils.isCurrentSubscriptionInTrialMode()) {
                prepareAndOpenLesson(theme, module, finishedLesson, nextLesson);
            } else {
                // If the next lesson is inside the same module, show the upgrade popup once or open the lesson.
                // Otherwise show the survey popup if it can be shown, else the upgrade pro popup.
                if (moduleId.equals(nextLesson.getModuleId())) {
                    PopupConfirmUnlockPro.TYPE popupType = PopupConfirmUnlockPro.TYPE.FINISH_1_FREE_LESSON;
                    // "Upgrade Plans" popup is shown only while the preference allows it.
                    Preference prefs = GlobalContext.get(GlobalContext.PREFS);
                    // The preference is cleared right after showing, so the same-module upgrade
                    // popup appears once until it is enabled again. A missing preference store
                    // skips the popup and opens the lesson.
                    if (prefs != null && prefs.isEnableShowUpgradePlan()) {
                        showUnlockProPopup(finishedLesson, nextLesson, module, theme, popupType);
                        prefs.setEnableShowUpgradePlan(false);
                    } else {
                        prepareAndOpenLesson(theme, module, finishedLesson, nextLesson);
                    }
                } else {
                    // Show survey popup, if any condition is satisfied, otherwise show the upgrade popup.
                    SurveyPopupHandler surveyPopupHandler = new SurveyPopupHandler(screen, GlobalContext.get(GlobalContext.ANALYTICS_TRACKER));
                    // In this branch the survey takes priority. The upgrade popup, and with it the
                    // way on to the next lesson, is offered only when no survey can be shown.
                    if (surveyPopupHandler.canShowSurvey()) {
                        surveyPopupHandler.showSurveyPopup();
                    } else {
                        // All free lessons are finished, So show popup {Upgrade Plan} or
                        //      open the next lesson,
                        //      if user clicks on Cancel button.
                        showUnlockProPopup(finishedLesson, nextLesson, module, theme,
                                PopupConfirmUnlockPro.TYPE.FINISH_ALL_FREE_LESSON);
                    }
                }
            }
        } else {
            // No next playable lesson.
            if (!SubscriptionUtils.isElsaPro()) {
                // If the user isn't elsa pro, show the upgrade popup and ask for upgrading the plan.
                PopupConfirmUnlockPro popupConfirmUnlockPro = new PopupConfirmUnlockPro(screen,
                        GlobalContext.get(GlobalContext.ANALYTICS_TRACKER), screen.getScreenIdentifier(), true, null,
                        PopupConfirmUnlockPro.TYPE.FINISH_ALL_FREE_LESSON);
                // No listener is passed, so nothing here quits the screen or opens a lesson after
                // this popup.
                popupConfirmUnlockPro.showConfirmUnlockPro();
            } else {
                quitLesson();
            }
        }
    }

    private void quitLesson() {
        LessonSessionHandler.quitAndShowNextScreen(screen);
    }

    /**
     * Cancel still opens the next lesson. Next quits, but only while the activity is open, so
     * nothing runs on a screen that has already closed.
     */
    private void showUnlockProPopup(final LocalLesson finishedLesson, final LocalLesson nextLesson,
                                    final Module module, final Theme theme, PopupConfirmUnlockPro.TYPE type) {
        // Show popup {Upgrade Plan}, or open the next lesson
        //      if user clicks on Cancel button.
        PopupConfirmUnlockPro popupConfirmUnlockPro = new PopupConfirmUnlockPro(screen,
                GlobalContext.get(GlobalContext.ANALYTICS_TRACKER), screen.getScreenIdentifier(),
                new PopupConfirmUnlockPro.ButtonPressListener() {
                    @Override
                    public void onCancel() {
                        // Cancel is pressed, so open the next lesson.
                        prepareAndOpenLesson(theme, module, finishedLesson, nextLesson);

                    }

                    @Override
                    public void onNext() {
                        // Quit the current lesson if the screen is still open.
                        if (!screen.isActivityClosed()) {
                            quitLesson();
                        }
                    }
                }, type);
        popupConfirmUnlockPro.showConfirmUnlockPro();
    }

    /**
     * Opens the next lesson at once when its lesson.json is present. Otherwise it first downloads
     * the lesson into the next lesson's module folder. Missing lesson info gives a toast and
     * leaves the screen as it is.
     */
    private void prepareAndOpenLesson(final Theme theme, final Module module,
                                      final LocalLesson finishedLesson, final LocalLesson nextLesson) {
        // Check the next lesson is downloaded or not.
        LessonsDownloadHandler lessonsDownloadHandler = new LessonsDownloadHandler();
        if (!lessonsDownloadHandler.isLessonDownloadedFully(nextLesson)) {
            // Download lesson.
            LessonInfo lessonInfoList = lessonsDownloadHandler.getLessonInfo(module, nextLesson.getLessonId());
            List<LessonInfo> lessonInfoArrayList = new ArrayList<>();

            if (lessonInfoList != null) {
                lessonInfoArrayList.add(lessonInfoList);
                String outputFilePath = FileUtils.getDirectoryFile(AppDirectoryPath
                        .APP_MODULES_DIRECTORY_PATH + "/" + nextLesson.getModuleId(), false).getAbsolutePath();
                downloadLessonsAndOpen(finishedLesson, nextLesson, theme.getThemeId(), lessonInfoArrayList, outputFilePath);
            } else {
                AlertUtils.showToast(screen.getResources().getString(R.string.failed_to_load_lesson));
            }
        } else {
            openLessonOrLevels(finishedLesson, nextLesson, theme.getThemeId());
        }
    }

    /**
     * Package-visible so RetryDownloadCallback can call it again with the same arguments. Each
     * call shows a new dialog and starts a fresh download.
     */
    void downloadLessonsAndOpen(final LocalLesson finishedLesson,
                                        final LocalLesson nextLesson, String themeId,
                                        List<LessonInfo> lessonInfoArrayList, String outputFilePath) {
        // Show dialog.
        final CustomProgressDialog progressDialog = AlertUtils.getCustomProgressDialog(screen, screen.getString(R.string.downloading_lesson));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Downloading lesson.
        LessonDownloadHelper downloadHelper = new LessonDownloadHelper(screen, lessonInfoArrayList, outputFilePath,
                nextLesson.getModuleId(), new LessonDownloadCallback(this,
                progressDialog, finishedLesson, nextLesson,
                themeId, lessonInfoArrayList, outputFilePath), new ContentServerClientConfig.ProgressListener() {
            @Override
            public void update(long bytesRead, long contentLength, boolean done) {
            }
        });

        downloadHelper.downloadLessons();
    }

    /**
     * A different module relaunches the levels screen with the theme's module ids and
     * "start.lesson.directly". The same module starts the lesson from here.
     */
    final void openLessonOrLevels(LocalLesson finishedLesson,
                                         final LocalLesson nextLesson, String themeId) {
        if (!finishedLesson.getModuleId().equals(nextLesson.getModuleId())) {
            // Start levels screen activity.
            Intent levelsScreenIntent = new Intent(screen, LevelsScreenActivity.class);
            levelsScreenIntent.putExtra("theme.id.key", themeId);
            levelsScreenIntent.putExtra("module.id.key", nextLesson.getModuleId());
            levelsScreenIntent.putExtra("order.id.key", nextLesson.getOrder());
            levelsScreenIntent.putExtra("lesson.id.key", nextLesson.getLessonId());
            levelsScreenIntent.putExtra("lesson.difficulty.key", nextLesson.getDifficultyLevel());
            ContentHolder contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
            List<Module> modules = contentHolder.getModulesFromThemeId(themeId);
            ArrayList<String> moduleId = new ArrayList<>();
            for (Module mod : modules) {
                moduleId.add(mod.getModuleId());
            }

            levelsScreenIntent.putStringArrayListExtra("modules.array.key", moduleId);
            levelsScreenIntent.putExtra("start.lesson.directly", true);
            // Brings back an existing levels screen in the task and closes the activities above
            // it, instead of stacking another copy.
            levelsScreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            screen.startActivity(levelsScreenIntent);
        } else {
            // Open next lesson.
            LevelUtils.startLessonSimple(screen, nextLesson, themeId, true);
        }

        // Runs in both branches, so the finished lesson's screen never stays behind the next one.
        screen.finish();
    }
}
