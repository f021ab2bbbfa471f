package us.brinonex.elsa.screens.helper;

/**
 * Runs after the global bind in the full chain; on success it loads subscriptions.
 */
class ContentBindCallback implements SuccessFailureCallback {
    final UserStateCallback userStateCallback;

    ContentBindCallback(UserStateCallback userStateCallback) {
        this.userStateCallback = userStateCallback;
    }

    @Override
    public void onSuccess() {
        new SubscriptionLoader(userStateCallback.contentsCallback.downloader.screen)
                .load(new ContentBindDoneCallback(this));
    }

    @Override
    public void onFailure() {
        // Bind failure reports empty title and message.
        userStateCallback.contentsCallback.callback.onFailure("", "");
    }
}
