package us.brinonex.elsa.screens.level;

import java.util.List;

import us.brinonex.elsa.R;
import us.brinonex.elsa.content.holder.LocalLesson;
import us.brinonex.elsa.screens.helper.LessonDownloadHelper;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.CustomProgressDialog;

/**
 * Download result for NextLessonSuggestionHelper. It holds every argument so that a retry can
 * repeat exactly the same download.
 */
class LessonDownloadCallback implements LessonDownloadHelper.DownloadCallBack {
    final NextLessonSuggestionHelper helper;
    final CustomProgressDialog dialog;
    final LocalLesson currentLesson;
    final LocalLesson nextLesson;
    final String themeId;
    final List lessonInfos;
    final String absolutePath;

    LessonDownloadCallback(NextLessonSuggestionHelper helper, CustomProgressDialog dialog, LocalLesson currentLesson, LocalLesson nextLesson, String themeId, List lessonInfos, String absolutePath) {
        this.helper = helper;
        this.dialog = dialog;
        this.currentLesson = currentLesson;
        this.nextLesson = nextLesson;
        this.themeId = themeId;
        this.lessonInfos = lessonInfos;
        this.absolutePath = absolutePath;
    }

    @Override
    public void onSuccess() {
        // Once the activity has closed, nothing happens: the dialog is left alone and no lesson
        // opens.
        if (helper.screen.isActivityClosed()) {
            return;
        }

        dialog.cancel();
        helper.openLessonOrLevels(currentLesson, nextLesson, themeId);
    }

    @Override
    public void onFailure(int code, int failedLessons) {
        if (helper.screen.isActivityClosed()) {
            return;
        }

        dialog.cancel();

        // Yes retries through RetryDownloadCallback. No leaves the screen as it is.
        AlertUtils.showYesNoDialog(helper.screen, helper.screen.getResources().getString(R.string.download_failed_lesson), helper.screen.getResources()
                .getString(R.string.download_retry), new RetryDownloadCallback(this));
    }
}
