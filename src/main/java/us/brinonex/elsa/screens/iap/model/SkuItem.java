package us.brinonex.elsa.screens.iap.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Product listing mapped by Gson from keys that mix snake case and camel case; each SerializedName
 * must match its key exactly or the field stays null.
 */
public class SkuItem {

    @SerializedName ( "description" )
    @Expose
    private String description;

    @SerializedName ( "productId" )
    @Expose
    private String productId;

    @SerializedName ( "type" )
    @Expose
    private String type;

    @SerializedName ( "price" )
    @Expose
    private String price;

    /**
     * Kept as a string as received, so callers must parse it before doing arithmetic with the
     * amount.
     */
    @SerializedName ( "price_amount_micros" )
    @Expose
    private String priceAmountMicros;

    @SerializedName ( "price_currency_code" )
    @Expose
    private String priceCurrencyCode;

    @SerializedName ( "introductoryPrice" )
    @Expose
    private String introductoryPrice;

    @SerializedName ( "introductoryPricePeriod" )
    @Expose
    private String introductoryPricePeriod;

    /**
     * Also a string; unlike the regular price amount its JSON key is camel case.
     */
    @SerializedName ( "introductoryPriceAmountMicros" )
    @Expose
    private String introductoryPriceAmountMicros;

    @SerializedName ( "title" )
    @Expose
    private String title;

    /**
     *
     * @return
     * The description
     */
    public String getDescription() {
        return description;
    }

    /**
     *
     * @return
     * The introductoryPrice
     */
    public String getIntroductoryPrice() {
        return introductoryPrice;
    }

    /**
     *
     * @return
     * The introductoryPriceAmountMicros
     */
    public String getIntroductoryPriceAmountMicros() {
        return introductoryPriceAmountMicros;
    }

    /**
     *
     * @return
     * The introductoryPricePeriod
     */
    public String getIntroductoryPricePeriod() {
        return introductoryPricePeriod;
    }

    /**
     *
     * @return
     * The price
     */
    public String getPrice() {
        return price;
    }

    /**
     *
     * @return
     * The priceAmountMacros
     */
    public String getPriceAmountMacros() {
        // Returns the micros field despite the "Macros" spelling, which other code calls by this
        // name.
        return priceAmountMicros;
    }

    /**
     *
     * @return
     * The priceCurrencyCode
     */
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    /**
     *
     * @return
     * The productId
     */
    public String getProductId() {
        return productId;
    }

    /**
     *
     * @return
     * The title
     */
    public String getTitle() {
        return title;
    }

    /**
     *
     * @return
     * The type
     */
    public String getType() {
        return type;
    }

    /**
     *
     * @param description
     * The description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     *
     * @param introductoryPrice
     * The introductoryPrice
     */
    public void setIntroductoryPrice(String introductoryPrice) {
        this.introductoryPrice = introductoryPrice;
    }

    /**
     *
     * @param introductoryPriceAmountMicros
     * The introductoryPriceAmountMicros
     */
    public void setIntroductoryPriceAmountMicros(String introductoryPriceAmountMicros) {
        this.introductoryPriceAmountMicros = introductoryPriceAmountMicros;
    }

    /**
     *
     * @param introductoryPricePeriod
     * The introductoryPricePeriod
     */
    public void setIntroductoryPricePeriod(String introductoryPricePeriod) {
        this.introductoryPricePeriod = introductoryPricePeriod;
    }

    /**
     *
     * @param price
     * The price
     */
    public void setPrice(String price) {
        this.price = price;
    }

    /**
     *
     * @param priceAmountMacros
     * The priceAmountMacros
     */
    public void setPriceAmountMacros(String priceAmountMacros) {
        // Writes the same micros field that the "price_amount_micros" key fills.
        this.priceAmountMicros = priceAmountMacros;
    }

    /**
     *
     * @param priceCurrencyCode
     * The priceCurrencyCode
     */
    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    /**
     *
     * @param productId
     * The productId
     */
    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     *
     * @param title
     * The title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     *
     * @param type
     * The type
     */
    public void setType(String type) {
        this.type = type;
    }
}
