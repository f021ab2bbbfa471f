package us.brinonex.elsa.screens.helper;

import android.content.Intent;
import android.os.Handler;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;

import elsa.app.core.screens.common.listener.PopupListener;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.api.content.server.model.Module;
import us.brinonex.elsa.content.holder.ContentHolder;
import us.brinonex.elsa.content.holder.LocalLesson;
import us.brinonex.elsa.firebase.model.HomeScreenVisualChange;
import us.brinonex.elsa.firebase.model.Medal;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.global.RunTimeConfig;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.dialogs.PopupConfirmUnlockPro;
import us.brinonex.elsa.screens.dialogs.SurveyPopupHandler;
import us.brinonex.elsa.screens.home.ActivityWebView;
import us.brinonex.elsa.screens.iap.SubscriptionUtils;
import us.brinonex.elsa.screens.iap.UnlockElsaProScreen;
import us.brinonex.elsa.screens.level.LevelsScreenActivity;
import us.brinonex.elsa.screens.login.SignInSignUpScreenActivity;
import us.brinonex.elsa.user.UserProfileType;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.CustomProgressDialog;
import us.brinonex.elsa.utils.ListUtils;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Holds the home screen's navigation and popups. The popup and survey handlers are kept in fields
 * so they can be cancelled or queried later.
 */
public class HomeScreenHelper {
    private PopupConfirmUnlockPro popupConfirmUnlockPro;
    private ScreenBase screen;
    private AnalyticsTracker analyticsTracker;
    private KaraokeEventHelper karaokeEventHelper;
    private SurveyPopupHandler surveyPopupHandler;
    private CustomProgressDialog loadingDialog;
    private PopupConfirmUnlockPro paywallPopup;
    private String pendingPopupJson;
    private String pendingPopupCampaign;

    public HomeScreenHelper(ScreenBase screenBase) {
        this.screen = screenBase;
        this.analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        this.karaokeEventHelper = new KaraokeEventHelper(screenBase);
    }

    /**
     * Returns null when the remote config value is empty or can't be parsed as
     * HomeScreenVisualChange.
     */
    public static HomeScreenVisualChange getHomeScreenVisualChange() {
        String json = getVisualChangeJson();

        if (StringUtils.isNullOrEmpty(json)) {
            return null;
        }

        Object homeScreenVisualChange = GsonFactory.fromJson(
                "flag_visualchange1", json, HomeScreenVisualChange.class);

        if (homeScreenVisualChange instanceof HomeScreenVisualChange) {
            return (HomeScreenVisualChange) homeScreenVisualChange;
        }

        return null;
    }

    /**
     * The built-in JSON is used only when remote config is unavailable. When it is available, its
     * value is returned even if empty, and the caller then returns null.
     */
    public static String getVisualChangeJson() {
        FirebaseRemoteConfig firebaseRemoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        return (firebaseRemoteConfig != null) ?
                firebaseRemoteConfig.getString("flag_visualchange1") :
                "{\"astronaut\":false,\"nextlesson\":false,\"footer\":true,\"reverse\":false,\"lessonlist\":false}";
    }

    /**
     * Reads the lesson and module IDs from the launching intent. Returns true only when both are
     * found and the delayed open was scheduled, so callers can skip their normal flow.
     */
    public boolean canStartLesson() {
        String lessonId = screen.getIntent().getStringExtra("lesson.id.key");
        String moduleId = screen.getIntent().getStringExtra("module.id.key");

        ContentHolder contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);

