package us.brinonex.elsa.screens.onboarding;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

import us.brinonex.elsa.R;
import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.api.content.server.model.LessonData;
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig;
import us.brinonex.elsa.api.user.server.client.UserServerClientInterface;
import us.brinonex.elsa.api.user.server.model.post.AccountUpgradeBody;
import us.brinonex.elsa.api.user.server.model.receive.AccountUpgradeResult;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.content.holder.LessonModule;
import us.brinonex.elsa.firebase.model.NotificationTime;
import us.brinonex.elsa.firebase.model.OnBoardingContent;
import us.brinonex.elsa.firebase.model.OnBoardingVersionModel;
import us.brinonex.elsa.global.AssetManager;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.prefs.model.OnBoardingUserStatus;
import us.brinonex.elsa.retrofit.CustomCallback;
import us.brinonex.elsa.screens.game.curriculum.CurriculumLevelIntroScreen;
import us.brinonex.elsa.user.UserProfile;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.FileUtils;
import us.brinonex.elsa.utils.ListUtils;
import us.brinonex.elsa.utils.LocaleHelper;
import us.brinonex.elsa.utils.StringRWUtils;
import us.brinonex.elsa.utils.StringUtils;

public class OnBoardingHandler {
    public static final String ON_BOARDING_V4_LESSON_TITLE = "Welcome Lesson";
    /**
     * The trailing slash lets callers append sub-folders directly, as in
     * ON_BOARDING_V4_RESOURCE_PATH.
     */
    private static final String onBoardingDirectory = AppDirectoryPath.ON_BOARDING_DIRECTORY + "/";
    public static final String ON_BOARDING_V4_RESOURCE_PATH = onBoardingDirectory + "sound_game_v4/";
    /**
     * Keys are the onboarding order ids 1 to 3. An id outside that range gives null, so the lesson
     * path becomes "nulllesson.json" and the file check fails.
     */
    private static final Map<Integer, String> gameDirectories = createGameDirectories();

    /**
     * A missing stored profile is replaced by a dummy so the onboarding result can still be saved.
     */
    private static void saveOnBoardingProfile(Preference prefs, float nativePercentage, String language) {
        UserProfile profile = prefs.getUserProfile();
        if (profile == null) {
            profile = UserProfile.getDummyProfile("");
        }
        profile.setNativeLanguage(language);
        profile.setNativeScore(nativePercentage);
        profile.setFinishOnboard(true);
        prefs.updateUserProfile(profile);
    }

    public static void extractOnBoardingLessons(Context context) {
        // Extract onboarding lessons to internal storage.
        File onBoardingDirectory = FileUtils.getDirectoryFile(AppDirectoryPath.ON_BOARDING_DIRECTORY, true);
        AssetManager assetManager = new AssetManager(context);
        assetManager.extractAssetZipFile("onboarding.zip", onBoardingDirectory);
    }

    public static OnBoardingVersionModel getFirebaseOnBoarding() {
        String firebase = getOnBoardingFirebaseJson();
        OnBoardingVersionModel onBoardingVersion = null;

        // When remote config is missing this reads the default "4.2" JSON; when the config key is
        // empty, null is returned.
        if (!StringUtils.isNullOrEmpty(firebase)) {
            onBoardingVersion = (OnBoardingVersionModel) GsonFactory.fromJson(firebase, OnBoardingVersionModel.class);
        }

        return onBoardingVersion;
    }

    public static NotificationTime getNotificationTime() {
        String json = getNotificationTimeJson();

        // Falls back to the same default as getNotificationTimeJson when remote config returns an
        // empty string for the key.
        if (StringUtils.isNullOrEmpty(json)) {
            json = "{\"value\":2100,\"random\":5}";
        }

        // Returns null if parsing yields something other than NotificationTime.
        Object obj = GsonFactory.fromJson("notification_time", json, NotificationTime.class);
        NotificationTime notificationTime = null;

        if (obj instanceof NotificationTime) {
            notificationTime = (NotificationTime) obj;
        }

        return  notificationTime;
    }

    public static String getNotificationTimeJson() {
        FirebaseRemoteConfig firebaseRemoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        String notificationTime = "{\"value\":2100,\"random\":5}";

        if (firebaseRemoteConfig != null) {
            notificationTime = firebaseRemoteConfig.getString("notification_time");
        }

        return notificationTime;
    }

