/*
 * Describes a purchased item by sku, store and receipt, optionally with a currency and price, each
 * under its own JSON key.
 */
package us.brinonex.elsa.api.user.server.model.receive.purchase;

import com.google.gson.annotations.SerializedName;

public class InfoItem {
    @SerializedName("sku")
    private String sku;

    @SerializedName("store")
    private String store;

    @SerializedName("receipt")
    private String receipt;

    @SerializedName("currency")
    private String currency;

    /**
     * price is a nullable Float and stays null when the three-argument constructor is used.
     */
    @SerializedName("price")
    private Float price;

    public InfoItem() {
    }

    public InfoItem(String sku, String store, String receipt) {
        this.sku = sku;
        this.store = store;
        this.receipt = receipt;
    }

    /**
     * Delegates to the three-argument constructor first, then adds currency and price, either of
     * which may be passed as null.
     */
    public InfoItem(String sku, String store, String receipt, String currency, Float price) {
        this(sku, store, receipt);
        this.currency = currency;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getStore() {
        return store;
    }

    public String getReceipt() {
        return receipt;
    }
}