        if (contentHolder != null) {
            final LocalLesson localLesson = contentHolder.getLessonFromId(moduleId, lessonId);
            final Module lessonModule = contentHolder.getModuleFromId(moduleId);

            if ((localLesson != null) && (lessonModule != null)) {
                loadingDialog = AlertUtils.getCustomProgressDialog(screen, "Loading Lesson...");
                loadingDialog.show();

                // Try to start the selected lesson.
                // Small delay, needed to display the loading message for a while.
                final Handler popupLauncherHandler = new Handler();
                final Runnable popupLauncherRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The runnable runs one second later, so the screen may have closed in the
                        // meantime.
                        if (screen.isActivityClosed()) {
                            return;
                        }

                        if ((loadingDialog != null) && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        // Open lesson.
                        openLevelListScreenAndLesson(lessonModule, localLesson, localLesson.isUnlocked());
                    }
                };

                popupLauncherHandler.postDelayed(popupLauncherRunnable, 1000);

                return true;
            }
        }

        return false;
    }

    public void init() {
        analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
    }

    public boolean hasPendingPopup() {
        return !StringUtils.isNullOrEmpty(pendingPopupJson);
    }

    /**
     * Shows the promo popup of the given json; empty json shows the pending one. While another
     * popup is open the json is kept as pending. The listener hears when the popup is shown and
     * when it is closed, or only the close when there is nothing to show.
     */
    public void showPopup(String json, String campaign, String source, PopupListener listener) {
        if (StringUtils.isNullOrEmpty(json)) {
            json = pendingPopupJson;
            campaign = pendingPopupCampaign;
        }
        pendingPopupJson = null;
        pendingPopupCampaign = null;
        if (StringUtils.isNullOrEmpty(json)) {
            if (listener != null) {
                listener.onCancel();
            }
            return;
        }
        if (isExpiredAlertDisplayed() || isSurveyPopupShowing() || isPaywallShowing()) {
            pendingPopupJson = json;
            pendingPopupCampaign = campaign;
            return;
        }
        popupConfirmUnlockPro = new PopupConfirmUnlockPro(screen, analyticsTracker, screen.getScreenIdentifier(),
                new PopupConfirmUnlockPro.ButtonPressListener() {
                    @Override
                    public void onCancel() {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }

                    @Override
                    public void onNext() {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                }, PopupConfirmUnlockPro.TYPE.NORMAL);
        popupConfirmUnlockPro.showKey1ConfirmUnlockPro(json, campaign, source);
        if (listener != null) {
            listener.onShow();
        }
    }

    public boolean isCoachLaunchScreen() {
        FirebaseRemoteConfig firebaseRemoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        return firebaseRemoteConfig != null && firebaseRemoteConfig.getBoolean("flag_launch_coach_tab");
    }

    public boolean isPaywallShowing() {
        return paywallPopup != null && paywallPopup.isShowing();
    }

    public void dismissPaywall() {
        if (paywallPopup != null) {
            paywallPopup.cancel();
            paywallPopup = null;
        }
    }

    public void openKey0Paywall(String from) {
        gotoUnlockElsaProScreen(StringUtils.isNullOrEmpty(from) ? "Elsa Home Screen" : from);
    }

    public void openKey2Paywall(String from) {
        if (SubscriptionUtils.isElsaPro()) {
            return;
        }
        paywallPopup = new PopupConfirmUnlockPro(screen, analyticsTracker,
                StringUtils.isNullOrEmpty(from) ? screen.getScreenIdentifier() : from,
                PopupConfirmUnlockPro.TYPE.FINISH_1_FREE_LESSON);
        paywallPopup.showConfirmUnlockPro();
    }

    public void cancelPopupConfirmUnlockPro() {
        if (popupConfirmUnlockPro != null) {
            popupConfirmUnlockPro.cancel();
            popupConfirmUnlockPro = null;
        }
    }

    public void cancelSurveyPopup() {
        if (surveyPopupHandler != null) {
            surveyPopupHandler.cancel();
            surveyPopupHandler = null;
        }
    }

    /**
     * A survey takes priority. The expiry popup is considered only when no survey can be shown and
     * it is not already displayed.
     */
    public void checkForSurvey(String header) {
        surveyPopupHandler = new SurveyPopupHandler(screen, analyticsTracker);
        if (surveyPopupHandler.canShowSurvey()) {
            if (!isSurveyPopupShowing()) {
                surveyPopupHandler.showSurveyPopup();
            }
        } else if (!isExpiredAlertDisplayed()) {
            checkSubscriptionsExpired("", "", header);
        }
    }

    /**
     * The third parameter is named screen and shadows the field; it is passed through as the
     * popup's screen label.
     */
    public void checkSubscriptionsExpired(String campaignId, String headerText, String screen) {
        Preference preferences = GlobalContext.get(GlobalContext.PREFS);

        // If no user profile or Guest User, don't show unlock pro popup.
        if (preferences == null || preferences.getUserProfile() == null
                || preferences.getUserProfile().getUserType() == UserProfileType.GUEST_USER) {
            return;
        }

        // If Pro subscription is not available, just return.
        if (preferences.getAvailableSubscriptions() == null) {
            return;
        }

        // The popup is shown only for an expired subscription or one in trial mode.
        if (!SubscriptionUtils.isSubscriptionExpired() && !SubscriptionUtils.isCurrentSubscriptionInTrialMode()) {
            return;
        }

        RunTimeConfig runTimeConfig = GlobalContext.get(GlobalContext.RUN_TIME_CONFIG);
        // Without a campaign ID, the popup is shown at most once per runtime config. A
        // campaign-driven call skips this limit.
        if (StringUtils.isNullOrEmpty(campaignId)) {
            // Return if the expire alert dialog already shown.
            if (runTimeConfig == null || runTimeConfig.isExpireAlertDialogShown()) {
                return;
            }
        }

        // Show the unlock pro popup.
        showUnlockProPopup(campaignId, headerText, screen);
        if (runTimeConfig != null && isExpiredAlertDisplayed()) {
            runTimeConfig.onExpireAlertDilaogShown();
        }
    }

    public Medal getMedal() {
        String json = getMedalJson();

        if (StringUtils.isNullOrEmpty(json)) {
            return null;
        }

        Object medal = GsonFactory.fromJson("flag_medals", json, Medal.class);

        if (medal instanceof Medal) {
            return (Medal) medal;
        }

        return null;
    }

    /**
     * The fallback medal thresholds are 70, 80 and 100.
     */
    public String getMedalJson() {
        FirebaseRemoteConfig firebaseRemoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        return (firebaseRemoteConfig != null) ?
                firebaseRemoteConfig.getString("flag_medals") :
                "{\"new_design\":true,\"medals\":[{\"max_score\":\"70\",\"img\":\"\"},{\"max_score\":\"80\",\"img\":\"\"},{\"max_score\":\"100\",\"img\":\"\"}]}";
    }

    public void gotoKaraokeScreen() {
        if (screen == null) {
            return;
        }
        if (karaokeEventHelper.isEnabled()) {
            karaokeEventHelper.startKaraoke();
        }
    }

    public void gotoPlanet(String themeId, boolean startFromVideoConversation) {
        if (StringUtils.isNullOrEmpty(themeId)) {
            return;
        }
        // Retrieve the module ID array and open the levels screen
        ContentHolder contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);

        if (contentHolder != null) {
            List<Module> modules = contentHolder.getModulesFromThemeId(themeId);
            openLevelsScreen(modules, false, startFromVideoConversation);
        }
    }

    public void gotoTopic(String topicId) {
        gotoTopic(topicId, false);
    }

    public void gotoUnlockElsaProScreen() {
        gotoUnlockElsaProScreen("Elsa Home Screen");
    }

    public void gotoWordListScreen() {
        if (screen != null) {
            new WordListEventHelper(screen).moveToWordListScreen(screen);
        }
    }

    public boolean isExpiredAlertDisplayed() {
        return popupConfirmUnlockPro != null && popupConfirmUnlockPro.isShowing();
    }

    public boolean isKaraokeEnabled() {
        return karaokeEventHelper.isEnabled();
    }

    public boolean isSurveyPopupShowing() {
        return surveyPopupHandler != null && surveyPopupHandler.isShowing();
    }

    public void onClickDiscountEventHud() {
        Preference preference = GlobalContext.get(GlobalContext.PREFS);
        if (screen == null || preference == null) {
            return;
        }
        // This assumes getUserSessionInfo is non-null whenever preferences exist.
        if (preference.getUserSessionInfo().isUserLoggedIn()) {
            gotoUnlockElsaProScreen();
        } else {
            Intent intent = new Intent(screen, SignInSignUpScreenActivity.class);
            intent.putExtra("upgrade.to.pro", true);
            intent.putExtra("sign.in.screen.key", false);
            intent.putExtra("is.onboarding.game", false);
            screen.startActivity(intent);
        }
    }

    public void openLevelListScreenAndLesson(LocalLesson lesson) {
        ContentHolder contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);

        if ((contentHolder == null) || (lesson == null)) {
            return;
        }

        // If the lesson is still not unlocked, download and unlock.
        if (!lesson.isUnlocked()) {
            ContentDownloadHelper contentDownloadHelper = new ContentDownloadHelper(screen);
            contentDownloadHelper.downloadContent(true);
            contentDownloadHelper.setResult(new ContentDownloadHelper.ContentDownloadCallBack() {
                @Override
                public void onSuccess() {
                    // Refresh the module object.
                    Module selectedModule = contentHolder.getModuleFromId(lesson.getModuleId());
                    if (selectedModule != null) {
                        openLevelListScreenAndLesson(selectedModule, lesson, true);
                    }
                }

                @Override
                public void onFailure(String message, String action) {

                }
            });
        } else {
            Module selectedModule = contentHolder.getModuleFromId(lesson.getModuleId());
            if (selectedModule != null) {
                openLevelListScreenAndLesson(selectedModule, lesson, true);
            }
        }
    }

    public void openUrl(String url) {
        if (StringUtils.isNullOrEmpty(url)) {
            return;
        }

        Intent ninjaMailUrlIntent = new Intent(screen, ActivityWebView.class);
        ninjaMailUrlIntent.putExtra("url.address.key", url);
        screen.startActivity(ninjaMailUrlIntent);
    }

    public void showKey1Popup() {
        showUnlockProPopup("", "", "Organic");
    }

    /**
     * this.screen is the activity; the screen parameter is the label text.
     */
    private void showUnlockProPopup(String campaignId, String headerText, String screen) {
        popupConfirmUnlockPro = new PopupConfirmUnlockPro(this.screen, analyticsTracker,
                this.screen.getScreenIdentifier(), PopupConfirmUnlockPro.TYPE.NORMAL);
        popupConfirmUnlockPro.showKey1ConfirmUnlockPro(campaignId, headerText, screen);
    }

    public void gotoTopic(String topicId, boolean startFromVideoConversation) {
        if (StringUtils.isNullOrEmpty(topicId)) {
            return;
        }
        // Retrieve the module ID array and open the levels screen
        ContentHolder contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);

        if (contentHolder != null) {
            List<Module> modules = contentHolder.getModulesFromTopicId(topicId);
            openLevelsScreen(modules, true, startFromVideoConversation);
        }
    }

    public void gotoUnlockElsaProScreen(String callFrom) {
        if (screen != null && !SubscriptionUtils.isElsaPro()) {
            Intent unlockElsaProScreenIntent = new Intent(screen, UnlockElsaProScreen.class);
            unlockElsaProScreenIntent.putExtra("from.screen", callFrom);
            screen.startActivity(unlockElsaProScreenIntent);
        }
    }

    /**
     * Does nothing for a null or empty list. Explore and video-conversation flags are added only
     * when true.
     */
    private void openLevelsScreen(List<Module> modules, boolean fromExplore, boolean startFromVideoConversation) {
        if (ListUtils.isNullOrEmpty(modules)) {
            return;
        }

        ArrayList<String> moduleIds = new ArrayList<>();
        for (Module module : modules) {
            moduleIds.add(module.getModuleId());
        }
        // Create intent and start levels screen
        Intent intent = new Intent(screen, LevelsScreenActivity.class);
        if (fromExplore) {
            intent.putExtra("start.from.explore", true);
        }

        if (startFromVideoConversation) {
            intent.putExtra("start.from.video.conversation", true);
        }

        intent.putStringArrayListExtra("modules.array.key", moduleIds);
        screen.startActivity(intent);
    }

    public void openLevelListScreenAndLesson(Module module, LocalLesson lesson, boolean startLessonDirect) {
        openLevelListScreenAndLesson(module, lesson, startLessonDirect, -1);
    }

    /**
     * A requestCode of -1, the default from the shorter overload, gives no result callback under
     * startActivityForResult.
     */
    public void openLevelListScreenAndLesson(Module module, LocalLesson lesson, boolean startLessonDirect, int requestCode) {
        if ((module == null) || (lesson == null)) {
            return;
        }

        // Open the levels screen, along with the lesson screen.
        Intent intent = new Intent(screen, LevelsScreenActivity.class);
        intent.putExtra("start.lesson.directly", startLessonDirect);
        intent.putExtra("theme.id.key", module.getThemeId());
        intent.putExtra("lesson.id.key", lesson.getLessonId());
        intent.putExtra("module.id.key", module.getModuleId());

        ArrayList<String> moduleIds = new ArrayList<>();
        moduleIds.add(module.getModuleId());
        intent.putStringArrayListExtra("modules.array.key", moduleIds);

        screen.startActivityForResult(intent, requestCode);
    }
}