    public static OnBoardingContent getOnBoardingContent() {
        // The default content is kept unless the remote config lists an entry whose language
        // matches the device language. The first match wins.
        OnBoardingContent onBoardingContent = OnBoardingContent.Companion.getOnBoardingContentDefault();
        OnBoardingVersionModel onBoardingVersion = getFirebaseOnBoarding();

        if (onBoardingVersion != null && GlobalContext.getContext() != null) {
            String deviceLanguage = LocaleHelper.getLanguage(GlobalContext.getContext());

            if (!ListUtils.isNullOrEmpty(onBoardingVersion.getContent())) {
                for (OnBoardingContent item : onBoardingVersion.getContent()) {
                    // An item with a null language would throw here, because equals is called on
                    // it.
                    if (item != null && item.getLanguage().equals(deviceLanguage)) {
                        onBoardingContent = item;
                        break;
                    }
                }
            }
        }

        return onBoardingContent;
    }

    public static String getOnBoardingFirebaseJson() {
        FirebaseRemoteConfig firebaseRemoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        String onBoardingVersion = "{\"version\":\"4.2\"}";

        if (firebaseRemoteConfig != null) {
            onBoardingVersion = firebaseRemoteConfig.getString("flag_onboarding");
        }

        return onBoardingVersion;
    }

    public static String getOnBoardingVersion() {
        String onBoardingVersion;

        // Anything other than exactly the V4 version, including missing config, maps to V4_2.
        if (isOnBoardingV4()) {
            onBoardingVersion = OnBoardingVersion.V4.getVersion();
        } else {
            onBoardingVersion = OnBoardingVersion.V4_2.getVersion();
        }

        return onBoardingVersion;
    }

    public static boolean isOnBoardingLessonsAvailable() {
        // Only the sound game lesson is checked, as a marker that extraction finished.
        String lessonPath = onBoardingDirectory + "sound_game/" + "lesson.json";
        return new File(lessonPath).exists();
    }

    public static boolean isOnBoardingV4() {
        OnBoardingVersionModel onBoardingVersion = getFirebaseOnBoarding();
        return onBoardingVersion != null &&
                StringUtils.equals(onBoardingVersion.getVersion(), OnBoardingVersion.V4.getVersion());
    }

    public static boolean isSkipRegister() {
        boolean skipRegister = false;
        OnBoardingVersionModel onboarding = getFirebaseOnBoarding();

        if (onboarding != null) {
            skipRegister = onboarding.getSkipRegister();
        }

        return skipRegister;
    }

    public static void onSkipped(Activity activity) {
        onSkipped(activity, "");
    }

    public static void showNextOnBoardingGame(Activity activity) {
        Preference prefs = GlobalContext.get(GlobalContext.PREFS);

        if (prefs != null) {
            AnalyticsTracker analytics = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
            OnBoardingUserStatus onBoardingUserStatus = prefs.getOnBoardingUserStatus();
            // Order ids run 1 to 3. Anything above 3 means all games are done and the account is
            // upgraded.
            int currentOrderId = onBoardingUserStatus.getCurrentOrderId();

            if (currentOrderId > 3) {
                // The upgrade request is sent without waiting; the next screen starts at once. The
                // profile is updated whichever way the call ends.
                upgradeAccount(activity, onBoardingUserStatus.getNativeSpeakerPercentage(), onBoardingUserStatus.getNativeLanguage());

                // Record event for onboarding game completed
                if (analytics != null) {
                    analytics.recordEvent(AnalyticsEvent.FINISH_ON_BOARDING_GAME);
                }
                Intent intent = new Intent(activity, CongratulationActivity.class);
                intent.putExtra("sign.in.screen.key", false);
                activity.startActivity(intent);
                activity.finish();

            } else {
                String lessonPath = gameDirectories.get(currentOrderId) + "lesson.json";
                File itemFile = new File (lessonPath);

                // If the lesson file is missing, nothing is shown and no message is given.
                if (itemFile.exists()) {
                    String itemsJson = StringRWUtils.readJsonString(itemFile.getAbsolutePath());
                    LessonData lessonDataHolder = GsonFactory.get().fromJson(itemsJson, LessonData.class);

                    if (analytics != null) {
                        analytics.recordOnBoardingGameStartEvent(currentOrderId);
                    }

                    if (lessonDataHolder != null) {
                        // The raw JSON, not the parsed object, is bound for the next screen to
                        // read.
                        GlobalContext.bind(GlobalContext.LESSON_DATA_HOLDER, itemsJson);
                        // Show the selected onboarding lesson.
                        Intent intent = new Intent(activity, CurriculumLevelIntroScreen.class);
                        intent.putExtra("module.id.key", LessonModule.ONBOARDING.getModule());
                        intent.putExtra("lesson.id.key", getGameFolderName(onBoardingUserStatus.getCurrentOrderId()));
                        intent.putExtra("is.onboarding.game.order.id", currentOrderId);
                        // The lesson's folder is the resource path used to load its media.
                        intent.putExtra("resource.path", itemFile.getParentFile().getAbsolutePath());
                        intent.putExtra("show.skip.lesson.option", true);
                        activity.startActivity(intent);

                    } else {
                        AlertUtils.showToast(activity.getString(R.string.failed_to_start_onboarding_game));
                    }
                }
            }
        }
    }

