/*
 * Holds one string per payment option key, from google_play_store through one_pay_store; a key
 * absent from the reply leaves its field null.
 */
package us.brinonex.elsa.api.user.server.model.receive.purchase;

import com.google.gson.annotations.SerializedName;

public class PaymentOptions {
    @SerializedName("google_play_store")
    private String googlePlayStore;

    @SerializedName("direct_bank_transfer_vn")
    private String directBankTransferVn;

    @SerializedName("cod_vn")
    private String codVn;

    @SerializedName("instamojo")
    private String instamojo;

    @SerializedName("one_pay_store")
    private String onePayStore;

    public PaymentOptions() {
    }

    /**
     * Sets four of the five options. onePayStore is filled only by deserialization, so
     * getOnePayStore on an object built here always returns null.
     */
    public PaymentOptions(String googlePlayStore, String directBankTransferVn, String codVn, String instamojo) {
        this.googlePlayStore = googlePlayStore;
        this.directBankTransferVn = directBankTransferVn;
        this.codVn = codVn;
        this.instamojo = instamojo;
    }

    public String getGooglePlayStore() {
        return googlePlayStore;
    }

    public String getDirectBankTransferVn() {
        return directBankTransferVn;
    }

    public String getCodVn() {
        return codVn;
    }

    public String getInstamojo() {
        return instamojo;
    }

    public String getOnePayStore() {
        return onePayStore;
    }
}
