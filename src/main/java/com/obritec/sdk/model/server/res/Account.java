package com.obritec.sdk.model.server.res;

import com.obritec.sdk.util.StringUtils2;
import com.obritec.sdk.model.MoneySource;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Account lookup response; isHaveBp uses 1 for true.
 */
public class Account extends Otp {

    /**
     * Mã nguồn tiền được chấp nhận cho nguồn VTT
     */
    private static final List<String> ALLOWED_VTT_SOURCE = Arrays.asList("VTT", "BMC", "MB");
    /**
     * Phone number
     */
    @SerializedName("sender_msisdn")
    private String phone;
    /**
     * Is have BankPlus?
     */
    @SerializedName("is_bankplus")
    private int isHaveBp;
    @SerializedName("account_info")
    private List<AccountInfo> banks;
    @SerializedName("lst_bank_supported")
    private String supportedBanks;
    @SerializedName("vtbank_info")
    private String vttInfo;
    private String trueAccNumber;

    public List<AccountInfo> getBanks() {
        return banks;
    }

    public String getFormattedPhone() {
        return StringUtils2.formatPhone(phone);
    }

    public int getIsHaveBp() {
        return isHaveBp;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoneHeadZero() {
        return StringUtils2.formatPhone(StringUtils2.addHeadZero(phone));
    }

    public String getSupportedBanks() {
        return supportedBanks;
    }

    /**
     * Builds one VTT money source per "#"-separated entry of vttInfo whose "-"-separated head is
     * in ALLOWED_VTT_SOURCE. Returns an empty list when vttInfo is empty or no account has bank
     * code "VTT".
     */
    public List<MoneySource> getVttAccount() {

        List<MoneySource> vttAccounts = new ArrayList<>();
        if (StringUtils2.isEmpty(vttInfo)) {
            return vttAccounts;
        }

        AccountInfo vttAccountInfo = null;
        // banks must be non-null here, and each entry's bankCode must be non-null or equals
        // throws.
        for (AccountInfo accountInfo : banks) {
            if (accountInfo.bankCode.equals("VTT")) {
                vttAccountInfo = accountInfo;
                break;
            }
        }

        if (vttAccountInfo == null) {
            return vttAccounts;
        }

        //Split by '#'
        String[] accountArr = vttInfo.split("#");
        for (String account : accountArr) {
            //Split by '-'
            String[] cardArr = account.split("-");
            // An allowed entry with no "-" has no cardArr[1] and throws
            // ArrayIndexOutOfBoundsException; e.g. "VTT-123#MB-456" gives two sources.
            if (ALLOWED_VTT_SOURCE.contains(cardArr[0])) {
                MoneySource moneySource = new MoneySource();
                // Every such source reports bankCode "VTT"; the real source code is kept in
                // vttBankCode.
                moneySource.bankCode = "VTT";
                moneySource.vttBankCode = cardArr[0];
                moneySource.vttCardNumber = cardArr[1];
                moneySource.info = vttAccountInfo;
                moneySource.isVttMoneySource = true;
                moneySource.vttShortCardNumber = StringUtils2.shortenCardNumber(cardArr[1]);
                vttAccounts.add(moneySource);
            }
        }

        return vttAccounts;
    }

    /**
     * @return the part of the first '#' entry of vttInfo after its first '-', or null if vttInfo is empty
     */
    public String getVttCardNumber() {
        if (StringUtils2.isEmpty(vttInfo)) {
            return null;
        }

        // Cached on first call, so later changes to vttInfo are not seen. Splits only the first
        // "#" entry, so with several entries this holds the first card number.
        if (trueAccNumber == null) {
            String[] accountArr = vttInfo.split("#")[0].split("-");
            trueAccNumber = accountArr[1];
        }

        return trueAccNumber;
    }

    public boolean haveBp() {
        return isHaveBp == 1;
    }

    public void setBanks(List<AccountInfo> banks) {
        this.banks = banks;
    }

    public class AccountInfo {
        /**
         * Customer name
         */
        @SerializedName("customer_name")
        private String name;
        /**
         * Bank code
         */
        @SerializedName("bankcode")
        private String bankCode;
        /**
         * Identifier
         */
        @SerializedName("identifier")
        private String id;
        @SerializedName("active_status")
        private String activeStatus;
        @SerializedName("pin_status")
        private String pinStatus;

        public String getActiveStatus() {
            return activeStatus;
        }

        public String getBankCode() {
            return bankCode;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPinStatus() {
            return pinStatus;
        }
    }
}
