/*
 * Request body for registering an account. Its boxed fields can hold null, unlike primitives, so
 * an unset value stays null rather than defaulting to 0 or false. The long constructor sets
 * everything except facebookToken, and the two setters then replace the password or add a token
 * after construction.
 */
package us.brinonex.elsa.api.user.server.model.post;

import com.google.gson.annotations.SerializedName;

public class AccountRegBody {
    /**
     * A plain String, not the Type enum, so any value passes; Type.getType supplies lowercase
     * strings that fit here.
     */
    @SerializedName("type")
    private String type;

    @SerializedName("username")
    private String username;

    @SerializedName("native_language")
    private String nativeLanguage;

    @SerializedName("native_score")
    private Float nativeScore;

    @SerializedName("email")
    private String email;

    @SerializedName("password")
    private String password;

    @SerializedName("accept_emails")
    private Boolean acceptEmails;

    @SerializedName("referred_by")
    private String referredBy;

    @SerializedName("device_id")
    private String deviceId;

    @SerializedName("self_proficiency")
    private Integer selfProficiency;

    @SerializedName("learning_purpose")
    private String learningPurpose;

    @SerializedName("learning_commitment")
    private Integer learningCommitment;

    /**
     * Only setFacebookToken writes this field; neither constructor does.
     */
    @SerializedName("facebook_token")
    private String facebookToken;

    public AccountRegBody() {
    }

    /**
     * Twelve positional arguments with repeated types, such as several Strings in a row, so a
     * swapped pair compiles without error.
     */
    public AccountRegBody(String type, String username, String nativeLanguage, Float nativeScore, String email, String password, Boolean acceptEmails, String referredBy, String deviceId, Integer selfProficiency, String learningPurpose, Integer learningCommitment) {
        this.type = type;
        this.username = username;
        this.nativeLanguage = nativeLanguage;
        this.nativeScore = nativeScore;
        this.email = email;
        this.password = password;
        this.acceptEmails = acceptEmails;
        this.referredBy = referredBy;
        this.deviceId = deviceId;
        this.selfProficiency = selfProficiency;
        this.learningPurpose = learningPurpose;
        this.learningCommitment = learningCommitment;
    }

    public String getType() {
        return type;
    }

    public String getUsername() {
        return username;
    }

    public String getNativeLanguage() {
        return nativeLanguage;
    }

    public Float getNativeScore() {
        return nativeScore;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public Boolean getAcceptEmails() {
        return acceptEmails;
    }

    public String getReferredBy() {
        return referredBy;
    }

    public String getDeviceId() {
        return deviceId;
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

    public String getFacebookToken() {
        return facebookToken;
    }

    /**
     * Replaces whatever password the constructor set, including with null.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The only way to set facebookToken; call it before the body is serialized, because Gson reads
     * the fields at that moment.
     */
    public void setFacebookToken(String facebookToken) {
        this.facebookToken = facebookToken;
    }
}
