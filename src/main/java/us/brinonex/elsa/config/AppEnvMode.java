package us.brinonex.elsa.config;

import us.brinonex.elsa.BuildConfig;
import us.brinonex.elsa.utils.StringUtils;

// APP ENVIRONMENT MODES - DEV, STAGING and PROD ONLY
public enum AppEnvMode {

    /**
     * Argument order must match the constructor: speech, content, user server URLs, Facebook id,
     * Amplitude key, web socket URL, then merchant, access and secret codes.
     */
    DEV(
            BuildConfig.SPEECH_SERVER_TEST_URL,
            BuildConfig.CONTENT_SERVER_TEST_URL,
            BuildConfig.USER_SERVER_TEST_DEV_URL,
            BuildConfig.DEV_FACEBOOK_APP_ID,
            BuildConfig.DEV_AMPLITUDE_API_KEY,
            BuildConfig.SPEECH_SERVER_WEB_SOCKET_STAG_URL,
            BuildConfig.VIETTEL_SDK_MERCHANT_CODE_DEV,
            BuildConfig.VIETTEL_SDK_ACCESS_CODE_DEV,
            BuildConfig.VIETTEL_SDK_SECRET_KEY_DEV),

    /**
     * STAG shares every value with DEV except the user server URL.
     */
    STAG(
            BuildConfig.SPEECH_SERVER_TEST_URL,
            BuildConfig.CONTENT_SERVER_TEST_URL,
            BuildConfig.USER_SERVER_TEST_STAG_URL,
            BuildConfig.DEV_FACEBOOK_APP_ID,
            BuildConfig.DEV_AMPLITUDE_API_KEY,
            BuildConfig.SPEECH_SERVER_WEB_SOCKET_STAG_URL,
            BuildConfig.VIETTEL_SDK_MERCHANT_CODE_DEV,
            BuildConfig.VIETTEL_SDK_ACCESS_CODE_DEV,
            BuildConfig.VIETTEL_SDK_SECRET_KEY_DEV),

    /**
     * Only PROD uses the production servers and keys; ServerConnectionConfig relies on this value
     * to disable URL editing.
     */
    PROD(
            BuildConfig.SPEECH_SERVER_URL,
            BuildConfig.CONTENT_SERVER_URL,
            BuildConfig.USER_SERVER_URL,
            BuildConfig.PROD_FACEBOOK_APP_ID,
            BuildConfig.PROD_AMPLITUDE_API_KEY,
            BuildConfig.SPEECH_SERVER_WEB_SOCKET_URL,
            BuildConfig.VIETTEL_SDK_MERCHANT_CODE_PROD,
            BuildConfig.VIETTEL_SDK_ACCESS_CODE_PROD,
            BuildConfig.VIETTEL_SDK_SECRET_KEY_PROD);

    private final String speechServerUrl;
    private final String contentServerUrl;
    private final String userServerUrl;
    private final String facebookAppId;
    private final String amplitudeAPIKey;
    private final String webSocketUrl;
    private final String viettelMerchantCode;
    private final String viettelAccessCode;
    private final String viettelSecretKey;

    AppEnvMode(String speechServerUrl, String contentServerUrl, String userServerUrl,
               String facebookAppId, String amplitudeAPIKey, String webSocketUrl,
               String viettelMerchantCode, String viettelAccessCode, String viettelSecretKey) {
        this.speechServerUrl = speechServerUrl;
        this.contentServerUrl = contentServerUrl;
        this.userServerUrl = userServerUrl;
        this.facebookAppId = facebookAppId;
        this.amplitudeAPIKey = amplitudeAPIKey;
        this.webSocketUrl = webSocketUrl;
        this.viettelMerchantCode = viettelMerchantCode;
        this.viettelAccessCode = viettelAccessCode;
        this.viettelSecretKey = viettelSecretKey;
    }

    // Get App env mode using str name
    public static AppEnvMode get(String appModeStr) {
        // Null or empty input also yields STAG rather than an error.
        if (StringUtils.isNullOrEmpty(appModeStr)) {
            return STAG;
        }

        for (AppEnvMode appEnvMode : AppEnvMode.values()) {
            // Matches the enum constant name ignoring case, so "prod" or "Prod" both give PROD;
            // "staging" gives STAG only through the fallback.
            if (appEnvMode.toString().equalsIgnoreCase(appModeStr)) {
                return appEnvMode;
            }
        }
        // No match falls back to STAG.
        return STAG;
    }

    public String getAmplitudeAPIKey() {
        return amplitudeAPIKey;
    }

    public String getContentServerUrl() {
        return contentServerUrl;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public String getSpeechServerUrl() {
        return speechServerUrl;
    }

    public String getUserServerUrl() {
        return userServerUrl;
    }

    public String getViettelAccessCode() {
        return viettelAccessCode;
    }

    public String getViettelMerchantCode() {
        return viettelMerchantCode;
    }

    public String getViettelSecretKey() {
        return viettelSecretKey;
    }

    public String getWebSocketUrl() {
        return webSocketUrl;
    }
}
