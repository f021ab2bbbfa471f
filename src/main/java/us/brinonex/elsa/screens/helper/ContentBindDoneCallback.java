package us.brinonex.elsa.screens.helper;

/**
 * Final step of the full chain, run after the subscription load that follows the global bind.
 */
class ContentBindDoneCallback implements SuccessFailureCallback {
    final ContentBindCallback contentBindCallback;

    ContentBindDoneCallback(ContentBindCallback contentBindCallback) {
        this.contentBindCallback = contentBindCallback;
    }

    @Override
    public void onSuccess() {
        contentBindCallback.userStateCallback.contentsCallback.callback.onSuccess();
    }

    /**
     * Both outcomes report success, so a subscription failure never fails the download.
     */
    @Override
    public void onFailure() {
        // a failed subscription load still finishes with success
        contentBindCallback.userStateCallback.contentsCallback.callback.onSuccess();
    }
}
