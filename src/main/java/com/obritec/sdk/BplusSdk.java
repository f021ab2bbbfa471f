package com.obritec.sdk;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.obritec.sdk.core.network.ApiClient;
import com.obritec.sdk.core.session.SessionStore;
import com.obritec.sdk.model.server.req.GetAccount;
import com.obritec.sdk.model.server.res.Account;
import com.obritec.sdk.ui.RequestLauncher;
import com.obritec.sdk.utils.DebugLog;
import com.obritec.sdk.utils.StringUtils2;

import java.io.IOException;
import java.util.Date;

@SuppressWarnings({"unused", "WeakerAccess"})
public class BplusSdk {

    // Result codes compared against result.code. The value 4 is not used.
    @Keep
    public static final class Error {
        public static final int PENDING = 0;
        public static final int SUCCESS = 1;
        public static final int FAILURE = 2;
        public static final int TIMEOUT_SERVER = 3;
        public static final int TIMEOUT_CLIENT = 5;
        public static final int UNKNOWN = -1;
    }

    // All SDK state is static and shared across the process, so only one flow runs at a time.
    private static String sdkKey, merchantSecureKey, userPhone = "", externalAccountId, accessCode;
    private static boolean canceledOnTouchOutside = true, debug;
    private static int timeOutSeconds = 5 * 60, requestCode = -1;
    private static long startTime;
    private static ResultListener resultListener;

    /**
     * Whether touching outside cancels the flow
     */
    @Keep
    public static boolean isCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    /**
     * Checks whether the given phone number has a Bankplus account
     */
    @Keep
    public static boolean checkAccount(Context context, String phone) throws IOException {
        // The API client is re-initialized on every call. The call runs synchronously via
        // execute(), so do not call this from the main thread.
        ApiClient.init(context, debug);
        return ((Account) ApiClient.handleResponse(context, true, ApiClient.getService().getAccount(GetAccount.forSpecialCase(phone)).execute())).haveBp();
    }

    /**
     * Clears the SDK state
     */
    @Keep
    public static void destroy() {
        SessionStore.clear();
        userPhone = null;
        sdkKey = null;
        merchantSecureKey = null;
        resultListener = null;
    }

    /**
     * Sets the external account id used to identify the paying account.<br/>
     * A different id clears the user phone and the cached session.<br/>
     * setUserPhoneNumber() resets this id to null.
     */
    @Keep
    public static void setExternalAccountId(String id) {
        // Throws NullPointerException on a null id. A changed id drops the phone and the cached
        // session.
        if (!id.equals(externalAccountId)) {
            externalAccountId = id;
            userPhone = null;
            SessionStore.clear();
        }
    }

    /**
     * Enables or disables debug output; only takes effect when the SDK was initialized in debug mode
     *
     * @param isDebug true to enable, false to disable
     */
    @Keep
    public static void enableDebug(boolean isDebug) {
        // Has no effect unless init was called with isDebug true.
        if (debug) DebugLog.enabled = isDebug;
    }

    /**
     * Validates the configuration and starts the flow for the given request code
     *
     * @param code the request code
     */
    private static void startRequest(Context context, int code) {
        // reset() clears the pending product, target and listener before throwing, so a failed
        // start leaves nothing pending.
        if (StringUtils2.isEmpty(sdkKey)) {
            reset();
            throw new RuntimeException("BplusSdk is not initialized. Please init the SDK using BplusSdk.init() first.");
        } else if (StringUtils2.isEmpty(merchantSecureKey)) {
            reset();
            throw new RuntimeException("No merchant key provided.");
        } else if (StringUtils2.isEmpty(accessCode)) {
            reset();
            throw new RuntimeException("No merchant access code provided.");
        }
        // Starts the timeout clock that isTimedOut measures against.
        startTime = new Date().getTime();
        ApiClient.init(context, debug); //Prepare the API client
        requestCode = code;
        RequestLauncher.start(context, code);
    }

    /**
     * Delivers the payment result to the listener and resets the state
     *
     * @param paymentResult the payment result
     */
    public static void notifyPaymentResult(@NonNull BpPaymentResult paymentResult) {
        // Without a listener the result is dropped and reset() is skipped, so SessionStore state
        // stays.
        if (resultListener == null) return;
        if (paymentResult.code == Error.SUCCESS) {
            resultListener.success(paymentResult);
        } else {
            resultListener.failed(paymentResult.code, paymentResult.message);
        }
        // Reset runs after the callback, so the listener is called once per result.
        reset();
    }

    /**
     * Delivers the transfer result to the listener and resets the state
     *
     * @param transferResult the transfer result
     */
    public static void notifyTransferResult(@NonNull BpTransferResult transferResult) {
        if (resultListener == null) return;
        if (transferResult.code == Error.SUCCESS) {
            resultListener.success(transferResult);
        } else {
            resultListener.failed(transferResult.code, transferResult.message);
        }
        reset();
    }

    public static String getAccessCode() {
        return accessCode;
    }

    public static String getExternalAccountId() {
        return externalAccountId;
    }

    /**
     * Get the merchant secure key for making request
     *
     * @return the merchant secure key
     */
    public static String getMerchantSecureKey() {
        return merchantSecureKey;
    }

    public static int getRequestCode() {
        return requestCode;
    }

    /**
     * Get the user phone number
     *
     * @return the user phone number
     */
    public static String getUserPhone() {
        return userPhone;
    }

