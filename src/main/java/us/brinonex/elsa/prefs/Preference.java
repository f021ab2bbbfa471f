package us.brinonex.elsa.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.securepreferences.SecurePreferences;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.brinonex.elsa.BuildConfig;
import us.brinonex.elsa.api.user.server.model.receive.LevelPoints;
import us.brinonex.elsa.api.user.server.model.receive.StatisticsResult;
import us.brinonex.elsa.api.user.server.model.receive.purchase.ProductDetails;
import us.brinonex.elsa.api.user.server.model.receive.purchase.Subscription;
import us.brinonex.elsa.api.user.server.model.receive.referral.ReferralInfo;
import us.brinonex.elsa.api.user.server.model.receive.state.UserState;
import us.brinonex.elsa.branch.BranchGotoInfo;
import us.brinonex.elsa.config.DeviceConfig;
import us.brinonex.elsa.game.AssessmentGameResultEntry;
import us.brinonex.elsa.notification.NotificationInterval;
import us.brinonex.elsa.prefs.helper.WordListDataPrefsHandler;
import us.brinonex.elsa.prefs.model.BranchReferralDLInfo;
import us.brinonex.elsa.prefs.model.CoachStatus;
import us.brinonex.elsa.prefs.model.DictionaryPaywallTracker;
import us.brinonex.elsa.prefs.model.FTUED0D7Status;
import us.brinonex.elsa.prefs.model.FireStoreData;
import us.brinonex.elsa.prefs.model.FirebaseNotificationPayloadTracker;
import us.brinonex.elsa.prefs.model.HandPointerTracker;
import us.brinonex.elsa.prefs.model.HomeScreenSortedThemeInfo;
import us.brinonex.elsa.prefs.model.LessonSessionDataHolder;
import us.brinonex.elsa.prefs.model.LessonTimeTracker;
import us.brinonex.elsa.prefs.model.OnBoardingUserStatus;
import us.brinonex.elsa.prefs.model.OnboardingGameResult;
import us.brinonex.elsa.prefs.model.OneTimeOfferTracker;
import us.brinonex.elsa.prefs.model.ReferredUserAcceptanceStatus;
import us.brinonex.elsa.prefs.model.StoreRatingPopupStatus;
import us.brinonex.elsa.prefs.model.WordBankDataFetchStaus;
import us.brinonex.elsa.prefs.model.WordADayData;
import us.brinonex.elsa.score.model.GlobalScoreModel;
import elsa.app.core.prefs.model.InviteFriendInfo;
import elsa.app.core.prefs.model.PricePopupInfo;
import us.brinonex.elsa.prefs.model.ContentSettings;
import us.brinonex.elsa.screens.helper.CoachHelper;
import us.brinonex.elsa.screens.iap.model.SkuItem;
import us.brinonex.elsa.screens.settings.VolumeType;
import us.brinonex.elsa.tutorial.ModuleTutorialHolder;
import us.brinonex.elsa.user.FacebookUserProfile;
import us.brinonex.elsa.user.UserLevelInfo;
import us.brinonex.elsa.user.UserProfile;
import us.brinonex.elsa.user.UserSessionInfo;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Central store for app settings and cached server objects, kept in one SecurePreferences file.
 * Objects are stored as Gson JSON strings and booleans, ints and longs as primitives, so renaming
 * a key constant orphans what is already saved under the old string.
 */
public class Preference {

    /**
     * Public so other classes can read or observe the user state entry by key; the ".v2" suffix is
     * part of the stored name, and changing it makes existing user state unreadable.
     */
    public static final String USER_STATE_KEY               = "user.state.key.v2";
    /**
     * The stored key string differs from the constant name; keep the string as is, or saved values
     * stop being found.
     */
    private static final String LAST_PLAYED_GAME_TYPE       = "ftuev4_tooltip.prefs.key";
    private static final String LAST_PLAYED_THEME_ID        = "last.played.theme.id";
    private static final String TOOL_TIP_SHOWN              = "ftuev4_tooltip.prefs.key.4.1";
    private static final String IS_FRESH_INSTALL            = "is.fresh.install";
    private static final String IS_RESET_APP_TO_UPDATE_LANG = "is.reset.app.to.update.language";
    private static final String IS_INTONATION_TUTORIAL_SHOWN= "is.intonation.tutorial.shown";
    private static final String IS_PROFILE_PIC_FETCHED      = "is.profile.pic.fetched";

    private static final String ASSESSMENT_TEST_STARTED     = "is.assessment.test.started";
    private static final String ASSESSMENT_GAME_RESULT_ENTRIES = "assessment.game.result.entries";

    private static final String GOTO_BRANCH_INFO            = "goto.branch.info";
    private static final String BRANCH_ASSESSMENT_ID        = "branch.assessment.id";
    private static final String ADAPTIVENESS_PREFS_KEY      = "adaptiveness.prefs.key";
    private static final String NOTIFICATION_INTERVAL_PREFS_KEY = "notification.interval.prefs.key";
    private static final String NOTIFICATION_TIME_PREFS_KEY = "notification.time.prefs.key";
    private static final String NOTIFICATION_TIME_HOUR_PREFS_KEY = "notification.time.hour.prefs.key";
    private static final String NOTIFICATION_TIME_MINUTE_PREFS_KEY = "notification.time.minute.prefs.key";
    private static final String USER_PROFILE_PREFS_KEY      = "user.profile.prefs.key";
    private static final String FIRESTORE_DATA_KEY      = "firestore.data.key";
    private static final String KEY1_PROFILE_INDEX        = "key1.profile.index";
    private static final String KEY1_POPUP_STATUS_STORAGE_PERMISSION        = "key1.popup.status.storage.permission";
    private static final String PHONE_DEFINED_VOLUME_KEY    = "phone.defined.volume.key";
    private static final String USER_LEVEL_POINTS_KEY       = "level.points.key";
    private static final String LESSONS_TRACKER             = "lessons.tracker";
    private static final String LESSON_SESSION_DATA_HOLDER  = "lesson.session.data.holder";
    private static final String IS_FREASH_INSTALL_NOTIFICATION_ACTIVE  = "is.fresh.install.notifications.active";
    private static final String IS_USER_REGISTRATION_NOTIFICATION_ACTIVE  = "is.user.registration.notifications.active";
    private static final String IS_FACEBOOK_PROFILE_ACTIVE  = "is.facebook.profile.active";
    private static final String IS_USER_PROFILE_MERGED      = "is.user.profile.merged";

    private static final String DICTIONARY_PAYWALL_TRACKER  = "dictionary.paywall.tracker";
    private static final String WORD_BANK_ALERT_KEY         = "word.bank.alert.key";
    private static final String USER_SESSION_PREFS_KEY      = "user.session.prefs.key";
    private static final String REFERRAL_API_INFO_TRACKER   = "referral.api.info.tracker";
    private static final String REFERRAL_BRANCH_DL_TRACKER  = "referral.branch.dl.tracker";

    private static final String AUDIO_AUTO_PLAY_FOR_HINTS_KEY      = "audio.auto.play.for.hints.key";

    private static final String USER_INFO_TRACKER           = "user.info.list.tracker";

    private static final String REGULAR_FEEDBACK_MODE_KEY        = "regular_feedback_mode";

    private static final String BUCKET_DATA_FETCHER           = "bucket.data.fetcher";

    private static final String MODULE_LESSON_TUTORIALS_HOLDER = "module.lesson.tutorials.holder.key";

    private static final String ENABLE_VIDEO_CONVERSATION_POPUP = "video.conversation.popup.status";

    private static final String COUNTRY_DEPENDANT_SKU_ITEMS = "country.dependant.sku.items";

    private static final String STORE_RATING_POPUP_STATUS = "store.rating.popup.status";

    private static final String STAR_RATTING_FEEDBACK = "star.ratting.feedback";

