package us.brinonex.elsa.screens.helper;

import us.brinonex.elsa.R;

/**
 * The final step of the user state chain: it closes the dialog and reports the subscription
 * result.
 */
class SubscriptionCallback implements SuccessFailureCallback {
    final ContentBindListener bindListener;

    SubscriptionCallback(ContentBindListener bindListener) {
        this.bindListener = bindListener;
    }

    @Override
    public void onSuccess() {
        // The dialog is dismissed before the callback runs, so the callback sees no open dialog.
        bindListener.fetchListener.helper.dismissDialog(bindListener.fetchListener.dialog);

        if (bindListener.fetchListener.helper.callBack != null) {
            bindListener.fetchListener.helper.callBack.onSuccess();
        }
    }

    @Override
    public void onFailure() {
        bindListener.fetchListener.helper.dismissDialog(bindListener.fetchListener.dialog);

        if (bindListener.fetchListener.helper.callBack != null) {
            bindListener.fetchListener.helper.callBack.onFailure(bindListener.fetchListener.helper.screen.getResources().getString(
                    R.string.fetch_subscription_failed), bindListener.fetchListener.helper.screen.getResources().getString(
                    R.string.fetch_retry));
        }
    }
}