    /**
     * Get the SDK key
     *
     * @return the SDK key
     */
    public static String getSdkKey() {
        return sdkKey;
    }

    /**
     * Check if your SDK session has been time out
     *
     * @return true if session has been time out, false if still valid
     */
    public static boolean isTimedOut() {
        // The multiplication is in int, so timeouts above about 2,147,483 seconds overflow. The
        // default of 300 seconds gives 300000 ms.
        return (new Date().getTime() - startTime) >= timeOutSeconds * 1000;
    }

    // Does not clear the transfer set by transfer(), userPhone or the keys.
    private static void reset() {
        SessionStore.setProduct(null);
        resultListener = null;
        SessionStore.setPayTarget(null);
    }

    /**
     * Payment Method
     * Pay to a merchant via Bankplus
     *
     * @param activity       the caller activity
     * @param product        the object representing a distinct product in Merchant
     * @param resultListener the callback containing payment result
     * @see ResultListener
     */
    @Keep
    public static void payMerchant(Context activity, BpProduct product, ResultListener<BpPaymentResult> resultListener) {
        BplusSdk.resultListener = resultListener;
        SessionStore.setProduct(product);
        // The listener and the product must be set before startRequest, which launches the UI. The
        // code passed to startRequest tells the launcher which flow to run.
        startRequest(activity, 147);
    }

    /**
     * Register for Bankplus
     *
     * @param activity       the caller activity
     * @param resultListener the callback containing registered phone number result
     * @see ResultListener
     */
    @Keep
    public static void register(Context activity, ResultListener<String> resultListener) {
        BplusSdk.resultListener = resultListener;
        startRequest(activity, 135);
    }

    /**
     * Initialize BplusSdk
     */
    @Keep
    public static void init(String sdkKey, boolean isDebug) {
        BplusSdk.sdkKey = sdkKey;
        BplusSdk.debug = isDebug;
        SessionStore.clear();
        // Re-init resets the phone, the timeout and the clock, and clears the secure key;
        // accessCode is kept.
        userPhone = "";
        timeOutSeconds = 5 * 60;
        startTime = 0;
        BplusSdk.merchantSecureKey = "";
    }

    @Keep
    public static void init(String sdkKey) {
        init(sdkKey, false);
    }

    @Keep
    public static void init(String sdkKey, String merchantSecureKey, String accessCode) {
        init(sdkKey, merchantSecureKey, accessCode, false);
    }

    @Keep
    public static void init(String sdkKey, String merchantSecureKey, String accessCode, boolean isDebug) {
        // Order matters: init(sdkKey, isDebug) blanks the secure key, so the key must be set after
        // it.
        init(sdkKey, isDebug);
        setMerchantSecureKey(merchantSecureKey);
        setAccessCode(accessCode);
    }

    /**
     * Set access code for access to merchant or app data on the server
     * If not set, RuntimeException will be thrown
     */
    @Keep
    public static void setAccessCode(String accessCode) {
        BplusSdk.accessCode = accessCode;
    }

    /**
     * Set whether touching outside cancels the flow
     *
     * @param isCanceledOnTouchOutside true to cancel on outside touch (default), false to ignore it
     */
    @Keep
    public static void setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside) {
        BplusSdk.canceledOnTouchOutside = isCanceledOnTouchOutside;
    }

    /**
     * Initialize the merchant secure key
     */
    @Keep
    public static void setMerchantSecureKey(String merchantSecureKey) {
        BplusSdk.merchantSecureKey = merchantSecureKey;
    }

    /**
     * Set to make SDK remember the specify time to finish the payment<br>
     *
     * @param seconds the time in seconds<br>
     */
    @Keep
    public static void setTimeOut(int seconds) {
        // There is no range check; zero or negative values make isTimedOut true at once.
        timeOutSeconds = seconds;
    }

    /**
     * Set current user phone number<br>
     * An empty number clears the phone and the external account id.<br>
     * Throws if the number is not a Viettel number of 10 to 12 characters.<br>
     */
    @Keep
    public static void setUserPhoneNumber(String number) {
        if (StringUtils2.isEmpty(number)) { //case empty string
            userPhone = null;
            externalAccountId = null;
        } else {
            // Length and carrier checks run on the normalized form, so the raw input may differ in
            // length. Valid lengths are 10 to 12 characters.
            String phone = StringUtils2.normalizePhone(number);
            if (phone.length() < 10) throw new RuntimeException("Phone too short (under 10 char)");
            if (phone.length() > 12) throw new RuntimeException("Phone too long (over 12 char)");
            if (!StringUtils2.isViettelPhone(phone)) throw new RuntimeException("Invalid phone number, not Viettel");
            // Setting the same number again keeps the session and the external account id.
            if (!phone.equals(userPhone)) { //Only reset when it's different
                userPhone = phone;
                externalAccountId = null;
                SessionStore.clear();
            }
        }
    }

    /**
     * Transfer Method
     * Transfer money to a Bankplus account/phone number
     *
     * @param activity       the caller activity
     * @param transfer       the object representing transferring information
     * @param resultListener the callback containing transfer result
     * @see ResultListener
     */
    @Keep
    public static void transfer(Context activity, BpTransfer transfer, ResultListener<BpTransferResult> resultListener) {
        BplusSdk.resultListener = resultListener;
        SessionStore.setTransfer(transfer);
        // The transfer is stored in SessionStore before the UI starts; reset() does not clear it.
        startRequest(activity, 256);
    }
}
