package us.brinonex.elsa.screens.game.helper;

import android.os.Handler;

import java.util.List;

import us.brinonex.elsa.screens.helper.SuccessFailureCallback;

/**
 * A callback which encapsulates the state and logic to move on to the next file in a given list
 * of files regardless of whether the previous download was a failure or success.
 */
class RetryCallback implements SuccessFailureCallback {
    final FileDLHelper downloadHelper;
    final FileDLHelper.FileType fileType;
    final int index;
    final List urls;

    RetryCallback(FileDLHelper fileDLHelper, FileDLHelper.FileType fileType, int index, List urls) {
        this.downloadHelper = fileDLHelper;
        this.fileType = fileType;
        this.index = index;
        this.urls = urls;
    }

    @Override
    public void onFailure() {
        if (downloadHelper.screen.isActivityClosed()) {
            return;
        }
        // Posting the next download instead of calling it directly keeps the chain from growing
        // the stack.
        new Handler().post(new NextFileOnFailure(this));
    }

    @Override
    public void onSuccess() {
        if (downloadHelper.screen.isActivityClosed()) {
            return;
        }
        // Posted to a Handler like the failure path.
        new Handler().post(new NextFileOnSuccess(this));
    }


}
