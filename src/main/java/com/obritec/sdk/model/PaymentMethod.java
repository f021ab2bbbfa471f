package com.obritec.sdk.model;

import androidx.annotation.DrawableRes;

import com.obritec.sdk.R;

/**
 * Fixed set of payment choices exposed as shared constants, so setters change them for every user.
 */
public class PaymentMethod {

    /**
     * Both methods share the same icon resource; only the name differs.
     */
    public static final PaymentMethod BANKPLUS = new PaymentMethod("Thanh toán với BankPlus", R.drawable.ic_vtt);
    public static final PaymentMethod CARD = new PaymentMethod("Thanh toán bằng thẻ quốc tế", R.drawable.ic_vtt);
    @DrawableRes
    private int iconRes;
    private String name;

    private PaymentMethod(String name, @DrawableRes int iconRes) {
        this.name = name;
        this.iconRes = iconRes;
    }


    public int getIconRes() {
        return iconRes;
    }

    public String getName() {
        return name;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setName(String name) {
        this.name = name;
    }
}
