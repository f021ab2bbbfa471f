package us.brinonex.elsa.screens.helper;

import common.app.core.purchase.update.SubscriptionUpdateCallback;

/**
 * Outcome callback with no data; failure carries no reason.
 */
public interface SuccessFailureCallback extends SubscriptionUpdateCallback {
    void onSuccess();

    void onFailure();
}
