/*
 * Hosts the main tabbed home screen: lobby, explore, dictionary, profile and, when enabled, coach.
 * currentScreen chooses which container updateNavigationTabs shows. Startup splits on
 * contentDownloadPending: with content present, onCreate logs analytics and picks one launch
 * popup; otherwise onSuccess does both once ContentDownloadHelper reports back, and onFailure
 * loops between retry and exit. The weekly challenge adds a HUD, a banner and a countdown, all
 * driven by loadWeeklyChallenge. Invite, d0, VIP, coach and promo popups are layered on top, each
 * with its own touch blocking, while lifecycle and Foreground callbacks refresh tabs, flush
 * analytics and close paywalls.
 */
package us.brinonex.elsa.screens.home;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.firestore.CustomListFirestoreHelper;
import android.widget.PopupWindow;
import us.brinonex.elsa.score.ScoreFormatter;
import us.brinonex.elsa.prefs.ContentPrefs;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.prefs.model.FireStoreData;
import elsa.app.core.prefs.model.InviteFriendInfo;
import elsa.app.core.prefs.model.PricePopupInfo;
import elsa.app.core.screens.common.listener.PopupListener;
import us.brinonex.elsa.screens.helper.GenericAPIChecker;
import us.brinonex.elsa.screens.helper.ContentDownloadHelper;
import us.brinonex.elsa.screens.helper.DictionaryHelper;
import us.brinonex.elsa.screens.helper.EventHudHandler;
import us.brinonex.elsa.screens.helper.TopicsScreensHandler;
import elsa.app.core.screens.home.HomeContentInitializer;
import us.brinonex.elsa.screens.helper.EventHudLink;
import us.brinonex.elsa.screens.helper.HomeScreenHelper;
import us.brinonex.elsa.screens.helper.InfluencerTopicsHelper;
import us.brinonex.elsa.screens.helper.ProfileScreenV3Handler;
import us.brinonex.elsa.screens.helper.GenericStatusChecker;
import us.brinonex.elsa.screens.helper.InviteFriendHelper;
import us.brinonex.elsa.screens.helper.RegDayHelper;
import us.brinonex.elsa.screens.share.ShareLinkGenerator;
import elsa.app.core.screens.home.UserInfoSyncTask;
import us.brinonex.elsa.screens.helper.VIPEventPopupHelper;
import elsa.app.core.screens.home.VipThemeManager;
import us.brinonex.elsa.screens.ftue.d0.FTUED0Helper;
import elsa.app.core.server.ServerConfig;

import java.util.HashMap;
import java.util.Map;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.firebase.firestore.model.week.challenge.Challenge;
import us.brinonex.elsa.api.firebase.firestore.model.week.challenge.EventInfo;
import us.brinonex.elsa.api.firebase.firestore.model.week.challenge.WeeklyChallenges;
import us.brinonex.elsa.content.holder.ContentHolder;
import us.brinonex.elsa.content.holder.ContentLoader;
import us.brinonex.elsa.firebase.model.EventHud;
import us.brinonex.elsa.firebase.model.InviteFriendContent;
import us.brinonex.elsa.firebase.model.ReferralConfig;
import us.brinonex.elsa.global.Foreground;
import us.brinonex.elsa.global.RunTimeConfig;
import us.brinonex.elsa.global.AppInitializer;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.challenge.WeeklyChallengeMainScreen;
import us.brinonex.elsa.screens.challenge.helper.WeeklyChallengeFetcher;
import us.brinonex.elsa.screens.game.assessment.AssessmentGameHandler;
import us.brinonex.elsa.screens.game.assessment.AssessmentIntroScreen;
import us.brinonex.elsa.screens.game.assessment.AssessmentGameHandler;
import us.brinonex.elsa.screens.game.assessment.AssessmentHelper;
import us.brinonex.elsa.screens.helper.CoachHelper;
import us.brinonex.elsa.screens.home.CoachScreen;
import us.brinonex.elsa.screens.home.custom.list.CutomListMainScreen;
import us.brinonex.elsa.screens.home.custom.list.NewDictionaryScreenActivity;
import us.brinonex.elsa.screens.home.custom.list.UserListScreenActivity;
import us.brinonex.elsa.screens.home.events.HomeEvents;
import us.brinonex.elsa.screens.home.fragment.progress.TodayHelper;
import us.brinonex.elsa.screens.home.fragment.progress.WordBankReviewCountGenerator;
import us.brinonex.elsa.screens.home.observer.HomeScreenObserver;
import us.brinonex.elsa.screens.iap.GooglePlayServPaymentHelper;
import us.brinonex.elsa.screens.iap.SubscriptionUtils;
import us.brinonex.elsa.user.UserAccount;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.ImageLoader;
import us.brinonex.elsa.utils.LogUtils;
import us.brinonex.elsa.utils.NetworkUtils;
import us.brinonex.elsa.utils.StringUtils;
import us.brinonex.elsa.utils.DateUtils;

/**
 * Also receives download results as ContentDownloadCallBack, app foreground changes as
 * Foreground.Listener, and content, purchase and profile changes as HomeEvents.Listener. The last
 * three are forwarded to homeScreenObserver.
 */
