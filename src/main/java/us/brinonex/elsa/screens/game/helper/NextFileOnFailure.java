package us.brinonex.elsa.screens.game.helper;

class NextFileOnFailure implements Runnable {
    final RetryCallback retryCallback;

    NextFileOnFailure(RetryCallback retryCallback) {
        this.retryCallback = retryCallback;
    }

    @Override
    public void run() {
        // Same step as on success, so one failed file does not stop the rest.
        retryCallback.downloadHelper.downloadFileFromIndex(retryCallback.fileType, retryCallback.index + 1, retryCallback.urls);
    }
}
