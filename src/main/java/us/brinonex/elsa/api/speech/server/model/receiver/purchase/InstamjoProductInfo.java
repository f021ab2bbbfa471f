/*
 * Gson-mapped payment request for one product: the request id, a long URL, the product sku and the
 * amount. Amount is kept as a string, not a number, so any arithmetic needs a parse first.
 */
package us.brinonex.elsa.api.speech.server.model.receiver.purchase;

import com.google.gson.annotations.SerializedName;

public class InstamjoProductInfo {
    @SerializedName("payment_request_id")
    private String paymentRequestId;

    @SerializedName("long_url")
    private String longUrl;

    @SerializedName("sku")
    private String sku;

    @SerializedName("amount")
    private String amount;

    public InstamjoProductInfo() {
    }

    public InstamjoProductInfo(String paymentRequestId, String longUrl, String sku, String amount) {
        this.paymentRequestId = paymentRequestId;
        this.longUrl = longUrl;
        this.sku = sku;
        this.amount = amount;
    }

    public String getPaymentRequestId() {
        return paymentRequestId;
    }

    public String getLongUrl() {
        return longUrl;
    }

    public String getSku() {
        return sku;
    }

    public String getAmount() {
        return amount;
    }
}
