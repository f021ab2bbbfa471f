/*
 * Holds the identifiers of a payment, the payment request id and the payment id, together with the
 * purchased sku. All three are strings fixed at construction and serialised under
 * payment_request_id, payment_id and sku.
 */
package us.brinonex.elsa.api.speech.server.model.post.purchase;

import com.google.gson.annotations.SerializedName;

public class InstamojoPurchaseInfo {
    @SerializedName("payment_request_id")
    private String paymentRequestId;

    @SerializedName("payment_id")
    private String paymentId;

    @SerializedName("sku")
    private String sku;

    public InstamojoPurchaseInfo() {
    }

    public InstamojoPurchaseInfo(String paymentRequestId, String paymentId, String sku) {
        this.paymentRequestId = paymentRequestId;
        this.paymentId = paymentId;
        this.sku = sku;
    }

    public String getPaymentRequestId() {
        return paymentRequestId;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getSku() {
        return sku;
    }
}
