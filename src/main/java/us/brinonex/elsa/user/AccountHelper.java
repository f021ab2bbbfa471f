package us.brinonex.elsa.user;

import com.facebook.login.LoginManager;

import java.util.HashMap;
import java.util.Map;

import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.score.GlobalScoreHandler;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Builds user details for external reporting, and handles logout on app exit.
 */
public class AccountHelper {

    public static Map<String, String> getUserInfoMap(boolean includedEmail) {
        Map<String, String> userInfoMap = new HashMap<>();

        // Fixed build code sent with every map, even when there is no profile.
        userInfoMap.put("build_version_code", String.valueOf(272));

        Preference preference = GlobalContext.get(GlobalContext.PREFS);
        UserProfile userProfile = preference.getUserProfile();
        // With no profile or no user type, the map carries only the build version code.
        if (userProfile != null && userProfile.getUserType() != null) {
            userInfoMap.put("external_id", userProfile.getUserId());

            // A null or empty native language is sent as an empty string.
            String firstLanguage = StringUtils.isNullOrEmpty(userProfile.getNativeLanguage()) ? "" : userProfile.getNativeLanguage();
            userInfoMap.put("first_language", firstLanguage);
            userInfoMap.put("target_language", "English");

            //Send different info based on user type
            if (includedEmail) {
                userInfoMap.put("elsa_name", userProfile.getUsername());
                switch (userProfile.getUserType()) {
                    case FACEBOOK_USER:
                        // The FACEBOOK_USER type is relied on to mean the profile is a
                        // FacebookUserProfile, otherwise the cast throws.
                        FacebookUserProfile facebookUserProfile = (FacebookUserProfile) userProfile;
                        userInfoMap.put("facebook_id", facebookUserProfile.getFacebookId());
                        userInfoMap.put("facebook_name", facebookUserProfile.getFacebookName());
                        break;
                    case EMAIL_USER:
                        userInfoMap.put("elsa_email", userProfile.getEmail());
                        break;
                }
            }

            Preference pref = GlobalContext.get(GlobalContext.PREFS);
            if (pref != null) {
                GlobalScoreHandler globalScoreHandler = new GlobalScoreHandler();
                // With strictness switched off the percentage is sent as the literal "100%";
                // otherwise it is the handler's value as text.
                String globalAverageNativePercentage = pref.getSwitchStrictnessState() ? String.valueOf(globalScoreHandler.getGlobalAverageNativePercentage()) : "100%";
                userInfoMap.put("average_native_speaker_percentage", globalAverageNativePercentage);
            }
        }
        return userInfoMap;

    }

    // Checks that the user is neither a host nor a guest user
    public static boolean isRegisteredUser() {
        Preference preference = GlobalContext.get(GlobalContext.PREFS);
        // A missing preference or profile means the user is not registered.
        UserProfile userProfile = preference != null ? preference.getUserProfile() : null;

        // A null user type counts as registered here.
        return userProfile != null &&
                userProfile.getUserType() != UserProfileType.HOST_USER &&
                userProfile.getUserType() != UserProfileType.GUEST_USER;
    }

    public static boolean isVnTranslationEnabled() {
        Preference preference = GlobalContext.get(GlobalContext.PREFS);
        if (preference == null || preference.getUserProfile() == null) {
            return false;
        }

        UserProfile userProfile = preference.getUserProfile();
        String nativeLanguage = userProfile.getNativeLanguage();

        // True only for an exact match with the Vietnamese language code.
        return StringUtils.isNullOrEmpty(nativeLanguage) ? false : nativeLanguage.equals(Language.VIETNAMESE.getLanguage());
    }

    public static void onAppExit() {
        if (GlobalContext.get(GlobalContext.PREFS) == null) {
            return;
        }

        UserProfile userProfile = GlobalContext.get(GlobalContext.PREFS).getUserProfile();
        if (userProfile == null || userProfile.getUserType() == null) {
            return;
        }

        // Only Facebook users need a logout on exit, to end the Facebook SDK session.
        switch (userProfile.getUserType()) {
            case FACEBOOK_USER:
                LoginManager.getInstance().logOut();
                break;
        }
    }
}