public class HomeScreenActivity extends ScreenBase implements ContentDownloadHelper.ContentDownloadCallBack,
        Foreground.Listener, HomeEvents.Listener {

    /**
     * Navigation and popup helper. It is created and initialised in onCreate before initViews,
     * which asks it for the launch tab. onResume and onDestroy use it without a null check, so it
     * must exist for the activity's whole lifetime.
     */
    private HomeScreenHelper homeNavigator;

    /**
     * True from the moment checkContentDownload starts a download until onSuccess, or the exit
     * choice in onFailure, clears it. While it is set, the explore screen is not built, analytics
     * and observer calls wait, and the planet screen is not refreshed. Deep links are ignored and
     * onResume skips the promo check.
     */
    private boolean contentDownloadPending;

    /**
     * Holds the open tab as one of LOBBY_SCREEN, EXPLORE_SCREEN, DICTIONARY_SCREEN, COACH_SCREEN,
     * PROFILE_SCREEN or PROFILE_SCREEN_V3. initViews always sets it, and later code calls equals
     * on it and switches on it, so it must not be read before initViews. Any other value matches
     * no case in updateNavigationTabs and changes no view.
     */
    private String currentScreen;
    /**
     * Read from the intent; when true, checkContentDownload downloads even if content is already
     * present.
     */
    private boolean reDownloadAppContents;
    /**
     * The intent's source extra, passed on unchanged to the navigator's popup and survey calls.
     */
    private String launchSource;
    /**
     * The promo status checker from the last resume, or null. A delayed task in onResume sets it
     * back to null, and no new check starts while it is set.
     */
    private GenericStatusChecker promoPopup;
    private ProfileScreenV3Handler progressTodayTracker;

    // Coach Tab
    private boolean coachTabEnabled = false;
    /**
     * Preferences from GlobalContext. The invite, price, d0 and sync code checks this field for
     * null, while checkContentDownload and logHomeScreenAnalytics read their own copy from
     * GlobalContext.
     */
    private Preference userProfile;
    /**
     * Shared coach helper. isEnabled decides whether the coach tab exists, its popup check can
     * choose the coach intro, and its version is sent with analytics.
     */
    private CoachHelper coachManager;
    /**
     * Created in onCreate with this activity; the launch paths and the VIP deep link check it for
     * null before use.
     */
    private VIPEventPopupHelper vipPopup;

    /**
     * Helper for the first-day flow, built from preferences in onCreate and shared with the planet
     * screen and the referral helper.
     */
    private FTUED0Helper d0Onboarding;
    /**
     * Captured once in onCreate, before any popup runs; while true, the VIP path is skipped both
     * at launch and after a download.
     */
    private boolean isNewUserD0 = false;

    // Lobby Tab
    private PracticeScreen planetScreen;
    /**
     * Each tab has a container that updateNavigationTabs makes visible or invisible and a nav
     * button it marks selected; the lobby uses this pair.
     */
    private FrameLayout practiceScreenContainer;
    private LinearLayout navPracticeLayout;

    private View hintView;

    // Explore Tab
    private TopicsScreensHandler exploreScreen;
    private FrameLayout topicsScreenContainer;
    private LinearLayout navExploreLayout;

    // Profile Tab
    private UserProfileScreen profileScreen;
    private FrameLayout profileScreenContainer;
    private LinearLayout navProfileLayout;

    // Profile Tab
    private ProfileV3Screen profileV3Screen;
    private RelativeLayout profileScreenV3Layout;

    private LinearLayout navProgressLayout;

    // Coach Tab
    private View coachScreenLayout;
    private View navCoachLayout;
    private ImageView coachIcon;
    private CoachScreen coachScreen;

    // Dictionary Tab
    private CutomListMainScreen newStudySetScreen;
    private View newStudySetScreenLayout;
    private LinearLayout navDictionaryLayout;

    /**
     * Created in onCreate and bound in GlobalContext; it supplies the referral config and content,
     * and its status check runs on each resume.
     */
    private InviteFriendHelper referralManager;
    private View inviteFriendView;

    //Used for showing hints
    private PopupWindow hintPopup;
    /**
     * Price fetcher for the price popup. It is set only when a fetch is needed and cleared after a
     * successful fetch, so onDestroy releases it only while a fetch is still pending.
     */
    private GooglePlayServPaymentHelper iapFlow;

    /**
     * Checked by onBackPressed; when visible, back hides it and turns the introducing profile flag
     * off.
     */
    private View introProfLayout;
    private View d0IntroLayout;

    //Back Button
    private boolean exitPromptShown;
    /**
     * The hint shown on a first back press. exitPromptShown stays true for 2500 ms after it, and a
     * second press inside that window exits.
     */
    private TextView backButtonMessage;
    /**
     * Taken from GlobalContext in onCreate. Most paths check it for null, but the tab button
     * listeners and the promo callback call it directly.
     */
    private AnalyticsTracker analytics;

    // Weekly challenge
    private WeeklyChallengeFetcher weeklyChallengeManager;
    /**
     * The outer challenge container. updateWeeklyChallengeHud shows or hides it as a whole, and
     * updateChallengeBanner sets its background and touch rule.
     */
    private ViewGroup weeklyChallengeHomeLayout;
    private RelativeLayout popupLayout;
    /**
     * True while an unfinished challenge exists. It gates the HUD and the banner in
     * updateHudVisibility and is cleared by the countdown's onFinish.
     */
    private boolean challengeActive = false;
    /**
     * Set when launch chose the challenge popup; the banner waits for the fetch, which shows it
     * only while this is true.
     */
    private boolean challengePopupPending = false;
    /**
     * Event details from the last successful challenge fetch, used for the prize text; null before
     * any fetch or when none came back.
     */
    private EventInfo eventInfo;
    private RelativeLayout hudLayout;
    /**
     * The ticking countdown used in a challenge's last day. Only one exists at a time: it is
     * cancelled when replaced and in onDestroy.
     */
    private CountDownTimer eventCountdownTimer;
    private TextView eventCountdownText;

    /**
     * Every use checks for null, so while it is unset the screen change and home event callbacks
     * do nothing.
     */
    private HomeScreenObserver homeScreenObserver;

    /**
     * Startup order matters: checkContentDownload must run before initViews, because initViews
     * reads contentDownloadPending to decide whether the explore screen is built now or after the
     * download finishes.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before any view lookup, since initWeeklyChallengeViews and initViews
        // read their views from it.
        setContentView(R.layout.activity_home_screen);

        weeklyChallengeManager = new WeeklyChallengeFetcher();
        userProfile = GlobalContext.get(GlobalContext.PREFS);
        progressTodayTracker = new ProfileScreenV3Handler();

        vipPopup = new VIPEventPopupHelper(this);

        coachManager = CoachHelper.Companion.getCoachHelper();
        // The coach helper is a shared instance; its lessons are checked here before isEnabled is
        // read for coachTabEnabled.
        coachManager.checkLessons();

        new VipThemeManager(userProfile).update();

        d0Onboarding = new FTUED0Helper(userProfile);
        // The d0 helper is built before the referral helper, which is told whether the d0 flow is
        // on, and before the planet screen, which receives it.
        isNewUserD0 = d0Onboarding.isFirstDayPopup();

        progressTodayTracker = new ProfileScreenV3Handler();
        coachTabEnabled = coachManager.isEnabled();
        analytics = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        homeNavigator = new HomeScreenHelper(this);
        // Initialised before initViews, which asks it for the launch tab and hands it to the
        // planet and coach screens.
        homeNavigator.init();
        referralManager = new InviteFriendHelper(this, userProfile);
        referralManager.setFtueD0Enabled(d0Onboarding.isEnabled());
        // Bound in GlobalContext so other screens can reach the same referral helper.
        GlobalContext.bind(GlobalContext.INVITE_FRIEND_HELPER, referralManager);

        reDownloadAppContents = getIntent().getBooleanExtra("re.download.app.contents", false);
        launchSource = getIntent().getStringExtra("source");

        if (GlobalContext.get(GlobalContext.RUN_TIME_CONFIG) != null) {
            // Each creation of the home screen resets the session time to zero when a run time
            // config is bound.
            GlobalContext.get(GlobalContext.RUN_TIME_CONFIG).setSessionTime(0L);
        }

        // View references for the challenge are taken before any fetch can call back into
        // updateWeeklyChallengeHud or updateChallengeBanner.
        initWeeklyChallengeViews();
        checkContentDownload();

        // Challenges are prefetched only while content is still downloading, so the data can be
        // ready by the time onDownloadComplete loads them.
        if (contentDownloadPending && weeklyChallengeManager != null) {
            weeklyChallengeManager.callApi(this);
        }

        initViews();
        markHomeScreenVisited();
        // Starts the price fetch for the price popup when no price is stored yet; the result
        // arrives later through its listener.
        fetchPricePopupInfo();

        if (userProfile != null && !userProfile.isUserInfoSynced()) {
            // A sync task is started on every creation for as long as the preferences say the user
            // info is not synced.
            new UserInfoSyncTask(this, userProfile).execute();
        }

        if (!contentDownloadPending) {
            // App open and launch analytics run here only when content is present; otherwise
            // onSuccess logs them after the download.
            logAppOpen();
            logInitialHomeScreenAnalytics();

            // When the lesson plan overlay is requested, the launch popups and the weekly
            // challenge load are skipped for this launch; the overlay itself is shown from
            // initViews.
            if (getIntent().getBooleanExtra("show.lesson.plan.overlay", false)) {
                // Registered here as well, because the return below skips the registration at the
                // end of the method.
                Foreground.get(this).addListener(this);
                return;
            }

            // Only one launch popup path runs, in this priority: VIP (never for a new d0 user),
            // deep link, d0 popup, weekly challenge, discounts, invite callout, coach intro, then
            // the default launch popup.
            if (!isNewUserD0 && vipPopup != null && vipPopup.isEnabled()) {
                // The VIP path also handles the d0 popup, so the deep link and the other launch
                // branches are not tried when it is taken.
                showVipOrD0Popup();
            } else {
                if (!StringUtils.isNullOrEmpty(getIntent().getStringExtra("location"))) {
                    // The location extra chooses the deep link target, and handleDeepLink reads
                    // further extras from the same intent.
                    handleDeepLink(getIntent().getStringExtra("location"));
                } else if (d0Onboarding != null && d0Onboarding.checkToShowPopup()) {
                    showD0Popup(true);
                } else if (isWeeklyChallengeEnabled() && canShowChallengePopup()) {
                    // This only marks the challenge popup as wanted; the banner is shown later,
                    // when loadWeeklyChallenge delivers an unfinished challenge.
                    challengePopupPending = true;

                } else if(getIntent().getBooleanExtra("open.discounts", false)) {
                    String promoJson = getIntent().getStringExtra("open.discounts.popup.json");
                    String campaignName = getIntent().getStringExtra("open.discounts.campaign");
                    // The promo json and campaign name come straight from the intent, and no popup
                    // listener is attached.
                    homeNavigator.showPopup(promoJson, campaignName, launchSource, null);
                } else if (referralManager != null && referralManager.shouldShowInviteCallout()) {
                    showInviteFriendCallout();
                } else if (!StringUtils.equals(currentScreen, "COACH_SCREEN") && coachManager != null
                        && coachManager.showCoachTrainReadyPopup()) {
                    showCoachIntro();
                } else {
                    // The survey check is the fallback when no other launch popup applies.
                    homeNavigator.checkForSurvey(launchSource);
                }
            }

            // Passing false tells the challenge fetch that the home screen is not yet visible;
            // onDownloadComplete passes true instead.
            loadWeeklyChallenge(false);
        }

        // Registered after the views and helpers above exist, so foreground and background
        // callbacks cannot arrive before them; onDestroy removes it.
        Foreground.get(this).addListener(this);
    }

    /**
     * Looks up the challenge HUD, countdown text and banner container once; every method that uses
     * them checks for null.
     */
    private void initWeeklyChallengeViews() {
        weeklyChallengeHomeLayout = (ViewGroup) findViewById(R.id.weekly_challenge_home_layout);
        hudLayout = (RelativeLayout) findViewById(R.id.hud_layout);
        eventCountdownText = (TextView) findViewById(R.id.event_countdown_time);
        popupLayout = (RelativeLayout) findViewById(R.id.popup_layout);
    }

    /**
     * True when the navigator holds a promo popup waiting to be shown; the coach and VIP paths
     * then show that popup first.
     */
    private boolean hasPendingPromoPopup() {
        return (homeNavigator != null && homeNavigator.hasPendingPopup());
    }

    private boolean isWeeklyChallengeEnabled() {
        return weeklyChallengeManager != null && weeklyChallengeManager.isEnabled();
    }

    /**
     * True until onWeeklChallengePopupShown has been recorded for the banner.
     */
    private boolean canShowChallengePopup() {
        return weeklyChallengeManager != null && !weeklyChallengeManager.isWeeklChallengePopupShown();
    }

    /**
     * Counts each "later" exit of the invite popup; once the count reaches the configured maximum
     * the popup is disabled for good. With a maximum of 3, the third exit sets disabled.
     */
    private void dismissInviteFriendPopup() {
        // Reached from the later button and from back while the invite view is visible. Both exist
        // only after showInviteFriendPopup ran with the same referral helper, which is used here
        // without a null check.
        ReferralConfig ref = referralManager.getReferralConfig();
        if (userProfile != null && ref != null) {
            InviteFriendInfo inviteFriend = userProfile.getInviteFriendInfo();
            // Hidden before the bookkeeping so the popup closes even if saving or analytics is
            // slow.
            inviteFriendView.setVisibility(View.GONE);

            // update exit count
            int updatedExitCount = inviteFriend.getExitCount() + 1;
            inviteFriend.setExitCount(updatedExitCount);
            if (updatedExitCount >= ref.getMaxExitCount()) {
                inviteFriend.setDisabled(true);
            }
            // Saved on every exit, so the count survives restarts even when the maximum is not yet
            // reached.
            userProfile.saveInviteFriendInfo(inviteFriend);
            // The exit is recorded only when preferences and config exist; without them the method
            // does nothing, not even hide the view.
            if (analytics != null) {
                Map<String, Object> extraInfo = new HashMap<>();
                extraInfo.put("Button Pressed", "Exit");
                analytics.recordEventWithParams(AnalyticsEvent.INVITE_FRIEND_POPUP_BUTTON_PRESS, extraInfo);
            }
        }
    }

    /**
     * Shows the download error and offers retry or exit; there is no path that continues without
     * content.
     */
    @Override
    public void onFailure(String title, String msg) {
        // The info message event carries the title as its Text parameter; with an empty title
        // nothing is recorded.
        if (!StringUtils.isNullOrEmpty(title) && analytics != null) {
            HashMap<String, Object> extraInfo = new HashMap<>();
            extraInfo.put("Text", title);
            analytics.recordEventWithParams(AnalyticsEvent.INFO_MESSAGE_SHOWN, extraInfo);
        }
        AlertUtils.showRetryDialog(this, title, msg,
                new AlertUtils.DialogListener() {
                    @Override
                    public void onPositiveClick() {
                        // Retry only when the network is up; otherwise the same dialog is shown
                        // again with the same title and message, so the user stays in this loop
                        // until online or exiting.
                        if (NetworkUtils.isNetworkAvailable(true)) {
                            // This runs the same checks as at launch. A new download starts if
                            // content is still missing, and its result comes back to onSuccess or
                            // onFailure.
                            checkContentDownload();
                        } else {
                            onFailure(title, msg);
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                        // Cleared before finishing so nothing else treats the download as still
                        // running while the app exits.
                        contentDownloadPending = false;
                        finish();
                        AppInitializer.shutdown();
                    }
                });
    }

    /**
     * The coach icon is a state list from the coach helper; it is refreshed after initViews and
     * after each promo status check.
     */
    private void updateCoachIcon() {
        if (coachIcon != null && coachManager != null) {
            coachIcon.setImageDrawable(coachManager.getCoachTabIconStateList(this));
        }
    }

    /**
     * Always notifies the observer and animates; use updateNavigationTabs directly to skip either.
     */
    private void showSelectedTab() {
        updateNavigationTabs(true, true);
    }

    /**
     * Redraws the open tab without animating it; nothing while content is still downloading.
     */
    private void refreshScreen() {
        // isActivityClosed keeps a foreground callback from redrawing the views of a finishing
        // activity.
        if (!contentDownloadPending && !isActivityClosed()) {
            updateNavigationTabs(true, false);
        }
    }

    /**
     * Builds and shows the invite popup over the home screen; it needs both user preferences and a
     * referral config, and does nothing if either is missing.
     */
    public void showInviteFriendPopup() {
        // The view is looked up before the null checks, so later back presses can test its
        // visibility even when the popup was not built.
        inviteFriendView = findViewById(R.id.invite_friend_home);
        ReferralConfig ref = referralManager.getReferralConfig();
        if (userProfile != null && ref != null) {
            InviteFriendInfo inviteFriend = userProfile.getInviteFriendInfo();
            ImageView headerImg = (ImageView) findViewById(R.id.invite_friend_home_header_image);
            TextView mainButton = (TextView) findViewById(R.id.invite_friend_home_main_button);
            TextView laterButton = (TextView) findViewById(R.id.invite_friend_home_later_button);
            TextView headlineText = (TextView) findViewById(R.id.invite_friend_home_headline_text);
            TextView description = (TextView) findViewById(R.id.invite_friend_home_description);

            InviteFriendContent content = referralManager.getContent();
            // Each text falls back to a bundled string when the remote content leaves it empty;
            // with no content object at all, the layout's own texts stay.
            if (content != null) {
                headlineText.setText(StringUtils.isNullOrEmpty(content.getPopupTitleText()) ? getResources().getString(R.string.invite_friend_popup_get_free_lessons) : content.getPopupTitleText());
                description.setText(StringUtils.isNullOrEmpty(content.getPopupMessageFreeText()) ? getResources().getString(R.string.invite_friend_popup_get_level_of_pro_lessons) : content.getPopupMessageFreeText());
                mainButton.setText(StringUtils.isNullOrEmpty(content.getPopupButtonFreeText()) ? getResources().getString(R.string.invite_friends) : content.getPopupButtonFreeText());
            }

            // An empty URL is passed when none is configured, so the default header drawable is
            // what shows.
            ImageLoader.load(this, headerImg, Uri.parse(StringUtils.isNullOrEmpty(ref.getHeaderImageUrl()) ? "" : ref.getHeaderImageUrl()),
                    R.drawable.invite_friend_home_default_header_image);

            // Main button on click listener
            mainButton.setOnClickListener(view -> {
                //show share dialog
                ShareLinkGenerator shareAction = new ShareLinkGenerator(HomeScreenActivity.this, "credit",
                        getString(R.string.elsas_award_winning_ai_speech),
                        getString(R.string.study_english_with_me), new HashMap<>());
                shareAction.share(null);
                // The popup closes right after the share request, and the exit count is left
                // unchanged.
                inviteFriendView.setVisibility(View.GONE);

                if (analytics != null) {
                    Map<String, Object> extraInfo = new HashMap<>();
                    extraInfo.put("Button Pressed", "Continue");
                    analytics.recordEventWithParams(AnalyticsEvent.INVITE_FRIEND_POPUP_BUTTON_PRESS, extraInfo);
                }
            });

            // Later button on click listener
            laterButton.setOnClickListener(view -> dismissInviteFriendPopup());

            // Campaign id and shown time are stored before the popup becomes visible, so the popup
            // counts as shown even if the user never taps a button.
            inviteFriend.setCampaignId(referralManager.getRewardId());
            inviteFriend.setLastShownTime(System.currentTimeMillis());
            userProfile.saveInviteFriendInfo(inviteFriend);

            // Returning true consumes every touch on the popup, so taps never reach the tabs
            // beneath it.
            inviteFriendView.setOnTouchListener((view, motionEvent) -> true);
            inviteFriendView.setVisibility(View.VISIBLE);

            // The helper is told only after the popup is visible and its shown time is saved.
            referralManager.onInvitePopupShown();
        }
    }

    /**
     * The invite popup is shown first, then any pending promo popup is requested with no follow-up
     * listener.
     */
    private void showInviteFriendCallout() {
        showInviteFriendPopup();
        showPromoPopup(null);
    }

    /**
     * The coach intro must not overlap a promo popup, so it waits for the promo to be cancelled.
     */
    private void showCoachIntro() {
        // The coach intro is shown once the pending promo popup is closed.
        if (hasPendingPromoPopup()) {
            showPromoPopup(new PopupListener() {
                @Override
                public void onShow() {

                }

                @Override
                public void onCancel() {
                    showCoachIntroDialog();
                }
            });
        } else {
            //else directly show coach popup, when there is no promopopup.
            showCoachIntroDialog();
        }
    }

    /**
     * Both the d0 popup and the VIP popup can show in one pass; d0 is shown first, then the VIP
     * popup, whether or not a promo came before them.
     */
    private void showVipOrD0Popup() {
        // The d0 and VIP popups follow the pending promo popup.
        if (hasPendingPromoPopup()) {
            showPromoPopup(new PopupListener() {
                @Override
                public void onShow() {

                }

                @Override
                public void onCancel() {
                    // checkToShowPopup is evaluated when the promo is cancelled, not when this
                    // listener was set up.
                    if (d0Onboarding != null && d0Onboarding.checkToShowPopup()) {
                        showD0Popup(true);
                    }
                    if (vipPopup != null) {
                        vipPopup.showPopup();
                    }
                }
            });
        } else {
            //Load d0 popup if promo popups are not available
            if (d0Onboarding != null && d0Onboarding.checkToShowPopup()) {
                showD0Popup(true);
            }
            if (vipPopup != null) {
                vipPopup.showPopup();
            }
        }
    }

    /**
     * The overlay needs both the intent flag and the new assessment flag; it hides itself after
     * 3000 ms or on the first tap, whichever comes first.
     */
    private void showLessonPlanOverlay() {
        boolean showlessonplanWidget = getIntent().getBooleanExtra("show.lesson.plan.overlay", false);
        // Besides the intent flag, the V2 assessment screen must be enabled, so the same intent
        // shows nothing without it.
        boolean runNewAssessment = AssessmentGameHandler.isV2GameScreenEnabled();

        if (showlessonplanWidget && runNewAssessment) {
            final LinearLayout overlay = (LinearLayout) findViewById(R.id.overlay_lesson_plan);
            overlay.setVisibility(View.VISIBLE);

            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed hide still runs after a tap has already hidden the overlay;
                    // hiding twice changes nothing.
                    overlay.setVisibility(View.GONE);
                }
            }, 3000);

            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    overlay.setVisibility(View.GONE);
                }
            });
        }
    }

    private void logInitialHomeScreenAnalytics() {
        // false makes logHomeScreenAnalytics record the launch event without checking whether the
        // activity is visible.
        logHomeScreenAnalytics(false);
    }

    /**
     * The app open event is recorded at most once per foreground session; onAppBackground clears
     * the flag so the next foreground logs again.
     */
    private void logAppOpen() {
        RunTimeConfig cp = GlobalContext.get(GlobalContext.RUN_TIME_CONFIG);
        AnalyticsTracker ak = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        if (cp != null && cp.isAppOpenEventTracked() != true && ak != null) {

            // Without a run time config or an analytics tracker nothing is recorded and the flag
            // stays unset, so a later call can still log the open.
            cp.setAppOpenEventTracked(true);
            ak.recordEvent(AnalyticsEvent.APP_OPEN);
        }
    }

    /**
     * Loads the price for the price popup once; after a success priceLoaded is saved as true and
     * later launches skip the fetch.
     */
    private void fetchPricePopupInfo() {
        if (userProfile == null) {
            return;
        }

        PricePopupInfo popup = userProfile.getPricePopupInfo();
        // A disabled popup or an already loaded price skips the fetch; iapFlow then stays null and
        // onDestroy has nothing to release.
        if (popup != null && popup.isEnabled() && !popup.isPriceLoaded()) {
            iapFlow = new GooglePlayServPaymentHelper(this, false,
                    new GooglePlayServPaymentHelper.SetupFinishedListener() {
                        // Nothing is stored on failure, so priceLoaded stays false and the next
                        // creation of the screen tries again.
                        @Override
                        public void onFailure() {
                        }

                        @Override
                        public void onFinished() {
                            // The callback can arrive after the activity has closed; the price is
                            // then not stored and the fetcher is left for onDestroy to release.
                            if (isActivityClosed()) {
                                return;
                            }
                            // The price is read from the helper that just finished; the popup
                            // object read from preferences earlier is updated and saved back.
                            popup.setPrice(iapFlow.getPrice());
                            popup.setPriceLoaded(true);
                            if (userProfile != null) {
                                userProfile.savePricePopupInfo(popup);
                            }
                            // The fetcher is released and dropped right after use so onDestroy
                            // does not release it a second time.
                            if (iapFlow != null) {
                                iapFlow.onDestroy();
                                iapFlow = null;
                            }
                        }
                    });
        }
    }

    /**
     * Marks the first home screen visit of the session; later calls change nothing.
     */
    private void markHomeScreenVisited() {
        RunTimeConfig cp = GlobalContext.get(GlobalContext.RUN_TIME_CONFIG);
        if (cp != null && !cp.isHomeScreenVisited()) {
            cp.setHomeScreenVisited(true);
        }
    }

    /**
     * Creates every tab's views and picks the start tab. Which profile layout and nav button exist
     * depends on coachTabEnabled, and updateNavigationTabs relies on the same flag to touch only
     * the views that were found.
     */
    private void initViews() {
        introProfLayout = findViewById(R.id.intro_prof_layout);
        // Both intro layouts are read by onBackPressed and isD0IntroPopupVisible; the d0 one is
        // also shown and hidden by showD0Popup.
        d0IntroLayout = findViewById(R.id.d0_intro_layout);

        backButtonMessage = (TextView) findViewById(R.id.back_button_message);
        // Starts hidden; onBackPressed shows it as the "press back again" hint.
        backButtonMessage.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_bottom));
        backButtonMessage.setVisibility(View.GONE);

        practiceScreenContainer = (FrameLayout) findViewById(R.id.practice_screen);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // The decor view is passed only for layout params, with attach set to false, and the view
        // is then added to the container by hand.
        View lobbyScreen = inflater.inflate(R.layout.home_practice_screen, (ViewGroup) getWindow().getDecorView(), false);
        practiceScreenContainer.addView(lobbyScreen);
        // The planet screen gets the container, the navigator and the d0 helper. Its views are
        // initialised here, before the first updateNavigationTabs below can refresh it.
        planetScreen = new PracticeScreen(this, practiceScreenContainer, analytics, homeNavigator, d0Onboarding);
        planetScreen.initViews();

        // Only the container is taken here; its content comes from initExploreScreen, either now
        // or after the download.
        topicsScreenContainer = (FrameLayout) findViewById(R.id.topics_screen);

        // The explore screen is set up here unless content is still downloading.
        if (!contentDownloadPending) {
            initExploreScreen();
        }

        newStudySetScreenLayout = findViewById(R.id.ll_new_study_set_screen_layout);
        newStudySetScreen = new CutomListMainScreen(this, newStudySetScreenLayout);
        // The dictionary tab's screen is built at once, whatever the download state.
        newStudySetScreen.initViews();

        profileScreenV3Layout = (RelativeLayout) findViewById(R.id.profile_screen_v3_layout);
        // The standalone V3 layout starts invisible. Without the coach tab, the PROFILE_SCREEN_V3
        // state shows it; with the coach tab, no shown path makes it visible.
        profileScreenV3Layout.setVisibility(View.INVISIBLE);

        profileScreenContainer = (FrameLayout) findViewById(R.id.profile_screen_container);

        // With the coach tab, coachScreenLayout, navCoachLayout and coachIcon are set and
        // navProgressLayout stays null; without it, the reverse holds.
        if (coachTabEnabled) {
            coachScreenLayout = findViewById(R.id.coach_screen_layout);

            // The coach screen shares the analytics tracker, preferences and navigator with the
            // other tabs.
            coachScreen = new CoachScreen(this, coachScreenLayout,
                    analytics, userProfile, homeNavigator);

            coachScreen.initViews();

            navCoachLayout = findViewById(R.id.nav_coach_layout);
            coachIcon = (ImageView) findViewById(R.id.coach);

            updateCoachIcon();

            navCoachLayout.setOnClickListener(view -> {
                // The coach tab event is not recorded when the coach tab is already open, so
                // repeated taps do not inflate the count.
                if (analytics != null && !StringUtils.equals(currentScreen, "COACH_SCREEN")) {
                    analytics.recordEvent(AnalyticsEvent.HOME_SCREEN_COACH_TAB_BUTTON_PRESS);
                }
                openCoachTab();
            });

            // Init Profile V3 Screen
            View profileScreenV3 = inflater.inflate(R.layout.home_profile_screen_v3,
                    (ViewGroup) getWindow().getDecorView(), false);

            profileScreenContainer.addView(profileScreenV3);
            // With the coach tab, the V3 profile lives inside profileScreenContainer, so the
            // profile button and PROFILE_SCREEN_V3 both show that container.
            profileV3Screen = new ProfileV3Screen(this, profileScreenV3, analytics);
        } else {
            // The progress button exists only without the coach tab; it opens the V3 profile in
            // its standalone layout.
            navProgressLayout = (LinearLayout) findViewById(R.id.nav_progress_layout);
            navProgressLayout.setOnClickListener(view -> {
                //update analytics
                analytics.recordEvent(AnalyticsEvent.HOME_SCREEN_PROGRESS_TAB_BUTTON_PRESS);
                currentScreen = "PROFILE_SCREEN_V3";
                showSelectedTab();
            });

            View profileScreen = inflater.inflate(R.layout.home_profile_screen,
                    (ViewGroup) getWindow().getDecorView(), false);

            profileScreenContainer.addView(profileScreen);
            // The older profile screen is bound to the container rather than the inflated view,
            // and it receives updateScreen whenever PROFILE_SCREEN is shown.
            this.profileScreen = new UserProfileScreen(this, profileScreenContainer, analytics);
            this.profileScreen.initViews();
            // Without the coach tab, the V3 profile is bound to the standalone layout found above.
            profileV3Screen = new ProfileV3Screen(this, profileScreenV3Layout, analytics);
        }

        if (profileV3Screen != null) {
            profileV3Screen.initView();
        }

        navProfileLayout = (LinearLayout) findViewById(R.id.nav_profile_layout);
        // Neither profile path calls leaveProfileV3Screen, so onHidden is not sent when the
        // profile tab is tapped while the V3 profile is open.
        navProfileLayout.setOnClickListener(view -> {
            //update analytics
            analytics.recordEvent(AnalyticsEvent.HOME_SCREEN_PROFILE_TAB_BUTTON_PRESS);
            // The profile tab maps to the V3 state when the coach tab exists, else to the older
            // profile screen.
            currentScreen = coachTabEnabled ?  "PROFILE_SCREEN_V3" : "PROFILE_SCREEN";
            showSelectedTab();
        });


        navPracticeLayout = (LinearLayout) findViewById(R.id.nav_practice_layout);
        // Tapping the practice tab always records a tab press, unlike the initial lobby selection
        // below.
        navPracticeLayout.setOnClickListener(view -> openPracticeTab(true));

        navExploreLayout = (LinearLayout) findViewById(R.id.nav_explore_layout);
        navExploreLayout.setOnClickListener(view -> {
            // Built on demand when the tab is tapped before the download completed.
            if (exploreScreen == null) {
                initExploreScreen();
            }

            if (exploreScreen != null) {
                // Must run while currentScreen still holds the old value, so onHidden fires only
                // when leaving the V3 profile.
                leaveProfileV3Screen();
                Map<String, Object> extraInfo = new HashMap<>();
                extraInfo.put("Version", exploreScreen.getVersion());
                analytics.recordEventWithParams(AnalyticsEvent.HOME_SCREEN_EXPLORE_TAB_BUTTON_PRESS, extraInfo);
                // Every tab tap reloads the data with false, while onRestart and onActivityResult
                // reload it with true.
                exploreScreen.populateData(false);
                currentScreen = "EXPLORE_SCREEN";
                showSelectedTab();
            }
        });

        navDictionaryLayout = (LinearLayout) findViewById(R.id.nav_dictionary_layout);
        navDictionaryLayout.setOnClickListener(view -> {
            //update analytics
            analytics.recordEvent(AnalyticsEvent.HOME_SCREEN_DICTIONARY_TAB_BUTTON_PRESS);
            openDictionaryTab();
        });

        // The coach launch path skips the observer animation while content is still downloading;
        // the lobby path goes through openPracticeTab without logging a tab press.
        if (homeNavigator.isCoachLaunchScreen()) {
            currentScreen = "COACH_SCREEN";
            updateNavigationTabs(true, !contentDownloadPending);
        } else {
            currentScreen = "LOBBY_SCREEN";
            openPracticeTab(false);
        }

        // Runs last so the overlay sits above the tab that was just selected.
        showLessonPlanOverlay();
    }

    /**
     * Null until initViews sets the first tab; the observer receives this value through
     * updateNavigationTabs.
     */
    public String getCurrentScreen() {
        return currentScreen;
    }

    public boolean isD0IntroPopupVisible() {
        // True whenever the d0 layout itself is visible; unlike onBackPressed, the inner content
        // view is not checked.
        return d0IntroLayout != null && d0IntroLayout.getVisibility() == View.VISIBLE;
    }

    public void hideD0Button() {
        if (planetScreen != null) {
            // Forwards to the planet screen with true; nothing happens before initViews has
            // created that screen.
            planetScreen.hideD0Button(true);
        }
    }

    /**
     * Call before changing currentScreen; it checks the screen being left.
     */
    private void leaveProfileV3Screen() {
        // currentScreen is dereferenced here, so this must not run before initViews.
        if (currentScreen.equals("PROFILE_SCREEN_V3") && profileV3Screen != null) {
            profileV3Screen.onHidden();
        }
    }

    /**
     * A download is started when asked for by the intent, when content was never downloaded, when
     * there is no user profile, or when content settings are on but no content version is stored.
     */
    private void checkContentDownload() {
        // Reads the preferences from the provider here rather than using the field.
        Preference userProfile = GlobalContext.get(GlobalContext.PREFS);
        // The preferences object itself is not null-checked, so it must be bound before this runs;
        // a null user profile just forces a download.
        ContentPrefs localInfo = userProfile.getContentPrefs();
        if (reDownloadAppContents || !localInfo.isContentsAvailable() || userProfile.getUserProfile() == null
                || (userProfile.getContentSettings().isEnabled() && userProfile.getContentVersion() == null)) {
            // Set before start, because the downloader may call back before this method returns
            // and the callbacks clear it.
            contentDownloadPending = true;
            ContentDownloadHelper contentUpdater = new ContentDownloadHelper(this);
            // The activity is the callback, so the result comes back to onSuccess or onFailure.
            contentUpdater.setResult(this);
            // The forced re-download flag from the intent is passed through to the downloader.
            contentUpdater.downloadContent(reDownloadAppContents);
        }
    }

    /**
     * Unlike the explore, dictionary and practice paths, this does not call leaveProfileV3Screen
     * first, so the V3 profile is not told it is hidden when coach opens.
     */
    public void openCoachTab() {
        currentScreen = "COACH_SCREEN";
        showSelectedTab();
    }

    /**
     * The V3 profile is told it is hidden before the dictionary tab takes over.
     */
    public void openDictionaryTab() {
        leaveProfileV3Screen();
        currentScreen = "DICTIONARY_SCREEN";
        showSelectedTab();
    }

    // Coach intro popup
    public void showCoachIntroDialog() {

        if (analytics != null) {
            Map<String, Object> extInfo = new HashMap<>();
            extInfo.put("ID", "Coach");
            analytics.recordEventWithParams(AnalyticsEvent.TRAINING_POPUP_SHOWN, extInfo);
        }

        // A new dialog is built on each call; it is final so both button lambdas can dismiss it.
        final Dialog showCoachPopupDialog = new Dialog(this);
        showCoachPopupDialog.setContentView(R.layout.coach_intro_popup);

        // The window is resized after setContentView so the dim background covers the whole
        // screen.
        showCoachPopupDialog.getWindow().
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        showCoachPopupDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(ContextCompat.getColor(this, R.color.black_dim_transparent)));

        TextView coachLetsGo = (TextView) showCoachPopupDialog.findViewById(R.id.tv_coach_lets_go);
        TextView coachLater = (TextView) showCoachPopupDialog.findViewById(R.id.coach_later);

        coachLetsGo.setOnClickListener(view -> {
            // Without a coach screen the "let's go" button only closes the dialog and records
            // nothing.
            if (coachScreen != null) {
                if (analytics != null) {
                    Map<String, Object> extraInfo = new HashMap<>();
                    extraInfo.put("Button Pressed", "Continue");
                    extraInfo.put("ID", "Coach");
                    analytics.recordEventWithParams(AnalyticsEvent.TRAINING_POPUP_BUTTON_PRESS, extraInfo);
                }
                // Switching to coach here, as in openCoachTab, skips leaveProfileV3Screen.
                currentScreen = "COACH_SCREEN";
                showSelectedTab();
            }
            showCoachPopupDialog.dismiss();
        });

        // Later only records the cancel choice and closes the dialog; nothing here marks the intro
        // as seen.
        coachLater.setOnClickListener(view -> {
            if (analytics != null) {
                Map<String, Object> extraInfo = new HashMap<>();
                extraInfo.put("ID", "Coach");
                extraInfo.put("Button Pressed", "Cancel");
                analytics.recordEventWithParams(AnalyticsEvent.TRAINING_POPUP_BUTTON_PRESS, extraInfo);
            }
            showCoachPopupDialog.dismiss();
        });

        // Outside taps are ignored so the choice is always recorded by one of the buttons.
        showCoachPopupDialog.setCanceledOnTouchOutside(false);
        showCoachPopupDialog.show();
    }


    /**
     * Results are routed by the current tab: code 1 refreshes the old profile, codes 1, 2, 3 and
     * 10 go to the V3 profile, and 1234 reloads explore if it is on screen.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The old profile refreshes only for RESULT_OK, while the V3 profile receives its request
        // codes whatever the result code.
        if (currentScreen.equals("PROFILE_SCREEN")
                && requestCode == 1 && resultCode == RESULT_OK) {
            profileScreen.updateScreen();
        } else if (currentScreen.equals("PROFILE_SCREEN_V3")
                && (requestCode == 3
                || requestCode == 2
                || requestCode == 1
                || requestCode == 10)) {

            if (profileV3Screen != null) {
                profileV3Screen.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 1234) {
            // Code 1234 is handled only when the profile branches above did not match, and explore
            // reloads only while its container is on screen.
            if (topicsScreenContainer.getVisibility() == View.VISIBLE && exploreScreen != null) {
                exploreScreen.populateData(true);
            }
        }
    }

    /**
     * Back closes the top overlay first, in this order: hint, professional intro, d0 popup
     * (ignored), invite popup; only with nothing open does it start the two step exit.
     */
    public void onBackPressed() {
        if (hintView != null && hintView.getVisibility() == View.VISIBLE) {
            if (hintPopup != null && hintPopup.isShowing()) {
                hintPopup.dismiss();
            }
            hintView.setVisibility(View.GONE);
        } else if (introProfLayout != null && introProfLayout.getVisibility() == View.VISIBLE) {
            introProfLayout.setVisibility(View.GONE);
            // Closing the intro this way also stops it from showing again.
            GlobalContext.bind(GlobalContext.SHOW_INTRODUCING_PROFILE, false);
        } else if (d0IntroLayout != null && d0IntroLayout.getVisibility() == View.VISIBLE
                && findViewById(R.id.intro_profile_content_d0_layout) != null
                && findViewById(R.id.intro_profile_content_d0_layout).getVisibility() == View.VISIBLE) {
            // Back press is ignored while the d0 popup is showing.
        } else if (inviteFriendView != null && inviteFriendView.getVisibility() == View.VISIBLE) {
            dismissInviteFriendPopup();
        } else if (exitPromptShown) {
            // With no application object registered the exit is skipped and nothing happens.
            if (GlobalContext.get(GlobalContext.APP_CONTEXT) == null) {
                return;
            }

            // Finishing and shutting down happen only inside the 2500 ms window that the first
            // press opened.
            finish();
            GlobalContext.get(GlobalContext.ANALYTICS_TRACKER).recordEvent(AnalyticsEvent.APP_EXIT_BUTTON_PRESS);
            AppInitializer.shutdown();
        } else {
            // Example: a press at 0 ms shows the message, a press at 1000 ms exits, and a press at
            // 3000 ms shows the message again because the window has closed.
            backButtonMessage.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInUp).duration(100).playOn(backButtonMessage);

            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isActivityClosed()) {
                        // The slide out is skipped for a closed activity, but the exit window is
                        // still closed below.
                        YoYo.with(Techniques.SlideOutDown).duration(100).playOn(backButtonMessage);
                    }
                    exitPromptShown = false;
                }
            }, 2500);

            // Set after scheduling, on the same main thread, so the reset above always runs after
            // this.
            exitPromptShown = true;
        }
    }

    /**
     * Releases the price fetcher, stops listening for app lifecycle changes, closes the paywall
     * and stops the challenge countdown so its ticks no longer touch the views.
     */
    protected void onDestroy() {
        super.onDestroy();

        if (iapFlow != null) {
            // Only a fetcher that is still pending is released here, since a finished fetch has
            // already released and cleared itself.
            iapFlow.onDestroy();
        }

        Foreground.get(this).removeListener(this);

        homeNavigator.dismissPaywall();

        if (eventCountdownTimer != null) {
            eventCountdownTimer.cancel();
            eventCountdownTimer = null;
        }
    }

    /**
     * Reapplies tab selection after returning from another activity, and reloads explore when that
     * was the open tab.
     */
    protected void onRestart() {
        super.onRestart();
        //needed to avoid auto highlight
        showSelectedTab();
        if (StringUtils.equals(currentScreen, "EXPLORE_SCREEN") && exploreScreen != null) {
            exploreScreen.populateData(true);
        }
    }

    /**
     * Sends the app's ids and signs in to Firestore, and refreshes referrals on each resume; promo
     * checks run only with content ready and no paywall or unlock screen open.
     */
    protected void onResume() {
        super.onResume();
        // The generic API check runs on every resume, whatever the download state.
        new GenericAPIChecker(this).doStatusCheck();

        if (referralManager != null) {
            referralManager.doStatusCheck();
        }

        if (!contentDownloadPending && !homeNavigator.isExpiredAlertDisplayed() && !homeNavigator.isPaywallShowing()) {
            // At most one promo checker exists at a time; a resume inside the window below does
            // not create another.
            if (promoPopup == null) {
                // The checker gets the referral helper and reports back through updateScreen when
                // its check ends.
                promoPopup = new GenericStatusChecker(this, referralManager);
                promoPopup.doStatusCheck(new GenericStatusChecker.StatusCheckFinishedCallback() {
                    @Override
                    public void updateScreen() {
                        // On completion, analytics are flushed and the coach icon and tabs
                        // redrawn, without notifying the observer and without animation.
                        analytics.flush();
                        updateCoachIcon();
                        updateNavigationTabs(false, false);
                    }
                });

                // Events are flushed at once when there is no promo; with a promo they are flushed
                // from onPromoHandled.
                if (!promoPopup.isInProgress()) {
                    if (analytics != null) {
                        analytics.flush();
                    }
                }

                // If a promo is available the checker is kept for 35000 ms, else for 5000 ms
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the checker lets a later resume check again. A resume with a
                        // promo at 0 s blocks new checks until 35 s; a resume without one blocks
                        // them until 5 s.
                        promoPopup = null;
                    }
                }, promoPopup.isInProgress() ? 35000 : 5000);
            }
        } else {
            if (homeNavigator.isExpiredAlertDisplayed() || homeNavigator.isPaywallShowing()) {
                if (analytics != null) {
                    // With the expiry alert or the paywall showing, only queued analytics are
                    // flushed.
                    analytics.flush();
                }
            } else {
                // With content still downloading the pause time is reset to zero.
                RunTimeConfig cp = GlobalContext.get(GlobalContext.RUN_TIME_CONFIG);
                if (cp != null) {
                    cp.setPauseTime(0L);
                }
            }
        }
    }

    /**
     * Hints and planet tooltips are closed when the activity stops so they are not left over when
     * it returns.
     */
    protected void onStop() {
        super.onStop();

        if (hintPopup != null && hintPopup.isShowing()) {
            hintPopup.dismiss();
        }

        if (hintView != null && hintView.getVisibility() == View.VISIBLE) {
            hintView.setVisibility(View.GONE);
        }

        if (StringUtils.equals(currentScreen, "LOBBY_SCREEN") && planetScreen != null) {
            this.planetScreen.hideTooltips();
        }
    }

    /**
     * Finishes startup that onCreate skipped while downloading: loads content, builds explore,
     * logs analytics and then shows one launch popup.
     */
    @Override
    public void onSuccess() {
        // Cleared first so the tab refresh and popups below treat content as ready.
        contentDownloadPending = false;

        if (!isActivityClosed()) {
            // Content is loaded only when no content holder is registered yet.
            if (GlobalContext.get(GlobalContext.CONTENT_HOLDER) == null) {
                ContentLoader.load();
            }
            // The home content initializer runs on every successful download, after the content
            // holder check.
            new HomeContentInitializer().initialize();

            // Explore is rebuilt even if a tab tap built it during the download; initExploreScreen
            // replaces the old view.
            initExploreScreen();

            // Analytics are logged before the tab is shown, and the launch event is recorded
            // regardless of visibility.
            logInitialHomeScreenAnalytics();
            // With the pending flag now clear, showSelectedTab notifies the observer and animates
            // the open tab.
            showSelectedTab();

            // True when the intent says pro was bought and the user is pro but the pro status is
            // not yet synced; then only a success dialog is shown.
            boolean isProUserErrorCheck = getIntent().getBooleanExtra("is.purchased.pro", false)
                    && !UserAccount.isProSynced() && SubscriptionUtils.isElsaPro();
            if (isProUserErrorCheck) {
                AlertUtils.showMessageDialog(this, getString(R.string.app_name),
                        getString(R.string.upgrade_account_success), new AlertUtils.DialogListener() {
                            @Override
                            public void onPositiveClick() {
                                // DO NOTHING
                            }

                            @Override
                            public void onNegativeClick() {
                                // DO NOTHING
                            }
                        });
            } else if (vipPopup != null && !isNewUserD0 && vipPopup.isEnabled()) {
                // After the pro check, the order differs from onCreate: the challenge request
                // comes before deep links, and the upgrade, module and referral highlight branches
                // exist only here.
                showVipOrD0Popup();
            } else if (d0Onboarding != null && d0Onboarding.checkToShowPopup()) {
                showD0Popup(true);
            } else if (isWeeklyChallengeEnabled() && canShowChallengePopup()) {
                challengePopupPending = true;
            } else if (!StringUtils.isNullOrEmpty(getIntent().getStringExtra("location"))) {
                // Deep Link
                handleDeepLink(getIntent().getStringExtra("location"));
            } else if (getIntent().getBooleanExtra("upgrade.to.pro", false)) {
                homeNavigator.gotoUnlockElsaProScreen();
            } else if (!StringUtils.isNullOrEmpty(getIntent().getStringExtra("module.id.key"))) {
                planetScreen.moveToModule(getIntent().getStringExtra("module.id.key"));
            } else if (referralManager.highlightReferral()) {
                // A referral highlight shows the activation message instead of the invite callout.
                referralManager.showFriendsReferralActivated();
            } else if (referralManager != null && referralManager.shouldShowInviteCallout()) {
                showInviteFriendCallout();
            } else if (!StringUtils.equals(currentScreen, "COACH_SCREEN") && coachManager != null
                    && coachManager.showCoachTrainReadyPopup()) {
                showCoachIntro();
            } else {
                homeNavigator.checkForSurvey(launchSource);
            }

            // True here because the home screen is already on view when the download ends.
            loadWeeklyChallenge(true);
        }
    }

    /**
     * Records which banner button was pressed under the Button Pressed parameter; nothing is
     * recorded without a tracker.
     */
    private void trackWeeklyChallengeAction(String action) {
        if (analytics != null) {
            Map<String, Object> extraInfo = new HashMap<>();
            extraInfo.put("Button Pressed", action);
            analytics.recordEventWithParams(AnalyticsEvent.WEEKLY_CHALLENGE_POPUP_ACTION, extraInfo);
        }
    }

    /**
     * The HUD shows only while a challenge is active and the home screen is visible; the banner
     * check runs on every call.
     */
    private void updateHudVisibility(boolean isHomeScreenVisible) {
        boolean showHud = challengeActive && isHomeScreenVisible;
        if (hudLayout != null) {
            hudLayout.setVisibility(showHud ? View.VISIBLE : View.INVISIBLE);
        }

        if (eventCountdownText != null) {
            eventCountdownText.setVisibility(showHud ? View.VISIBLE : View.INVISIBLE);
        }

        // The banner can be requested even when the HUD is hidden, since it depends only on an
        // active challenge and the popup not yet shown; updateChallengeBanner then limits it to
        // the lobby.
        boolean showBanner = challengeActive && canShowChallengePopup();
        updateChallengeBanner(showBanner);
    }

    /**
     * The banner and its dim background show only on the lobby tab; on other tabs the layout stays
     * transparent and lets touches through.
     */
    private void updateChallengeBanner(boolean isVisible) {
        // This local is captured by the touch listener below, so each call replaces the touch rule
        // with the current value.
        boolean show = isVisible && isWeeklyChallengeEnabled();
        if (weeklyChallengeHomeLayout != null) {
            weeklyChallengeHomeLayout.setBackgroundResource(show
                    && StringUtils.equals(currentScreen, "LOBBY_SCREEN") ?
                    R.color.intonation_v3_popup_bg_color : R.color.transparent);

            // Used to consume touch event on outside container view to disable the events to lobby view
            weeklyChallengeHomeLayout.setOnTouchListener((view, motionEvent) -> show && StringUtils.equals(currentScreen, "LOBBY_SCREEN"));

            if (show) {
                TextView title = (TextView) findViewById(R.id.challenge_title);
                TextView desc = (TextView) findViewById(R.id.challenge_desc);
                // The prize shown falls back to the literal "$800" when no event info has loaded.
                String price = eventInfo != null ? eventInfo.getEventPrize() : "$800";

                // The same prize string fills the placeholder in both texts.
                title.setText(getString(R.string.win_800_cash_every_week, price));
                desc.setText(getString(R.string.practice_your_english_for_a_chance, price));

                TextView practiceButton = (TextView) findViewById(R.id.practice_button);
                practiceButton.setOnClickListener(view -> {
                    trackWeeklyChallengeAction("Go");
                    openWeeklyChallenge();
                    // Go opens the challenge screen and then calls this method with false, which
                    // clears the background, releases touches and hides the popup layout.
                    updateChallengeBanner(false);
                });

                TextView laterButton = (TextView) findViewById(R.id.later_button);
                laterButton.setOnClickListener(view -> {
                    trackWeeklyChallengeAction("Later");
                    updateChallengeBanner(false);
                });


                // The popup counts as shown only when seen on the lobby; afterwards
                // canShowChallengePopup is false and the banner is not offered again.
                if (StringUtils.equals(currentScreen, "LOBBY_SCREEN") && weeklyChallengeManager != null) {
                    if (analytics != null) {
                        analytics.recordEvent(AnalyticsEvent.WEEKLY_CHALLENGE_POPUP_SHOWN);
                    }
                    weeklyChallengeManager.onWeeklChallengePopupShown();
                }

            }
        }

        if (popupLayout != null) {
            // The popup layout follows the same lobby rule as the background; with show false it
            // is gone on every tab.
            popupLayout.setVisibility(show && StringUtils.equals(currentScreen, "LOBBY_SCREEN") ?
                    View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the HUD layout for an active challenge, or hides the whole challenge layout when there
     * is none or the feature is off.
     */
    private void updateWeeklyChallengeHud(boolean loadHud, Challenge challenge) {
        if (isWeeklyChallengeEnabled() && loadHud) {
            if (weeklyChallengeHomeLayout != null) {
                // The whole challenge layout is made visible first; the HUD inside it is then set
                // per tab.
                weeklyChallengeHomeLayout.setVisibility(View.VISIBLE);
            }

            if (hudLayout != null) {
                // The current event is looked up from preferences on each call, and the click
                // listener below keeps the instance found here.
                EventHudHandler eventHudManager = new EventHudHandler(userProfile);
                EventHud currentEvent = eventHudManager.getCurrentEvent();
                // With no current event an empty URL is passed and the default HUD icon shows.
                String eventImageUrl = currentEvent != null ? currentEvent.getIconUrl() : "";

                ImageView giftIcon = (ImageView) findViewById(R.id.gift_icon);
                ImageLoader.load(this, giftIcon, Uri.parse(eventImageUrl),
                        R.drawable.weekly_challenge_hud_icon);
                // Only the lobby shows the HUD; on other tabs it stays laid out but invisible.
                hudLayout.setVisibility(StringUtils.equals(currentScreen, "LOBBY_SCREEN")
                        ? View.VISIBLE : View.INVISIBLE);

                hudLayout.setOnClickListener(view -> {
                    // The countdown text shown at tap time is sent with the event.
                    String timer = eventCountdownText != null ?
                            eventCountdownText.getText().toString() : "";
                    if (currentEvent != null) {
                        currentEvent.setSource("weekly-challenge");
                    }

                    trackEventHudOpened(currentEvent, timer);
                    // Word list and karaoke links open their own screens; any other link, or no
                    // event at all, opens the weekly challenge screen.
                    if (currentEvent != null && EventHudLink.Companion.getLink(currentEvent.getLink()) == EventHudLink.WORD_LIST) {
                        homeNavigator.gotoWordListScreen();
                    } else if (currentEvent != null && EventHudLink.Companion.getLink(currentEvent.getLink()) == EventHudLink.KARAOKE_EVENT) {
                        homeNavigator.gotoKaraokeScreen();
                    } else {
                        openWeeklyChallenge();
                    }
                    updateChallengeBanner(false);
                });
            }

            if (challenge != null) {
                startChallengeTimer(challenge);
            }
        } else {
            if (weeklyChallengeHomeLayout != null) {
                // Turning the feature off, or finding no unfinished challenge, hides the whole
                // challenge layout.
                weeklyChallengeHomeLayout.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Ticks once per second until the challenge ends, then hides the HUD and reloads challenges to
     * find the next one.
     */
    private CountDownTimer createCountdownTimer(long millis) {
        // Ticks every 1000 ms: with 65000 ms left, the text is updated about 65 times before
        // onFinish runs.
        return new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The text is formatted on every tick but written only while the activity is open.
                String timer = DateUtils.formatDuration(millisUntilFinished, true);
                if (!isActivityClosed() && eventCountdownText != null) {
                    eventCountdownText.setText(timer);
                }
            }

            @Override
            public void onFinish() {
                // Cleared even if the activity is closed so later visibility updates hide the HUD.
                challengeActive = false;
                if (!isActivityClosed()) {
                    if (hudLayout != null) {
                        hudLayout.setVisibility(View.GONE);
                    }

                    // A fresh fetch after the end lets the next challenge, if any, set up the HUD
                    // and a new timer.
                    loadWeeklyChallenge(false);
                }
            }
        };
    }

    /**
     * Only fields that are not empty are sent; with no event nothing is recorded.
     */
    private void trackEventHudOpened(EventHud event, String timer) {
        if (analytics != null && event != null) {
            Map<String, Object> extraInfo = new HashMap<>();
            if (!StringUtils.isNullOrEmpty(event.getName())) {
                extraInfo.put("Name", event.getName());
            }

            if (!StringUtils.isNullOrEmpty(event.getIconUrl())) {
                extraInfo.put("Icon", event.getIconUrl());
            }

            if (!StringUtils.isNullOrEmpty(event.getLink())) {
                extraInfo.put("Link", event.getLink());
            }

            if (!StringUtils.isNullOrEmpty(event.getType())) {
                extraInfo.put("Type", event.getType());
            }

            if (!StringUtils.isNullOrEmpty(timer)) {
                extraInfo.put("Timer", timer);
            }

            analytics.recordEventWithParams(AnalyticsEvent.EVENT_HUD_OPENED, extraInfo);
        }
    }

    /**
     * Shows whole days while more than one day is left, otherwise a ticking countdown. A value of
     * -1 means there is no time left and nothing is shown.
     */
    private void startChallengeTimer(Challenge challenge) {
        // A missing end date or timestamp is taken as 0 before DateUtils computes the time left.
        long challengeDuration = challenge.getEndDate() != null ?
                challenge.getEndDate() : 0L;
        long durationLeft = DateUtils.getRemainingTime(challengeDuration, challenge.getTimestamp() != null ?
                challenge.getTimestamp() : 0);

        // With -1, the countdown text keeps the visibility and content it had before.
        if (durationLeft != -1) {
            // Example: 129,600,000 ms left is 1.5 days, which rounds to 2 and shows "2 Days"; 1.2
            // days rounds to 1 and shows "1 Day".
            float days = (((float) durationLeft / (float) (1000L * 60L * 60L * 24L)));
            if (eventCountdownText != null) {
                eventCountdownText.setVisibility(View.VISIBLE);
            }

            // The day count is written once per call and does not change as time passes; only a
            // later call updates it. Exactly one day or less switches to the ticking timer.
            if (days > 1) {
                int roundedDays = (int) Math.round(days);
                String prefix = roundedDays > 1 ? " Days" : " Day";
                String countdown = roundedDays + prefix;
                if (eventCountdownText != null) {
                    eventCountdownText.setText(countdown);
                }
            } else {
                // Any earlier timer is cancelled so two timers never write the same text.
                if (eventCountdownTimer != null) {
                    eventCountdownTimer.cancel();
                }

                // The timer counts the exact time left: with 20 hours left it ticks for 72,000 s
                // before onFinish reloads the challenges.
                eventCountdownTimer = createCountdownTimer(durationLeft);
                eventCountdownTimer.start();
            }
        }
    }

    /**
     * Requests this week's challenges and updates HUD and banner; a failed fetch leaves the
     * current state as it is.
     */
    private void loadWeeklyChallenge(boolean isHomeScreenVisible) {
        // weeklyChallengeManager is created first in onCreate, before any call here; its own
        // isEnabled is read directly.
        if (weeklyChallengeManager.isEnabled()) {
            weeklyChallengeManager.fetch(this, false, isHomeScreenVisible,
                    new WeeklyChallengeFetcher.FetchListener() {
                        @Override
                        public void onSuccess(WeeklyChallenges weeklyChallenge, Challenge unfinishedChallenge, Challenge finishedChallenge) {
                            // Event info is replaced on each success, so a fetch without it makes
                            // the banner fall back to its default prize.
                            eventInfo = weeklyChallenge != null ? weeklyChallenge.getEventInfo() : null;
                            // Active only when the feature is on and an unfinished challenge
                            // exists.
                            challengeActive = isWeeklyChallengeEnabled() && unfinishedChallenge != null;
                            // Challenge state is updated even for a closed activity, but views are
                            // touched only while it is open.
                            if (!isActivityClosed()) {
                                updateWeeklyChallengeHud(unfinishedChallenge != null, unfinishedChallenge);
                                // The banner needs a pending request from launch and a popup not
                                // yet shown.
                                updateChallengeBanner(unfinishedChallenge != null && challengePopupPending && canShowChallengePopup());
                            }
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
        } else {
            // With the feature off, the challenge state is cleared and both the HUD and the banner
            // are hidden.
            challengeActive = false;
            if (!isActivityClosed()) {
                updateWeeklyChallengeHud(false, null);
                updateChallengeBanner(false);
            }
        }
    }

    private void openWeeklyChallenge() {
        Intent intent = new Intent(this, WeeklyChallengeMainScreen.class);
        startActivity(intent);
    }

    /**
     * Shows or hides the d0 popup. While shown, the planet screen is made not clickable and all
     * touches on the popup layout are consumed.
     */
    private void showD0Popup(Boolean shouldShow) {
        if (shouldShow) {
            if (planetScreen != null) {
                // The planet screen is made not clickable while the popup shows; the hide branch
                // below leaves that setting as it is.
                planetScreen.setClickable(false);
            }

            if (d0Onboarding != null) {
                d0Onboarding.trackUserExpPopupShown();
            }
            d0IntroLayout.setVisibility(View.VISIBLE);
            d0IntroLayout.setOnTouchListener((v, event) -> true);

            LottieAnimationView animationView = findViewById(R.id.animation_view_d0);
            // The animation starts every time the popup is shown.
            animationView.playAnimation();

            TextView d7PopupMessage = (TextView) findViewById(R.id.d0_d7_popup_message);
            // First-day users see the ready-to-start texts, and everyone else sees the
            // welcome-back texts.
            d7PopupMessage.setText(getString(d0Onboarding != null && d0Onboarding.isFirstDayPopup() ?
                    R.string.d0_ready_to_start : R.string.d0_d7_welcome_back_to_elsa));

            TextView d7StartPressed = findViewById(R.id.start_my_day_button_d0);
            d7StartPressed.setText(getString(d0Onboarding != null && d0Onboarding.isFirstDayPopup() ?
                    R.string.d0_start_my_first_day : R.string.d0_d7_start_my_day));
            d7StartPressed.setOnClickListener(view -> {
                // Hidden before the day starts so the popup is gone when the next screen opens.
                showD0Popup(false);

                if (d0Onboarding != null) {
                    d0Onboarding.trackUserExpPopupPress();
                    // The d0 helper records the press and opens the d0 screen with this activity
                    // as context.
                    d0Onboarding.moveToFTUED0Screen(this);
                }
            });

            findViewById(R.id.bg_color).setVisibility(View.VISIBLE);
            findViewById(R.id.intro_profile_content_d0_layout).setVisibility(View.VISIBLE);

            // Marked shown and timed at display, not when the user taps start.
            if (d0Onboarding != null) {
                d0Onboarding.updatePopupShown();
                d0Onboarding.saveShownTime();
            }
        } else {
            // The touch listener now returns false so touches pass through the hidden layout
            // again.
            d0IntroLayout.setOnTouchListener((v, event) -> false);
            findViewById(R.id.bg_color).setVisibility(View.GONE);
            findViewById(R.id.intro_profile_content_d0_layout).setVisibility(View.GONE);
            d0IntroLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Empty json and campaign tell the navigator to show its pending popup, if any.
     */
    private void showPromoPopup(PopupListener listener) {
        homeNavigator.showPopup("", "", launchSource, listener);
    }

    /**
     * Opens the target for a deep link location; unknown locations do nothing. Lesson, word bank
     * and daily goal end at the launch popup check below.
     */
    private void handleDeepLink(String location) {
        //if content is downloading, don't navigate
        if (StringUtils.isNullOrEmpty(location) || contentDownloadPending) {
            return;
        }

        String userId;
        // Each case returns except word bank, daily goal and lesson, which reach the survey check
        // after the switch.
        switch (location) {
            case "dictionary":
                // The word to look up is passed on to the dictionary screen under the same extra
                // key.
                String downloadWord = getIntent().getStringExtra("download.word");
                // The dictionary tab is selected before the dictionary screen opens, so back
                // returns to that tab.
                navDictionaryLayout.performClick();
                Intent intent = new Intent(this, NewDictionaryScreenActivity.class);
                intent.putExtra("download.word", downloadWord);
                startActivity(intent);
                return;
            case "planet":
                //open specific category
                String planetId = getIntent().getStringExtra("theme.id.key");
                homeNavigator.gotoPlanet(planetId, false);
                return;
            case "refer-friend-credit-popup":
                if (referralManager != null) {
                    userId = getIntent().getStringExtra("user.id.key");
                    // Credit referrals are checked for the user id from the intent; without a
                    // referral helper nothing happens.
                    referralManager.fetchAndCheckForCreditReferrals(userId);
                }
                return;
            case "topic":
                String topicId = getIntent().getStringExtra("topic.id.key");
                homeNavigator.gotoTopic(topicId);
                return;
            case "web_page":
                //Open a web page based on url
                String url = getIntent().getStringExtra("url.key");
                if (!StringUtils.isNullOrEmpty(url)) {
                    homeNavigator.openUrl(url);
                }

                return;
            case "refer-friend":
                Intent referFriendIntent = new Intent(this, InviteAFriendScreen.class);
                // The invite screen's description depends on pro status, with pro users getting
                // the pro string.
                referFriendIntent.putExtra("invite.friend.description", getString(SubscriptionUtils.isElsaPro() ?
                        R.string.invite_to_get_more_lessons_pro : R.string.invite_to_get_more_lessons));
                startActivity(referFriendIntent);
                return;
            case "assessment":
                Intent assessmentScreen = new Intent(this, AssessmentIntroScreen.class);
                startActivity(assessmentScreen);
                return;
            case "key_0":
                // The from.key extra is passed unchanged to the key 0 and key 2 paywalls and to
                // the main paywall; key_1 takes no extra.
                homeNavigator.openKey0Paywall(getIntent().getStringExtra("from.key"));
                return;
            case "key_1":
                homeNavigator.showKey1Popup();
                return;
            case "key_2":
                homeNavigator.openKey2Paywall(getIntent().getStringExtra("from.key"));
                return;
            case "main_paywall":
                homeNavigator.gotoUnlockElsaProScreen(getIntent().getStringExtra("from.key"));
                return;
            case "unlock-elsa-pro":
                homeNavigator.gotoUnlockElsaProScreen();
                return;
            case "VIP2021_POPUP":
                // The VIP popup is shown only when the helper reports it available.
                if (vipPopup != null && vipPopup.isAvailable()) {
                    vipPopup.showPopup();
                }
                return;
            case "wordbank":
            case "dailygoal":
                if (this.profileV3Screen != null) {
                    // The V3 profile is told which tab to select before a delayed task makes it
                    // the open tab 300 ms later.
                    if (location.equalsIgnoreCase("wordbank")) {
                        this.profileV3Screen.onWordBankTabSelected();
                    } else {
                        this.profileV3Screen.onDailyGoalTabSelected();
                    }
                }

                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentScreen = "PROFILE_SCREEN_V3";
                        showSelectedTab();
                    }
                }, 300);
            // Nothing returns above, so word bank and daily goal fall through to here and then on
            // to the survey check.
            case "lesson":
                break;
            case "custom_list":
                String listId = getIntent().getStringExtra("custom.list.id");
                if (!StringUtils.isNullOrEmpty(listId)) {
                    Intent userListIntent = new Intent(this, UserListScreenActivity.class);
                    // Extra is read again from the intent; it holds the same value as listId.
                    userListIntent.putExtra("custom.list.id", getIntent().getStringExtra("custom.list.id"));
                    startActivity(userListIntent);
                }
                return;
            default:
                // Unknown locations return without the survey check.
                return;
        }

        // Lesson, word bank and daily goal links fall back to the launch popup.
        if (!homeNavigator.isSurveyPopupShowing()) {
            // The survey check is skipped while a survey popup is already on screen.
            homeNavigator.checkForSurvey(launchSource);
        }
    }

    /**
     * Paywall and unlock screens are closed when the app goes to the background.
     */
    @Override
    public void onBecameBackground() {
        // The paywall is closed only if it is open, and the unlock confirmation only while the
        // expiry alert shows.
        if (homeNavigator.isPaywallShowing()) {
            homeNavigator.dismissPaywall();
        }

        if (homeNavigator.isExpiredAlertDisplayed()) {
            homeNavigator.cancelPopupConfirmUnlockPro();
        }

        // The app open flag is reset only when the app is really out of the foreground, so the
        // next foreground logs an app open again.
        if (!isAppVisible() && GlobalContext.getContext() != null) {
            RunTimeConfig cp = GlobalContext.get(GlobalContext.RUN_TIME_CONFIG);
            if (cp != null) {
                cp.setAppOpenEventTracked(false);
            }
        }
    }

    @Override
    public void onBecameForeground() {
        // App open is logged again once onBecameBackground has cleared its flag.
        logAppOpen();

        // Home screen analytics wait for the download; onDownloadComplete logs them then.
        if (!contentDownloadPending) {
            // true makes the launch event depend on the activity being visible.
            logHomeScreenAnalytics(true);
        }

        refreshScreen();
    }

    @Override
    public void onContentUpdated() {
        // Content, purchase and profile events are forwarded only when an observer is set.
        if (homeScreenObserver != null) {
            homeScreenObserver.onContentUpdated();
        }
    }

    @Override
    public void onPurchaseUpdated() {
        if (homeScreenObserver != null) {
            homeScreenObserver.onPurchaseUpdated();
        }
    }

    @Override
    public void onProfileUpdated() {
        if (homeScreenObserver != null) {
            homeScreenObserver.onProfileUpdated();
        }
    }

    /**
     * Pass false to switch to the lobby without recording a tab press, as initViews does.
     */
    private void openPracticeTab(Boolean trackAnalytics) {
        // The V3 profile is told it is hidden before currentScreen changes to the lobby.
        leaveProfileV3Screen();

        if (trackAnalytics) {
            analytics.recordEvent(AnalyticsEvent.HOME_SCREEN_PRACTICE_TAB_BUTTON_PRESS);
        }

        currentScreen = "LOBBY_SCREEN";
        showSelectedTab();
    }

    /**
     * Shows the view of currentScreen and hides the others. The observer is told only when content
     * is ready and setHomeScreenObserver is true; animate also gates the lobby shown event.
     */
    private void updateNavigationTabs(boolean setHomeScreenObserver, boolean animate) {
        if (!contentDownloadPending && setHomeScreenObserver && homeScreenObserver != null) {
            homeScreenObserver.onScreenChanged(getCurrentScreen());
        }

        switch (currentScreen) {
            // This case uses coachScreenLayout, navCoachLayout and coachScreen, which initViews
            // sets only with the coach tab, so COACH_SCREEN needs the coach tab enabled.
            case "COACH_SCREEN":
                coachScreenLayout.setVisibility(View.VISIBLE);
                navCoachLayout.setSelected(true);
                // Of all the tabs, only the coach screen receives the animate flag.
                coachScreen.updateScreen(animate);

                practiceScreenContainer.setVisibility(View.INVISIBLE);
                navPracticeLayout.setSelected(false);

                topicsScreenContainer.setVisibility(View.INVISIBLE);
                navExploreLayout.setSelected(false);

                newStudySetScreenLayout.setVisibility(View.INVISIBLE);
                navDictionaryLayout.setSelected(false);

                profileScreenContainer.setVisibility(View.INVISIBLE);
                navProfileLayout.setSelected(false);

                updateHudVisibility(false);

                break;

            // The explore case only toggles visibility; its data is loaded by the tab listener,
            // onRestart and onActivityResult.
            case "EXPLORE_SCREEN": {
                topicsScreenContainer.setVisibility(View.VISIBLE);
                navExploreLayout.setSelected(true);

                practiceScreenContainer.setVisibility(View.INVISIBLE);
                navPracticeLayout.setSelected(false);

                newStudySetScreenLayout.setVisibility(View.INVISIBLE);
                navDictionaryLayout.setSelected(false);

                // navCoachLayout and coachScreenLayout exist only with the coach tab;
                // navProgressLayout and profileScreenV3Layout are used only without it.
                if (coachTabEnabled) {
                    navCoachLayout.setSelected(false);
                    coachScreenLayout.setVisibility(View.INVISIBLE);
                } else {
                    profileScreenV3Layout.setVisibility(View.INVISIBLE);
                    navProgressLayout.setSelected(false);
                }

                profileScreenContainer.setVisibility(View.INVISIBLE);
                navProfileLayout.setSelected(false);

                updateHudVisibility(false);
                break;
            }

            // Dictionary, like explore, hides either the coach views or the standalone V3 layout,
            // depending on which exist.
            case "DICTIONARY_SCREEN":
                newStudySetScreenLayout.setVisibility(View.VISIBLE);
                navDictionaryLayout.setSelected(true);

                practiceScreenContainer.setVisibility(View.INVISIBLE);
                navPracticeLayout.setSelected(false);

                topicsScreenContainer.setVisibility(View.INVISIBLE);
                navExploreLayout.setSelected(false);

                if (coachTabEnabled) {
                    navCoachLayout.setSelected(false);
                    coachScreenLayout.setVisibility(View.INVISIBLE);
                } else {
                    profileScreenV3Layout.setVisibility(View.INVISIBLE);
                    navProgressLayout.setSelected(false);
                }

                profileScreenContainer.setVisibility(View.INVISIBLE);
                navProfileLayout.setSelected(false);

                updateHudVisibility(false);

                break;

            case "PROFILE_SCREEN_V3":
                if (coachTabEnabled) {
                    // With the coach tab, the V3 profile sits inside profileScreenContainer, so
                    // that container is shown and the coach tab deselected; without it, the
                    // standalone layout and the progress button are used.
                    profileScreenContainer.setVisibility(View.VISIBLE);
                    navProfileLayout.setSelected(true);

                    navCoachLayout.setSelected(false);
                    coachScreenLayout.setVisibility(View.INVISIBLE);
                } else {
                    profileScreenV3Layout.setVisibility(View.VISIBLE);
                    navProgressLayout.setSelected(true);
                }

                if (profileV3Screen != null) {
                    // The V3 screen is told it is selected on every redraw of this state,
                    // including refreshes with no tab change.
                    profileV3Screen.onProfileScreenV3Selected();
                }

                practiceScreenContainer.setVisibility(View.INVISIBLE);
                navPracticeLayout.setSelected(false);

                topicsScreenContainer.setVisibility(View.INVISIBLE);
                navExploreLayout.setSelected(false);

                newStudySetScreenLayout.setVisibility(View.INVISIBLE);
                navDictionaryLayout.setSelected(false);

                updateHudVisibility(false);
                break;

            case "PROFILE_SCREEN":
                profileScreenContainer.setVisibility(View.VISIBLE);
                // This state is only set when the coach tab is off, so profileScreen exists here.
                profileScreen.updateScreen();
                navProfileLayout.setSelected(true);

                practiceScreenContainer.setVisibility(View.INVISIBLE);
                navPracticeLayout.setSelected(false);

                topicsScreenContainer.setVisibility(View.INVISIBLE);
                navExploreLayout.setSelected(false);

                newStudySetScreenLayout.setVisibility(View.INVISIBLE);
                navDictionaryLayout.setSelected(false);

                // The standalone V3 layout and progress button are found only without the coach
                // tab, which is the only case where this state is set.
                profileScreenV3Layout.setVisibility(View.INVISIBLE);
                navProgressLayout.setSelected(false);

                updateHudVisibility(false);

                break;

            case "LOBBY_SCREEN":
                // The planet shown event is recorded only for animated redraws, so refreshScreen
                // and the promo callback do not count it.
                if (animate && analytics != null) {
                    analytics.recordEvent(AnalyticsEvent.PLANET_SCREEN_SHOWN);
                }

                practiceScreenContainer.setVisibility(View.VISIBLE);
                navPracticeLayout.setSelected(true);

                // The planet screen is refreshed only when content is ready.
                if (!contentDownloadPending) {
                    planetScreen.updateScreen();
                }

                topicsScreenContainer.setVisibility(View.INVISIBLE);
                navExploreLayout.setSelected(false);

                newStudySetScreenLayout.setVisibility(View.INVISIBLE);
                navDictionaryLayout.setSelected(false);

                if (coachTabEnabled) {
                    navCoachLayout.setSelected(false);
                    coachScreenLayout.setVisibility(View.INVISIBLE);

                } else {
                    profileScreenV3Layout.setVisibility(View.INVISIBLE);
                    navProgressLayout.setSelected(false);
                }

                profileScreenContainer.setVisibility(View.INVISIBLE);
                navProfileLayout.setSelected(false);

                // Only the lobby passes true, so the HUD is visible on this tab alone.
                updateHudVisibility(true);
                break;
        }
    }


    /**
     * Replaces any previous explore view so rebuilding never stacks two of them in the container.
     */
    private void initExploreScreen()
    {
        exploreScreen = new TopicsScreensHandler(this, analytics);
        topicsScreenContainer.removeAllViews();
        topicsScreenContainer.addView(exploreScreen.getView());
        exploreScreen.initViews();
    }

    /**
     * Sets user and super properties from preferences, remote config and subscription state. With
     * true, the launch event is recorded only if the screen is visible; with false it is always
     * recorded.
     */
    private void logHomeScreenAnalytics(boolean calledOnInit) {

        // Preferences and the content holder are read from GlobalContext here, not from the
        // fields.
        Preference userProfile = GlobalContext.get(GlobalContext.PREFS);
        ContentHolder localInfo = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
        // Nothing is logged without analytics, preferences or a content holder.
        if (analytics == null || userProfile == null || localInfo == null) {
            return;
        }

        int assessmentResult = new AssessmentHelper(this).getAssessmentONSScore();
        // A last score of -1 means no assessment result.
        boolean hasAssessmentResult = (assessmentResult != -1);
        boolean subscriptionStatus = SubscriptionUtils.isElsaPro();
        int completedLessonCount = localInfo.getLessonFinishedCount();
        // Registration details may be null; both derived values then become -1.
        RegDayHelper.RegistrationDetails date = new RegDayHelper().getRegDetails(userProfile);
        // -1 marks a missing registration; such values are left out of the params below.
        int daysSinceRegistration = date != null ? date.getDaysSinceRegistered() : -1;
        int registrationDate = date != null ? date.getRegisterationDate() : -1;

        // Each value below has a fixed default for when remote config is missing; when remote
        // config is present, its stored value is used.
        FirebaseRemoteConfig remoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        boolean limitRedFlag = remoteConfig != null && remoteConfig.getBoolean("flag_limit_red");
        String firstDayTheme = remoteConfig != null ?  remoteConfig.getString("flag_ftux_first_theme") : "THEME_ENDING_SOUNDS";
        boolean cleanupLabelFlag = remoteConfig != null && remoteConfig.getBoolean("flag_cleanup_label");
        boolean hideLevelIntro = remoteConfig != null && remoteConfig.getBoolean("flag_hide_level_intro") ;
        boolean timeoutToYellowFlag = remoteConfig != null && remoteConfig.getBoolean("flag_timeout_to_yellow");
        // Unlike the other flags, this one defaults to true when remote config is missing.
        boolean isNoSpeechWarningEnabled = (remoteConfig == null || remoteConfig.getBoolean("flag_warn_no_speech"));
        String spnrRmpEnable = remoteConfig != null ? remoteConfig.getString("flag_snr_notice") : "0";
        String hintPointerAnim = remoteConfig != null ? remoteConfig.getString("flag_handpointer") : "planet";
        boolean spinnerFlag = remoteConfig != null && remoteConfig.getBoolean("flag_test_spinner");
        boolean appSeeFlag = remoteConfig != null && remoteConfig.getBoolean("flag_appsee");
        String homeScreenBg = remoteConfig != null ? remoteConfig.getString("homescreen")
                : "{\"img\":\"https://content-media.example/_extras_/backgrounds/home_screen_bg.png\",\"banner\": \"black\"}";
        boolean isFavourites = remoteConfig != null && remoteConfig.getBoolean("flag_favorites");
        String playbackJson = remoteConfig != null ?  remoteConfig.getString("flag_playback_speed")
                : "{\"flag\":false}";

        String soundGame = "{\"flag\":true,\"bookmark\":true}";
        boolean isDuplicateFlag = remoteConfig != null && remoteConfig.getBoolean("flag_duplicate_payment");
        String videoDisabledList = remoteConfig != null ? remoteConfig.getString("flag_video_disabled_list") : "";
        String proUnlockResult = remoteConfig != null ? remoteConfig.getString("flag_unlock_pro_v2_android") : "[{\"lang\":\"en\",\"title_text\":\"Unlock Vocaly Pro to learn faster\",\"benefit1_text\":\"6000+ lessons on exclusive topics\",\"benefit2_text\":\"Videos on popular words\",\"background_url\":\"https://content-media.example/_extras_/unlock_bg@3x.jpg\",\"terms_text\":\"Yearly subscription automatically renews each year, quarterly subscription automatically renews every 3 months, and monthly subscriptions automatically renews each month. Cancel anytime in Subscriptions on Google Play.\",\"items\":[{\"package\":\"one_month\",\"title_text\":\"1 Month\",\"description_text\":\"Billed monthly\"},{\"package\":\"three_months\",\"title_text\":\"3 Months\",\"description_text\":\"Billed quarterly\"},{\"package\":\"one_year\",\"title_text\":\"1 Year\",\"description_text\":\"Billed Yearly\",\"banner_text\":\"Super Saving\"}]},{\"lang\":\"vi\",\"title_text\":\"\\\"Mở khoá\\\" Vocaly PRO ngay để khám phá hàng ngàn điều hay.\",\"benefit1_text\":\"6,000+ bài học vui, bổ ích\",\"benefit2_text\":\"Sở hữu gia sư tiếng Anh trong lòng bàn tay, 24 giờ 7 ngày\",\"background_url\":\"https://content-media.example/_extras_/unlock_bg@3x.jpg\",\"terms_text\":\"Khoản học phí hàng năm sẽ được tự động gia hạn mỗi năm, học phí hàng quý sẽ được tự động gia hạn mỗi 3 tháng, và học phí hàng tháng sẽ được tự động gia hạn mỗi tháng. Bạn có thể huỷ gia hạn bất cứ lúc nào trong cài đặt gia hạn trên\",\"items\":[{\"package\":\"one_month\",\"title_text\":\"1 tháng\",\"description_text\":\"Thanh toán hằng tháng\"},{\"package\":\"three_months\",\"title_text\":\"3 tháng\",\"description_text\":\"Thu phí hằng quý\"},{\"package\":\"one_year\",\"title_text\":\"1 năm\",\"description_text\":\"Thu phí hằng năm\",\"banner_text\":\"Tiết kiệm nhất\"}]},{\"lang\":\"ja\",\"title_text\":\"Unlock Vocaly PRO to get unlimited access to all lessons\",\"benefit1_text\":\"6000以上のVocaly Proレッスン\",\"benefit2_text\":\"人気ワードの動画\",\"background_url\":\"https://content-media.example/_extras_/unlock_bg@3x.jpg\",\"terms_text\":\"年会員は毎年自動的に更新され、3ヶ月会員は3ヶ月毎に自動的に更新され、月会員は毎月自動的に更新されます。Google Playのサブスクリプションでいつでもキャンセルしていただけます。\",\"items\":[{\"package\":\"one_month\",\"title_text\":\"1ヶ月\",\"description_text\":\"毎月請求されます\"},{\"package\":\"three_months\",\"title_text\":\"3ヶ月\",\"description_text\":\"四半期ごとに請求\"},{\"package\":\"one_year\",\"title_text\":\"1年\",\"description_text\":\"1年ごとにが請求されます\",\"banner_text\":\"スーパーセービング\"}]}]";
        String wordListFlag = remoteConfig != null ?  remoteConfig.getString("flag_word_list_v3") : "";
        boolean opusEncodingFlag = remoteConfig != null && remoteConfig.getBoolean("flag_opus_encoding");
        String storeRatingPopup = remoteConfig != null ? remoteConfig.getString("flag_store_rating_popup") : "";
        boolean pentagonFlag = remoteConfig != null && remoteConfig.getBoolean("flag_pentagon");
        String convFlag = remoteConfig != null ? remoteConfig.getString("flag_video_conversation") : "";
        boolean appPlanetFlag = remoteConfig != null && remoteConfig.getBoolean("flag_video_planet");
        // The coach version comes from the coach helper rather than remote config, but only when
        // remote config exists.
        String coachScreenFlag = remoteConfig != null ? coachManager.getVersion() : "";
        String paidReferralFlag = remoteConfig != null ? remoteConfig.getString("flag_paid_referral") : "";
        // The d0 json is sent only with remote config present and the d0 flow enabled; an empty
        // string leaves the property out below.
        String ftueFlag = remoteConfig != null && d0Onboarding.isEnabled() ? FTUED0Helper.Companion.getD0Json() : "";
        boolean customListEnabled = remoteConfig != null && CustomListFirestoreHelper.Companion.isCustomListEnabled();
        String speechServerRegion = remoteConfig != null ? remoteConfig.getString("speechserver_params") : "";
        String recommendationParams = remoteConfig != null ? remoteConfig.getString("recommendation_params") : "";
        boolean showProRecommendedTag = remoteConfig != null && remoteConfig.getBoolean("android_pro_tag");
        String coachIcons = remoteConfig != null ? remoteConfig.getString("flag_coach_icons") : "";
        boolean coachTab = remoteConfig != null && remoteConfig.getBoolean("flag_launch_coach_tab");
        String key0PaywallVariation = remoteConfig != null ? remoteConfig.getString("key0_paywall_variation") : "";
        boolean dailyGoalButton = remoteConfig != null && remoteConfig.getBoolean("flag_daily_goal_button");
        boolean inviteFriendCallout = remoteConfig != null && remoteConfig.getBoolean("flag_pentagon_invite_friend");
        String insightScreenFlag = remoteConfig != null ? remoteConfig.getString("flag_insight_screen") : "";


        // All experiment values go into one map, which is pushed as user properties in a single
        // update further down.
        Map<String, Object> emailParameters = new HashMap<>();
        emailParameters.put("abtest flag_limit_red", limitRedFlag);
        emailParameters.put("abtest flag_ftux_first_theme", firstDayTheme);
        emailParameters.put("abtest flag_cleanup_label", cleanupLabelFlag);
        emailParameters.put("abtest flag_hide_level_intro", hideLevelIntro);
        emailParameters.put("abtest flag_timeout_to_yellow", timeoutToYellowFlag);
        emailParameters.put("abtest flag_warn_no_speech", isNoSpeechWarningEnabled);
        emailParameters.put("abtest flag_snr_notice", spnrRmpEnable);
        emailParameters.put("abtest flag_handpointer", hintPointerAnim);
        emailParameters.put("abtest flag_test_spinner", spinnerFlag);

        emailParameters.put("Pro Days Remaining", SubscriptionUtils.getProDaysRemaining());
        emailParameters.put("flag_appsee", appSeeFlag);
        emailParameters.put("abtest homescreen", homeScreenBg);
        emailParameters.put("abtest flag_favorites", isFavourites);
        // Some values come from other helpers rather than remote config, such as the assessment
        // json, the V3 progress json and the review count.
        emailParameters.put("abtest flag_assessment_v2", AssessmentGameHandler.getAssessmentV2Json());
        emailParameters.put("abtest flag_playback_speed", playbackJson);
        emailParameters.put("abtest flag_duplicate_payment", isDuplicateFlag);
        emailParameters.put("abtest flag_video_disabled_list", videoDisabledList);
        emailParameters.put("abtest flag_soundgame_v3", soundGame);
        emailParameters.put("abtest flag_unlock_pro", proUnlockResult);
        emailParameters.put("abtest flag_word_list_v2", wordListFlag);
        emailParameters.put("abtest flag_progress_today_v3", progressTodayTracker.getProgressTodayV3Json());
        emailParameters.put("abtest flag_opus_encoding", opusEncodingFlag);
        emailParameters.put("abtest flag_store_rating_popup", storeRatingPopup);
        // The intonation value is a fixed string, sent whatever remote config holds.
        emailParameters.put("abtest flag_intonation", "{\"version\":\"v3\"}");
        emailParameters.put("abtest flag_pentagon", pentagonFlag);
        emailParameters.put("abtest flag_video_planet", appPlanetFlag);
        emailParameters.put("abtest android_flag_coach", coachScreenFlag);
        emailParameters.put("abtest flag_custom_list", customListEnabled);
        emailParameters.put("abtest android_pro_tag", showProRecommendedTag);
        emailParameters.put("abtest word_bank_review_count", WordBankReviewCountGenerator.Companion.getReviewCount());
        emailParameters.put("abtest flag_coach_icons", coachIcons);
        emailParameters.put("abtest flag_launch_coach_tab", coachTab);
        emailParameters.put("abtest key0_paywall_variation", key0PaywallVariation);
        emailParameters.put("abtest flag_daily_goal_button", dailyGoalButton);
        emailParameters.put("abtest flag_pentagon_invite_friend", inviteFriendCallout);
        emailParameters.put("abtest_flag_insight_screen", insightScreenFlag);

        // These values are added only when not empty, so an empty flag leaves the property unset.
        if (!StringUtils.isNullOrEmpty(paidReferralFlag)) {
            emailParameters.put("abtest flag_paid_referral", paidReferralFlag);
        }

        if (!StringUtils.isNullOrEmpty(ftueFlag)) {
            emailParameters.put("abtest flag_ftue_d0_new_users", ftueFlag);
        }

        if (!StringUtils.isNullOrEmpty(convFlag)) {
            emailParameters.put("abtest flag_video_conversation", convFlag);
        }

        if (!StringUtils.isNullOrEmpty(TopicsScreensHandler.Companion.getJson())) {
            emailParameters.put("abtest flag_topics_tab", TopicsScreensHandler.Companion.getJson());
        }

        if (!StringUtils.isNullOrEmpty(InfluencerTopicsHelper.Companion.getInfluencerTopicsJson())) {
            emailParameters.put("abtest flag_influencer_topics", InfluencerTopicsHelper.Companion.getInfluencerTopicsJson());
        }

        if (!StringUtils.isNullOrEmpty(speechServerRegion)) {
            emailParameters.put("speechserver_params", speechServerRegion);
        }

        if (!StringUtils.isNullOrEmpty(ServerConfig.current.getUserServerParams())) {
            emailParameters.put("userserver_params", ServerConfig.current.getUserServerParams());
        }

        if (!StringUtils.isNullOrEmpty(recommendationParams)) {
            emailParameters.put("recommendation_params", recommendationParams);
        }

        // Firestore User Id
        FireStoreData cloudUserId = userProfile.getFirestoreData();
        // The Firestore user id is added only when the preferences hold one.
        String userId = cloudUserId != null ? cloudUserId.getFsUserId() : "";
        if (!StringUtils.isNullOrEmpty(userId)) {
            emailParameters.put("Firestore User ID", userId);
        }

        // add progress widget flag
        TodayHelper progressWidgetManager = new TodayHelper(this);
        String progressTodayFlag = progressWidgetManager.getProgressTodayJson();
        if (!StringUtils.isNullOrEmpty(progressTodayFlag)) {
            emailParameters.put("abtest flag_progress_today", progressTodayFlag);
        }

        if (referralManager != null) {
            // Referral values are added only when the referral helper exists.
            emailParameters.put("Referred Friends", referralManager.getTotalFriendsAccepted());
        }

        if (homeNavigator != null) {
            emailParameters.put("abtest flag_visualchange1", HomeScreenHelper.getVisualChangeJson());
            emailParameters.put("abtest flag_medals", homeNavigator.getMedalJson());
        }

        emailParameters.put("abtest flag_dictionary_voiceinput", DictionaryHelper.flagDictionaryVoiceInput());

        if (referralManager != null) {
            emailParameters.put("abtest flag_referral_experiment", referralManager.getExperimentFlag());
        }

        emailParameters.put("Access", SubscriptionUtils.getAccess());
        if (userProfile.getGlobalScoreHolder() != null) {
            // An empty EPS score is reported as 0; otherwise it is converted to a percent.
            emailParameters.put("EPS", userProfile.getGlobalScoreHolder().getEps() == 0 ? 0 : ScoreFormatter.getRoundedPercentage(userProfile.getGlobalScoreHolder().getEps()));
        }

        // Density is sent as a string, for example 2.0 on a density 2 screen.
        emailParameters.put("Device Density", String.valueOf(getResources().getDisplayMetrics().density));

        // The log file size is sent only when remote config turns logging on.
        if (remoteConfig != null && remoteConfig.getBoolean("flag_enable_logging")) {
            String logFileSize = LogUtils.getLogFileSize();
            // The "error" and "empty" results are not reported as a size.
            if (!logFileSize.equals("error") && !logFileSize.equals("empty")) {
                emailParameters.put("Log File Size", logFileSize);
            }
        }

        if (registrationDate != -1) {
            emailParameters.put("Registration Date", registrationDate);
        }

        // These three user properties are set one by one, as strings, before the map update.
        analytics.setUserProperty("Lessons Finished Count", String.valueOf(completedLessonCount));
        analytics.setUserProperty("Elsa Pro", String.valueOf(subscriptionStatus));
        String productId = "";
        if (subscriptionStatus) {
            productId = SubscriptionUtils.getProductId();
        }

        // Product ID is sent only for pro users; others get an empty string.
        analytics.setUserProperty("Product ID", StringUtils.isNullOrEmpty(productId) ? "" : productId);
        analytics.updateUserProperties(emailParameters);

        // A second update sends the profile with lesson count, days since registration, pro status
        // and assessment result, including any -1 values.
        analytics.updateUserProperties(userProfile.getUserProfile(), completedLessonCount, daysSinceRegistration, subscriptionStatus, hasAssessmentResult, assessmentResult);

        if (!calledOnInit || isActivityVisible()) {
            Map<String, Object> analyticsParams = new HashMap<>();
            analyticsParams.put("Elsa Pro", subscriptionStatus);
            analyticsParams.put("Lessons Finished Count", completedLessonCount);
            if (daysSinceRegistration != -1) {
                analyticsParams.put("Days Since Registered", daysSinceRegistration);
            }

            if (planetScreen != null) {
                // The planet button text is added only after initViews has created the planet
                // screen.
                analyticsParams.put("Next Lesson Button", planetScreen.getCurrentButtonText());
            }

            // The screen id follows the navigator's launch tab, not currentScreen, so a later tab
            // change does not alter it.
            String screenName = (homeNavigator != null && homeNavigator.isCoachLaunchScreen()) ? "Coach Screen" : "Planet Screen";
            analyticsParams.put("Screen ID", screenName);
            analytics.recordEventWithParams(AnalyticsEvent.HOME_SCREEN_LAUNCH, analyticsParams);
        }

        // Recorded on every call for users who are not pro.
        if (!subscriptionStatus) {
            analytics.recordEvent(AnalyticsEvent.APP_LAUNCH_AFTER_SUBSCRIPTION_EXPIRY);
        }
    }

    @Override
    public String getScreenName() {
        return "Elsa Home Screen";
    }
}
