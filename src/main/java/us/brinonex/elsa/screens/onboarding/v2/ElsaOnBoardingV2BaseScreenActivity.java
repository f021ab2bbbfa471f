/*
 * Runs the onboarding questionnaire. onCreate records the onboarding version in the run-time
 * config. Then, only for this exact class, it lays out a pager of three or six pages, a progress
 * bar sized to the page count, a back arrow and a skip button. showNextPage and onBackPressed step
 * one page at a time through goToPage, which in this class forwards to setDisplayPage to move the
 * pager and update progress and arrow. Answering the last page calls startGuestSession. It starts
 * the onboarding games at once when a session exists, or creates a guest account on the user
 * server first.
 */
package us.brinonex.elsa.screens.onboarding.v2;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import retrofit2.Call;
import retrofit2.Response;
import us.brinonex.elsa.R;
import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig;
import us.brinonex.elsa.api.user.server.model.receive.LoginResult;
import us.brinonex.elsa.api.user.server.model.receive.Profile;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.global.RunTimeConfig;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.retrofit.CustomCallback;
import us.brinonex.elsa.retrofit.RetrofitUtils;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.onboarding.ElsaIntroductionAndOnBoardingScreenActivity;
import us.brinonex.elsa.screens.onboarding.OnBoardingHandler;
import us.brinonex.elsa.user.Language;
import us.brinonex.elsa.user.UserCacheCleaner;
import us.brinonex.elsa.user.UserProfile;
import us.brinonex.elsa.user.UserProfileType;
import us.brinonex.elsa.user.UserSessionInfo;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Hosts the onboarding questionnaire pages (version 4 or 4.2, as remote config says) in a pager
 * that only the pages move on; when the last page is answered the questionnaire's first games
 * start.
 */
public class ElsaOnBoardingV2BaseScreenActivity extends ScreenBase implements SelectNativeLanguageFragment.OnLanguageSelected {
    /**
     * These four views are set only when onCreate builds this class's own layout. A subclass
     * leaves them null.
     */
    private ViewPager viewPager;
    private ProgressBar progressBar;
    private ImageView backArrow;
    private TextView skipButton;