    private static final String LEARNING_COMMITMENT = "learning.commitment";
    private static final String LEARNING_PURPOSE    = "learning.purpose";
    private static final String REFERRAL_SOURCE = "referral.source";

    /**
     * This keeps the entry the level answers are already stored under; USER_INFO_TRACKER has its
     * own entry, so each list has its own stored entry.
     */
    private static final String USER_LEVEL_STATUS_TRACKER   = "user.info.tracker";

    private static final String COACH_STATUS                 = "coach.status";
    private static final String ONE_TIME_OFFER_TRACKER       = "one.time.offer.tracker";
    private static final String HAS_USER_SUBMITTED_PHONE_NUMBER = "has.user.submitted.phone.number";

    private static final String ENABLE_TODAY_LESSON_POPUP   = "enable.today.lesson.popup";
    private static final String SHOW_UPGRADE_PLAN           = "show.upgrade.plan";
    private static final String AUTO_LOGOUT_MESSAGE_SHOW    = "auto.logout.message.show";
    private static final String IS_ROCKET_RED_BADGE_CLICKED = "is.rocket.red.badge.clicked";
    private static final String PAID_REFERRAL_POPUP_STATUS = "paid.referral.popup.status";

    private static final String REFERRED_USER_ACCEPTANCE_STATUS = "referred.user.acceptance.status";

    private static final String HOME_SCREEN_SORTED_THEME_INFO = "home.screen.sorted.theme.info";

    private static final String ADVERTISING_ID_FIREBASE_TOKEN_PATCH = "advertising.id.firebase.token.path.status";
    private static final String PENTAGON_INTRODUCTION_POPUP = "pentagon.introduction.popup";
    private static final String COVID_POPUP = "covid.popup.status";
    private static final String VIDEO_CONVERSATION_HUD_POPUP = "video.conversation.hud.popup.announcement";
    private static final String MOTHER_TONGUE = "mother.tongue";

    private static final String FTUE_D0_D7_STATUS = "ftue.d0.d7.status";

    private static final String FIREBASE_NOTIFICATION_PAYLOAD_TRACKER = "firebase.notification.payload.tracker";
    private static final String FIREBASE_REMOTE_CONFIG_KEYS_UPDATED_TIME = "firebase.remote.config.keys.updated.time";

    private static final String ON_BOARDING_USER_STATUS = "on.boarding.user.status";

    private static final String HAND_POINTER_TRACKER = "hand.pointer.tracker";

    private static final String SON_TUNG_SHOW = "show.sontung.intro";
    private static final String GENERIC_IDS_PATCHED = "generic.ids.patched";

    private static final String USER_PROFILE_SWITCH_STRICTNESS_STATE = "user.profile.switch.strictness.state";

    private static final String WORD_A_DAY_DATA = "word.a.day.data";
    private static final String ONBOARDING_GAME_RESULT = "onboarding.game.result";
    private static final String LEVEL_LIST_OPENED = "level.list.opened";
    private static final String VIDEO_CONVERSATION_POPUP_SHOWN = "video.conversation.popup.shown";
    private static final String WEEKLY_CHALLENGE_POPUP_SHOWN = "weekly.challenge.popup.shown";
    private static final String LEVEL_UNLOCK_POPUP_SHOWN = "level.unlock.popup.shown";
    private static final String LEVEL_NOTIFICATION_SHOWN = "level.notification.shown";
    private static final String VIP_EVENT_POPUP_STATUS = "vip.event.popup.status";
    private static final String INVITE_FRIEND_INFO = "invite.friend.info";
    private static final String PRICE_POPUP_INFO = "price.popup.info";
    private static final String USER_INFO_SYNCED = "user.info.synced";
    private static final String CONTENT_SETTINGS = "content.settings";
    private static final String CONTENT_VERSION = "content.version";
    private static final String RATING_STARS = "rating.stars";
    private static final String SHOW_LINKAGE_INTRO = "show.linkage.intro";
    private static final String LEARNING_PROFILE_SYNC_TIME = "learning.profile.sync.time";
    private static final String SIGN_IN_FLAG = "sign.in.flag";
    private static final String GOOGLE_ID_TOKEN = "google.id.token";
    private static final String ORG_FEATURE_ENABLED = "org.feature.enabled";
    private static final String DAILY_GOAL = "daily.goal";
    private static final String SOUND_GAME_TOOLTIP_SHOWN = "sound.game.tooltip.shown";

    private final SharedPreferences sharedPrefs;
    private final Gson gson;
    private final ContentPrefs contentPrefs;
    private final WordListDataPrefsHandler wordListPrefsHandler;

    /**
     * Builds the secure store, runs the one-time migration when the "is.prefs.secured" flag is not
     * true, then creates the helpers that share this store. After that it moves a Facebook profile
     * into the generic profile slot once.
     */
    public Preference(Context ctx) {
        this.sharedPrefs = getSecurePrefernces(ctx);
        // The flag defaults to false, so a first run and a store that never finished migrating
        // take the same path.
        boolean isDataMigrated = sharedPrefs.getBoolean("is.prefs.secured", false);

        // This runs until the flag below is written as true, so it runs once per install as long
        // as that write goes through.
        if (!isDataMigrated) {
            //Switch to SecurePreferences:
            boolean isAppUpdateForSecurity = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && sharedPrefs.contains("is.prefs.secured");
            // This clears the plain SharedPreferences file of the same name, not the secure store.
            // Values already in the secure store are kept.
            clearSharedPreferences(ctx); //Clear deprecated SharedPreferences:

            //Enable PREFS Securing flag:
            sharedPrefs.edit().putBoolean("is.prefs.secured", true).apply();

            // Show the auto logout message if the flag key already existed before securing.
            sharedPrefs.edit().putBoolean(AUTO_LOGOUT_MESSAGE_SHOW, isAppUpdateForSecurity).apply();
        }
        // The Gson and the shared store are handed to ContentPrefs and WordListDataPrefsHandler,
        // so all three read and write the same file.
        this.gson = new Gson();
        contentPrefs = new ContentPrefs(sharedPrefs, gson);
        wordListPrefsHandler = new WordListDataPrefsHandler(sharedPrefs);
        // The merge runs only after gson exists, because mergeUserProfile deserializes JSON
        // through it.
        if (!isUserProfileMerged()) {
            mergeUserProfile();
        }
    }

    private boolean isFacebookProfileActive() {
        return sharedPrefs.getBoolean(IS_FACEBOOK_PROFILE_ACTIVE, false);
    }

    private boolean isUserProfileMerged() {
        return sharedPrefs.getBoolean(IS_USER_PROFILE_MERGED, false);
    }

    /**
     * A FacebookUserProfile is a UserProfile, and updateUserProfile also sets the Facebook-active
     * flag. The merged flag is written even when no profile exists, so this step never runs again.
     */
    private void mergeUserProfile() {
        FacebookUserProfile profile = getFacebookUserProfile();
        if (profile != null) {
            updateUserProfile(profile);
        }
        sharedPrefs.edit().putBoolean(IS_USER_PROFILE_MERGED, true).apply();
    }

