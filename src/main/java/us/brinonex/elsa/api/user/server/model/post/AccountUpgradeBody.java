/*
 * Request body for upgrading an account, with three constructors that each fill a different subset
 * of fields and leave the rest null. The fourteen-argument form sets profile, preference and
 * onboarding fields. The four-argument form sets only the device and app identifiers, and the
 * one-argument form sets only the native score. All fields are boxed or strings, so an unset field
 * stays null, and no setter exists to change one later.
 */
package us.brinonex.elsa.api.user.server.model.post;

import com.google.gson.annotations.SerializedName;

public class AccountUpgradeBody {
    @SerializedName("username")
    private String username;

    @SerializedName("email")
    private String email;

    @SerializedName("password")
    private String password;

    @SerializedName("facebook_token")
    private String facebookToken;

    /**
     * Boxed Float, so null means unset while 0.0f is a value that was set.
     */
    @SerializedName("native_score")
    private Float nativeScore;

    @SerializedName("native_language")
    private String nativeLanguage;

    /**
     * Three Boolean fields in a row; null, true and false are three distinct states for each.
     */
    @SerializedName("finish_onboard")
    private Boolean finishOnboard;

    @SerializedName("accept_notifications")
    private Boolean acceptNotifications;

    @SerializedName("accept_emails")
    private Boolean acceptEmails;

    @SerializedName("location")
    private String location;

    @SerializedName("referred_by")
    private String referredBy;

    @SerializedName("self_proficiency")
    private Integer selfProficiency;

    @SerializedName("learning_purpose")
    private String learningPurpose;

    @SerializedName("learning_commitment")
    private Integer learningCommitment;

    @SerializedName("advertising_id")
    private String advertisingId;

    @SerializedName("firebase_instance_id")
    private String firebaseInstanceId;

    @SerializedName("appsflyer_id")
    private String appsflyerId;

    @SerializedName("app_package")
    private String appPackage;

    public AccountUpgradeBody() {
    }

    /**
     * Sets every field except advertisingId, firebaseInstanceId, appsflyerId and appPackage. Many
     * neighbouring parameters share a type, such as three Booleans in a row and several Strings,
     * so swapped arguments still compile.
     */
    public AccountUpgradeBody(String username, String email, String password, String facebookToken, Float nativeScore, String nativeLanguage, Boolean finishOnboard, Boolean acceptNotifications, Boolean acceptEmails, String location, String referredBy, Integer selfProficiency, String learningPurpose, Integer learningCommitment) {
        this.username = username;
        this.email = email;
        this.password = password;
        this.facebookToken = facebookToken;
        this.nativeScore = nativeScore;
        this.nativeLanguage = nativeLanguage;
        this.finishOnboard = finishOnboard;
        this.acceptNotifications = acceptNotifications;
        this.acceptEmails = acceptEmails;
        this.location = location;
        this.referredBy = referredBy;
        this.selfProficiency = selfProficiency;
        this.learningPurpose = learningPurpose;
        this.learningCommitment = learningCommitment;
    }

    /**
     * Four String parameters in a row whose order must match advertisingId, firebaseInstanceId,
     * appsflyerId and appPackage, because the compiler cannot catch a swap. Every profile field
     * stays null.
     */
    public AccountUpgradeBody(String advertisingId, String firebaseInstanceId, String appsflyerId, String appPackage) {
        this.advertisingId = advertisingId;
        this.firebaseInstanceId = firebaseInstanceId;
        this.appsflyerId = appsflyerId;
        this.appPackage = appPackage;
    }

    /**
     * Builds a body with only nativeScore set; for example, new AccountUpgradeBody(0.8f) leaves
     * the other seventeen fields null.
     */
    public AccountUpgradeBody(Float nativeScore) {
        this.nativeScore = nativeScore;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getFacebookToken() {
        return facebookToken;
    }

    public Float getNativeScore() {
        return nativeScore;
    }

    public String getNativeLanguage() {
        return nativeLanguage;
    }

    public Boolean getFinishOnboard() {
        return finishOnboard;
    }

    public Boolean getAcceptNotifications() {
        return acceptNotifications;
    }

    public Boolean getAcceptEmails() {
        return acceptEmails;
    }

    public String getLocation() {
        return location;
    }

    public String getReferredBy() {
        return referredBy;
    }

    public Integer getSelfProficiency() {
        return selfProficiency;
    }

    public String getLearningPurpose() {
        return learningPurpose;
    }

    public Integer getLearningCommitment() {
        return learningCommitment;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public String getFirebaseInstanceId() {
        return firebaseInstanceId;
    }

    public String getAppsflyerId() {
        return appsflyerId;
    }

    public String getAppPackage() {
        return appPackage;
    }
}
