package us.brinonex.elsa.screens.helper;

/**
 * Final step of the local-only chain, run after the subscription load.
 */
class LocalBindDoneCallback implements SuccessFailureCallback {
    final LocalBindCallback localBindCallback;

    LocalBindDoneCallback(LocalBindCallback localBindCallback) {
        this.localBindCallback = localBindCallback;
    }

    @Override
    public void onSuccess() {
        localBindCallback.contentsCallback.callback.onSuccess();
    }

    /**
     * Both outcomes report success, so a subscription failure never fails the download.
     */
    @Override
    public void onFailure() {
        // a failed subscription load still finishes with success
        localBindCallback.contentsCallback.callback.onSuccess();
    }

}
