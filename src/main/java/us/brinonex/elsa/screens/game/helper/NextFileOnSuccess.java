package us.brinonex.elsa.screens.game.helper;

class NextFileOnSuccess implements Runnable {
    final RetryCallback retryCallback;

    NextFileOnSuccess(RetryCallback retryCallback) {
        this.retryCallback = retryCallback;
    }

    @Override
    public void run() {
        // Moves to the next index; downloadFileFromIndex stops past the end of the list.
        retryCallback.downloadHelper.downloadFileFromIndex(retryCallback.fileType, retryCallback.index + 1, retryCallback.urls);
    }
}
