/*
 * Holds the profile fields. Three constructors fill different subsets, and the fields a
 * constructor doesn't set keep their defaults: null for objects and boxed values, false, 0, or -1
 * for the two preset ints. Only a few fields have setters and can change after construction.
 */
package us.brinonex.elsa.user;

import java.util.List;

/**
 * The signed-in user's profile as the app keeps it in the preference store (as Gson JSON).
 */
public class UserProfile {
    private String userId;
    private String username;
    private String nativeLanguage;
    /**
     * Boxed so that null can mean no score was given, as with the short constructor.
     */
    private Float nativeScore;
    private boolean finishOnboard;
    private boolean importedFromParse;
    /**
     * Boxed Booleans and Integers stay null when unset, and reading them into a primitive then
     * throws NullPointerException, so check before unboxing.
     */
    private Boolean freeTrial;
    private Integer nativeStrictness;
    private Boolean acceptNotifications;
    private Boolean acceptEmails;
    private String email;
    private UserProfileType userType;
    private boolean referral;
    private String referredBy;
    private String location;
    private boolean bootstrap;
    private String registrationDate;
    /**
     * -1 survives only through the short constructor; the two long constructors overwrite it with
     * their argument.
     */
    private int selfProficiency = -1;
    private int learningCommitment = -1;
    private String learningPurpose;
    /**
     * Filled only by the short constructor or setInputName.
     */
    private String inputName;
    /**
     * Epoch milliseconds; only the short constructor and the setter change it from 0.
     */
    private long userCreationTimeStamp;
    private boolean miniProgram;
    private Boolean dailyReminder;
    private List<String> organizations;
    private boolean finishOnboardOnWeb;
    private Boolean competitiveMode;
    private String phoneNumber;
    private String displayLanguage;
    private Boolean gptConsent;
    private Boolean earlyAccess;

    /**
     * Fills the twenty core fields. The fields from miniProgram on stay false or null, inputName
     * stays null and the creation time stays 0.
     */
    public UserProfile(String userId, String username, String nativeLanguage, Float nativeScore, boolean finishOnboard,
                       boolean importedFromParse, Boolean freeTrial, Integer nativeStrictness, Boolean acceptNotifications,
                       Boolean acceptEmails, String email, UserProfileType userType, boolean referral, String referredBy,
                       String location, boolean bootstrap, String registrationDate, int selfProficiency,
                       int learningCommitment, String learningPurpose) {
        this.userId = userId;
        this.username = username;
        this.nativeLanguage = nativeLanguage;
        this.nativeScore = nativeScore;
        this.finishOnboard = finishOnboard;
        this.importedFromParse = importedFromParse;
        this.freeTrial = freeTrial;
        this.nativeStrictness = nativeStrictness;
        this.acceptNotifications = acceptNotifications;
        this.acceptEmails = acceptEmails;
        this.email = email;
        this.userType = userType;
        this.referral = referral;
        this.referredBy = referredBy;
        this.location = location;
        this.bootstrap = bootstrap;
        this.registrationDate = registrationDate;
        this.selfProficiency = selfProficiency;
        this.learningCommitment = learningCommitment;
        this.learningPurpose = learningPurpose;
    }

    public UserProfile(String userId, String username, String nativeLanguage, Float nativeScore, boolean finishOnboard,
                       boolean importedFromParse, Boolean freeTrial, Integer nativeStrictness, Boolean acceptNotifications,
                       Boolean acceptEmails, String email, UserProfileType userType, boolean referral, String referredBy,
                       String location, boolean bootstrap, String registrationDate, int selfProficiency,
                       int learningCommitment, String learningPurpose, boolean miniProgram, Boolean dailyReminder,
                       List<String> organizations, boolean finishOnboardOnWeb, Boolean competitiveMode,
                       String phoneNumber, String displayLanguage, Boolean gptConsent, Boolean earlyAccess) {
        // Delegates the shared twenty fields to the constructor above, so each of them is assigned
        // in one place, and then adds the newer fields.
        this(userId, username, nativeLanguage, nativeScore, finishOnboard, importedFromParse, freeTrial, nativeStrictness,
                acceptNotifications, acceptEmails, email, userType, referral, referredBy, location, bootstrap,
                registrationDate, selfProficiency, learningCommitment, learningPurpose);
        this.miniProgram = miniProgram;
        this.dailyReminder = dailyReminder;
        this.organizations = organizations;
        this.finishOnboardOnWeb = finishOnboardOnWeb;
        this.competitiveMode = competitiveMode;
        this.phoneNumber = phoneNumber;
        this.displayLanguage = displayLanguage;
        this.gptConsent = gptConsent;
        this.earlyAccess = earlyAccess;
    }

    /**
     * A profile known only by what the user typed during onboarding; the time is when it was made
     * (-1 when unknown).
     */
    public UserProfile(String userId, String username, String email, String inputName, String nativeLanguage,
                       long createdTimeMillis) {
        // Leaves userType null and every field not assigned here at its default; subclasses set
        // the type afterwards.
        this.userId = userId;
        this.username = username;
        this.email = email;
        this.inputName = inputName;
        this.nativeLanguage = nativeLanguage;
        // Negative times are stored as 0, so -1 becomes 0 while a real timestamp is kept;
        // getUserCreationTimeStamp therefore never returns a negative value set through here.
        this.userCreationTimeStamp = createdTimeMillis < 0 ? 0 : createdTimeMillis;
    }

    /**
     * A profile that knows only the user id, for accounts made without a profile (guests).
     */
    public static UserProfile getDummyProfile(String userId) {
        // Every field but the id is null or default, the -1 time is stored as 0, and the user type
        // is null.
        return new UserProfile(userId, null, null, null, null, -1L);
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Username, native language, native score, onboarding, import flag, input name, user type and
     * creation time are the only fields that can change after construction.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    public String getNativeLanguage() {
        return nativeLanguage;
    }

    public void setNativeLanguage(String nativeLanguage) {
        this.nativeLanguage = nativeLanguage;
    }

    public Float getNativeScore() {
        return nativeScore;
    }

    public void setNativeScore(Float nativeScore) {
        this.nativeScore = nativeScore;
    }

    public boolean isFinishOnboard() {
        return finishOnboard;
    }

    public void setFinishOnboard(boolean finishOnboard) {
        this.finishOnboard = finishOnboard;
    }

    public boolean isImportedFromParse() {
        return importedFromParse;
    }

    public void setImportedFromParse(boolean importedFromParse) {
        this.importedFromParse = importedFromParse;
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

    public String getEmail() {
        return email;
    }

    public UserProfileType getUserType() {
        return userType;
    }

    public void setUserType(UserProfileType userType) {
        // Lets a subclass whose parent constructor takes no type, such as FacebookUserProfile, tag
        // the profile afterwards.
        this.userType = userType;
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

    public int getSelfProficiency() {
        return selfProficiency;
    }

    public int getLearningCommitment() {
        return learningCommitment;
    }

    public String getLearningPurpose() {
        return learningPurpose;
    }

    public String getInputName() {
        return inputName;
    }

    public void setInputName(String inputName) {
        this.inputName = inputName;
    }

    /**
     * When the account was created at the sign-in provider, in epoch milliseconds; 0 when unknown.
     */
    public long getUserCreationTimeStamp() {
        return userCreationTimeStamp;
    }

    public void setUserCreationTimeStamp(long userCreationTimeStamp) {
        // Takes the value as given, without the clamp to 0 that the short constructor applies.
        this.userCreationTimeStamp = userCreationTimeStamp;
    }
}