    public static void startOnBoardingGames(Activity activity, String language) {
        Preference prefs = GlobalContext.get(GlobalContext.PREFS);

        if (prefs != null) {
            AnalyticsTracker analytics = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);

            if (analytics != null) {
                analytics.recordEvent(AnalyticsEvent.START_ON_BOARDING_GAME);
            }

            UserProfile profile = prefs.getUserProfile();

            // A missing profile is replaced by a dummy so the language can still be saved.
            if (profile == null) {
                profile = UserProfile.getDummyProfile("");
            }

            profile.setNativeLanguage(language);
            prefs.updateUserProfile(profile);
            OnBoardingUserStatus onBoardingUserStatus = prefs.getOnBoardingUserStatus();
            // First time user.
            if (StringUtils.isNullOrEmpty(onBoardingUserStatus.getNativeLanguage())) {
                prefs.setOnBoardingUserStatus(new OnBoardingUserStatus(1, language, -1, false, false));
            }
        }

        // Runs even when prefs is missing; showNextOnBoardingGame then does nothing.
        showNextOnBoardingGame(activity);
    }

    @SuppressLint("UseSparseArrays")
    private static Map<Integer, String> createGameDirectories() {
        Map<Integer, String> gameDirectoryMap = new HashMap<>();
        gameDirectoryMap.put(3, onBoardingDirectory + "sound_game/");
        gameDirectoryMap.put(2, onBoardingDirectory + "stress_game/");
        gameDirectoryMap.put(1, onBoardingDirectory + "listening_game/");

        return gameDirectoryMap;
    }

    public static void onSkipped(Activity activity, String language) {
        Preference prefs = GlobalContext.get(GlobalContext.PREFS);

        if (prefs != null) {
            OnBoardingUserStatus onBoardingUserStatus = prefs.getOnBoardingUserStatus();

            // The caller's language is used only when none was stored; for the no-language
            // overload this stores "".
            if (StringUtils.isNullOrEmpty(onBoardingUserStatus.getNativeLanguage())) {
                onBoardingUserStatus.setNativeLanguage(language);
            }

            upgradeAccount(activity, onBoardingUserStatus.getNativeSpeakerPercentage(), onBoardingUserStatus.getNativeLanguage());
            // The status is saved after onSkip() updates it, so the skip is persisted before the
            // trial screen opens.
            onBoardingUserStatus.onSkip();
            prefs.setOnBoardingUserStatus(onBoardingUserStatus);
        }

        // The trial screen is started even when prefs is missing, and this activity is not
        // finished.
        Intent intent = new Intent(activity, TrialActivity.class);
        intent.putExtra("skip.register", isSkipRegister());
        activity.startActivity(intent);
    }

    private static void upgradeAccount(Activity activity, float nativeSpeakerPercentage, String language) {
        UserServerClientInterface userServerInterface = UserServerClientConfig.getUserServerInterface();
        Preference prefs = new Preference(activity);
        // Only the native score, the language and the true flag are set; every other field is sent
        // as null.
        AccountUpgradeBody body = new AccountUpgradeBody(null, null,
                null, null, nativeSpeakerPercentage, language, true,
                null, null, null, null, null, null, null);
        userServerInterface.accountUpgradeCall(body).enqueue(new CustomCallback<AccountUpgradeResult>() {
            @Override
            public void failure(Call<AccountUpgradeResult> call, Throwable t) {
                saveOnBoardingProfile(prefs, nativeSpeakerPercentage, language);
            }

            @Override
            public void response(Call<AccountUpgradeResult> call, Response<AccountUpgradeResult> response) {
                saveOnBoardingProfile(prefs, nativeSpeakerPercentage, language);
            }
        });
    }

    /**
     * The folder names must match the directories in createGameDirectories. Any other index gives
     * "".
     */
    private static String getGameFolderName(int index) {
        String gameFolderName;

        switch (index) {
            case 1:
                gameFolderName = "listening_game";
                break;

            case 2:
                gameFolderName = "stress_game";
                break;

            case 3:
                gameFolderName = "sound_game";
                break;

            default:
                gameFolderName = "";
                break;
        }

        return gameFolderName;
    }
}
