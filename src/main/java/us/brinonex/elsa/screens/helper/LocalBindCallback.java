package us.brinonex.elsa.screens.helper;

import common.app.core.purchase.update.SubscriptionUpdater;

/**
 * Runs after the local-only bind; on success it loads subscriptions before reporting.
 */
class LocalBindCallback implements SuccessFailureCallback {
    final ContentsCallback contentsCallback;

    LocalBindCallback(ContentsCallback contentsCallback) {
        this.contentsCallback = contentsCallback;
    }

    @Override
    public void onSuccess() {
        SubscriptionUpdater.checkForUpdate(new LocalBindDoneCallback(this));
    }

    @Override
    public void onFailure() {
        // Bind failure reports empty title and message.
        contentsCallback.callback.onFailure("", "");
    }
}
