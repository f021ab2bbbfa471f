package us.brinonex.elsa.user;

import java.util.ArrayList;

import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.prefs.model.OnBoardingUserStatus;
import us.brinonex.elsa.prefs.model.OneTimeOfferTracker;
import us.brinonex.elsa.prefs.model.WordBankDataFetchStaus;
import us.brinonex.elsa.score.model.GlobalScoreModel;
import us.brinonex.elsa.screens.ftue.d0.FTUED0Helper;
import us.brinonex.elsa.screens.helper.CoachHelper;
import us.brinonex.elsa.utils.FileUtils;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Static helpers that reset stored user state in Preference and on disk when the account changes
 * or progress is reset.
 */
public class UserCacheCleaner {

    /**
     * Does nothing unless there is a user id and a stored profile to compare it with.
     */
    public static void cleanUserCacheData(String userId, Preference prefs, boolean clearContentCache) {
        if (StringUtils.isNullOrEmpty(userId) || prefs == null || prefs.getUserProfile() == null)
            return;

        // Same user logged in again, or the onboarding profile that has no id yet: keep the cached user data
        if (prefs.getUserProfile().getUserId() == null || prefs.getUserProfile().getUserId().equals(userId)) {
            if (clearContentCache) {
                prefs.setGenericIdsPatched(null);
                prefs.getContentPrefs().clear();
            }

            return;
        }

        // A different user: wipe the previous user's cached data, then run the full logout reset.
        prefs.updateUserProfile(null);
        prefs.saveAssessmentGameResultEntries(null);
        prefs.updateLastPlayedThemeId("");
        prefs.updateGlobalScoreHolder(null);
        prefs.updateLevelPoints(null);
        prefs.updateReferralInfo(null);
        prefs.updateStatisticsResult(null);
        prefs.updateLastPlayedThemeId("");
        prefs.getWordListDataPrefsHandler().clearPrevEntries();
        prefs.setReferredUserAcceptanceStatus(null);
        prefs.setCoachStatus(CoachHelper.Companion.clearedStatus());
        prefs.setFirestoreData(null);
        prefs.setProfilePicFetched(false);

        FileUtils.clearDirectory(AppDirectoryPath.PROFILE_PICTURE_PATH);
        FileUtils.clearDirectory(AppDirectoryPath.APP_ASSESSMENT_DIRECTORY_PATH);

        // Clear data from Learning Engine
        if (GlobalContext.get(GlobalContext.LEARNING_ENGINE) != null) {
            GlobalContext.get(GlobalContext.LEARNING_ENGINE).clearLearnedWords();
            prefs.updateStatus(WordBankDataFetchStaus.resetConstructor());
        }

        prefs.getContentPrefs().clearSavedTopicIds();
        onLogout(prefs);
    }

    /**
     * Clears session and subscription state; a null prefs is ignored. The profile picture
     * directory is cleared here as well as in cleanUserCacheData.
     */
    public static void onLogout(Preference prefs) {
        if (prefs != null) {
            prefs.setUserSessionInfo(null);
            prefs.getContentPrefs().clear();
            prefs.saveSubscriptions(null);
            prefs.updateUserState(null);

            prefs.updateAdvertisingIdFirebaseTokenPatchStatus(false);
            prefs.setGenericIdsPatched(null);
            prefs.updateOneTimeOfferTracker(OneTimeOfferTracker.getDefault());
            prefs.updateUserLevelInfo(new ArrayList<>());
            prefs.setProfilePicFetched(false);
            FileUtils.clearDirectory(AppDirectoryPath.PROFILE_PICTURE_PATH);
            prefs.setOnBoardingUserStatus(OnBoardingUserStatus.getDefault());
            prefs.setFTUED0Status(FTUED0Helper.Companion.resetFUED0Status());
        }
    }

    /**
     * Resets progress while keeping the login session and user profile.
     */
    public static void resetUserProgress() {
        Preference prefs = GlobalContext.get(GlobalContext.PREFS);

        if (prefs != null) {
            prefs.updateLastPlayedThemeId("");
            prefs.updateGlobalScoreHolder(GlobalScoreModel.resetProgress());
            prefs.updateLevelPoints(null);
            prefs.getContentPrefs().clear();
            prefs.updateUserState(null);
        }

        // Clear data from Learning Engine
        if (GlobalContext.get(GlobalContext.LEARNING_ENGINE) != null && prefs != null) {
            GlobalContext.get(GlobalContext.LEARNING_ENGINE).clearLearnedWords();
            prefs.updateStatus(WordBankDataFetchStaus.getDefault());
        }
    }

    /**
     * Same-user logins keep the content cache with this overload.
     */
    public static void cleanUserCacheData(String userId, Preference prefs) {
        UserCacheCleaner.cleanUserCacheData(userId, prefs, false/*clearContentCache*/);
    }
}
