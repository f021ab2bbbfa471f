package us.brinonex.elsa.screens.helper;

import common.app.core.purchase.update.SubscriptionUpdater;

import us.brinonex.elsa.R;

/**
 * After content binds, it loads subscriptions; if binding fails, it reports a download failure.
 */
class ContentBindListener implements SuccessFailureCallback {
    final UserStateFetchListener fetchListener;

    ContentBindListener(UserStateFetchListener fetchListener) {
        this.fetchListener = fetchListener;
    }

    @Override
    public void onSuccess() {
        // Fetch all subscription
        SubscriptionUpdater.checkForUpdate(new SubscriptionCallback(this));
    }

    @Override
    public void onFailure() {
        fetchListener.helper.dismissDialog(fetchListener.dialog);

        if (fetchListener.helper.callBack != null) {
            fetchListener.helper.callBack.onFailure(fetchListener.helper.screen.getResources().getString(R.string.download_failed),
                    fetchListener.helper.screen.getResources().getString(R.string.download_retry));
        }
    }
}
