package us.brinonex.elsa.screens.helper;

import common.app.core.purchase.update.SubscriptionUpdater;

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
        SubscriptionUpdater.checkForUpdate(new ContentBindDoneCallback(this));
    }

    @Override
    public void onFailure() {
        // Bind failure reports empty title and message.
        userStateCallback.contentsCallback.callback.onFailure("", "");
    }
}
