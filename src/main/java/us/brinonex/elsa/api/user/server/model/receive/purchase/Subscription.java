/*
 * Holds one subscription entry as mapped by Gson, with its order id, its start and end times and a
 * day count.
 */
package us.brinonex.elsa.api.user.server.model.receive.purchase;

import com.google.gson.annotations.SerializedName;

public class Subscription {
    @SerializedName("subscription")
    private String subscription;

    @SerializedName("order_id")
    private String orderId;

    /**
     * Both times are kept as the raw strings the JSON carries; nothing here parses them, so
     * callers must handle their format.
     */
    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("expire_at")
    private String expireAt;

    /**
     * A primitive int, so a missing "days_to_end" key reads as 0 rather than null.
     */
    @SerializedName("days_to_end")
    private int daysToEnd;

    public Subscription() {
    }

    public Subscription(String subscription, String orderId, String createdAt, String expireAt, int daysToEnd) {
        this.subscription = subscription;
        this.orderId = orderId;
        this.createdAt = createdAt;
        this.expireAt = expireAt;
        this.daysToEnd = daysToEnd;
    }

    public String getSubscription() {
        return subscription;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getExpireAt() {
        return expireAt;
    }

    public int getDaysToEnd() {
        return daysToEnd;
    }
}
