package us.brinonex.elsa.screens.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.VisibleForTesting;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Identify;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import us.brinonex.elsa.R;
import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.api.content.server.model.Module;
import us.brinonex.elsa.api.content.server.model.Theme;
import us.brinonex.elsa.api.user.server.model.post.AssessmentSkillResult;
import us.brinonex.elsa.api.user.server.model.receive.purchase.Subscription;
import us.brinonex.elsa.api.user.server.model.receive.state.AssessmentTest;
import us.brinonex.elsa.api.user.server.model.receive.state.UserState;
import us.brinonex.elsa.content.holder.ContentHolder;
import us.brinonex.elsa.content.holder.LocalLesson;
import us.brinonex.elsa.firebase.model.AssessmentTextModel;
import us.brinonex.elsa.firebase.model.FirebaseJsonUtil;
import us.brinonex.elsa.firebase.model.GetProBannerModel;
import us.brinonex.elsa.firebase.model.HomeScreenModel;
import us.brinonex.elsa.firebase.model.HomeScreenVisualChange;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.prefs.model.HomeScreenSortedThemeInfo;
import us.brinonex.elsa.score.GlobalScoreHandler;
import us.brinonex.elsa.score.ScoreFormatter;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.dialogs.TodayLessonDialog;
import us.brinonex.elsa.screens.dialogs.TodayLessonPopUpHelper;
import us.brinonex.elsa.screens.ftue.d0.FTUED0Helper;
import us.brinonex.elsa.screens.game.assessment.AssessmentIntroScreen;
import us.brinonex.elsa.screens.handpointer.GuidelineController;
import us.brinonex.elsa.screens.handpointer.TranslationType;
import us.brinonex.elsa.screens.helper.AssessmentTestHelper;
import us.brinonex.elsa.screens.helper.HomeScreenHelper;
import us.brinonex.elsa.screens.home.adapters.PlanetListAdapter;
import us.brinonex.elsa.screens.home.model.PlanetModel;
import us.brinonex.elsa.screens.iap.DiscountUtils;
import us.brinonex.elsa.screens.iap.SubscriptionUtils;
import us.brinonex.elsa.screens.iap.UnlockElsaProScreen;
import us.brinonex.elsa.screens.level.LevelsScreenActivity;
import us.brinonex.elsa.screens.onboarding.TrialActivity;
import us.brinonex.elsa.user.AccountHelper;
import us.brinonex.elsa.utils.DateUtils;
import us.brinonex.elsa.utils.ListUtils;
import us.brinonex.elsa.utils.LocaleHelper;
import us.brinonex.elsa.utils.StringUtils;
import us.brinonex.elsa.utils.ViewUtils;

/**
 * This is the class responsible for displaying "Practice" screen.
 */
public class PracticeScreen {
    private ListView planetList;
    private LinearLayout learnFasterLayout;
    private Activity activity;
    private View rootView;
    private Preference preference;
    private FirebaseRemoteConfig remoteConfig;
    private HomeScreenVisualChange visualChange;
    private TextView videoLessonButton;
    private View nextLessonButton;
    private View d0D7Button;
    private AnalyticsTracker analyticsTracker;
    private HomeScreenHelper homeScreenHelper;
    private FTUED0Helper ftueD0Helper;
    private String languageCode;
    private final Map<String, Float> themeScores = new HashMap<>();
    private ImageView upgradeArrow;
    private RelativeLayout upgradeLayout;
    private TextView subscriptionText;
    private HomeScreenModel homeScreenModel;
    private TextView lessonName;
    private boolean reverseOrder = false;
    private boolean shouldTrackD0Shown = true;
    private TodayLessonDialog todayLessonDialog;
    private View sunIconView;
    private TextView learnFasterTitle;

    /**
     * The reverse visual change is read once here and fixes the planet order for this instance.
     */
    public PracticeScreen(Activity activity, View rootView, AnalyticsTracker analyticsTracker,
                          HomeScreenHelper homeScreenHelper, FTUED0Helper ftueD0Helper) {
        this.activity = activity;
        this.rootView = rootView;
        this.analyticsTracker = analyticsTracker;
        this.homeScreenHelper = homeScreenHelper;
        this.ftueD0Helper = ftueD0Helper;
        languageCode = LocaleHelper.getSelectedDisplayLanguageCode(activity);
        if (homeScreenHelper != null) {
            visualChange = HomeScreenHelper.getHomeScreenVisualChange();
        }
        if (visualChange != null && visualChange.getReverse()) {
            reverseOrder = true;
        }
    }

    /**
     * Only the first assessment test in the user state is checked for results.
     */
    private boolean hasAssessmentResults() {
        boolean hasResults = false;
        Preference preference = GlobalContext.get(GlobalContext.PREFS);

        if (preference != null) {
            UserState userState = preference.getUserState();

            if (userState != null && userState.getAssessmentTests() != null && !userState.getAssessmentTests().isEmpty()) {
                List<AssessmentSkillResult> resultList = userState.getAssessmentTests().get(0).getResults();

                if (resultList != null && !resultList.isEmpty()) {
                    hasResults = true;
                }
            }
        }

        return hasResults;
    }

    private boolean isD0ButtonVisible() {
        return d0D7Button != null && d0D7Button.getVisibility() == View.VISIBLE;
    }

    private boolean isD0IntroPopupShowing() {
        if (activity != null && activity instanceof HomeScreenActivity) {
            HomeScreenActivity homeScreenActivity = (HomeScreenActivity) activity;
            return homeScreenActivity.isD0IntroPopupVisible();
        }
        return false;
    }

