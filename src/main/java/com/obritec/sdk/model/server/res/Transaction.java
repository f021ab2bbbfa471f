package com.obritec.sdk.model.server.res;

import com.google.gson.annotations.SerializedName;

public class Transaction {

    /**
     * Boxed so a missing status stays null instead of 0.
     */
    @SerializedName("payment_trans_status")
    public Integer status;

}
