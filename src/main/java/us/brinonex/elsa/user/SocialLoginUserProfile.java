/*
 * Extends the full user profile with a social account's id, display name and photo URL. All other
 * fields go straight to the parent's longest constructor, and the user type comes from the caller
 * rather than being fixed.
 */
package us.brinonex.elsa.user;

import java.util.List;

/**
 * A profile signed in through a social account (Facebook or Google): the user profile plus the
 * account's id, display name and photo.
 */
public class SocialLoginUserProfile extends UserProfile {
    private final String socialId;
    private final String name;
    private final String photoUrl;

    public SocialLoginUserProfile(UserProfileType userType, String socialId, String name, String photoUrl, String userId,
                                  String username, String nativeLanguage, Float nativeScore, boolean finishOnboard,
                                  boolean importedFromParse, Boolean freeTrial, Integer nativeStrictness,
                                  Boolean acceptNotifications, Boolean acceptEmails, String email, boolean referral,
                                  String referredBy, String location, boolean bootstrap, String registrationDate,
                                  int selfProficiency, int learningCommitment, String learningPurpose,
                                  boolean miniProgram, Boolean dailyReminder, List<String> organizations,
                                  boolean finishOnboardOnWeb, Boolean competitiveMode, String phoneNumber,
                                  String displayLanguage, Boolean gptConsent, Boolean earlyAccess) {
        // Hands everything except the three social fields to the parent in the parent's parameter
        // order. Many neighbors share a type (Boolean, String, int), so swapped arguments would
        // still compile; keep this list in step with the parent's signature.
        super(userId, username, nativeLanguage, nativeScore, finishOnboard, importedFromParse, freeTrial, nativeStrictness,
                acceptNotifications, acceptEmails, email, userType, referral, referredBy, location, bootstrap,
                registrationDate, selfProficiency, learningCommitment, learningPurpose, miniProgram, dailyReminder,
                organizations, finishOnboardOnWeb, competitiveMode, phoneNumber, displayLanguage, gptConsent, earlyAccess);
        this.socialId = socialId;
        this.name = name;
        this.photoUrl = photoUrl;
    }

    public String getSocialId() {
        return socialId;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
