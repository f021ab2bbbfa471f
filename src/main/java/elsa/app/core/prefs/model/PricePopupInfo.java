/*
 * Plain holder of the price popup state; every field starts false or null until it is set.
 */
package elsa.app.core.prefs.model;

/**
 * The price popup's state: whether it is on, and the store price once it was loaded.
 */
public class PricePopupInfo {
    private boolean enabled;
    /**
     * Kept apart from price, and nothing here keeps the two in step.
     */
    private boolean priceLoaded;
    private String price;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isPriceLoaded() {
        return priceLoaded;
    }

    public void setPriceLoaded(boolean priceLoaded) {
        this.priceLoaded = priceLoaded;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
