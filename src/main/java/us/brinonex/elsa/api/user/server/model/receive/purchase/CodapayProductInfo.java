package us.brinonex.elsa.api.user.server.model.receive.purchase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Immutable Gson model for a Codapay order; only fields marked with Expose are read or written
 * when the Gson instance excludes fields without it. Currency and country travel as numeric short
 * codes, not strings.
 */
public class CodapayProductInfo {

    @SerializedName("api_key")
    @Expose
    private final String apiKey;

    @SerializedName("order_id")
    @Expose
    private final String orderId;

    @SerializedName("currency")
    @Expose
    private final short currency;

    @SerializedName("country")
    @Expose
    private final short country;

    @SerializedName("environment")
    @Expose
    private final String environment;

    /**
     * Values are stored as given; no field is checked for null or range here.
     */
    public CodapayProductInfo(String apiKey, String orderId, short currency, short country, String environment) {
        this.apiKey = apiKey;
        this.orderId = orderId;
        this.currency = currency;
        this.country = country;
        this.environment = environment;
    }

    public String getApiKey() {
        return apiKey;
    }

    public short getCountry() {
        return country;
    }

    public short getCurrency() {
        return currency;
    }

    public String getEnvironment() {
        return environment;
    }

    public String getOrderId() {
        return orderId;
    }
}
