package us.brinonex.elsa.screens.onboarding.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import us.brinonex.elsa.R;
import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig;
import us.brinonex.elsa.api.user.server.model.receive.LoginResult;
import us.brinonex.elsa.api.user.server.model.receive.Profile;
import us.brinonex.elsa.analytics.firebase.FirebaseTracker;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.global.ElsaApplication;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.prefs.model.OnBoardingUserStatus;
import us.brinonex.elsa.screens.helper.GoogleAdvertiserIdFirebaseTokenPatcher;
import us.brinonex.elsa.screens.onboarding.TrialActivity;
import us.brinonex.elsa.user.UserSessionInfo;
import us.brinonex.elsa.user.Language;
import us.brinonex.elsa.user.UserCacheCleaner;
import us.brinonex.elsa.user.UserProfile;
import us.brinonex.elsa.user.UserProfileType;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.CustomProgressDialog;
import us.brinonex.elsa.utils.NetworkUtils;
import us.brinonex.elsa.utils.StringUtils;

public class ElsaIntroductionAndOnBoardingScreenActivityVer2 extends ElsaOnBoardingV2BaseScreenActivity
        implements View.OnClickListener {

    private static final int PAGE_COACH = 0;
    private static final int PAGE_LANGUAGE = 1;
    private static final int PAGE_TIPS = 2;
    private static final int PAGE_NOTIFICATION = 3;
    private static final int PAGE_COUNT = 4;

    private ViewPagerCustom viewPager;
    private Preference preferences;
    private AnalyticsTracker analyticsTracker;
    private int currentPage = PAGE_COACH;
    private View backButton;
    private TextView skipButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elsa_welcome_start_using_ver2);
        initViews();
        initPagerAndServices();
        resumeFromSavedPage();
    }

    private void initViews() {
        backButton = findViewById(R.id.back_on_top_screen);
        backButton.setOnClickListener(this);

        skipButton = findViewById(R.id.tv_skip);
        skipButton.setOnClickListener(this);

        viewPager = findViewById(R.id.view_pager);
    }

    private void initPagerAndServices() {
        preferences = GlobalContext.get(GlobalContext.PREFS);
        analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);

        OnboardingPagerAdapter adapter = new OnboardingPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Swiping is off, so pages change only through goToPage; currentPage stays in step with
        // the pager.
        viewPager.setEnableSwipe(false);
    }

    // After a language change the activity is restarted; continue at the tips page.
    private void resumeFromSavedPage() {
        // The flag is cleared before navigating so a later plain restart does not jump to the tips
        // page again.
        if (preferences.isResetAppToUpdateLanguage()) {
            preferences.setResetAppToUpdateLanguage(false);
            goToPage(PAGE_TIPS, false);
        }
    }

    /**
     * Keep currentPage, button visibility and the pager item in this order together; back handling
     * and analytics read currentPage.
     */
    public void goToPage(int page, boolean animate) {
        currentPage = page;
        updateNavigationButtons(page);
        viewPager.setCurrentItem(page, animate);
    }

    private void applyLanguage(String selectedLanguage) {
        String languageCode = Language.getCodeByName(selectedLanguage);
        // The locale change and restart still happen when preferences is null, but then the
        // restart does not resume at the tips page.
        if (preferences != null) {
            preferences.saveMotherTongue(selectedLanguage);
            preferences.setResetAppToUpdateLanguage(true);
        }
        ElsaApplication.setAppLanguage(this, languageCode);
        // Restart so the new locale takes effect.
        Intent intent = getIntent();
        // The same intent is relaunched after finish so the activity is rebuilt under the new
        // locale; the flag set above tells the new instance to resume at the tips page.
        finish();
        startActivity(intent);
    }

    private void updateNavigationButtons(int page) {
        // Back is hidden on the first page and skip shown only on the last page, so skip is
        // reachable from the notification page only.
        backButton.setVisibility(page == PAGE_COACH ? View.INVISIBLE : View.VISIBLE);
        skipButton.setVisibility(page == PAGE_NOTIFICATION ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        handleBackNavigation();
    }

    private void handleBackNavigation() {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("Screen Identifier", getScreenIdentifier());
        analyticsTracker.recordEventWithParams(AnalyticsEvent.ONBOARDING_V2_BACK_BUTTON_PRESS, paramMap);

        // Back steps one page at a time and leaves the activity only from the first page; the
        // event is tracked with the page being left.
        if (currentPage > PAGE_COACH) {
            goToPage(currentPage - 1, true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public String getScreenIdentifier() {
        switch (currentPage) {
            case PAGE_COACH:
                return "Onboarding V2 Pronunciation Coach Screen";
            case PAGE_LANGUAGE:
                return "Onboarding V2 Native Language Screen";
            case PAGE_TIPS:
                return "Onboarding V2 Pro Tips Screen";
            case PAGE_NOTIFICATION:
                return "Onboarding V2 Daily Notification Screen";
            // Unknown page values give an empty identifier rather than failing the analytics call.
            default:
                return "";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_on_top_screen:
                onBackPressed();
                break;
            case R.id.tv_skip:
                analyticsTracker.recordEvent(AnalyticsEvent.ONBOARDING_V2_DAILY_NOTIFICATION_SCREEN_SKIP_BUTTON_PRESS);
                startGuestSession();
                break;
        }
    }

    @Override
    public void onLanguageSelected(Language selectedItem) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("User Language", selectedItem.getLanguage());
        analyticsTracker.recordEventWithParams(AnalyticsEvent.ONBOARDING_V2_NATIVE_LANGUAGE_SCREEN_NEXT_BUTTON_PRESS, paramMap);
        applyLanguage(selectedItem.getLanguage());
    }

    public void startGuestSession() {
        UserSessionInfo session = preferences.getUserSessionInfo();
        // A stored session with a non-empty token skips account creation; otherwise a guest
        // account is created first and the trial screen opens only if that succeeds.
        if (session != null && !StringUtils.isNullOrEmpty(session.getSessionToken())) {
            openTrialScreen();
        } else {
            createGuestSession();
        }
    }

    private void openTrialScreen() {
        OnBoardingUserStatus userDataStore = preferences.getOnBoardingUserStatus();

        // A native language already stored in the data store wins; the preference value is only a
        // fallback when it is null or empty.
        if (StringUtils.isNullOrEmpty(userDataStore.getNativeLanguage())) {
            userDataStore.setNativeLanguage(preferences.getMotherTongue());
        }

        // The data store is written back after marking onboarding completed so the change is
        // persisted before the trial screen starts.
        userDataStore.onSkip();
        preferences.setOnBoardingUserStatus(userDataStore);

        Intent trialScreen = new Intent(this, TrialActivity.class);
        startActivity(trialScreen);
    }

    private void createGuestSession() {
        final CustomProgressDialog progressDialog = AlertUtils.getCustomProgressDialog(this, getString(R.string.creating_guest_session));
        // Not cancelable, so the user cannot act again while the guest account request is in
        // flight; every response path dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        UserServerClientConfig.getUserServerInterfaceNoSession().loginGuest().enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                // Only the dismiss is guarded by the activity state; the rest of a response is
                // handled even when the screen has closed, unlike onFailure, which returns early.
                if (!isActivityClosed() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    if (analyticsTracker != null) {
                        analyticsTracker.recordEvent(AnalyticsEvent.ON_GUEST_ACCOUNT_CREATION_SUCCESSFUL);
                    }

                    LoginResult body = response.body();
                    // The body is assumed non-null on a successful response; a missing profile
                    // falls back to an empty user id for both storage and the dummy profile.
                    Profile profile = body.getProfile();
                    UserCacheCleaner.cleanUserCacheData(profile != null ? profile.getUserId() : "", preferences);

                    // The new session is stored before the profile sync and trial screen run, so
                    // they see the guest token; the false flag is passed as shown for guest
                    // sessions.
                    preferences.setUserSessionInfo(new UserSessionInfo(false, body.getSessionToken(), body.getRefreshToken(), System.currentTimeMillis()));

                    UserProfile userProfile = UserProfile.getDummyProfile(profile != null ? profile.getUserId() : "");
                    userProfile.setUsername("Guest");
                    userProfile.setUserType(UserProfileType.GUEST_USER);
                    userProfile.setNativeLanguage(preferences.getMotherTongue());
                    preferences.updateUserProfile(userProfile);

                    if (analyticsTracker != null) {
                        analyticsTracker.setUserProfile(userProfile);
                        Map<String, Object> abTestParamMap = new HashMap<>();
                        abTestParamMap.put("abtest onboarding_version", "2");
                        analyticsTracker.updateUserProperties(abTestParamMap, false);
                    }

                    new GoogleAdvertiserIdFirebaseTokenPatcher(ElsaIntroductionAndOnBoardingScreenActivityVer2.this, preferences, true).execute();
                    new FirebaseTracker(ElsaIntroductionAndOnBoardingScreenActivityVer2.this).sync();
                    openTrialScreen();
                } else {
                    AlertUtils.showToast(getString(R.string.creating_guest_session_failed));
                    if (analyticsTracker != null) {
                        analyticsTracker.recordEvent(AnalyticsEvent.ON_GUEST_ACCOUNT_CREATION_FAILED);
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                if (isActivityClosed()) return;
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                AlertUtils.showToast(getString(R.string.creating_guest_session_failed));
                NetworkUtils.setNetworkError(true);
                if (analyticsTracker != null) {
                    analyticsTracker.recordEvent(AnalyticsEvent.ON_GUEST_ACCOUNT_CREATION_FAILED);
                }
            }
        });
    }

    @Override
    public String getScreenName() {
        return "Elsa Introduction And On Boarding Screen Version 2";
    }

    /**
     * FragmentPagerAdapter keeps created fragments, so getItem runs once per position while they
     * are retained.
     */
    private class OnboardingPagerAdapter extends FragmentPagerAdapter {
        private final int count;

        OnboardingPagerAdapter(FragmentManager fm) {
            super(fm);
            // Always PAGE_COUNT; getItem must return a fragment for every index below it, since
            // null is returned for anything else.
            count = PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case PAGE_COACH:
                    return new PronunciationCoachFragment();
                case PAGE_LANGUAGE:
                    return new SelectNativeLanguageFragment();
                case PAGE_TIPS:
                    return new JustTenMinuteADayFragment();
                case PAGE_NOTIFICATION:
                    return new WhenGoodTimeFragment();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return count;
        }
    }
}
