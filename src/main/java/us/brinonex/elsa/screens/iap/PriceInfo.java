package us.brinonex.elsa.screens.iap;

/**
 * Immutable currency and price pair.
 */
public class PriceInfo {
    private final String currency;
    private final float price;

    public PriceInfo(String currency, float price) {
        this.currency = currency;
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public float getPrice() {
        return price;
    }
}
