package com.obritec.sdk.model.server.res;

import com.obritec.sdk.model.PaymentMethod;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Merchant extends BaseRes {
    @SerializedName("merchant_name")
    public String name;
    @SerializedName("merchant_code")
    public String id;
    @SerializedName("icon_url")
    public String imageUrl;
    /**
     * The JSON key spelling must match the server exactly; correcting it would stop this field
     * from being filled.
     */
    @SerializedName("lstBankSuppoted")
    public String lstBankSupported;

    @SerializedName("payment_type")
    public int paymentType;
    @SerializedName("package_name")
    public String packageName;
    @SerializedName("require_login")
    public int isNeedLogin; // 0, 1
    public String serviceCode;

    public int loginByMsisdn;

    /**
     * Lists start empty and are not filled from JSON keys, so they stay empty until set by other
     * code.
     */
    public List<String> supportedBanks = new ArrayList<>();
    public List<String> needNameBanks = new ArrayList<>();
    public String needNameBank;


    public List<PaymentMethod> methods = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<PaymentMethod> getMethods() {
        return methods;
    }

    public String getName() {
        return name;
    }

    /**
     * Only 1 counts as needing login; any other value is treated as no login.
     */
    public boolean isNeedLogin() {
        return isNeedLogin == 1;
    }

    /**
     * True when loginByMsisdn is 0, including when the server omits it.
     */
    public boolean isOnlyExternalAccSupport() {
        return loginByMsisdn == 0;
    }
}
