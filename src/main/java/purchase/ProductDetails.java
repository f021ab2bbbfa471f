/*
 * Wraps one SkuDetails and reads its fields on demand.
 */
package purchase;

import com.android.billingclient.api.SkuDetails;

/**
 * A store product as the paywalls show it: its SKU and its price in the store's currency.
 */
public class ProductDetails {
    private final SkuDetails skuDetails;

    public ProductDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public String getSku() {
        return skuDetails.getSku();
    }

    /**
     * Gives the same SKU as getSku.
     */
    public String getProductId() {
        return skuDetails.getSku();
    }

    public String getPrice() {
        return skuDetails.getPrice();
    }

    /**
     * One currency unit is 1_000_000 micros, so 4.99 is 4_990_000.
     */
    public long getPriceAmountMicros() {
        return skuDetails.getPriceAmountMicros();
    }

    public String getCurrencyCode() {
        return skuDetails.getPriceCurrencyCode();
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }
}