    void hideTooltips() {
        ImageView handPointer = (ImageView) rootView.findViewById(R.id.hand_pointer);
        if (handPointer != null) {
            handPointer.clearAnimation();
            handPointer.setVisibility(View.GONE);
        }
    }

    void setClickable(boolean clickable) {
        if (planetList != null) {
            planetList.setEnabled(clickable);
        }
        if (nextLessonButton != null) {
            nextLessonButton.setClickable(clickable);
        }
        if (d0D7Button != null) {
            d0D7Button.setClickable(clickable);
        }
    }

    private void updateHandPointer() {
        ImageView imageView = (ImageView) rootView.findViewById(R.id.hand_pointer);

        if (learnFasterLayout.getVisibility() == View.VISIBLE) {
            if (!hasAssessmentResults()) {
                imageView.setVisibility(View.VISIBLE);
                animateHandPointer(imageView);
            } else {
                imageView.setVisibility(View.GONE);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    private void updateUpgradeBanner() {
        upgradeLayout.setVisibility(View.GONE);
        Preference preference = GlobalContext.get(GlobalContext.PREFS);
        if (preference != null) {
            // Guests always see a banner. It asks them to sign up if they already have Pro,
            // otherwise it promotes Pro.
            if (!AccountHelper.isRegisteredUser()) {
                // Show banner: If SIGN up user register again else show better faster with elsa pro
                String signUpText = SubscriptionUtils.isElsaPro() ? activity.getString(R.string.sign_up_to_save_progress) :
                        activity.getString(R.string.better_faster_elsa_pro);
                upgradeLayout.setVisibility(View.VISIBLE);
                upgradeArrow.setVisibility(View.VISIBLE);
                subscriptionText.setText(signUpText);
                updateBannerBackground(homeScreenModel != null);
            } else {
                List<Subscription> subscriptions = preference.getAvailableSubscriptions();
                if (subscriptions != null) {
                    // A registered user with no subscriptions gets the remote-config banner text
                    // for their language. The built-in JSON is used when the config is absent or
                    // the value is empty, and the string resource when no language entry is found.
                    if (subscriptions.isEmpty()) {
                        String storeText = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG) == null ?
                                "[{\"lang\":\"en\",\"text\": \"Get better faster with ELSA Pro\"}, " +
                                        "{\"lang\":\"vi\",\"text\": \"Tiến bộ nhanh hơn với ELSA PRO\"}]" :
                                GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG).getString("get_pro_banner_text_v1");
                        storeText = StringUtils.isNullOrEmpty(storeText) ?
                                "[{\"lang\":\"en\",\"text\": \"Get better faster with ELSA Pro\"}, " +
                                        "{\"lang\":\"vi\",\"text\": \"Tiến bộ nhanh hơn với ELSA PRO\"}]" : storeText;
                        GetProBannerModel text = (GetProBannerModel) FirebaseJsonUtil.getObjectByLang(LocaleHelper.getLanguage(activity),
                                "get_pro_banner_text_v1",
                                storeText, GetProBannerModel[].class);
                        // The discount percentage text is appended after ". " to the banner
                        // message.
                        String bannerText = (text != null ? text.getText() : activity.getString(R.string.better_faster_elsa_pro)) +
                                DiscountUtils.convertDiscountPercent(activity, ". ");
                        subscriptionText.setText(bannerText);
                        upgradeLayout.setVisibility(View.VISIBLE);
                        upgradeArrow.setVisibility(View.VISIBLE);
                        updateBannerBackground(homeScreenModel != null);
                    } else {
                        // With subscriptions present, the banner is shown only during a trial.
                        // Paid subscribers see none.
                        Subscription subscription = SubscriptionUtils.getCurrentSubscription(subscriptions);
                        if (SubscriptionUtils.isSubscriptionInTrialMode(subscription)) {
                            // Counts the current day as remaining, so 0 days to end shows as 1 day
                            // left.
                            int daysLeft = subscription.getDaysToEnd() + 1;
                            int trialDays = DateUtils.getDaysBetween(subscription.getCreatedAt(), subscription.getExpireAt());
                            // The "days remaining" warning starts at 3 days left, or at half the
                            // trial if that is smaller. A 7-day trial gives half = 3, so the
                            // threshold is 3. A 4-day trial gives half = 2. A 14-day trial keeps
                            // 3.
                            int minTrialDaysToShowBan = 3;
                            int halfTrialDays = trialDays / 2;
                            if (halfTrialDays <= minTrialDaysToShowBan) {
                                minTrialDaysToShowBan = halfTrialDays;
                            }
                            String text;
                            if (daysLeft >= 1) {
                                // For example, on a 7-day trial with 5 days left, the text is the
                                // "your 7 day free trial unlocked" message with no arrow. With 2
                                // days left, it reads "You have 2 free Days remaining." followed
                                // by the Pro prompt.
                                if (daysLeft > minTrialDaysToShowBan) {
                                    text = activity.getString(R.string.your) + trialDays + activity.getString(R.string.day_free_trial_unlocked);
                                    upgradeArrow.setVisibility(View.GONE);
                                } else if (daysLeft <= minTrialDaysToShowBan) {
                                    String freeDays = (daysLeft == 1) ? "Day" : "Days";
                                    text = "You have " + String.valueOf(daysLeft) + " free " + freeDays + " remaining. " + activity.getResources().getString(R.string.get_elsa_pro);
                                    upgradeArrow.setVisibility(View.VISIBLE);
                                } else {
                                    text = activity.getString(R.string.better_faster_elsa_pro);
                                    upgradeArrow.setVisibility(View.VISIBLE);
                                }
                            } else {
                                text = activity.getString(R.string.better_faster_elsa_pro);
                                upgradeArrow.setVisibility(View.VISIBLE);
                            }

                            subscriptionText.setText(text);
                            upgradeLayout.setVisibility(!StringUtils.isNullOrEmpty(text) ? View.VISIBLE : View.GONE);
                            // The dark banner style is only allowed when the remote home-screen
                            // model exists and the text is the generic Pro message.
                            updateBannerBackground(!(homeScreenModel == null || !text.equals(activity.getString(R.string.better_faster_elsa_pro))));
                        } else {
                            upgradeLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    upgradeLayout.setVisibility(View.GONE);
                }
            }
        } else {
            upgradeLayout.setVisibility(View.GONE);
        }
    }

    public void checkToShowD0D7Button() {
        if (d0D7Button == null || ftueD0Helper == null || !ftueD0Helper.isHudEnabled() || !canShowD0Button()
                || rootView == null) {
            if (d0D7Button != null) d0D7Button.setVisibility(View.GONE);
            return;
        }

        d0D7Button.setVisibility(View.VISIBLE);
        TextView d0D7ButtonText = (TextView) rootView.findViewById(R.id.d0_d7_button_text);
        d0D7ButtonText.setText(activity.getString(ftueD0Helper.getHomeButtonTextId()));

        // Only one "shown" event goes out per 500 ms. Repeated calls within that window are
        // absorbed, and the flag is reset when the delayed event fires.
        if (shouldTrackD0Shown) {
            shouldTrackD0Shown = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    shouldTrackD0Shown = true;
                    ftueD0Helper.trackUserExpHomeScreenShown();
                }
            }, 500);
        }
    }