    /**
     * On API 28 and above the store is keyed with the device id and 10000 iterations; below that
     * it uses the two-argument form. A store written under one form cannot be read under the
     * other, so a device crossing API 28 gets a store that starts empty.
     */
    public static SecurePreferences getSecurePrefernces(Context context) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                ? new SecurePreferences(context, BuildConfig.PREFS_SECRET_KEY, DeviceConfig.getDeviceId(context), BuildConfig.PREFS_NAME, 10000) //10K iterations
                : new SecurePreferences(context, BuildConfig.PREFS_SECRET_KEY, BuildConfig.PREFS_NAME);
    }

    public String getAdaptiveness() {
        return sharedPrefs.getString(ADAPTIVENESS_PREFS_KEY, "easy");
    }

    /**
     * Returns an empty mutable map when nothing is stored, so callers can add entries and save
     * them back through updateAskElsaTutorialHolder.
     */
    public Map<Integer, Boolean> getAskElsaGameTutorialsHolder() {
        Type type = new TypeToken<Map<Integer, Boolean>>(){}.getType();

        String tutorialHolderJson = sharedPrefs.getString("ask.elsa.tutorials.holder.key", null);
        if (tutorialHolderJson != null) {
            return gson.fromJson(tutorialHolderJson, type);
        } else {
            //Nothing stored yet: return an empty Map.
            return new HashMap<>();
        }
    }

    /**
     * Gson returns null for a null string, so this yields null, not an empty list, when nothing
     * has been saved.
     */
    public List<AssessmentGameResultEntry> getAssessmentGameResultEntries() {
        Type type = new TypeToken<List<AssessmentGameResultEntry>>(){}.getType();
        String resultJson = sharedPrefs.getString(ASSESSMENT_GAME_RESULT_ENTRIES, null);
        return gson.fromJson(resultJson, type);
    }

    /**
     * This returns null when nothing is stored; callers must check for it.
     */
    public List<Subscription> getAvailableSubscriptions() {
        Type type = new TypeToken<List<Subscription>>(){}.getType();
        String subscriptionsJson = sharedPrefs.getString("available.subscriptions", null);
        return gson.fromJson(subscriptionsJson, type);
    }

    public String getBranchAssessmentId() {
        return  sharedPrefs.getString(BRANCH_ASSESSMENT_ID, "");
    }

    public BranchGotoInfo getBranchGotoInfo() {
        Type type = new TypeToken<BranchGotoInfo>(){}.getType();
        String gotoInfo = sharedPrefs.getString(GOTO_BRANCH_INFO, null);
        return gotoInfo != null ? gson.fromJson(gotoInfo, type) : null;
    }

    /**
     * This never returns null. Both a missing entry and malformed JSON fall back to
     * BranchReferralDLInfo.getDefault().
     */
    public BranchReferralDLInfo getBranchReferralInfo() {
        String branchReferralInfo = sharedPrefs.getString(REFERRAL_BRANCH_DL_TRACKER, null);

        try {
            return branchReferralInfo == null
                    ? BranchReferralDLInfo.getDefault()
                    : gson.fromJson(branchReferralInfo, BranchReferralDLInfo.class);
        } catch (JsonSyntaxException e) {
            return BranchReferralDLInfo.getDefault();
        }
    }

    /**
     * When the entry is missing, or when the JSON parses to null, this returns the cleared status
     * from CoachHelper instead of null.
     */
    public CoachStatus getCoachStatus() {
        Type type = new TypeToken<CoachStatus>(){}.getType();
        String coachSatus = sharedPrefs.getString(COACH_STATUS, null);
        CoachStatus coachStatus = coachSatus != null ? gson.fromJson(coachSatus, type) : null;
        if (coachStatus == null) {
            return CoachHelper.Companion.clearedStatus();
        } else {
            return gson.fromJson(coachSatus, type);
        }
    }

    public ContentPrefs getContentPrefs() {
        return contentPrefs;
    }

    /**
     * This returns null when nothing is stored, unlike the sorted-theme and paywall lists, which
     * return an empty list.
     */
    public List<SkuItem> getCountryDependantSkuItems() {
        Type type = new TypeToken<List<SkuItem>>(){}.getType();
        String skuItemsJson = sharedPrefs.getString(COUNTRY_DEPENDANT_SKU_ITEMS, null);
        return gson.fromJson(skuItemsJson, type);
    }

    /**
     * Falls back to a freshly constructed status when the entry is missing or parses to null, so
     * callers always get an object.
     */
    public FTUED0D7Status getFTUED0Status() {
        Type type = new TypeToken<FTUED0D7Status>() {
        }.getType();
        String ftueD0D7StatusJson = sharedPrefs.getString(FTUE_D0_D7_STATUS, null);
        FTUED0D7Status ftueD0D7Status = ftueD0D7StatusJson != null ? gson.fromJson(ftueD0D7StatusJson, type) : null;

        return ftueD0D7Status == null
                ? new FTUED0D7Status()
                : ftueD0D7Status;
    }

    /**
     * Reads the same key as getUserProfile, but always as FacebookUserProfile, whatever the
     * Facebook-active flag says.
     */
    public FacebookUserProfile getFacebookUserProfile() {
        String facebookUserProfileJson = sharedPrefs.getString(USER_PROFILE_PREFS_KEY, null);
        return gson.fromJson(facebookUserProfileJson, FacebookUserProfile.class);
    }

    public FirebaseNotificationPayloadTracker getFirebaseNotificationPayloadTracker() {
        Type type = new TypeToken<FirebaseNotificationPayloadTracker>(){}.getType();
        String payloadData = sharedPrefs.getString(FIREBASE_NOTIFICATION_PAYLOAD_TRACKER, null);
        return gson.fromJson(payloadData, type);
    }

    /**
     * -1 means the time has never been recorded, since it is set from currentTimeMillis, which is
     * never negative for current dates.
     */
    public long getFirebaseRemoteConfigKeysUpdatedTime() {
        return sharedPrefs.getLong(FIREBASE_REMOTE_CONFIG_KEYS_UPDATED_TIME, -1L);
    }

    public FireStoreData getFirestoreData() {
        Type type = new TypeToken<FireStoreData>(){}.getType();
        String jsonString = sharedPrefs.getString(FIRESTORE_DATA_KEY, null);
        // When nothing is stored this returns an object built with two empty strings, not null.
        return jsonString == null ? new FireStoreData("", "") : gson.fromJson(jsonString, type);
    }

    public List<String> getGenericIdsPatched() {
        Type type = new TypeToken<List<String>>(){}.getType();
        String objectAsString = sharedPrefs.getString(GENERIC_IDS_PATCHED, null);
        return objectAsString == null ? new ArrayList<>() : gson.fromJson(objectAsString, type);
    }

    /**
     * On first read this builds a default model and saves it right away, so later reads get the
     * stored copy. A JSON value that parses to null is replaced the same way.
     */
    public GlobalScoreModel getGlobalScoreHolder() {
        Type gsonType = new TypeToken<GlobalScoreModel>(){}.getType();
        String json = sharedPrefs.getString("global.score.holder", null);
        GlobalScoreModel model = gson.fromJson(json, gsonType);
        if (model == null) {
            // The default constructor receives this Preference, so it may read other settings
            // here; it must not call getGlobalScoreHolder, or the call recurses.
            model = GlobalScoreModel.getDefaultConstructor(this);
            updateGlobalScoreHolder(model);
        }
        return model;
    }

    /**
     * An empty string is treated the same as a missing entry and gives the default tracker.
     */
    public HandPointerTracker getHandPointerTracker() {
        String handPointerTracker = sharedPrefs.getString(HAND_POINTER_TRACKER, null);
        return  StringUtils.isNullOrEmpty(handPointerTracker)
                ? HandPointerTracker.getDefault()
                : gson.fromJson(handPointerTracker, HandPointerTracker.class);
    }

    public List<HomeScreenSortedThemeInfo> getHomeScreenSortedThemesInfo() {
        Type type = new TypeToken<List<HomeScreenSortedThemeInfo>>(){}.getType();
        String sortedThemesInfo = sharedPrefs.getString(HOME_SCREEN_SORTED_THEME_INFO, null);
        return sortedThemesInfo == null ? new ArrayList<>() : gson.fromJson(sortedThemesInfo, type);
    }

    public int getKey1ProfileIndex() {
        return sharedPrefs.getInt(KEY1_PROFILE_INDEX, 0);
    }

    public String getLastPlayedGameType() {
        return sharedPrefs.getString(LAST_PLAYED_GAME_TYPE, "");
    }

    public String getLastPlayedThemeId() {
        return sharedPrefs.getString(LAST_PLAYED_THEME_ID, "");
    }

    /**
     * -1 means no commitment has been chosen; stored values are schedule indexes from
     * setLearningCommitment.
     */
    public int getLearningCommitment() {
        return sharedPrefs.getInt(LEARNING_COMMITMENT, -1);
    }

    /**
     * This returns null, not an empty string, when no purpose has been saved.
     */
    public String getLearningPurpose() {
        return sharedPrefs.getString(LEARNING_PURPOSE, null);
    }

    public LessonSessionDataHolder getLessonSessionDataHolder() {
        Type type = new TypeToken<LessonSessionDataHolder>(){}.getType();
        String lessonSessionDataHolderJson = sharedPrefs.getString(LESSON_SESSION_DATA_HOLDER, null);
        return gson.fromJson(lessonSessionDataHolderJson, type);
    }

    public List<LessonTimeTracker> getLessonsTracker() {
        Type type = new TypeToken<List<LessonTimeTracker>>(){}.getType();
        String lessonsTrackerList = sharedPrefs.getString(LESSONS_TRACKER, null);
        return gson.fromJson(lessonsTrackerList, type);
    }

    public LevelPoints getLevelPoints() {
        String levelPointsJson = sharedPrefs.getString(USER_LEVEL_POINTS_KEY, null);
        return levelPointsJson != null ? gson.fromJson(levelPointsJson, LevelPoints.class) : null;
    }

    public List<ModuleTutorialHolder> getModuleTutorialsTracker() {
        Type type = new TypeToken<List<ModuleTutorialHolder>>(){}.getType();
        String tutorialHolderJson = sharedPrefs.getString(MODULE_LESSON_TUTORIALS_HOLDER, null);
        return tutorialHolderJson != null ? gson.fromJson(tutorialHolderJson, type) : new ArrayList<>();
    }


    public String getMotherTongue() {
        return sharedPrefs.getString(MOTHER_TONGUE, "");
    }

    /**
     * updateNotificationInterval stores "" for a null interval, and this maps both "" and a
     * missing entry back to null. So the null state survives a write and read.
     */
    public NotificationInterval getNotificationInterval() {
        String intervalInfoJson = sharedPrefs.getString(NOTIFICATION_INTERVAL_PREFS_KEY, null);
        return (!StringUtils.isNullOrEmpty(intervalInfoJson)) ?
                NotificationInterval.fromInterval(intervalInfoJson) :
                null;
    }

    /**
     * An explicitly stored empty string also falls back to "9 PM". This matches the default hour
     * of 21 and minute of 0 below.
     */
    public String getNotificationTime() {
        String timeInfo = sharedPrefs.getString(NOTIFICATION_TIME_PREFS_KEY, "9 PM");
        return StringUtils.isNullOrEmpty(timeInfo) ? "9 PM" : timeInfo;
    }

    public int getNotificationTimeHour(){
        return sharedPrefs.getInt(NOTIFICATION_TIME_HOUR_PREFS_KEY, 21);
    }

    public int getNotificationTimeMinute(){
        return sharedPrefs.getInt(NOTIFICATION_TIME_MINUTE_PREFS_KEY, 0);
    }

    public OnBoardingUserStatus getOnBoardingUserStatus() {
        String onBoardingInfo = sharedPrefs.getString(ON_BOARDING_USER_STATUS, null);
        return  StringUtils.isNullOrEmpty(onBoardingInfo)
                ? OnBoardingUserStatus.getDefault()
                : gson.fromJson(onBoardingInfo, OnBoardingUserStatus.class);
    }

    /**
     * The default here is "" instead of null, and a null tracker is saved as "". Empty, missing
     * and malformed entries all give OneTimeOfferTracker.getDefault().
     */
    public OneTimeOfferTracker getOneTimeOfferTracker() {
        Type type = new TypeToken<OneTimeOfferTracker>(){}.getType();
        String oneTimeOfferTracker = sharedPrefs.getString(ONE_TIME_OFFER_TRACKER, "");

        try {
            return StringUtils.isNullOrEmpty(oneTimeOfferTracker)
                    ? OneTimeOfferTracker.getDefault()
                    : gson.fromJson(oneTimeOfferTracker, type);
        } catch (JsonSyntaxException e) {
            return OneTimeOfferTracker.getDefault();
        }
    }

    public boolean getPaidReferralPopupStatus() {
        return sharedPrefs.getBoolean(PAID_REFERRAL_POPUP_STATUS, false);
    }

    public List<DictionaryPaywallTracker> getPaywallTracker() {
        Type type = new TypeToken<List<DictionaryPaywallTracker>>(){}.getType();
        String paywallTrackerListJson = sharedPrefs.getString(DICTIONARY_PAYWALL_TRACKER, null);
        return paywallTrackerListJson != null ? gson.fromJson(paywallTrackerListJson, type) : new ArrayList<>();
    }

    /**
     * The default string is VolumeType.MAX_V0LUME_TYPE.toString(), so VolumeType.from must accept
     * toString() output. The key holds the same form written by updatePhoneDefinedVolumeType.
     */
    public VolumeType getPhoneDefinedVolumeType() {
        VolumeType phoneDefinedVolumeType = VolumeType
                .from(sharedPrefs.getString(PHONE_DEFINED_VOLUME_KEY, VolumeType.MAX_V0LUME_TYPE.toString()));
        return phoneDefinedVolumeType;
    }

    /**
     * This exposes the underlying store; writes made through it bypass the JSON encoding used by
     * the typed setters.
     */
    public SharedPreferences getPrefs() {
        return sharedPrefs;
    }

    public List<ProductDetails> getProductList() {
        Type type = new TypeToken<List<ProductDetails>>(){}.getType();
        String productList = sharedPrefs.getString("purchase.product.list", null);
        return gson.fromJson(productList, type);
    }

    public List<ReferredUserAcceptanceStatus> getReferralAcceptanceStatus() {
        Type type = new TypeToken<List<ReferredUserAcceptanceStatus>>(){}.getType();
        String jsonString = sharedPrefs.getString(REFERRED_USER_ACCEPTANCE_STATUS, null);
        return jsonString != null ? gson.fromJson(jsonString, type) : new ArrayList<>();
    }

    /**
     * Both a missing entry and malformed JSON give null, so callers must handle null.
     */
    public ReferralInfo getReferralInfo() {
        String referralInfo = sharedPrefs.getString(REFERRAL_API_INFO_TRACKER, null);
        try {
            return referralInfo == null ? null : gson.fromJson(referralInfo, ReferralInfo.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * -1 means no level has been declared.
     */
    public int getSelfDeclaredProficiencyLevel() {
        return sharedPrefs.getInt("self.declared.proficiency", -1);
    }

    /**
     * The caller's key is used directly as the preference name, so it must not clash with any
     * constant in this class. setStagURL writes to the same place.
     */
    public String getStagUrl(String key) {
        return sharedPrefs.getString(key, "");
    }

    public int getStarRattingFeedback() {
        return sharedPrefs.getInt(STAR_RATTING_FEEDBACK, 0);
    }

    public StatisticsResult getStatisctics() {
        Type type = new TypeToken<StatisticsResult>(){}.getType();
        String jsonString = sharedPrefs.getString("statistics.result.holder", null);
        return gson.fromJson(jsonString, type);
    }

    /**
     * The default string is "" and updateStatus stores "" for null. Empty, missing and unparsable
     * entries all give WordBankDataFetchStaus.getDefault().
     */
    public WordBankDataFetchStaus getStatus() {
        Type type = new TypeToken<WordBankDataFetchStaus>() {
        }.getType();
        String status = sharedPrefs.getString(BUCKET_DATA_FETCHER, "");

        if (!StringUtils.isNullOrEmpty(status)) {
            try {
                return gson.fromJson(status, type);
            } catch (JsonSyntaxException e) {
                return WordBankDataFetchStaus.getDefault();
            }
        }

        return WordBankDataFetchStaus.getDefault();
    }

    public StoreRatingPopupStatus getStoreRatingStatus() {
        Type type = new TypeToken<StoreRatingPopupStatus>(){}.getType();
        String ratingStatus = sharedPrefs.getString(STORE_RATING_POPUP_STATUS, null);
        return ratingStatus != null ? gson.fromJson(ratingStatus, type) : null;
    }

    public void setSwitchStrictnessState(boolean enabled) {
        sharedPrefs.edit().putBoolean(USER_PROFILE_SWITCH_STRICTNESS_STATE, enabled).apply();
    }

    /**
     * This defaults to true, so strictness is on until it is explicitly switched off.
     */
    public boolean getSwitchStrictnessState() {
        return sharedPrefs.getBoolean(USER_PROFILE_SWITCH_STRICTNESS_STATE, true);
    }

    public boolean getToolTipShown() {
        return sharedPrefs.getBoolean(TOOL_TIP_SHOWN, false);
    }

    /**
     * A missing entry or malformed JSON gives a new empty list. Other exceptions from Gson are not
     * caught.
     */
    public List<String> getUserInfoTracker() {
        Type type = new TypeToken<List<String>>(){}.getType();
        String userInfoTracker = sharedPrefs.getString(USER_INFO_TRACKER, null);

        try {
            return userInfoTracker == null ? new ArrayList<>() : gson.fromJson(userInfoTracker, type);
        } catch (JsonSyntaxException e) {
            return new ArrayList<>();
        }
    }

    public List<UserLevelInfo> getUserLevelInfos() {
        Type type = new TypeToken<List<UserLevelInfo>>(){}.getType();
        String userLevelStatusTracker = sharedPrefs.getString(USER_LEVEL_STATUS_TRACKER, null);

        try {
            return userLevelStatusTracker == null ? new ArrayList<>() : gson.fromJson(userLevelStatusTracker, type);
        } catch (JsonSyntaxException e) {
            return new ArrayList<>();
        }
    }

    /**
     * The class used for decoding follows the flag written by updateUserProfile. If that flag is
     * false, Facebook-only fields in the stored JSON are dropped.
     */
    public UserProfile getUserProfile() {
        String userProfileJson = sharedPrefs.getString(Preference.USER_PROFILE_PREFS_KEY, null);
        return gson.fromJson(userProfileJson, isFacebookProfileActive() ? FacebookUserProfile.class : UserProfile.class);
    }

    public UserSessionInfo getUserSessionInfo() {
        String userSessionInfoJson = sharedPrefs.getString(USER_SESSION_PREFS_KEY, null);
        // When no session is stored, this returns a placeholder built from false, two empty
        // strings and 0, never null.
        return userSessionInfoJson != null ? gson.fromJson(userSessionInfoJson, UserSessionInfo.class) : new UserSessionInfo(false, "", "", 0L);
    }

    public UserState getUserState() {
        String userStateJson = sharedPrefs.getString(USER_STATE_KEY, null);
        return userStateJson != null ? gson.fromJson(userStateJson, UserState.class) : null;
    }

    public WordListDataPrefsHandler getWordListDataPrefsHandler() {
        return wordListPrefsHandler;
    }

    public boolean hasUserSubmittedPhoneNumber() {
        return sharedPrefs.getBoolean(HAS_USER_SUBMITTED_PHONE_NUMBER, false);
    }

    public boolean isAdvertisingIdFirebaseTokenPatched() {
        return sharedPrefs.getBoolean(ADVERTISING_ID_FIREBASE_TOKEN_PATCH, false);
    }

    public boolean isAssessmentTestStarted() {
        return sharedPrefs.getBoolean(ASSESSMENT_TEST_STARTED, false);
    }

    public boolean isAudioAutoPlayForHints() {
        return sharedPrefs.getBoolean(AUDIO_AUTO_PLAY_FOR_HINTS_KEY, false);
    }

    public boolean isEnableShowUpgradePlan() {
        return (sharedPrefs.getBoolean(SHOW_UPGRADE_PLAN, false));
    }

    public boolean isEnableTodayLessonPopup() {
        return sharedPrefs.getBoolean(ENABLE_TODAY_LESSON_POPUP, false);
    }

    /**
     * This defaults to true, so it reports a fresh install until onInstall writes false.
     */
    public boolean isFreshInstall() {
        return sharedPrefs.getBoolean(IS_FRESH_INSTALL, true);
    }

    public boolean isFreshInstallNotificationsActive() {
        return sharedPrefs.getBoolean(IS_FREASH_INSTALL_NOTIFICATION_ACTIVE, false);
    }

    public boolean isIntonationTutorialShown() {
        return sharedPrefs.getBoolean(IS_INTONATION_TUTORIAL_SHOWN, false);
    }

    public boolean isProfilePicFetched() {
        return sharedPrefs.getBoolean(IS_PROFILE_PIC_FETCHED, false);
    }

    /**
     * This defaults to true, so regular feedback is on until updateFeedbackMode sets it to false.
     */
    public boolean isRegularFeedbackMode() {
        return sharedPrefs.getBoolean(REGULAR_FEEDBACK_MODE_KEY, true);
    }

    public boolean isResetAppToUpdateLanguage() {
        return sharedPrefs.getBoolean(IS_RESET_APP_TO_UPDATE_LANG, false);
    }

    public boolean isRocketRedBadgeClicked() {
        return sharedPrefs.getBoolean(IS_ROCKET_RED_BADGE_CLICKED, false);
    }

    public boolean isSonTungIntroShown() {
        return sharedPrefs.getBoolean(SON_TUNG_SHOW, false);
    }

    public boolean isUserRegistrationNotificationsActive() {
        return sharedPrefs.getBoolean(IS_USER_REGISTRATION_NOTIFICATION_ACTIVE, false);
    }

    public boolean isWordBankAlertShown() {
        return sharedPrefs.getBoolean(WORD_BANK_ALERT_KEY, false);
    }

    /**
     * This clears the flag set during migration so the logout message shows once.
     */
    public void onAutoLogoutMessageShown() {
        sharedPrefs.edit().putBoolean(AUTO_LOGOUT_MESSAGE_SHOW, false).apply();
    }

    public void onInstall() {
        sharedPrefs.edit().putBoolean(IS_FRESH_INSTALL, false).apply();
    }

    public void onSonTungIntroPopupShown() {
        sharedPrefs.edit().putBoolean(SON_TUNG_SHOW, true).apply();
    }

    public void saveAssessmentGameResultEntries(List<AssessmentGameResultEntry> resultEntries) {
        sharedPrefs.edit().putString(ASSESSMENT_GAME_RESULT_ENTRIES, gson.toJson(resultEntries)).apply();
    }

    public void saveCountryDependantSkuItems(List<SkuItem> skuItems) { sharedPrefs.edit().putString(COUNTRY_DEPENDANT_SKU_ITEMS, gson.toJson(skuItems)).apply(); }

    public void saveHomeScreenSortedThemeInfo(List<HomeScreenSortedThemeInfo> sortedThemesInfo) {
        sharedPrefs.edit().putString(HOME_SCREEN_SORTED_THEME_INFO, gson.toJson(sortedThemesInfo)).apply();
    }

    public void saveMotherTongue(String motherTongue) {
        sharedPrefs.edit().putString(MOTHER_TONGUE, motherTongue).apply();
    }

    public void saveSubscriptions(List<Subscription> subscriptions) {
        sharedPrefs.edit().putString("available.subscriptions", gson.toJson(subscriptions)).apply();
    }

    public void setCoachStatus(CoachStatus coachStatus) {
        sharedPrefs.edit().putString(COACH_STATUS, gson.toJson(coachStatus)).apply();
    }

    public void setCovidPopupStatus(boolean status) {
        sharedPrefs.edit().putBoolean(COVID_POPUP, status).apply();
    }

    public void setEnableShowUpgradePlan(boolean status) {
        sharedPrefs.edit().putBoolean(SHOW_UPGRADE_PLAN, status).apply();
    }

    public void setEnableTodayLessonPopup(boolean status) {
        sharedPrefs.edit().putBoolean(ENABLE_TODAY_LESSON_POPUP, status).apply();
    }

    public void setFTUED0Status(FTUED0D7Status ftueD0D7Status) {
        sharedPrefs.edit().putString(FTUE_D0_D7_STATUS, gson.toJson(ftueD0D7Status)).apply();
    }

    public void setFirebaseRemoteConfigKeysUpdatedTime(long currentTimeMillis) {
        sharedPrefs.edit().putLong(FIREBASE_REMOTE_CONFIG_KEYS_UPDATED_TIME, currentTimeMillis).apply();
    }

    public void setFirestoreData(FireStoreData fireStoreData) {
        sharedPrefs.edit().putString(FIRESTORE_DATA_KEY, gson.toJson(fireStoreData)).apply();
    }

    public void setFreshInstallNotificationsActive(boolean status) {
        sharedPrefs.edit().putBoolean(IS_FREASH_INSTALL_NOTIFICATION_ACTIVE, status).apply();
    }

    public void setGenericIdsPatched(List<String> userIdList) {
        sharedPrefs.edit().putString(GENERIC_IDS_PATCHED, gson.toJson(userIdList)).apply();
    }

    public void setGotoInfo(BranchGotoInfo gotoInfo) {
        sharedPrefs.edit().putString(GOTO_BRANCH_INFO, gson.toJson(gotoInfo)).apply();
    }

    public void setHudVideoConversationPopupAnnouncement(boolean status) {
        sharedPrefs.edit().putBoolean(VIDEO_CONVERSATION_HUD_POPUP, status).apply();
    }

    public void setIntonationTutorialShownStatus(boolean status) {
        sharedPrefs.edit().putBoolean(IS_INTONATION_TUTORIAL_SHOWN, status).apply();
    }

    public void setKey1PopupStoragePermission(boolean status) {
        sharedPrefs.edit().putBoolean(KEY1_POPUP_STATUS_STORAGE_PERMISSION, status).apply();
    }

    public void setLearningCommitment(int scheduleIndex) {
        sharedPrefs.edit().putInt(LEARNING_COMMITMENT, scheduleIndex).apply();
    }

    public void setLearningPurpose(String learningPurpose) {
        sharedPrefs.edit().putString(LEARNING_PURPOSE, learningPurpose).apply();
    }

    /**
     * Where the user says they heard of the app; null until they have answered.
     */
    public String getReferralSource() {
        return sharedPrefs.getString(REFERRAL_SOURCE, null);
    }

    public void setReferralSource(String referralSource) {
        sharedPrefs.edit().putString(REFERRAL_SOURCE, referralSource).apply();
    }

    public void setOnBoardingUserStatus(OnBoardingUserStatus onBoardingUserStatus) {
        sharedPrefs.edit().putString(ON_BOARDING_USER_STATUS, gson.toJson(onBoardingUserStatus)).apply();
    }

    public void setPaidReferralPopupStatus(boolean status) {
        sharedPrefs.edit().putBoolean(PAID_REFERRAL_POPUP_STATUS, status).apply();
    }

    public void setPentagonIntroductionPopupShow(boolean status) {
        sharedPrefs.edit().putBoolean(PENTAGON_INTRODUCTION_POPUP, status).apply();
    }

    public void setProfilePicFetched(boolean status) {
        sharedPrefs.edit().putBoolean(IS_PROFILE_PIC_FETCHED, status).apply();
    }

    public void setReferredUserAcceptanceStatus(List<ReferredUserAcceptanceStatus> acceptanceStatus) {
        sharedPrefs.edit().putString(REFERRED_USER_ACCEPTANCE_STATUS, gson.toJson(acceptanceStatus)).apply();
    }

    public void setResetAppToUpdateLanguage(boolean status) {
        sharedPrefs.edit().putBoolean(IS_RESET_APP_TO_UPDATE_LANG, status).apply();
    }

    public void setRocketRedBadgeClicked(boolean status) {
        sharedPrefs.edit().putBoolean(IS_ROCKET_RED_BADGE_CLICKED, status).apply();
    }

    /**
     * The Integer is unboxed for putInt, so passing null throws NullPointerException.
     */
    public void setSelfDeclaredProficiencyLevel(Integer selfDeclaredProficiencyLevel) {
        sharedPrefs.edit().putInt("self.declared.proficiency", selfDeclaredProficiencyLevel).apply();
    }

    /**
     * The first argument is the key and the second is the stored value, the reverse of what the
     * parameter names suggest. getStagUrl reads by that same key.
     */
    public void setStagURL(String url, String env) {
        sharedPrefs.edit().putString(url, env).apply();
    }

    public void setToolTipShown(boolean shown) {
        sharedPrefs.edit().putBoolean(TOOL_TIP_SHOWN, shown).apply();
    }

    public void setUserRegistrationNotificationsActive(boolean status) {
        sharedPrefs.edit().putBoolean(IS_USER_REGISTRATION_NOTIFICATION_ACTIVE, status).apply();
    }

    public void setUserSessionInfo(UserSessionInfo userSessionInfo) {
        sharedPrefs.edit().putString(USER_SESSION_PREFS_KEY, gson.toJson(userSessionInfo)).apply();
    }

    public void setVideoConversationPopupStatus(boolean status) {
        sharedPrefs.edit().putBoolean(ENABLE_VIDEO_CONVERSATION_POPUP, status).apply();
    }

    public boolean showAutoLogoutMessage() {
        return sharedPrefs.getBoolean(AUTO_LOGOUT_MESSAGE_SHOW, false);
    }

    /**
     * This returns null when the key has never been written, so callers can tell "never set" apart
     * from false. showHudVideoConversationPopupAnnouncement follows the same rule.
     */
    public Boolean showCovidPopup() {
        return sharedPrefs.contains(COVID_POPUP) ? sharedPrefs.getBoolean(COVID_POPUP, false) : null;
    }

    public Boolean showHudVideoConversationPopupAnnouncement() {
        return sharedPrefs.contains(VIDEO_CONVERSATION_HUD_POPUP)
                ? sharedPrefs.getBoolean(VIDEO_CONVERSATION_HUD_POPUP, false)
                : null;
    }

    /**
     * These three return a boxed Boolean but are never null. An unset key reads as false, unlike
     * showCovidPopup.
     */
    public Boolean showKey1PopupStoragePermission() {
        return sharedPrefs.getBoolean(KEY1_POPUP_STATUS_STORAGE_PERMISSION, false);
    }

    public Boolean showPentagonIntroductionPopup() {
        return sharedPrefs.getBoolean(PENTAGON_INTRODUCTION_POPUP, false);
    }

    public Boolean showVideoConversationPopup() {
        return sharedPrefs.getBoolean(ENABLE_VIDEO_CONVERSATION_POPUP, false);
    }

    public void updateAdaptiveness(String adaptiveness) {
        sharedPrefs.edit().putString(ADAPTIVENESS_PREFS_KEY, adaptiveness).apply();
    }

    public void updateAdvertisingIdFirebaseTokenPatchStatus(boolean status) {
        sharedPrefs.edit().putBoolean(ADVERTISING_ID_FIREBASE_TOKEN_PATCH, status).apply();
    }

    public void updateAskElsaTutorialHolder(Map<Integer, Boolean> askElsaTutorialsHolder) {
        sharedPrefs.edit().putString("ask.elsa.tutorials.holder.key", gson.toJson(askElsaTutorialsHolder)).apply();
    }

    public void updateAudioAutoPlayForHints(boolean status) {
        sharedPrefs.edit().putBoolean(AUDIO_AUTO_PLAY_FOR_HINTS_KEY, status).apply();
    }

    public void updateBranchAssesmentId(String id) {
        sharedPrefs.edit().putString(BRANCH_ASSESSMENT_ID, id).apply();
    }

    public void updateBranchReferralInfo(BranchReferralDLInfo branchReferralDLInfo) {
        sharedPrefs.edit().putString(REFERRAL_BRANCH_DL_TRACKER, gson.toJson(branchReferralDLInfo)).apply();
    }

    public void updateCategoryTutorialsHolder(List<ModuleTutorialHolder> categoryTutorialsHolder) {
        sharedPrefs.edit().putString(MODULE_LESSON_TUTORIALS_HOLDER, gson.toJson(categoryTutorialsHolder)).apply();
    }

    public void updateFeedbackMode(boolean mode) {
        sharedPrefs.edit().putBoolean(REGULAR_FEEDBACK_MODE_KEY, mode).apply();
    }

    public void updateFirebaseNotificationPayloadTracker(FirebaseNotificationPayloadTracker payloadTracker) {
        sharedPrefs.edit().putString(FIREBASE_NOTIFICATION_PAYLOAD_TRACKER, gson.toJson(payloadTracker)).apply();
    }

    public void updateGlobalScoreHolder(GlobalScoreModel globalScoreModel) {
        sharedPrefs.edit().putString("global.score.holder", gson.toJson(globalScoreModel)).apply();
    }

    public void updateHandPointerTracker(HandPointerTracker handPointerTracker) {
        sharedPrefs.edit().putString(HAND_POINTER_TRACKER, gson.toJson(handPointerTracker)).apply();
    }

    public void updateKey1ProfileIndex(int index) {
        sharedPrefs.edit().putInt(KEY1_PROFILE_INDEX, index).apply();
    }

    public void updateLastPlayedGameType(String gameType) {
        sharedPrefs.edit().putString(LAST_PLAYED_GAME_TYPE, gameType).apply();
    }

    public void updateLastPlayedThemeId(String id) {
        sharedPrefs.edit().putString(LAST_PLAYED_THEME_ID, id).apply();
    }

    public void updateLessionSessionDataHolder(LessonSessionDataHolder lessonSessionDataHolder) {
        sharedPrefs.edit().putString(LESSON_SESSION_DATA_HOLDER, gson.toJson(lessonSessionDataHolder)).apply();
    }

    public void updateLessonsTracker(List<LessonTimeTracker> lessonTimeTrackers) {
        sharedPrefs.edit().putString(LESSONS_TRACKER, gson.toJson(lessonTimeTrackers)).apply();
    }

    public void updateLevelPoints(LevelPoints levelPoints) {
        sharedPrefs.edit().putString(USER_LEVEL_POINTS_KEY, gson.toJson(levelPoints)).apply();
    }

    /**
     * A null interval is stored as "", which getNotificationInterval reads back as null.
     */
    public void updateNotificationInterval(NotificationInterval notificationInterval) {
        sharedPrefs.edit().putString(NOTIFICATION_INTERVAL_PREFS_KEY, notificationInterval == null ? "" : notificationInterval.getInterval()).apply();
    }

    public void updateNotificationTime(String notificationTime){
        sharedPrefs.edit().putString(NOTIFICATION_TIME_PREFS_KEY, notificationTime).apply();
    }

    public void updateNotificationTimeHour(int hour){
        sharedPrefs.edit().putInt(NOTIFICATION_TIME_HOUR_PREFS_KEY, hour).apply();
    }

    public void updateNotificationTimeMinute(int minute){
        sharedPrefs.edit().putInt(NOTIFICATION_TIME_MINUTE_PREFS_KEY, minute).apply();
    }

    /**
     * A null tracker is stored as "" so that getOneTimeOfferTracker falls back to the default,
     * rather than storing the JSON literal "null".
     */
    public void updateOneTimeOfferTracker(OneTimeOfferTracker oneTimeOfferTracker) {
        sharedPrefs.edit()
                .putString(ONE_TIME_OFFER_TRACKER, oneTimeOfferTracker == null ? "" : gson.toJson(oneTimeOfferTracker))
                .apply();
    }

    public void updatePaywallTracker(List<DictionaryPaywallTracker> paywallTrackerList) {
        sharedPrefs.edit().putString(DICTIONARY_PAYWALL_TRACKER, gson.toJson(paywallTrackerList)).apply();
    }

    /**
     * volumeType must be non-null, since toString() is called on it. Its string form must
     * round-trip through VolumeType.from.
     */
    public void updatePhoneDefinedVolumeType(VolumeType volumeType) {
        sharedPrefs.edit().putString(PHONE_DEFINED_VOLUME_KEY, volumeType.toString()).apply();
    }

    public void updateProductList(List<ProductDetails> productDetailsList) {
        sharedPrefs.edit().putString("purchase.product.list", gson.toJson(productDetailsList)).apply();
    }

    public void updateReferralInfo(ReferralInfo referralInfo) {
        sharedPrefs.edit().putString(REFERRAL_API_INFO_TRACKER, gson.toJson(referralInfo)).apply();
    }

    public void updateStarRattingFeedback(int starRatting) {
        sharedPrefs.edit().putInt(STAR_RATTING_FEEDBACK, starRatting).apply();
    }

    public void updateStatisticsResult(StatisticsResult statisticsResult) {
        sharedPrefs.edit().putString("statistics.result.holder", gson.toJson(statisticsResult)).apply();
    }

    /**
     * A null status is stored as "", which getStatus maps to the default.
     */
    public void updateStatus(WordBankDataFetchStaus status) {
        sharedPrefs.edit()
                .putString(BUCKET_DATA_FETCHER, status == null ? "" : gson.toJson(status))
                .apply();
    }

    public void updateStoreRatingStatus(StoreRatingPopupStatus status) {
        sharedPrefs.edit().putString(STORE_RATING_POPUP_STATUS, gson.toJson(status)).apply();
    }

    public void updateUserInfoTracker(List<String> userInfoTracker) {
        sharedPrefs.edit().putString(USER_INFO_TRACKER, gson.toJson(userInfoTracker)).apply();
    }

    public void updateUserLevelInfo(List<UserLevelInfo> userLevelInfos) {
        sharedPrefs.edit().putString(USER_LEVEL_STATUS_TRACKER, gson.toJson(userLevelInfos)).apply();
    }

    /**
     * The profile JSON and the Facebook flag are written in two separate apply() calls. The flag
     * tells getUserProfile which class to decode with, so both must change together.
     */
    public void updateUserProfile(UserProfile userProfile) {
        sharedPrefs.edit().putString(USER_PROFILE_PREFS_KEY, gson.toJson(userProfile)).apply();
        sharedPrefs.edit().putBoolean(IS_FACEBOOK_PROFILE_ACTIVE, (userProfile instanceof FacebookUserProfile)).apply();
    }

    public void updateUserState(UserState userState) {
        sharedPrefs.edit().putString(Preference.USER_STATE_KEY, gson.toJson(userState)).apply();
    }

    public void updateUserSubmittedPhoneNumber(boolean status) {
        sharedPrefs.edit().putBoolean(HAS_USER_SUBMITTED_PHONE_NUMBER, status).apply();
    }

    public void updateWordBankAlertShown(boolean shown) {
        sharedPrefs.edit().putBoolean(WORD_BANK_ALERT_KEY, shown).apply();
    }

    public void updatedAssessmentTestStarted(boolean value) {
        sharedPrefs.edit().putBoolean(ASSESSMENT_TEST_STARTED, value).apply();
    }

    /**
     * The stored word-a-day state; an empty one (no challenge yet) when nothing is stored.
     */
    public WordADayData getWordADayData() {
        String json = sharedPrefs.getString(WORD_A_DAY_DATA, null);
        WordADayData data = json != null ? gson.fromJson(json, WordADayData.class) : null;
        return data != null ? data : new WordADayData(null);
    }

    public void updateWordADayData(WordADayData wordADayData) {
        sharedPrefs.edit().putString(WORD_A_DAY_DATA, gson.toJson(wordADayData)).apply();
    }

    /**
     * The stored onboarding game result; an empty one when the game was not played.
     */
    public OnboardingGameResult getOnboardingGameResult() {
        String json = sharedPrefs.getString(ONBOARDING_GAME_RESULT, null);
        OnboardingGameResult result = json != null ? gson.fromJson(json, OnboardingGameResult.class) : null;
        return result != null ? result : new OnboardingGameResult(null, 0f);
    }

    public void updateOnboardingGameResult(OnboardingGameResult result) {
        sharedPrefs.edit().putString(ONBOARDING_GAME_RESULT, gson.toJson(result)).apply();
    }

    /**
     * The first subscription of the saved list, or an empty one (no name, no order id) when none is saved.
     */
    public Subscription getSubscription() {
        List<Subscription> subscriptions = getAvailableSubscriptions();
        return subscriptions != null && !subscriptions.isEmpty() ? subscriptions.get(0) : new Subscription();
    }

    /**
     * Keeps the stored session and its tokens, changing only whether the user counts as logged in.
     */
    public void setUserLoggedIn(boolean loggedIn) {
        UserSessionInfo info = getUserSessionInfo();
        setUserSessionInfo(new UserSessionInfo(loggedIn, info.getSessionToken(), info.getRefreshToken(), System.currentTimeMillis()));
    }

    public void setLevelListOpened(boolean opened) {
        sharedPrefs.edit().putBoolean(LEVEL_LIST_OPENED, opened).apply();
    }

    public boolean isVideoConversationPopupShown() {
        return sharedPrefs.getBoolean(VIDEO_CONVERSATION_POPUP_SHOWN, false);
    }

    public void setVideoConversationPopupShown(boolean shown) {
        sharedPrefs.edit().putBoolean(VIDEO_CONVERSATION_POPUP_SHOWN, shown).apply();
    }

    public boolean isWeeklyChallengePopupShown() {
        return sharedPrefs.getBoolean(WEEKLY_CHALLENGE_POPUP_SHOWN, false);
    }

    public void setWeeklyChallengePopupShown() {
        sharedPrefs.edit().putBoolean(WEEKLY_CHALLENGE_POPUP_SHOWN, true).apply();
    }

    public boolean hasShownUnlockPopup() {
        return sharedPrefs.getBoolean(LEVEL_UNLOCK_POPUP_SHOWN, false);
    }

    public void setUnlockPopupShown() {
        sharedPrefs.edit().putBoolean(LEVEL_UNLOCK_POPUP_SHOWN, true).apply();
    }

    public boolean hasShownNotification() {
        return sharedPrefs.getBoolean(LEVEL_NOTIFICATION_SHOWN, false);
    }

    public void setNotificationShown() {
        sharedPrefs.edit().putBoolean(LEVEL_NOTIFICATION_SHOWN, true).apply();
    }

    public InviteFriendInfo getInviteFriendInfo() {
        String json = sharedPrefs.getString(INVITE_FRIEND_INFO, null);
        InviteFriendInfo info = json != null ? gson.fromJson(json, InviteFriendInfo.class) : null;
        return info != null ? info : new InviteFriendInfo();
    }

    public void saveInviteFriendInfo(InviteFriendInfo info) {
        sharedPrefs.edit().putString(INVITE_FRIEND_INFO, gson.toJson(info)).apply();
    }

    public PricePopupInfo getPricePopupInfo() {
        String json = sharedPrefs.getString(PRICE_POPUP_INFO, null);
        return json != null ? gson.fromJson(json, PricePopupInfo.class) : null;
    }

    public void savePricePopupInfo(PricePopupInfo info) {
        sharedPrefs.edit().putString(PRICE_POPUP_INFO, gson.toJson(info)).apply();
    }

    public boolean isUserInfoSynced() {
        return sharedPrefs.getBoolean(USER_INFO_SYNCED, false);
    }

    public void setUserInfoSynced(boolean synced) {
        sharedPrefs.edit().putBoolean(USER_INFO_SYNCED, synced).apply();
    }

    public ContentSettings getContentSettings() {
        String json = sharedPrefs.getString(CONTENT_SETTINGS, null);
        ContentSettings settings = json != null ? gson.fromJson(json, ContentSettings.class) : null;
        return settings != null ? settings : new ContentSettings();
    }

    public int getStars() {
        return sharedPrefs.getInt(RATING_STARS, 0);
    }

    public void setStars(int stars) {
        sharedPrefs.edit().putInt(RATING_STARS, stars).apply();
    }

    public String getContentVersion() {
        return sharedPrefs.getString(CONTENT_VERSION, null);
    }

    public boolean getVipEventPopupStatus() {
        return sharedPrefs.getBoolean(VIP_EVENT_POPUP_STATUS, false);
    }

    public void setVipEventPopupStatus(boolean shown) {
        sharedPrefs.edit().putBoolean(VIP_EVENT_POPUP_STATUS, shown).apply();
    }

    public boolean shouldShowLinkageIntro() {
        return sharedPrefs.getBoolean(SHOW_LINKAGE_INTRO, true);
    }

    public void setShowLinkageIntro(boolean show) {
        sharedPrefs.edit().putBoolean(SHOW_LINKAGE_INTRO, show).apply();
    }

    public void setLearningProfileSyncTime(long timeMillis) {
        sharedPrefs.edit().putLong(LEARNING_PROFILE_SYNC_TIME, timeMillis).apply();
    }

    public boolean hasSignInFlag() {
        return sharedPrefs.getBoolean(SIGN_IN_FLAG, false);
    }

    public void clearSignInFlag() {
        sharedPrefs.edit().remove(SIGN_IN_FLAG).apply();
    }

    public void setSignInFlag(boolean signedUp) {
        sharedPrefs.edit().putBoolean(SIGN_IN_FLAG, signedUp).apply();
    }

    public void setGoogleIdToken(String googleIdToken) {
        sharedPrefs.edit().putString(GOOGLE_ID_TOKEN, googleIdToken).apply();
    }

    /**
     * A null goal is stored as -1, the value for "not set".
     */
    public void setDailyGoal(Integer dailyGoal) {
        sharedPrefs.edit().putInt(DAILY_GOAL, dailyGoal != null ? dailyGoal : -1).apply();
    }

    public boolean isSoundGameTooltipShown() {
        return sharedPrefs.getBoolean(SOUND_GAME_TOOLTIP_SHOWN, false);
    }

    public void setSoundGameTooltipShown(boolean shown) {
        sharedPrefs.edit().putBoolean(SOUND_GAME_TOOLTIP_SHOWN, shown).apply();
    }

    public void setOrgFeatureEnabled(boolean enabled) {
        sharedPrefs.edit().putBoolean(ORG_FEATURE_ENABLED, enabled).apply();
    }

    /**
     * This opens the plain file with the same name as the secure store and clears it in the
     * background with apply().
     */
    private void clearSharedPreferences(Context context) {
        SharedPreferences sp = context.getSharedPreferences(BuildConfig.PREFS_NAME, Context.MODE_PRIVATE);
        sp.edit().clear().apply();
    }
}
