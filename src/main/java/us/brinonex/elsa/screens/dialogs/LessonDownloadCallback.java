package us.brinonex.elsa.screens.dialogs;

import android.app.Dialog;

import java.util.List;

import us.brinonex.elsa.R;
import us.brinonex.elsa.content.holder.LocalLesson;
import us.brinonex.elsa.screens.helper.LessonDownloadHelper;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.CustomProgressDialog;

/**
 * Ends a lesson download: on success opens the levels screen, on failure offers a retry with the
 * same arguments.
 */
class LessonDownloadCallback implements LessonDownloadHelper.DownloadCallBack {
    final TodayLessonDialog lessonDialog;
    final CustomProgressDialog progressDialog;
    final LocalLesson lesson;
    final String themeId;
    final List lessonInfos;
    final String destPath;
    final Dialog parentDialog;

    LessonDownloadCallback(TodayLessonDialog lessonDialog, CustomProgressDialog progressDialog, LocalLesson lesson, String themeId, List lessonInfos, String destPath, Dialog parentDialog) {
        this.lessonDialog = lessonDialog;
        this.progressDialog = progressDialog;
        this.lesson = lesson;
        this.themeId = themeId;
        this.lessonInfos = lessonInfos;
        this.destPath = destPath;
        this.parentDialog = parentDialog;
    }

    /**
     * The progress dialog is closed first so the retry prompt is not hidden behind it; the error
     * codes are not used.
     */
    @Override
    public void onFailure(int errorType, int moduleErrorNum) {
        // Remove progress bar
        progressDialog.cancel();

        // Show alert dialog.
        AlertUtils.showYesNoDialog(lessonDialog.screen,
                lessonDialog.screen.getResources().getString(R.string.download_failed_lesson),
                lessonDialog.screen.getResources().getString(R.string.download_retry),
                new RetryDialogCallback(this));
    }

    @Override
    public void onSuccess() {
        progressDialog.cancel();

        // openLevelsScreen closes the parent dialog, whether it opens the levels screen or fails.
        lessonDialog.openLevelsScreen(lesson, themeId);
    }
}
