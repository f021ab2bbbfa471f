package com.obritec.sdk;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obritec.sdk.utils.StringUtils2;

/**
 * Target account of a payment or transfer
 */
@Keep
@SuppressWarnings({"unused", "WeakerAccess"})
public class BpPayTarget {
    // The bankName field holds the bank code, and bankUsername holds the account holder name given
    // in the third constructor argument.
    @NonNull
    private String bankAccount;
    @NonNull
    private String bankName;
    @Nullable
    private String bankUsername;

    /**
     * @param bankAccount Account Number in Bank
     * @param bankCode    Bank Code
     * @param bankName      Name of specified account in Bank
     */
    public BpPayTarget(@NonNull String bankAccount, @NonNull String bankCode, @Nullable String bankName) {
        // Fields are assigned before validation, so a throw leaves no object behind. The bank code
        // is stored in bankName, which getBankCode reads.
        this.bankAccount = bankAccount;
        this.bankName = bankCode;
        this.bankUsername = bankName;
        // An empty or null account number or bank code throws, while the holder name may be null.
        if (StringUtils2.isEmpty(bankAccount))
            throw new RuntimeException("Bank Account Number cannot be empty");
        if (StringUtils2.isEmpty(bankCode))
            throw new RuntimeException("Bank Code cannot be empty");
    }

    @NonNull
    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(@NonNull String bankAccount) {
        this.bankAccount = bankAccount;
    }

    @NonNull
    public String getBankCode() {
        return bankName;
    }

    // Despite its name, this replaces the value returned by getBankCode.
    public void setBankName(@NonNull String bankName) {
        this.bankName = bankName;
    }

    @Nullable
    public String getBankUsername() {
        return bankUsername;
    }

    public void setBankUsername(@Nullable String bankUsername) {
        this.bankUsername = bankUsername;
    }
}
