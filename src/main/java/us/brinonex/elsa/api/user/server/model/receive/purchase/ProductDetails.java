/*
 * Describes one purchasable product as Gson maps it from JSON: its identifiers, display texts,
 * prices and the payment options that apply to it, plus a list of Special entries that each carry
 * their own payment options. Gson fills the fields by their JSON names through the no-argument
 * constructor, and the all-argument constructor builds the same object by hand. Keys missing from
 * the JSON leave their fields null.
 */
package us.brinonex.elsa.api.user.server.model.receive.purchase;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class ProductDetails {
    @SerializedName("sku")
    private String sku;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    /**
     * Prices arrive as strings and are kept exactly as sent; nothing here parses or formats them.
     */
    @SerializedName("price")
    private String price;

    @SerializedName("original_price")
    private String originalPrice;

    @SerializedName("payment_options")
    private PaymentOptions paymentOptions;

    @SerializedName("special")
    private List<Special> special;

    public ProductDetails() {
    }

    public ProductDetails(String sku, String title, String description, String price, String originalPrice, PaymentOptions paymentOptions, List<Special> special) {
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.price = price;
        this.originalPrice = originalPrice;
        this.paymentOptions = paymentOptions;
        this.special = special;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public PaymentOptions getPaymentOptions() {
        return paymentOptions;
    }

    public List<Special> getSpecial() {
        return special;
    }
}
