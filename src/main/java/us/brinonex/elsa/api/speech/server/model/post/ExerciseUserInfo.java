/*
 * Holds the user and device context that an exercise summary nests under user_info: user
 * information, device model, app version, user language and subscription. Each is a string under
 * its own key.
 */
package us.brinonex.elsa.api.speech.server.model.post;

import com.google.gson.annotations.SerializedName;

public class ExerciseUserInfo {
    @SerializedName("user_information")
    private String userInformation;

    @SerializedName("device_model")
    private String deviceModel;

    @SerializedName("app_version")
    private String appVersion;

    @SerializedName("user_language")
    private String userLanguage;

    @SerializedName("subscription")
    private String subscription;

    public ExerciseUserInfo() {
    }

    /**
     * Five string parameters in a row let swapped arguments compile. The order must match
     * userInformation, deviceModel, appVersion, userLanguage, subscription.
     */
    public ExerciseUserInfo(String userInformation, String deviceModel, String appVersion, String userLanguage, String subscription) {
        this.userInformation = userInformation;
        this.deviceModel = deviceModel;
        this.appVersion = appVersion;
        this.userLanguage = userLanguage;
        this.subscription = subscription;
    }

    public String getUserInformation() {
        return userInformation;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getUserLanguage() {
        return userLanguage;
    }

    public String getSubscription() {
        return subscription;
    }
}
