/*
 * Answers account questions from the current subscription that SubscriptionUtils provides.
 */
package us.brinonex.elsa.user;

import us.brinonex.elsa.api.user.server.model.receive.purchase.Subscription;
import us.brinonex.elsa.screens.iap.SubscriptionUtils;
import us.brinonex.elsa.utils.StringUtils;

/**
 * The signed-in account as the user server knows it.
 */
public class UserAccount {

    /**
     * True when the server's current subscription carries the store order, so the purchase has
     * reached the server.
     */
    public static boolean isProSynced() {
        Subscription subscription = SubscriptionUtils.getCurrentSubscription();
        // False when there is no subscription or its order id is null or empty.
        return subscription != null && !StringUtils.isNullOrEmpty(subscription.getOrderId());
    }
}
