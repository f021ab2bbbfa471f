/*
 * Holds the user's profile as the server sends it, nested inside the login, registration and
 * upgrade replies. The flags are of two kinds: primitive booleans read false when their key is
 * missing, while Boolean and Integer fields read null. A null there therefore means the server
 * sent nothing, not false or 0. Callers unboxing getFreeTrial, getAcceptNotifications or similar
 * getters must check for null first.
 */
package us.brinonex.elsa.api.user.server.model.receive;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class Profile {
    @SerializedName("user_id")
    private String userId;

    @SerializedName("username")
    private String username;

    @SerializedName("email")
    private String email;

    @SerializedName("native_language")
    private String nativeLanguage;

    /**
     * nativeScore is a nullable Float, null when the reply omits it.
     */
    @SerializedName("native_score")
    private Float nativeScore;

    /**
     * finish_onboard and finish_onboard_on_web are two independent flags, and neither is set from
     * the other.
     */
    @SerializedName("finish_onboard")
    private boolean finishOnboard;

    @SerializedName("finish_onboard_on_web")
    private boolean finishOnboardOnWeb;

    @SerializedName("imported_from_parse")
    private boolean importedFromParse;

    /**
     * Boxed fields from here on (freeTrial, nativeStrictness, acceptNotifications, acceptEmails
     * and the later Boolean and Integer fields) are null when absent, unlike the primitive flags.
     */
    @SerializedName("free_trial")
    private Boolean freeTrial;

    @SerializedName("native_strictness")
    private Integer nativeStrictness;

    @SerializedName("accept_notifications")
    private Boolean acceptNotifications;

    @SerializedName("accept_emails")
    private Boolean acceptEmails;

    /**
     * referral is a plain flag while referredBy holds a string, and the two are stored
     * independently of each other.
     */
    @SerializedName("referral")
    private boolean referral;

    @SerializedName("referred_by")
    private String referredBy;

    @SerializedName("location")
    private String location;

    @SerializedName("bootstrap")
    private boolean bootstrap;

    /**
     * registrationDate is kept as the raw string from the reply, and nothing here parses it.
     */
    @SerializedName("registration_date")
    private String registrationDate;

    @SerializedName("self_proficiency")
    private Integer selfProficiency;

    @SerializedName("learning_commitment")
    private Integer learningCommitment;

    @SerializedName("learning_purpose")
    private String learningPurpose;

    @SerializedName("host")
    private boolean host;

    @SerializedName("competitive_mode")
    private Boolean competitiveMode;

    @SerializedName("daily_reminder")
    private Boolean dailyReminder;

    @SerializedName("display_language")
    private String displayLanguage;

    @SerializedName("early_access")
    private Boolean earlyAccess;

    @SerializedName("gpt_consent")
    private Boolean gptConsent;

    /**
     * organizations is null when the key is absent, and the getter returns the stored list itself.
     */
    @SerializedName("organizations")
    private List<String> organizations;

    @SerializedName("phone_number")
    private String phoneNumber;

    @SerializedName("mini_program")
    private boolean miniProgram;

    public Profile() {
    }

    /**
     * Sets nine core fields; every other field keeps its default of false or null.
     */
    public Profile(String userId, String username, String email, String nativeLanguage, Float nativeScore, boolean finishOnboard, String referredBy, String registrationDate, boolean host) {
        this.userId = userId;
        this.username = username;
        this.email = email;
        this.nativeLanguage = nativeLanguage;
        this.nativeScore = nativeScore;
        this.finishOnboard = finishOnboard;
        this.referredBy = referredBy;
        this.registrationDate = registrationDate;
        this.host = host;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getNativeLanguage() {
        return nativeLanguage;
    }

    public Float getNativeScore() {
        return nativeScore;
    }

    public boolean isFinishOnboard() {
        return finishOnboard;
    }

    public boolean isFinishOnboardOnWeb() {
        return finishOnboardOnWeb;
    }

    public boolean isImportedFromParse() {
        return importedFromParse;
    }

    public Boolean getFreeTrial() {
        return freeTrial;
    }

    public Integer getNativeStrictness() {
        return nativeStrictness;
    }

    public Boolean getAcceptNotifications() {
        return acceptNotifications;
    }

    public Boolean getAcceptEmails() {
        return acceptEmails;
    }

    public boolean isReferral() {
        return referral;
    }

    public String getReferredBy() {
        return referredBy;
    }

    public String getLocation() {
        return location;
    }

    public boolean isBootstrap() {
        return bootstrap;
    }

    public String getRegistrationDate() {
        return registrationDate;
    }

    public Integer getSelfProficiency() {
        return selfProficiency;
    }

    public Integer getLearningCommitment() {
        return learningCommitment;
    }

    public String getLearningPurpose() {
        return learningPurpose;
    }

    public boolean isHost() {
        return host;
    }

    public Boolean getCompetitiveMode() {
        return competitiveMode;
    }

    public Boolean getDailyReminder() {
        return dailyReminder;
    }

    public String getDisplayLanguage() {
        return displayLanguage;
    }

    public Boolean getEarlyAccess() {
        return earlyAccess;
    }

    public Boolean getGptConsent() {
        return gptConsent;
    }

    public List<String> getOrganizations() {
        return organizations;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isMiniProgram() {
        return miniProgram;
    }
}
