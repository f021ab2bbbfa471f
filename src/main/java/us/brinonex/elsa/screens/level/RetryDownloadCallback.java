package us.brinonex.elsa.screens.level;

import us.brinonex.elsa.utils.AlertUtils;

/**
 * On Yes, re-runs the original download with the stored arguments. No does nothing.
 */
class RetryDownloadCallback implements AlertUtils.YesNoCallBack {
    final LessonDownloadCallback callback;

    RetryDownloadCallback(LessonDownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onYesButtonPress() {
        // Retry Button Pressed (Yes)
        callback.helper.downloadLessonsAndOpen(callback.currentLesson, callback.nextLesson, callback.themeId, callback.lessonInfos, callback.absolutePath);
    }

    @Override
    public void onNoButtonPress() {
        // Cancel Button Pressed (No)
    }
}
