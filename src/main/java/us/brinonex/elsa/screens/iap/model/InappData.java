package us.brinonex.elsa.screens.iap.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Purchase record mapped by Gson; only fields marked with Expose and named by SerializedName are
 * read from or written to JSON.
 */
public class InappData {

    @SerializedName ( "productId" )
    @Expose
    private String productId;

    @SerializedName ( "purchaseToken" )
    @Expose
    private String purchaseToken;

    @SerializedName ( "developerPayload" )
    @Expose
    private String developerPayload;

    @SerializedName ( "packageName" )
    @Expose
    private String packageName;

    /**
     * A primitive long, so a missing "purchaseTime" key leaves zero rather than null, unlike the
     * boxed purchaseState and autoRenewing.
     */
    @SerializedName ( "purchaseTime" )
    @Expose
    private long purchaseTime;

    /**
     * Boxed, so an absent key stays null; callers must check before unboxing.
     */
    @SerializedName ( "purchaseState" )
    @Expose
    private Integer purchaseState;

    /**
     * Null when the key is absent, which differs from an explicit false.
     */
    @SerializedName ( "autoRenewing" )
    @Expose
    private Boolean autoRenewing;

    /**
     *
     * @return
     * The autoRenewing
     */
    public Boolean getAutoRenewing() {
        return autoRenewing;
    }

    /**
     *
     * @return
     * The developerPayload
     */
    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     *
     * @return
     * The packageName
     */
    public String getPackageName() {
        return packageName;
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
     * The purchaseState
     */
    public Integer getPurchaseState() {
        return purchaseState;
    }

    /**
     *
     * @return
     * The purchaseTime
     */
    public long getPurchaseTime() {
        return purchaseTime;
    }

    /**
     *
     * @return
     * The purchaseToken
     */
    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     *
     * @param autoRenewing
     * The autoRenewing
     */
    public void setAutoRenewing(Boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    /**
     *
     * @param developerPayload
     * The developerPayload
     */
    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    /**
     *
     * @param packageName
     * The packageName
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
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
     * @param purchaseState
     * The purchaseState
     */
    public void setPurchaseState(Integer purchaseState) {
        this.purchaseState = purchaseState;
    }

    /**
     *
     * @param purchaseTime
     * The purchaseTime
     */
    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    /**
     *
     * @param purchaseToken
     * The purchaseToken
     */
    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
