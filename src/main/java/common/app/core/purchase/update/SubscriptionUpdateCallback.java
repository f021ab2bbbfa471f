/*
 * Callback for a subscription reload, told whether the new subscriptions were saved.
 */
package common.app.core.purchase.update;

public interface SubscriptionUpdateCallback {
    void onSuccess();

    void onFailure();
}
