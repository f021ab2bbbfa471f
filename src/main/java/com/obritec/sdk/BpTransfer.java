package com.obritec.sdk;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.obritec.sdk.utils.StringUtils2;

/**
 * Class for setting up a transfer,
 * either to a Bankplus phone number
 * or to a bank account
 */
@SuppressWarnings("unused")
@Keep
public class BpTransfer {
    /**
     * A transfer goes to a phone number or to a pay target. When both are given, the phone is
     * still stored and validated.
     */
    private String phone, content, price, orderId;
    private BpPayTarget bankAccount;

    /**
     * Initiate BpTransfer with PayTarget
     *
     * @param content    Additional content, set null for if not need
     * @param price      raw price, use 2000 instead of 2000*1000
     * @param quantity   Number of products
     * @param bankAccount PayTarget object representing an customer account
     * @param orderId    OrderID, must be unique
     */
    public BpTransfer(String content, long price, int quantity, @NonNull BpPayTarget bankAccount, @NonNull String orderId) {
        // The quantity multiplies the price before the zero check, so a zero quantity gives price
        // "0", which is rejected.
        this(content, price * quantity, bankAccount, orderId);
    }

    /**
     * Initiate BpTransfer with phone
     *
     * @param content  Transfer content
     * @param price    raw price, use 2000 instead of 2000*1000
     * @param quantity Number of products
     * @param phone    Phone number in users Bankplus
     * @param orderId  OrderID, must be unique
     */
    public BpTransfer(String content, long price, int quantity, @NonNull String phone, @NonNull String orderId) {
        this(content, price * quantity, phone, orderId);
    }

    public BpTransfer(String content, long price, @NonNull BpPayTarget bankAccount, @NonNull String orderId) {
        // Null phone: this is a transfer to a bank account.
        this(content, Long.toString(price), null, bankAccount, orderId);
    }

    public BpTransfer(String content, long price, @NonNull String phone, @NonNull String orderId) {
        // Null pay target: this is a transfer to a phone number.
        this(content, Long.toString(price), phone, null, orderId);
    }

    /**
     * Initiate BpTransfer with PayTarget
     * Example
     * p = 2;
     * isThousand =  true;=> price = 2000;
     *
     * @param content    Transfer content
     * @param price      raw price
     * @param isThousand Set to true if price in thousand unit for quickly entering price
     * @param bankAccount      PayTarget object representing an customer account
     * @param orderId    OrderID, must be unique
     */
    public BpTransfer(String content, long price, boolean isThousand, @NonNull BpPayTarget bankAccount, @NonNull String orderId) {
        // With isThousand set, the price is multiplied by 1000, so 2 becomes 2000.
        this(content, (isThousand ? price * 1000 : price), bankAccount, orderId);
    }

    /**
     * Initiate BpTransfer with phone
     *
     * @param content    Transfer content
     * @param price      raw price
     * @param isThousand Set to true if price in thousand unit for quickly entering price
     * @param phone      Phone number in users Bankplus
     * @param orderId    OrderID, must be unique
     */
    public BpTransfer(String content, long price, boolean isThousand, @NonNull String phone, @NonNull String orderId) {
        this(content, (isThousand ? price * 1000 : price), phone, orderId);
    }

    private BpTransfer(String content, String price, String phone, BpPayTarget bankAccount, @NonNull String orderId) {
        this.content = content;
        this.price = price;
        this.phone = phone;
        this.bankAccount = bankAccount;
        this.orderId = orderId;

        // Throws when there is no phone and there is either no target or a target with an empty
        // account number.
        if (StringUtils2.isEmpty(phone) && (bankAccount == null || StringUtils2.isEmpty(bankAccount.getBankAccount())))
            throw new RuntimeException("Phone or PayTarget cannot be empty");
        // Only a non-empty phone has its format checked.
        if (!StringUtils2.isEmpty(phone) && !StringUtils2.isValidPhone(phone))
            throw new RuntimeException("Invalidated phone number");
        // Only exactly zero is rejected; negative amounts pass this check.
        if (price.equals("0")) throw new RuntimeException("Price cannot be 0");
        if (StringUtils2.isEmpty(orderId)) throw new RuntimeException("OrderId cannot be empty");
        // Empty content is replaced with a default message, so getContent never returns empty
        // after construction.
        if (StringUtils2.isEmpty(content)) this.content = "Chuyển tiền qua Bankplus";
    }

    /**
     * Throws NullPointerException for a phone transfer, because the target is null there.
     */
    public String getBankAccount() {
        return bankAccount.getBankAccount();
    }

    public String getBankCode() {
        return bankAccount.getBankCode();
    }

    public String getContent() {
        return content;
    }

    public String getFormattedAmount() {
        return StringUtils2.formatMoney(price) + "đ";
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPhone() {
        return phone;
    }

    public String getPrice() {
        return price;
    }



    /**
     * Get the pay target of this transfer
     *
     * @return The pay target, or null for a transfer to a phone number
     * @see BpPayTarget
     */
    public BpPayTarget getTarget() {
        return bankAccount;
    }
}
