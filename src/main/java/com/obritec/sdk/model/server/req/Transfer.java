package com.obritec.sdk.model.server.req;

import androidx.annotation.Nullable;

import com.obritec.sdk.BpPayTarget;

/**
 * Transfer request; the command sent depends on whether a pay target and an OTP are supplied.
 */
public class Transfer extends BaseReq {

    public String sender_msisdn;
    public String receiver_msisdn;

    /**
     * Mã ngân hàng (nguồn rút tiền)
     */
    public String bankcode;

    /**
     * Mã ngân hàng (nguồn nhận tiền)
     */
    public String receiver_bankcode;

    /**
     * Tài khoản ngân hàng
     */
    public String receiver_account_number;

    public String vtbank_source_money;
    public String pin;

    public String otp;

    public String otp_trans_id;

    public String order_id;
    public String trans_amount;
    public String receiver_name;

    /**
     * @param sender_msisdn        Số điện thoại người gửi
     * @param receiver_msisdn      Số điện thoại người nhận
     * @param bankcode             mã ngân hàng
     * @param receiver_bankcode    Mã ngân hàng người nhận
     * @param bpPayTarget          Thông tin mã thanh toán
     * @param vtbank_source_money  Tài khoản để rút tiền
     * @param pin                  Mật khẩu xác thực
     * @param order_id             mã đơn hàng
     * @param trans_amount         số tiền
     * @param receiver_name        tên người nhận
     */
    public Transfer(String sender_msisdn, String receiver_msisdn,
                    String bankcode, String receiver_bankcode,
                    @Nullable BpPayTarget bpPayTarget,
                    String vtbank_source_money,
                    String pin, String order_id, String trans_amount, String receiver_name) {

        // Default command for a transfer request that does not yet carry an OTP.
        this.cmd = "OTP_TRANSFER_MOBILE";

        this.sender_msisdn = sender_msisdn;
        this.receiver_msisdn = receiver_msisdn;
        this.bankcode = bankcode;
        this.receiver_bankcode = receiver_bankcode;


        // A pay target switches to an inside-transfer command and replaces the receiver bank code
        // passed in with the target's own, so that argument is ignored when a target is given.
        if (bpPayTarget != null) {
            this.receiver_account_number = bpPayTarget.getBankAccount();
            this.receiver_bankcode = bpPayTarget.getBankCode();

            this.cmd = "OTP_MONEY_TRANSER_INSIDE";
        }

        this.vtbank_source_money = vtbank_source_money;

        this.pin = pin;
        this.order_id = order_id;
        this.trans_amount = trans_amount;
        this.receiver_name = receiver_name;
    }

    /**
     * @param sender_msisdn        Số điện thoại người gửi
     * @param receiver_msisdn      Số điện thoại người nhận
     * @param bankcode             mã ngân hàng
     * @param receiver_bankcode    Mã ngân hàng người nhận
     * @param bpPayTarget          Thông tin mã thanh toán
     * @param vtbank_source_money  Tài khoản để rút tiền
     * @param pin                  Mật khẩu xác thực
     * @param otp                  OTP ngân hàng
     * @param otp_trans_id         Mã xác thực OTP
     * @param order_id             mã đơn hàng
     * @param trans_amount         số tiền
     * @param receiver_name        tên người nhận
     */
    public Transfer(String sender_msisdn, String receiver_msisdn,
                    String bankcode, String receiver_bankcode,
                    @Nullable BpPayTarget bpPayTarget,
                    String vtbank_source_money,
                    String pin, String otp, String otp_trans_id,
                    String order_id, String trans_amount, String receiver_name) {
        // Must run first; it sets all shared fields and a cmd that the next line replaces.
        this(sender_msisdn, receiver_msisdn, bankcode, receiver_bankcode, bpPayTarget, vtbank_source_money,
                pin, order_id, trans_amount, receiver_name);

        // Overrides the cmd chosen by the chained constructor: with an OTP the command drops the
        // "OTP_" prefix, e.g. "OTP_TRANSFER_MOBILE" becomes "TRANSFER_MOBILE".
        this.cmd = bpPayTarget == null ? "TRANSFER_MOBILE" : "MONEY_TRANSER_INSIDE";
        this.otp = otp;
        this.otp_trans_id = otp_trans_id;
    }
}
