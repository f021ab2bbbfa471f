package com.obritec.sdk.model;

import android.content.Context;

import com.obritec.sdk.Bank;
import com.obritec.sdk.R;
import com.obritec.sdk.util.StringUtils2;
import com.obritec.sdk.model.server.res.Account;

/**
 * Money source the user can pay from; VTT sources carry extra card fields.
 */
public class MoneySource {

    public String bankCode;
    public String accountNumber;
    public String fee;
    public Account.AccountInfo info;
    public String vttBankCode;
    public String vttCardNumber;
    public String vttShortCardNumber;
    public boolean isVttMoneySource = false;

    /**
     * Empty or null bankCode falls back to the VTT prompt, so switch never sees null. The named
     * bank cases get the card wording; any other code gets the generic wording with the bank name.
     */
    public String getPinPrompt(Context context) {
        if (StringUtils2.isEmpty(bankCode)) {
            return context.getString(R.string.bp_enter_pin_to_pay_vtt);
        }
        switch (bankCode) {
            case "VTT":
                return context.getString(R.string.bp_enter_pin_to_pay_vtt);
            case "BMC":
            case "EMB":
            case "CBS":
            case "SSC":
                return context.getString(R.string.bp_enter_pin_to_pay_card,
                        Bank.getBank(bankCode).getBankName());
            default:
                return context.getString(R.string.bp_enter_pin_to_pay,
                        Bank.getBank(bankCode).getBankName());
        }
    }
}