    public void hideD0Button(boolean isUpdateScreen) {
        if (d0D7Button != null && d0D7Button.getVisibility() == View.VISIBLE) {
            d0D7Button.setVisibility(View.GONE);
        }
        if (isUpdateScreen) updateScreen();
    }

    protected void moveToModule(String moduleId) {
        ContentHolder contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
        if (contentHolder == null || contentHolder.getModuleFromId(moduleId) == null) return;

        Intent levelsIntent = new Intent(activity, LevelsScreenActivity.class);
        ArrayList<String> allModules = new ArrayList<>();
        allModules.add(moduleId);
        levelsIntent.putStringArrayListExtra("modules.array.key", allModules);
        activity.startActivity(levelsIntent);
    }

    /**
     * Removes every theme whose id matches any listed id, ignoring case, and changes the list in
     * place. A null or empty list on either side leaves it untouched.
     */
    protected void removePlanets(List<Theme> themes, List<String> planetIds) {
        if (ListUtils.isNullOrEmpty(planetIds) || ListUtils.isNullOrEmpty(themes))
            return;
        for (String planetId : planetIds) {
            Iterator<Theme> themeList = themes.iterator();
            while (themeList.hasNext()) {
                Theme theme = themeList.next();
                if (!StringUtils.isNullOrEmpty(theme.getThemeId())
                        && theme.getThemeId().equalsIgnoreCase(planetId)) {
                    themeList.remove();
                }
            }
        }
    }

