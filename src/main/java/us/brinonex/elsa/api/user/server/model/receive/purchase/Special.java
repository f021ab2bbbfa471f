/*
 * Pairs a name with its own PaymentOptions as Gson maps it; ProductDetails holds a list of these
 * beside its main payment options.
 */
package us.brinonex.elsa.api.user.server.model.receive.purchase;

import com.google.gson.annotations.SerializedName;

public class Special {
    @SerializedName("name")
    private String name;

    @SerializedName("payment_options")
    private PaymentOptions paymentOptions;

    public Special() {
    }

    public Special(String name, PaymentOptions paymentOptions) {
        this.name = name;
        this.paymentOptions = paymentOptions;
    }

    public String getName() {
        return name;
    }

    public PaymentOptions getPaymentOptions() {
        return paymentOptions;
    }
}
