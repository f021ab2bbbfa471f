package com.obritec.sdk;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.obritec.sdk.utils.StringUtils2;

/**
 * A product to pay for. The price is kept as a decimal string in the smallest currency unit and
 * must be at least 1000.
 */
@SuppressWarnings("unused")
@Keep
public class BpProduct {
    private String name, content, orderId, price;

    /**
     * The total is price * quantity, so 1500 with quantity 3 gives 4500. A zero or negative
     * quantity gives a total under 1000, which the delegated constructor rejects.
     */
    public BpProduct(@NonNull String name, String content, long price, int quantity, @NonNull String orderId) {
        this(name, content, price * quantity, orderId);
    }

    public BpProduct(@NonNull String name, String content, long price, @NonNull String orderId) {
        this.name = name;
        this.content = content;
        this.orderId = orderId;
        //Validation
        if (StringUtils2.isEmpty(name)) throw new RuntimeException("Name must not be null or empty");
        // This limit applies only at construction; setPrice accepts any string with no check.
        if (price < 1000) throw new RuntimeException("Price must not be lower than 1000");
        if (StringUtils2.isEmpty(orderId)) throw new RuntimeException("Order ID must not be null or empty");

        //Assign value
        this.price = Long.toString(price);
    }

    /**
     * With isThousand set, 2 becomes 2000. The multiplication is not overflow checked.
     */
    public BpProduct(@NonNull String name, String content, long price, boolean isThousand, @NonNull String orderId) {
        this(name, content, (isThousand ? price * 1000 : price), orderId);
    }

    public String getContent() {
        return content;
    }

    public String getFormattedPrice() {
        return StringUtils2.formatMoney(price) + "đ";
    }

    public String getName() {
        return name;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPrice() {
        return price;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
