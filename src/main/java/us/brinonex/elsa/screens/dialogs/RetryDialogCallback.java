package us.brinonex.elsa.screens.dialogs;

import us.brinonex.elsa.utils.AlertUtils;

/**
 * Yes restarts the download with the arguments kept in the failed callback, creating a new
 * progress dialog and callback each time.
 */
class RetryDialogCallback implements AlertUtils.YesNoCallBack {
    final LessonDownloadCallback downloadCallback;

    RetryDialogCallback(LessonDownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    @Override
    public void onYesButtonPress() {
        downloadCallback.lessonDialog.downloadLesson(downloadCallback.lesson, downloadCallback.themeId,
                                    downloadCallback.lessonInfos, downloadCallback.destPath,
                                    downloadCallback.parentDialog);
    }

    @Override
    public void onNoButtonPress() {
        // NOOP
    }
}