    @Override
    protected String getScreenName() {
        return "Elsa Introduction And On Boarding Screen Version 2";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RunTimeConfig runTimeConfig = GlobalContext.get(GlobalContext.RUN_TIME_CONFIG);
        if (runTimeConfig != null) {
            // The version is stored before the class check, so subclasses record it too.
            runTimeConfig.setOnBoardingVersion(OnBoardingHandler.getOnBoardingVersion());
        }
        // A subclass (the Ver2 host) lays out its own pages.
        if (getClass() != ElsaOnBoardingV2BaseScreenActivity.class) {
            return;
        }
        setContentView(R.layout.activity_elsa_onboarding_v2_base);
        viewPager = findViewById(R.id.view_pager);
        progressBar = findViewById(R.id.progress_bar);
        backArrow = findViewById(R.id.back_arrow);
        skipButton = findViewById(R.id.tv_skip);

        // Version 4 gets three pages and otherwise the 4.2 adapter gets six. The progress maximum
        // is then read back from the adapter's getCount.
        viewPager.setAdapter(OnBoardingHandler.isOnBoardingV4()
                ? new OnBoardingPagerAdapterV4(getSupportFragmentManager(), 3)
                : new OnBoardingPagerAdapterV4_2(getSupportFragmentManager(), 6));
        progressBar.setMax(viewPager.getAdapter().getCount());

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preference prefs = GlobalContext.get(GlobalContext.PREFS);
                // Skipping passes the saved native language, or an empty string when preferences
                // are not available.
                OnBoardingHandler.onSkipped(ElsaOnBoardingV2BaseScreenActivity.this, prefs != null ? prefs.getMotherTongue() : "");
            }
        });
        // Page 0 shows progress 1 and hides the back arrow.
        setDisplayPage(0, false);
    }

    public void setDisplayPage(int page, boolean animate) {
        viewPager.setCurrentItem(page, animate);
        // Progress is one-based: page 2 of six shows 3 of 6, and the last page fills the bar.
        progressBar.setProgress(page + 1);
        progressBar.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the arrow's space, so the header does not shift between
        // pages.
        backArrow.setVisibility(page == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * showNextPage and onBackPressed move through this method rather than setDisplayPage, so a
     * subclass can override the paging step. The version here only forwards.
     */
    public void goToPage(int page, boolean animate) {
        setDisplayPage(page, animate);
    }

    public void showNextPage() {
        // The pager is looked up again rather than read from the field, because a subclass leaves
        // the field unset. Its layout must then supply a pager with this id.
        ViewPager pager = findViewById(R.id.view_pager);
        int next = pager.getCurrentItem() + 1;
        // With six pages, moving on from page 5 gives 6, which is not below 6, so the guest
        // session starts instead of a page change.
        if (next < pager.getAdapter().getCount()) {
            goToPage(next, true);
        } else {
            startGuestSession();
        }
    }

    @Override
    public void onLanguageSelected(Language languageItem) {
        Preference prefs = GlobalContext.get(GlobalContext.PREFS);
        if (prefs != null) {
            // The language is saved before moving on, so startGuestSession reads the new choice
            // when this was the last page.
            prefs.saveMotherTongue(languageItem.getLanguage());
        }
        showNextPage();
    }

    public void hideProgressBarAndBackArrow() {
        progressBar.setVisibility(View.INVISIBLE);
        backArrow.setVisibility(View.INVISIBLE);
    }

    public void showSkipButton(boolean show) {
        skipButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        ViewPager pager = findViewById(R.id.view_pager);
        int current = pager.getCurrentItem();
        // Back steps one page, animated. On the first page it leaves the screen as usual.
        if (current > 0) {
            goToPage(current - 1, true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A user without a session gets a guest account first; then the onboarding games start in the
     * chosen native language.
     */
    public void startGuestSession() {
        final Preference prefs = GlobalContext.get(GlobalContext.PREFS);
        if (prefs == null) {
            // Without preferences nothing happens: no games start and no request is sent.
            return;
        }
        UserSessionInfo session = prefs.getUserSessionInfo();
        // Any stored session token, including one from an earlier guest login, skips account
        // creation.
        if (session != null && !StringUtils.isNullOrEmpty(session.getSessionToken())) {
            OnBoardingHandler.startOnBoardingGames(this, prefs.getMotherTongue());
            return;
        }

        UserServerClientConfig.getUserServerInterfaceNoSession().loginGuest().enqueue(new CustomCallback<LoginResult>() {
            @Override
            public void response(Call<LoginResult> call, Response<LoginResult> response) {
                // The answer may arrive after the screen has closed. The callback then does
                // nothing.
                if (isActivityClosed()) {
                    return;
                }
                if (response.isSuccessful() && response.body() != null) {
                    LoginResult result = response.body();
                    Profile profile = result.getProfile();
                    // A missing profile gives an empty user id, which is still used for cache
                    // cleaning and the dummy profile.
                    String userId = profile != null ? profile.getUserId() : "";
                    // Cache cleaning runs with the new user id before the new session and profile
                    // are written.
                    UserCacheCleaner.cleanUserCacheData(userId, prefs);
                    // Both tokens from the response and the time of login are saved as the new
                    // session.
                    prefs.setUserSessionInfo(new UserSessionInfo(false, result.getSessionToken(), result.getRefreshToken(), System.currentTimeMillis()));
                    // A dummy profile named Guest, typed as a guest user and carrying the chosen
                    // native language replaces the stored profile before the games start.
                    UserProfile userProfile = UserProfile.getDummyProfile(userId);
                    userProfile.setUsername("Guest");
                    userProfile.setUserType(UserProfileType.GUEST_USER);
                    userProfile.setNativeLanguage(prefs.getMotherTongue());
                    prefs.updateUserProfile(userProfile);
                    OnBoardingHandler.startOnBoardingGames(ElsaOnBoardingV2BaseScreenActivity.this, prefs.getMotherTongue());
                } else {
                    // On an error status, the event is logged with the server's message and the
                    // status code and a user-server error is shown. The screen stays on the last
                    // page.
                    ElsaIntroductionAndOnBoardingScreenActivity.logEvent(AnalyticsEvent.ON_GUEST_ACCOUNT_CREATION_FAILED,
                            RetrofitUtils.getErrorMessage(response), String.valueOf(response.code()));
                    RetrofitUtils.showUserServerError(response.code());
                }
            }

            @Override
            public void failure(Call<LoginResult> call, Throwable t) {
                if (isActivityClosed()) {
                    return;
                }
                // A network failure has no status code, so an empty string is logged in its place.
                ElsaIntroductionAndOnBoardingScreenActivity.logEvent(AnalyticsEvent.ON_GUEST_ACCOUNT_CREATION_FAILED,
                        RetrofitUtils.getErrorMessage(t), "");
                RetrofitUtils.showFailureToast(t);
            }
        });
    }
}
