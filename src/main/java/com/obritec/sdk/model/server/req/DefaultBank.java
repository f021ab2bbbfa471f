package com.obritec.sdk.model.server.req;

public class DefaultBank extends BaseReq {
    public String sender_msisdn;
    public String moneySource;
    public String pin;
    /**
     * Default is overwritten by the constructor, even with null.
     */
    public String moneySourceBankCode = "VTT";

    /**
     * Sets cmd itself, so every DefaultBank request uses the same command.
     */
    public DefaultBank(String sender_msisdn, String moneySource, String pin, String moneySourceBankCode) {
        this.cmd = "SETUP_CURRENT_MONEYSOURCE_VTBANK";
        this.sender_msisdn = sender_msisdn;
        this.moneySource = moneySource;
        this.pin = pin;
        this.moneySourceBankCode = moneySourceBankCode;
    }
}