    /**
     * Rebuilds the whole practice screen. The banner and D0 button are settled first because
     * updatePromoLesson and updateNextLessonButton read isD0ButtonVisible. sortThemesByAssessment,
     * run inside getPlanetModels, sets learnFasterLayout before updateHandPointer reads it.
     */
    public void updateScreen() {
        updateUpgradeBanner();
        Preference preference = GlobalContext.get(GlobalContext.PREFS);
        checkToShowD0D7Button();

        List<PlanetModel> planetList = getPlanetModels();
        boolean contentAvailable = isContentAvailable(preference);

        sunIconView.setVisibility(!reverseOrder && homeScreenModel == null && contentAvailable && !planetList.isEmpty()
                ? View.VISIBLE : View.GONE);
        List<HomeScreenSortedThemeInfo> homeScreenSortedThemeInfoList = new ArrayList<>();

        // Saved from the last model to the first, and before any reverseOrder flip, so the stored
        // order does not depend on the visual-change flag.
        for (int i = planetList.size() - 1; i >= 0; i--) {
            PlanetModel planet = planetList.get(i);
            String themeId = planet.getThemeId();
            // Themes without an assessment score are stored as 0.
            float score = themeScores.containsKey(themeId) ? themeScores.get(themeId) : 0.0f;
            int roundedPct = ScoreFormatter.getRoundedPercentage(score);
            homeScreenSortedThemeInfoList.add(new HomeScreenSortedThemeInfo(planetList.get(i).getThemeId(),
                    roundedPct));
        }
        if (preference != null) {
            preference.saveHomeScreenSortedThemeInfo(homeScreenSortedThemeInfoList);
        }

        updatePromoLesson();
        showTodayLessonPopup();
        updateNextLessonButton(planetList);
        updateHandPointer();

        // Only the displayed list is flipped. Everything computed above it has already used the
        // unflipped order.
        if (reverseOrder) {
            Collections.reverse(planetList);
        }

        ContentHolder contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
        int lessonCompletedCount = contentHolder != null ? contentHolder.getLessonFinishedCount() : 0;

        PlanetListAdapter planetListAdapter = new PlanetListAdapter(
                activity,
                R.layout.home_practice_screen_list_item,
                planetList,
                activity,
                analyticsTracker,
                rootView,
                hasAssessmentResults(),
                visualChange,
                homeScreenHelper.getMedal(),
                lessonCompletedCount
        );

        this.planetList.setAdapter(planetListAdapter);
        // Returns -1 when no planet has the astronaut enabled.
        int index = indexOfAstronautPlanet(planetListAdapter.getPlanetList());
        // Selects the row just before the astronaut planet's position.
        this.planetList.setSelection(index - 1);

        if (this.learnFasterLayout != null && learnFasterLayout.getVisibility() == View.VISIBLE &&
                learnFasterTitle != null && analyticsTracker != null) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("abtest assessment_text", learnFasterTitle.getText().toString());
            analyticsTracker.updateUserProperties(properties,true);
        }
    }

    private boolean canShowD0Button() {
        return ftueD0Helper != null && !ftueD0Helper.checkToShowPopup() && !isD0IntroPopupShowing();
    }

    /**
     * Any earlier dialog is dismissed first so repeated screen updates do not stack dialogs. The
     * popup is shown only to users whose languages differ from the promo target. The helper's
     * enable flag is cleared before showing.
     */
    private void showTodayLessonPopup() {
        if (todayLessonDialog != null) {
            todayLessonDialog.dismiss();
        }
        FirebaseRemoteConfig firebaseRemoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        TodayLessonPopUpHelper todayLessonPopUpHelper = new TodayLessonPopUpHelper();
        Preference preference = GlobalContext.get(GlobalContext.PREFS);
        if (preference != null && preference.getUserProfile() != null && firebaseRemoteConfig != null
                && todayLessonPopUpHelper.isEnablePopup()) {
            todayLessonPopUpHelper.setEnablePopup(false);

            String lang = firebaseRemoteConfig.getString("promo_lesson_target_language");
            boolean isOfficialLang = preference.getUserProfile().getNativeLanguage().equalsIgnoreCase(lang);
            boolean isNativeLang = LocaleHelper.getSelectedDisplayLanguage(activity).equalsIgnoreCase(lang);
            if (isOfficialLang || isNativeLang) {
                Amplitude.getInstance().identify(new Identify().set("abtest today_lesson_onboarding", false));
            } else {
                boolean isShowTodayLessonPopup = firebaseRemoteConfig.getBoolean("flag_today_lesson");
                Amplitude.getInstance().identify(new Identify().set("abtest today_lesson_onboarding", isShowTodayLessonPopup));

                if (isShowTodayLessonPopup) {
                    String text1 = firebaseRemoteConfig.getString("today_lesson_line1_text");
                    String text2 = firebaseRemoteConfig.getString("today_lesson_line2_text");
                    String moduleId = firebaseRemoteConfig.getString("today_lesson_module_id");
                    String lessonId = firebaseRemoteConfig.getString("today_lesson_lesson_id");

                    todayLessonDialog = new TodayLessonDialog((ScreenBase) activity, moduleId, lessonId,text1, text2 );
                    todayLessonDialog.show();

                    if (analyticsTracker != null) {
                        Map<String, Object> paramMap = new HashMap<>();
                        paramMap.put("Text", text1 + " " + text2);
                        paramMap.put("Module Id", moduleId);
                        paramMap.put("Level Id", lessonId);
                        analyticsTracker.recordEventWithParams(AnalyticsEvent.TODAY_LESSON_ONBOARDING_POPUP_SHOWN, paramMap);
                    }
                }
            }
        }
    }

    /**
     * The promo lesson needs the flag, a module id present in content, a target language, and no
     * D0 button. It appears only when the user's native or display language equals that target.
     * Showing it hides the learn-faster entry.
     */
    private void updatePromoLesson() {
        FirebaseRemoteConfig firebaseRemoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        boolean enablePromoLesson = false;
        boolean isValidModuleId = false;
        String lang = "";
        if (firebaseRemoteConfig != null) {
            enablePromoLesson = firebaseRemoteConfig.getBoolean("flag_promo_lesson");
            String module = firebaseRemoteConfig.getString("promo_lesson_module_id");
            ContentHolder contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
            isValidModuleId = !StringUtils.isNullOrEmpty(module) && contentHolder != null && contentHolder.isModuleAvailable(module);
            lang = firebaseRemoteConfig.getString("promo_lesson_target_language");
        }
        if (!isD0ButtonVisible() && enablePromoLesson && isValidModuleId && !StringUtils.isNullOrEmpty(lang)) {
            Preference preference = GlobalContext.get(GlobalContext.PREFS);
            boolean isOfficialLang = preference != null && preference.getUserProfile() != null
                    && preference.getUserProfile().getNativeLanguage().equalsIgnoreCase(lang);
            boolean isNativeLang = LocaleHelper.getSelectedDisplayLanguage(activity).equalsIgnoreCase(lang);
            if (isOfficialLang || isNativeLang) {
                String text = firebaseRemoteConfig.getString("promo_lesson_line1_text");

                if (!StringUtils.isNullOrEmpty(text)) {
                    learnFasterLayout.setVisibility(View.GONE);
                    videoLessonButton.setText(text);
                    videoLessonButton.setVisibility(View.VISIBLE);
                }
            } else {
                videoLessonButton.setVisibility(View.GONE);
            }
        } else {
            videoLessonButton.setVisibility(View.GONE);
        }
    }

    private String getAssessmentText() {
        remoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        String assessmentTextJson = remoteConfig != null ? remoteConfig.getString("assessment_text") :
                "[{\"lang\":\"en\",\"text\": \"Learn faster\"}, " +
                        "{\"lang\":\"vi\",\"text\": \"HỌC NHANH HƠN\"}, " +
                        "{\"lang\":\"ja\",\"text\": \"レベル判定を受ける\"} " +
                        "]";
        assessmentTextJson = StringUtils.isNullOrEmpty(assessmentTextJson) ?
                "[{\"lang\":\"en\",\"text\": \"Learn faster\"}, " +
                        "{\"lang\":\"vi\",\"text\": \"HỌC NHANH HƠN\"}, " +
                        "{\"lang\":\"ja\",\"text\": \"レベル判定を受ける\"} " +
                        "]" : assessmentTextJson;

        AssessmentTextModel assessmentTextModel = (AssessmentTextModel) FirebaseJsonUtil.getObjectByLang(LocaleHelper.getLanguage(activity),
                "assessment_text", assessmentTextJson, AssessmentTextModel[].class);

        assessmentTextModel = assessmentTextModel == null ? AssessmentTextModel.getDefault(activity) : assessmentTextModel;
        return !StringUtils.isNullOrEmpty(assessmentTextModel.getText()) ? assessmentTextModel.getText() : activity.getResources().getString(R.string.learn_faster);
    }

    /**
     * Builds planet models for home-screen themes that have at least one lesson. Themes are
     * collected from the content list in reverse before sorting.
     */
    private List<PlanetModel> getPlanetModels() {
        GlobalScoreHandler scoreHandler = new GlobalScoreHandler();

        ContentHolder contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
        List<PlanetModel> models = new ArrayList<>();
        if (contentHolder == null || contentHolder.getThemes() == null) {
            return models;
        }

        List<Theme> homeScreenThemeList = new ArrayList<>();

        List<Theme> themes = contentHolder.getThemes();
        for (int i = themes.size() - 1; i >= 0; i--) {
            Theme theme = themes.get(i);
            if (theme.isHomeScreen()) {
                homeScreenThemeList.add(theme);
            }
        }

        String lastPlayedThemeId = preference != null ? preference.getLastPlayedThemeId() : "";
        boolean lastPlayedThemeIdExists = false;

        for (Theme theme : sortThemesByAssessment(homeScreenThemeList)) {
            List<Module> moduleList = contentHolder.getModulesFromThemeId(theme.getThemeId());
            int lessonCount = contentHolder.getLessonCount(moduleList);
            if (lessonCount > 0) {
                String iconUrl = theme.getIconLink();
                int completedLessonCount = contentHolder.getLessonFinishedCount(moduleList);
                int scorePercentage = ScoreFormatter.getRoundedPercentage(scoreHandler.getSkillScore(theme.getThemeId()));

                // A negative rounded score is clamped to 0 before it is used for labels and
                // thresholds.
                if (scorePercentage <= 0) scorePercentage = 0;
                // A planet counts as conquered at 80% or more, or once every lesson in its modules
                // has been played, whichever comes first.
                boolean conquered = scorePercentage >= 80 || contentHolder.isAllLessonPlayed(moduleList);

                /**
                 * Planet list is sorted: Get the last played theme info accordingly.
                 */
                boolean lastPlayedTheme = !StringUtils.isNullOrEmpty(theme.getThemeId())
                        && theme.getThemeId().equalsIgnoreCase(lastPlayedThemeId);
                if (lastPlayedTheme) {
                    lastPlayedThemeIdExists = true;
                }

                PlanetModel planetModel = new PlanetModel(
                        theme.getNamesI18n(languageCode),
                        theme.getThemeId(),
                        iconUrl,
                        getDifficultyLabel(scorePercentage),
                        scorePercentage,
                        moduleList,
                        contentHolder.getLessonCount(moduleList),
                        completedLessonCount,
                        conquered,
                        lastPlayedTheme);

                models.add(planetModel);
            }
        }

        /**
         * Enable the Astronaut guy icon here in the next theme if the user has not played any
         * modules/lesson yet.
         */
        if (!lastPlayedThemeIdExists) {
            boolean isAstronautGuyEnabled = false;
            for (int i = models.size() - 1; i >= 0; i--) {
                PlanetModel planet = models.get(i);
                if (planet.getScorePercentage() < 80 && !isAstronautGuyEnabled) {
                    LocalLesson localLesson = contentHolder.returnNextPlayableLessonInTheme(planet.getThemeId());
                    if (localLesson != null) {
                        planet.setAstronautGuyEnabled();
                        isAstronautGuyEnabled = true;
                    }
                }
            }
        }
        return models;
    }

    /**
     * Must run before updateScreen. The view stubs are inflated here, and learnFasterLayout and
     * learnFasterTitle only exist after lfStub.inflate().
     */
    void initViews() {
        preference = GlobalContext.get(GlobalContext.PREFS);

        upgradeLayout = (RelativeLayout) rootView.findViewById(R.id.upgrade_layout);
        upgradeArrow = (ImageView) rootView.findViewById(R.id.upgrade_arrow);
        subscriptionText = (TextView) rootView.findViewById(R.id.subscription_text);

        remoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        if (remoteConfig != null) {
            String homeScreen = remoteConfig.getString("homescreen");
            homeScreenModel = (HomeScreenModel) GsonFactory.fromJson(homeScreen, HomeScreenModel.class);
        }

        ImageView bgImage = (ImageView) rootView.findViewById(R.id.background_image);
        if (homeScreenModel != null && !StringUtils.isNullOrEmpty(homeScreenModel.getBackGroundImageUrl())) {
            Uri bgImageUri = Uri.parse(homeScreenModel.getBackGroundImageUrl());
            Glide.with(activity)
                    .load(bgImageUri)
                    .placeholder(R.drawable.home_screen_bg_default)
                    .error(R.drawable.home_screen_bg_default)
                    .centerCrop()
                    .transition(DrawableTransitionOptions.withCrossFade(250)) //Fade animation in ms
                    .into(bgImage);
        } else {
            Glide.with(activity)
                    .load(R.drawable.home_screen_visual_change_bg)
                    .placeholder(R.drawable.home_screen_visual_change_bg)
                    .centerCrop()
                    .into(bgImage);
        }

        upgradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Preference pref = GlobalContext.get(GlobalContext.PREFS);
                if (pref == null) return;

                String text = subscriptionText.getText().toString();
                // A tap on the "free trial unlocked" message does nothing. This check relies on
                // the banner text still containing that string resource.
                if (text.contains(activity.getString(R.string.day_free_trial_unlocked))){
                    //do nothing
                    return;
                }
                if (analyticsTracker != null) {
                    Map<String, Object> paramMap = new HashMap<>();
                    paramMap.put("Banner Text", text);
                    analyticsTracker.recordEventWithParams(AnalyticsEvent.HOME_SCREEN_BANNER_PRESS, paramMap);
                }

                // A guest who already has Pro is sent to sign up so progress is kept. Everyone
                // else goes to the Pro purchase screen.
                if (!AccountHelper.isRegisteredUser() && SubscriptionUtils.isElsaPro()) {
                    Intent intent = new Intent(activity, TrialActivity.class);
                    intent.putExtra("sign.in.screen.key", false);
                    intent.putExtra("upgrade.to.pro", false);
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, UnlockElsaProScreen.class);
                    intent.putExtra("from.screen", "Home Screen Banner");
                    activity.startActivity(intent);
                }
            }
        });

        videoLessonButton = (TextView) rootView.findViewById(R.id.video_lesson_button);
        videoLessonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (remoteConfig != null) {
                    if (analyticsTracker != null) {
                        analyticsTracker.recordEvent(AnalyticsEvent.HOME_SCREEN_PROMO_LESSON_BUTTON_PRESS);
                    }
                    moveToModule(remoteConfig.getString("promo_lesson_module_id"));
                }
            }
        });
        videoLessonButton.setVisibility(View.GONE);

        ViewStub lfStub = (ViewStub) rootView.findViewById(R.id.learn_faster_view_stub);
        ViewStub stub = (ViewStub) rootView.findViewById(R.id.next_lesson_view_stub);
        boolean isNextLessonEnabled = visualChange != null && visualChange.getNextLesson();

        stub.setLayoutResource(isNextLessonEnabled ? R.layout.next_lesson_new_layout : R.layout.next_lesson_layout);
        nextLessonButton = stub.inflate();

        ViewGroup.LayoutParams params = nextLessonButton.getLayoutParams();
        params.height = activity.getResources().getDimensionPixelSize(isNextLessonEnabled ? R.dimen.next_lesson_button_new_height : R.dimen.next_lesson_button_height);
        params.width = activity.getResources().getDimensionPixelSize(isNextLessonEnabled ? R.dimen.next_lesson_button_new_width : R.dimen.next_lesson_button_width);
        nextLessonButton.setLayoutParams(params);
        nextLessonButton.setVisibility(View.GONE);

        // Both stub layouts are chosen from the same next-lesson visual-change flag.
        boolean isLearnFasterEnabled = visualChange != null && visualChange.getNextLesson();
        lfStub.setLayoutResource(isLearnFasterEnabled ? R.layout.learn_faster_new_layout
                : R.layout.learn_faster_layout);
        lfStub.inflate();

        learnFasterLayout = (LinearLayout) rootView.findViewById(R.id.learn_faster_layout);
        learnFasterTitle = (TextView) rootView.findViewById(R.id.learn_faster_title);
        learnFasterTitle.setText(getAssessmentText());
        learnFasterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // User input is blocked while the assessment screen is launched, so a quick second
                // tap cannot start it twice.
                if (ViewUtils.isUserInputDisabled()) {
                    return;
                }
                ViewUtils.disableUserinput();
                if (analyticsTracker != null && learnFasterTitle != null) {
                    Map<String, Object> paramMap = new HashMap<>();
                    paramMap.put("Text", learnFasterTitle.getText().toString());
                    analyticsTracker.recordEventWithParams(AnalyticsEvent.PRACTICE_SCREEN_LEARN_FASTER_BUTTON_PRESS, paramMap);
                }
                Intent intent = new Intent(activity, AssessmentIntroScreen.class);
                activity.startActivity(intent);
                ViewUtils.enableUserInput();
            }
        });
        learnFasterLayout.setVisibility(View.GONE);

        d0D7Button = rootView.findViewById(R.id.d0_d7_button);
        d0D7Button.setVisibility(View.GONE);
        d0D7Button.setOnClickListener(view -> {
            if (ftueD0Helper != null) {
                ftueD0Helper.trackUserExpHomeScreenAction();
                ftueD0Helper.moveToFTUED0Screen(activity);
            }
        });
        boolean isContentAvailable = isContentAvailable(preference);
        planetList = (ListView) rootView.findViewById(R.id.planet_list);
        sunIconView = View.inflate(activity, R.layout.practice_screen_sun_icon_layout, null);
        // The sun footer shows only in normal order, without the remote home-screen model, and
        // when content exists. updateScreen also requires a non-empty planet list.
        sunIconView.setVisibility(reverseOrder || homeScreenModel != null || !isContentAvailable ? View.GONE : View.VISIBLE);

        upgradeLayout.setVisibility(View.GONE);
        // The footer is added before the first adapter is set.
        planetList.addFooterView(sunIconView);

        // Without content, the screen is left unpopulated until updateScreen is called again.
        if (isContentAvailable) {
            updateScreen();
        }
    }

    private void removeHiddenPlanets(List<Theme> themes) {
        if (remoteConfig != null) {
            String planetHide = remoteConfig.getString("flag_hide_planets");
            List<String> planetHideList = GsonFactory.fromJson(planetHide, new TypeToken<List<String>>() {}.getType());
            removePlanets(themes, planetHideList);
        }
    }

    /**
     * The black background and unlock icon are used only when the flag is set and the model's
     * banner color is "black", ignoring case. Every other case gets the default drawable and
     * arrow.
     */
    private void updateBannerBackground(boolean isHomeSchemeRecreationEnabled) {
        if (upgradeLayout == null || upgradeArrow == null) return;
        boolean isColorSupportedDarkTheme = isHomeSchemeRecreationEnabled
                && !StringUtils.isNullOrEmpty(homeScreenModel.getBannerBackgroundColor()) && homeScreenModel.getBannerBackgroundColor().equalsIgnoreCase("black");

        // Sets background for color or drawable start
        upgradeLayout.setBackgroundResource(isHomeSchemeRecreationEnabled && isColorSupportedDarkTheme ? R.color.black : R.drawable.upgrade_banner_bg);
        upgradeArrow.setImageResource(isHomeSchemeRecreationEnabled && isColorSupportedDarkTheme ? R.drawable.pro_unlock_icon : R.drawable.selector_banner_right_arrow);
    }

    /**
     * Offered only after assessment results exist and while the D0 button is hidden. It shows the
     * first playable lesson found, scanning planets from the end of the list.
     */
    private void updateNextLessonButton(List<PlanetModel> planetModels) {
        if (!isD0ButtonVisible() && hasAssessmentResults()) {
            boolean isNextLessonUpdated = visualChange != null && visualChange.getNextLesson();
            boolean isAnyModulePlayable = false;
            TextView title = (TextView) rootView.findViewById(R.id.module_title);
            if (isNextLessonUpdated) {
                lessonName = (TextView) rootView.findViewById(R.id.lesson_name);
            } else {
                lessonName = (TextView) rootView.findViewById(R.id.lesson_name);
                ((TextView) rootView.findViewById(R.id.next_title)).setText(activity.getResources()
                        .getText(R.string.next));
            }

            ContentHolder contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);

            // Get the last playable lesson.
            for (int i = planetModels.size() - 1; i >= 0; i--) {
                PlanetModel planetModel = planetModels.get(i);
                List<Module> moduleList = contentHolder.getModulesFromThemeId(planetModel.getThemeId());

                for (Module module : moduleList) {
                    final LocalLesson lesson = contentHolder.returnNextPlayableLessonInModule(module.getModuleId());
                    if (lesson != null) {
                        isAnyModulePlayable = true;
                        nextLessonButton.setVisibility(View.VISIBLE);
                        title.setText(planetModel.getName());
                        String name = lesson.getNameI18n(languageCode) + " - " + lesson.getTitleI18n(languageCode);
                        lessonName.setText(name);
                        final Module mod = module;
                        nextLessonButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (analyticsTracker != null) {
                                    Map<String, Object> paramMap = new HashMap<>();
                                    paramMap.put("Module Id", lesson.getModuleId());
                                    paramMap.put("Level Id", lesson.getLessonId());
                                    paramMap.put("From", "Elsa Home Screen");
                                    analyticsTracker.recordEventWithParams(AnalyticsEvent.NEXT_LESSON_BUTTON_PRESS, paramMap);
                                }
                                homeScreenHelper.openLevelListScreenAndLesson(mod, lesson, true);
                            }
                        });
                        break;
                    }
                }
                // Stops at the first planet with a playable module, so the button's text and click
                // target both come from that single lesson.
                if (isAnyModulePlayable) {
                    break;
                }
            }
            // Hides the button when nothing is playable, so an earlier click target is never shown
            // with stale text.
            nextLessonButton.setVisibility(isAnyModulePlayable ? View.VISIBLE : View.GONE);
        } else {
            nextLessonButton.setVisibility(View.GONE);
        }
    }

    @VisibleForTesting
    /**
     * Only for Testing
     */
    protected PracticeScreen() {
    }

    /**
     * Reorders home themes by assessment result and refills themeScores as it goes. With no
     * assessment test, the first-theme rule applies instead. With a test but no skill results, the
     * list comes back unchanged. Otherwise matched themes follow in ascending score order and
     * unmatched themes are put in front of them. For example, scores {A:0.7, B:0.2} plus an
     * unscored theme C give [C, B, A].
     */
    private List<Theme> sortThemesByAssessment(List<Theme> homeScreenThemeList) {
        // Cleared on every call so scores from an earlier assessment never linger for themes it no
        // longer covers.
        themeScores.clear();
        AssessmentTestHelper assessmentTestHelper = new AssessmentTestHelper(activity);
        final AssessmentTest assessmentTest = assessmentTestHelper.getAssessmentTest();

        if (assessmentTest == null) {
            // The learn-faster entry is only offered while the D0 button is neither visible nor
            // about to be shown, so the two never appear together.
            learnFasterLayout.setVisibility(isD0ButtonVisible() || !canShowD0Button() ? View.GONE : View.VISIBLE);
            return prioritizeFirstTheme(homeScreenThemeList);
        }

        List<AssessmentSkillResult> skillResults = assessmentTest.getResults();

        if (skillResults == null || skillResults.isEmpty()) {
            learnFasterLayout.setVisibility(isD0ButtonVisible() || !canShowD0Button() ? View.GONE : View.VISIBLE);
            return homeScreenThemeList;
        }
        // INVISIBLE rather than GONE keeps the layout's space reserved. updateHandPointer then
        // sees it as not VISIBLE and hides the pointer.
        learnFasterLayout.setVisibility(View.INVISIBLE);
        // Sorts the test's own result list in place, ascending, so the weakest skill comes first.
        Collections.sort(skillResults, new Comparator<AssessmentSkillResult>() {
            @Override
            public int compare(AssessmentSkillResult a, AssessmentSkillResult b) {
                return Float.compare(a.getFloatScore(), b.getFloatScore());
            }
        });

        // Checked over the whole list, so a single score outside [0, 1] means none of them get
        // scaled.
        final boolean isNormalized = isProperlyNormalizedScores(skillResults);
        final List<Theme> sortedThemes = new ArrayList<>();

        for (AssessmentSkillResult skillResult : skillResults) {
            Theme theme = findThemeById(skillResult.getSkillId(), homeScreenThemeList);

            if (theme != null) {

                float score = skillResult.getFloatScore();
                // Normalized scores are stored as percentages, for example 0.45 becomes 45, to
                // match the 0-100 scale ScoreFormatter rounds in updateScreen.
                if (isNormalized) score *= 100;
                themeScores.put(theme.getThemeId(), score);
                sortedThemes.add(theme);
            }
        }
        for (Theme theme : homeScreenThemeList) {
            if (!containsTheme(theme.getThemeId(), sortedThemes)) {
                // Each theme without a result is inserted at index 0, so these themes end up
                // before the scored ones, in reverse of their original order.
                sortedThemes.add(0, theme);
            }
        }
        return sortedThemes;
    }

    // Scores are normalized when every one of them lies within [0, 1].
    private boolean isProperlyNormalizedScores(List<AssessmentSkillResult> skillResults) {
        for (AssessmentSkillResult skillResult : skillResults) {
            float score = skillResult.getFloatScore();
            if (score > 1.0f || score < 0.0f) {
                return false;
            }
        }
        return true;
    }

    private int indexOfAstronautPlanet(List<PlanetModel> planetList) {
        for (PlanetModel planet : planetList) {
            if (planet.isAstronautGuyEnabled()) {
                return planetList.indexOf(planet);
            }
        }
        return -1;
    }

    /**
     * Reports which call to action is visible: learn-faster first, then next lesson with its
     * lesson name, otherwise "No Button".
     */
    String getCurrentButtonText() {
        if (learnFasterLayout != null && learnFasterLayout.getVisibility() == View.VISIBLE) {
            return "Assessment Test";
        } else if (nextLessonButton != null && nextLessonButton.getVisibility() == View.VISIBLE) {
            return lessonName != null ? lessonName.getText().toString() : "";
        } else {
            return "No Button";
        }
    }

    private boolean isContentAvailable(Preference preference) {
        return preference != null && preference.getContentPrefs().isContentsAvailable();
    }

    /**
     * Maps a score to a difficulty label: 70 or more is easy, 50-69 medium, 30-49 difficult, and
     * below 30 extremely difficult. For example, 55 gives medium.
     */
    private String getDifficultyLabel(int accuracyPercentage) {
        if (accuracyPercentage >= 70) {
            return activity.getString(R.string.easy);
        } else if (accuracyPercentage >= 50) {
            return activity.getString(R.string.medium);
        } else if (accuracyPercentage >= 30) {
            return activity.getString(R.string.difficult);
        } else {
            return activity.getString(R.string.extremely_difficult);
        }
    }

    private boolean containsTheme(String themeId, List<Theme> sortedThemes) {
        for (Theme theme : sortedThemes) {
            if (theme.getThemeId().equalsIgnoreCase(themeId)) {
                return true;
            }
        }
        return false;
    }

    private void animateHandPointer(ImageView imageView) {
        float translationDistance = -activity.getResources().getDimension(R.dimen
                .translation_distance_of_hand_guide_learn_faster);
        GuidelineController.doTranslationAnimation(imageView, TranslationType.TRANSLATION_Y, translationDistance,
                0f);
    }

    /**
     * Moves the remote-configured first theme to the end of the list. The end is where the
     * astronaut search in getPlanetModels starts. If that theme is missing, an error event records
     * the id. Hidden planets are removed only on this path, the no-assessment one.
     */
    private List<Theme> prioritizeFirstTheme(List<Theme> homeScreenThemeList) {
        String firstTheme = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG) != null ?
                GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG).
                getString("flag_ftux_first_theme") : "THEME_ENDING_SOUNDS";
        Theme firstThemeEntity = null;
        List<Theme> prioritizedHomeScreenThemeList = new ArrayList<>();
        for (Theme theme : homeScreenThemeList) {
            if (firstTheme.equals(theme.getThemeId()))
                firstThemeEntity = theme;
            else
                prioritizedHomeScreenThemeList.add(theme);
        }
        if (firstThemeEntity != null) {
            prioritizedHomeScreenThemeList.add(firstThemeEntity);
        } else if (analyticsTracker != null) {
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("Theme Id", firstTheme);
            analyticsTracker.recordEventWithParams(AnalyticsEvent.ERROR_FIREBASE_FTUX_FIRST_THEME_ID_NOT_FOUND, paramMap);
        }
        removeHiddenPlanets(prioritizedHomeScreenThemeList);
        return prioritizedHomeScreenThemeList;
    }

    /**
     * Ids are matched ignoring case. Returns null when none match.
     */
    private Theme findThemeById(String id, List<Theme> themes) {
        for (Theme theme : themes) {
            if (theme.getThemeId().equalsIgnoreCase(id)) {
                return theme;
            }
        }
        return null;
    }
}
