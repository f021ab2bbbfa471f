package us.brinonex.elsa.api.user.server.model.receive.purchase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Immutable Gson model pairing a Viettel order id with its price, kept as a long so large amounts
 * in minor units do not overflow an int.
 */
public class ViettelProductInfo {
    @SerializedName("order_id")
    @Expose
    private final String orderId;

    @SerializedName("price")
    @Expose
    private final long price;

    public ViettelProductInfo(String orderId, long price) {
        this.orderId = orderId;
        this.price = price;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPrice() {
        return price;
    }
}
