package us.brinonex.elsa.screens.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.prefs.Preference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig;
import us.brinonex.elsa.api.user.server.client.UserServerClientInterface;
import us.brinonex.elsa.api.user.server.model.post.HostLoginBody;
import us.brinonex.elsa.api.user.server.model.receive.LoginResult;
import us.brinonex.elsa.api.user.server.model.receive.Profile;
import us.brinonex.elsa.firebase.FirebaseUserSync;
import us.brinonex.elsa.fonts.FiraSansMediumTextView;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.global.ElsaApplication;
import us.brinonex.elsa.retrofit.ErrorUtils;
import us.brinonex.elsa.retrofit.RetrofitCallback;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.helper.GoogleAdvertiserIdFirebaseTokenPatcher;
import us.brinonex.elsa.screens.iap.SubscriptionUtils;
import us.brinonex.elsa.screens.login.SignInSignUpScreenActivity;
import us.brinonex.elsa.screens.widget.CustomViewPager.CirclePageIndicator;
import us.brinonex.elsa.user.UserSessionInfo;
import us.brinonex.elsa.user.Language;
import us.brinonex.elsa.user.UserProfile;
import us.brinonex.elsa.user.UserCacheCleaner;
import us.brinonex.elsa.user.UserProfileType;
import us.brinonex.elsa.utils.NetworkUtils;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.LocaleHelper;
import us.brinonex.elsa.utils.CustomProgressDialog;
import us.brinonex.elsa.utils.StringUtils;

/*
 * Screen where the app introduces itself and showcases some of the app's features to the user.
 * This screen is also our onboarding screen.
 */
public class ElsaIntroductionAndOnBoardingScreenActivity extends ScreenBase {

    /**
     * Status 403 from guest login is handled the same as 429 and shows the blocked-user message.
     */
    private static final int GUEST_LOGIN_INTERNAL_ERROR_CODE = 403;
    private static final int GUEST_USER_BLOCK_ERROR_CODE = 429;

    private Handler handler;
    private Preference userManager;
    private boolean onBoardingOnly;
    private AnalyticsTracker analytics;

    private RelativeLayout splashLayout;
    private FrameLayout tutorialLayout;
    private RelativeLayout proficiencyLayout;
    private RelativeLayout startExploringLayout;
    private LinearLayout startOrSkipLayout;

    private int currentStep;

    private ViewPager sliderPager;
    private CirclePageIndicator pageIndicator;
    private TextView startButton;
    private TextView loginButton;

    private ScrollView languagesScroll;
    private FrameLayout languageSelectLayout;
    private LinearLayout languagesList;
    private ImageView arrowView;
    private TextView descriptionText;
    private String selectedLanguage = "";
    private TextView tagText;
    private TextView nextButton;
    private FiraSansMediumTextView selectedLanguageTitle;
    private RelativeLayout languageTitleLayout;

    private TextView startExploringButton;
    private TextView startLessonButton;
    private TextView skipForNowButton;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_elsa_introduction_and_on_boarding_screen);
        Intent intent = getIntent();
        // When set, the screen skips the splash and tutorial and shows only the onboarding steps
        // for a user without an active plan.
        onBoardingOnly = intent.getBooleanExtra("show.on.boarding.only", false);
        userManager = GlobalContext.get(GlobalContext.PREFS);
        analytics = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);

        initViews();

        if (onBoardingOnly) {
            boolean hasActiveSubscription = SubscriptionUtils.isElsaPro();
            // If a plan is active we do nothing,
            // otherwise we continue with the mother tongue or pro tips step
            if (!hasActiveSubscription) {
                // With no mother tongue stored the flow starts at language selection (step 2);
                // otherwise it goes straight to the pro tips step (step 3).
                if (StringUtils.isNullOrEmpty(userManager.getMotherTongue())) {
                    currentStep = 2;
                } else {
                    currentStep = 3;
                }
                updateScreenForStep();
            }
            // Onboarding-only mode skips the splash and tutorial entirely, so no delayed step
            // change is scheduled.
            return;
        } else {
            currentStep = 0;
            updateScreenForStep();
            // The splash (step 0) stays on screen for 2000 ms before the tutorial (step 1) is
            // shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    currentStep = 1;
                    updateScreenForStep();
                }
            }, 2000);
        }
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen outside onboarding-only mode always lands on the tutorial,
        // whatever step was showing when it was left.
        if (!onBoardingOnly) {
            currentStep = 1;
            updateScreenForStep();
        }
    }

    @Override
    public void onBackPressed() {
        if (onBoardingOnly) {
            finish();
            return;
        } else {
            // Steps 2 and 3 go back to the tutorial, step 1 closes the screen, and other steps
            // ignore the back press.
            if (currentStep == 2 || currentStep == 3) {
                currentStep = 1;
                updateScreenForStep();
                return;
            } else if (currentStep == 1) {
                finish();
            }
        }
    }

    /**
     * Each step shows exactly one main layout and hides the others: 0 splash, 1 tutorial, 2
     * language selection, 3 start exploring, 4 start exploring with the start-or-skip options on
     * top.
     */
    private void updateScreenForStep() {
        switch (currentStep) {
            case 1:
                // Setting the pager to its own current item keeps the slide the user was on when
                // the tutorial is shown again.
                sliderPager.setCurrentItem(sliderPager.getCurrentItem());
                tutorialLayout.setVisibility(View.VISIBLE);
                splashLayout.setVisibility(View.GONE);
                proficiencyLayout.setVisibility(View.GONE);
                startExploringLayout.setVisibility(View.GONE);
                startOrSkipLayout.setVisibility(View.GONE);
                break;
            case 2:
                nextButton.setText(getString(R.string.next));
                proficiencyLayout.setBackgroundResource(R.drawable.mother_tongue_screen_bg);
                showLanguageSelection();
                proficiencyLayout.setVisibility(View.VISIBLE);
                tutorialLayout.setVisibility(View.GONE);
                splashLayout.setVisibility(View.GONE);
                startExploringLayout.setVisibility(View.GONE);
                startOrSkipLayout.setVisibility(View.GONE);
                break;
            case 3:
                startExploringLayout.setVisibility(View.VISIBLE);
                proficiencyLayout.setVisibility(View.GONE);
                tutorialLayout.setVisibility(View.GONE);
                splashLayout.setVisibility(View.GONE);
                startOrSkipLayout.setVisibility(View.GONE);
                break;
            case 4:
                startExploringLayout.setVisibility(View.VISIBLE);
                proficiencyLayout.setVisibility(View.GONE);
                tutorialLayout.setVisibility(View.GONE);
                splashLayout.setVisibility(View.GONE);
                startOrSkipLayout.setVisibility(View.VISIBLE);
                break;
            case 0:
                // only the logo is shown
                splashLayout.setVisibility(View.VISIBLE);
                tutorialLayout.setVisibility(View.GONE);
                proficiencyLayout.setVisibility(View.GONE);
                startExploringLayout.setVisibility(View.GONE);
                startOrSkipLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 101 is the only result handled here; the login screen started with code 1
        // has no result handling in this screen.
        if (requestCode == 101) {
            // Show the support team message.
            Toast.makeText(GlobalContext.getContext(), getResources().getString(R.string.support_team_message), Toast.LENGTH_LONG).show();
        }
    }

    private void initViews() {
        splashLayout = findViewById(R.id.splash_screen_layout);
        tutorialLayout = findViewById(R.id.tutorial_flow_layout);
        proficiencyLayout = findViewById(R.id.select_proficiency_and_language_layout);
        startExploringLayout = findViewById(R.id.start_exploring_screen_layout);
        startOrSkipLayout = findViewById(R.id.start_or_skip_lesson);

        SliderAdapter sliderAdapter = new SliderAdapter(createSlides());
        sliderPager = findViewById(R.id.slider);
        sliderPager.setAdapter(sliderAdapter);
        sliderPager.setCurrentItem(0);

        pageIndicator = findViewById(R.id.indicator);
        pageIndicator.setStrokeColor(getResources().getColor(R.color.white));
        pageIndicator.setStrokeWidth(3);
        pageIndicator.setRadius(8);
        pageIndicator.setPageColor(getResources().getColor(R.color.transparent));
        pageIndicator.setFillColor(getResources().getColor(R.color.white));

        pageIndicator.setViewPager(sliderPager);

        startButton = findViewById(R.id.start_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (analytics != null) {
                    analytics.recordEvent(AnalyticsEvent.GET_STARTED_BUTTON_PRESS);
                }
                UserSessionInfo session = userManager.getUserSessionInfo();
                // A stored session token marks a registered user, who skips guest creation and is
                // routed by plan status.
                if (session != null && !StringUtils.isNullOrEmpty(session.getSessionToken())) {
                    // Registered user: continue according to the plan status

                    boolean hasActiveSubscription = SubscriptionUtils.isElsaPro();
                    if (!hasActiveSubscription) {
                        if (StringUtils.isNullOrEmpty(userManager.getMotherTongue())) {
                            //INFO - go to mother tongue screen
                            currentStep = 2;
                            updateScreenForStep();
                        } else if (SubscriptionUtils.getTrialDays() > 0) {
                            //INFO - go to trial screen
                            Intent intent = new Intent(ElsaIntroductionAndOnBoardingScreenActivity.this, TrialActivity.class);
                            startActivity(intent);
                        } else {
                            OnBoardingHandler.startOnBoardingGames(ElsaIntroductionAndOnBoardingScreenActivity.this, selectedLanguage);
                        }
                    } else {
                        //INFO - go to trial screen
                        Intent intent = new Intent(ElsaIntroductionAndOnBoardingScreenActivity.this, TrialActivity.class);
                        startActivity(intent);
                    }
                } else {
                    // Without a session token a guest or host account is created, and on success
                    // the flow moves to the mother-tongue step.
                    createGuestAccount(startButton);
                }
            }
        });
        loginButton = findViewById(R.id.login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (analytics != null) {
                    analytics.recordEvent(AnalyticsEvent.SKIP_GET_STARTED_BUTTON_PRESS);
                }
                Intent loginIntent = new Intent(ElsaIntroductionAndOnBoardingScreenActivity.this, SignInSignUpScreenActivity.class);
                loginIntent.putExtra("sign.in.screen.key", true);
                loginIntent.putExtra("is.onboarding.game", true);
                startActivityForResult(loginIntent, 1);
            }
        });


        languagesScroll = findViewById(R.id.languages_proficiency_scroll_layout);
        languageSelectLayout = findViewById(R.id.language_select_layout);
        languagesList = findViewById(R.id.languages_proficiency_list);
        languageTitleLayout = findViewById(R.id.language_title_layout);
        selectedLanguageTitle = findViewById(R.id.selected_language_title);
        arrowView = findViewById(R.id.arrow_view);
        arrowView.setImageDrawable(getResources().getDrawable(R.drawable.dropdown_arrow_tapped));
        descriptionText = findViewById(R.id.description);
        tagText = findViewById(R.id.tag);
        nextButton = findViewById(R.id.next_button);
        // The next button is hidden until a real language is picked in the list.
        nextButton.setVisibility(View.INVISIBLE);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //INFO - go to pro tips screen
                if (currentStep == 2) {
                    currentStep = 3;

                    if (analytics != null) {
                        analytics.recordLanguageSelectionEvent(selectedLanguage);
                    }
                    updateScreenForStep();
                }
            }
        });

        /**
         * START EXPLORING OPTIONS
         * **/
        startExploringButton = findViewById(R.id.start_exploring_button);
        startExploringButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "seen" event is recorded only when leaving step 3, so repeated clicks from
                // step 4 are not counted.
                if (currentStep == 3 && analytics != null) {
                    analytics.recordEvent(AnalyticsEvent.ON_PRO_TIPS_OPTIONS_SEEN);
                }

                currentStep = 4;
                updateScreenForStep();
            }
        });

        startLessonButton = findViewById(R.id.start_lesson);
        skipForNowButton = findViewById(R.id.skip_for_now);
        startLessonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "seen" event fires only from step 4, while the press event below is recorded
                // on every click.
                if (currentStep == 4 && analytics != null) {
                    analytics.recordEvent(AnalyticsEvent.ON_START_OR_SKIP_ON_BOARDING_LESSONS_OPTION_SEEN);
                }

                if (analytics != null) {
                    analytics.recordEvent(AnalyticsEvent.INTRODUCTION_SCREEN_START_ON_BOARDING_LESSON_BUTTON_PRESS);
                }
                OnBoardingHandler.startOnBoardingGames(ElsaIntroductionAndOnBoardingScreenActivity.this, selectedLanguage);
            }
        });
        skipForNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentStep == 4 && analytics != null) {
                    analytics.recordEvent(AnalyticsEvent.ON_START_OR_SKIP_ON_BOARDING_LESSONS_OPTION_SEEN);
                }

                if (analytics != null) {
                    analytics.recordEvent(AnalyticsEvent.INTRODUCTION_SCREEN_SKIP_ON_BOARDING_LESSON_BUTTON_PRESS);
                }
                OnBoardingHandler.onSkipped(ElsaIntroductionAndOnBoardingScreenActivity.this, selectedLanguage);
            }
        });
    }


    private List<Slide> createSlides() {
        List<Slide> slides = new ArrayList<>();
        slides.add(new Slide(
                getString(R.string.slide_1_title),
                getString(R.string.slide_1_des),
                R.drawable.tutorial_1_bg,
                R.drawable.tutorial_1_illustration
        ));

        slides.add(new Slide(
                getString(R.string.slide_2_title),
                getString(R.string.slide_2_des),
                R.drawable.tutorial_2_bg,
                R.drawable.tutorial_2_illustration
        ));

        slides.add(new Slide(
                getString(R.string.slide_3_title),
                getString(R.string.slide_3_des),
                R.drawable.tutorial_3_bg,
                R.drawable.tutorial_3_illustration
        ));

        slides.add(new Slide(
                "",
                "",
                R.drawable.tutorial_4_bg,
                -1
        ));
        return slides;
    }


    private void showLanguageSelection() {
        languagesScroll.setVisibility(View.GONE);
        languageSelectLayout.setVisibility(View.VISIBLE);


        nextButton.setVisibility(View.GONE);
        descriptionText.setText(getResources().getString(R.string.select_your_mother_tongue));
        tagText.setText(getString(R.string.my_native_language_is));
        languageTitleLayout.setVisibility(View.VISIBLE);
        selectedLanguageTitle.setText(getString(R.string.choose_language));


        populateLanguageList(languagesList);

        // Tapping the title toggles the list: an open list closes without changing the choice, and
        // a closed list opens.
        languageTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (languagesScroll.getVisibility() == View.VISIBLE) {
                    updateLanguageSelection(false, false);
                } else {
                    showLanguageList();
                }
            }
        });

    }

    private List<String> getLanguageOptions() {
        List<String> languageList = Language.getListDisplayOldLanguagesByName();
        // The empty first entry acts as the "no choice" row; it shifts every real language to
        // index 1 or higher, which the row click handler depends on.
        languageList.add(0, "");

        return languageList;
    }

    private void showLanguageList() {
        selectedLanguageTitle.setVisibility(View.VISIBLE);
        selectedLanguageTitle.setText(getString(R.string.choose_language));
        languagesScroll.setVisibility(View.VISIBLE);
        // The arrow drawable switches while the list is open, and the next button is hidden so the
        // flow cannot advance with the list showing.
        arrowView.setImageDrawable(getResources().getDrawable(R.drawable.dropdown_arrow));
        nextButton.setVisibility(View.INVISIBLE);
    }

    private void changeLanguage(String languageCode) {
        // Change the language settings for the app
        ElsaApplication.setAppLanguage(ElsaIntroductionAndOnBoardingScreenActivity.this, languageCode);
        recreateWithLanguage(languageCode);
    }


    /**
     * Calling setContentView again replaces the whole view tree, so every field set by initViews
     * points at detached views until initViews runs again; the two calls must stay together and in
     * this order.
     */
    private void recreateWithLanguage(String languageCode) {
        // Change the locale settings for the screen
        LocaleHelper.setLocale(ElsaIntroductionAndOnBoardingScreenActivity.this, languageCode);

        // Recreate current screen.
        setContentView(R.layout.activity_elsa_introduction_and_on_boarding_screen);
        initViews();

        // After the rebuild the screen always returns to the mother-tongue step, because the fresh
        // views start in their layout defaults and the step flow would otherwise be lost.
        currentStep = 2;
        updateScreenForStep();
        // The title is restored from selectedLanguage, which survives the rebuild because it is a
        // field, not a view.
        selectedLanguageTitle.setText(selectedLanguage);
    }

    private void createGuestAccount(final TextView button) {
        // Disable the button.
        button.setEnabled(false);

        final CustomProgressDialog progressDialog = AlertUtils.getCustomProgressDialog(this, getString(R.string.creating_guest_session));
        progressDialog.setCancelable(false);
        progressDialog.show();

        /*
         * Creating an account for Guest User
         *
         * NOTE: If Guest Purchase is enabled, the Device ID is sent along with the login request.
         */
        UserServerClientInterface apiService = UserServerClientConfig.getUserServerInterface();

        // Guest purchase sends the device id with a host login; without the flag, or when no A/B
        // test service is present, a plain guest login is used.
        boolean guestPurchaseEnabled = (GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG) != null
                && GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG).getBoolean("flag_guest_purchase"));

        Call<LoginResult> callGuest = guestPurchaseEnabled ?
                apiService.loginHost(new HostLoginBody(GlobalContext.get(GlobalContext.DEVICE_CONFIG).getDeviceId())) :
                apiService.loginGuest();

        callGuest.enqueue(new RetrofitCallback<LoginResult>() {
            @Override
            public void handleResponse(Call<LoginResult> call, Response<LoginResult> response) {
                // Once the screen is closed the response is dropped, so no dialog or view is
                // touched after the activity has gone.
                if (isActivityClosed()) {
                    return;
                }

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (response.isSuccessful() && response.body() != null) {
                    if (analytics != null) {
                        analytics.recordEvent(AnalyticsEvent.ON_GUEST_ACCOUNT_CREATION_SUCCESSFUL);
                    }
                    // Successful response for guest.
                    LoginResult loginResult = response.body();
                    Profile hostProfile = (loginResult != null) ? loginResult.getProfile() : null;
                    // Without a profile the user id falls back to an empty string, and that value
                    // is still saved.
                    String userId = (hostProfile != null) ? hostProfile.getUserId() : "";

                    // Save the unique user id.
                    UserCacheCleaner.cleanUserCacheData(userId, userManager);
                    // A host user is recorded only when the profile says so; a missing profile
                    // counts as a guest.
                    boolean isHostUser = (hostProfile != null && hostProfile.isHost());

                    // store the auth session
                    userManager.setUserSessionInfo(new UserSessionInfo(isHostUser, loginResult.getSessionToken(),
                            loginResult.getRefreshToken(), System.currentTimeMillis()));

                    // store the user profile
                    UserProfile userProfile = UserProfile.getDummyProfile((hostProfile != null) ? hostProfile.getUserId() : "");
                    userProfile.setUsername("Guest");
                    userProfile.setUserType(isHostUser ? UserProfileType.HOST_USER : UserProfileType.GUEST_USER);
                    userManager.updateUserProfile(userProfile);
                    // Log analytics
                    if (analytics != null) {
                        analytics.setUserProfile(userProfile);
                        // Set A/B test user properties
                        Map<String, String> userProperties = new HashMap<>();
                        userProperties.put("abtest onboarding_version", "1");
                        analytics.updateUserProperties(userProperties, false);
                    }
                    //INFO - go to mother tongue screen
                    currentStep = 2;
                    updateScreenForStep();

                    // Sync user data
                    new GoogleAdvertiserIdFirebaseTokenPatcher(ElsaIntroductionAndOnBoardingScreenActivity.this, userManager, !isHostUser).execute();
                    //sync with firebase
                    new FirebaseUserSync(ElsaIntroductionAndOnBoardingScreenActivity.this).sync();
                } else if (response.code() == GUEST_LOGIN_INTERNAL_ERROR_CODE || response.code() == GUEST_USER_BLOCK_ERROR_CODE) {
                    AlertUtils.showUserBlockedDialog(ElsaIntroductionAndOnBoardingScreenActivity.this, getResources().getString(R.string.user_block_message),
                            getResources().getString(R.string.ok), null, false);
                } else {
                    AlertUtils.showToast(getString(R.string.creating_guest_session_failed));
                    // The failure event carries the server's reason and the HTTP status code.
                    logEvent(AnalyticsEvent.ON_GUEST_ACCOUNT_CREATION_FAILED, ErrorUtils.getReasonFromResponse(response), String.valueOf(response.code()));
                }
                // Enable the button now.
                button.setEnabled(true);
            }

            @Override
            public void handleFailure(Call<LoginResult> call, final Throwable t) {
                if (isActivityClosed()) {
                    return;
                }

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Transport failures are logged with an empty return code, which logEvent leaves
                // out of the event data.
                logEvent(AnalyticsEvent.ON_GUEST_ACCOUNT_CREATION_FAILED, ErrorUtils.getReasonFromThrowable(t), "");

                // The failure toast is shown only when the network is available.
                if (NetworkUtils.isNetworkAvailable(true)) {
                    AlertUtils.showToast(getString(R.string.creating_guest_session_failed));
                }
                button.setEnabled(true);
            }
        });
    }

    private void populateLanguageList(LinearLayout languagesList) {
        final LayoutInflater languageInflater = LayoutInflater.from(this);
        // Existing rows are removed first because this runs again each time the mother-tongue step
        // is shown, and rows would otherwise repeat.
        languagesList.removeAllViews();
        List<String> languageList = getLanguageOptions();
        for (int i = 0; i < languageList.size(); i++) {
            final String language = languageList.get(i);
            // Inflating against the parent with attachToRoot false lets the row pick up layout
            // parameters without being added twice; addView below attaches it.
            View row = languageInflater.inflate(R.layout.language_proficiency_row_item, (ViewGroup) languagesList.getParent(), false);
            final int index = i;
            RelativeLayout languageRow = row.findViewById(R.id.select_proficiency_and_language_item_layout);
            languageRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Row 0 is the blank entry that getLanguageOptions inserts at the front;
                    // choosing it resets the choice instead of changing the app language.
                    if (index != 0) {
                        selectedLanguage = language;
                        // The display name is turned back into a language code, and changing the
                        // language rebuilds the whole screen before updateLanguageSelection runs
                        // on the new views.
                        changeLanguage(Language.getCodeByName(selectedLanguage));
                        updateLanguageSelection(true, false);

                    } else {
                        // Picking the blank row stores the "choose language" text in
                        // selectedLanguage, so later code sees that text rather than an empty
                        // string.
                        selectedLanguage = getString(R.string.choose_language);
                        updateLanguageSelection(true, true);
                    }
                }
            });

            ((TextView) row.findViewById(R.id.language_proficiency_text)).setText(language);
            languagesList.addView(row);
        }
    }

    /**
     * isChange false only closes the list and leaves the title, arrow and next button as they
     * were; isDefault chooses between the reset state and a real language.
     */
    private void updateLanguageSelection(boolean isChange, boolean isDefault) {
        languagesScroll.setVisibility(View.GONE);
        selectedLanguageTitle.setVisibility(View.VISIBLE);
        if (isChange) {
            if (isDefault) {
                selectedLanguageTitle.setText(getString(R.string.choose_language));
                arrowView.setImageDrawable(getResources().getDrawable(R.drawable.dropdown_arrow_tapped));
                nextButton.setVisibility(View.GONE);
            } else {
                nextButton.setVisibility(View.VISIBLE);
                selectedLanguageTitle.setText(selectedLanguage);
                arrowView.setImageDrawable(getResources().getDrawable(R.drawable.dropdown_arrow));
                nextButton.setVisibility(View.VISIBLE);
            }
        }
    }

    // Log failures.
    public static void logEvent(AnalyticsEvent event, String failureReason, String returnCode) {
        AnalyticsTracker analytics = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        if (analytics != null) {
            Map<String, String> data = new HashMap<>();
            if (!StringUtils.isNullOrEmpty(failureReason)) {
                data.put("Reason", failureReason);
            }

            if (!StringUtils.isNullOrEmpty(returnCode)) {
                data.put("Return Code", returnCode);
            }

            analytics.recordEventWithParams(event, data);
        }
    }

    @Override
    public String getScreenName() {
        return "Elsa Introduction And On Boarding Screen";
    }


    /**
     * The pager adapter inflates one tutorial_slider_item per slide and binds the slide's text and
     * drawables to it.
     */
    private final class SliderAdapter extends PagerAdapter {

        private final List<Slide> slides;

        public SliderAdapter(List<Slide> slides) {
            this.slides = slides;
        }

        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough here.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every page as stale whenever
            // notifyDataSetChanged runs, so all pages are destroyed and re-instantiated instead of
            // reused.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = LayoutInflater.from(ElsaIntroductionAndOnBoardingScreenActivity.this)
                    .inflate(R.layout.tutorial_slider_item, container, false);

            Slide slide = slides.get(position);
            RelativeLayout sliderLayout = v.findViewById(R.id.slider_layout);
            sliderLayout.setBackgroundResource(slide.backgroundRes);

            TextView headingTag = v.findViewById(R.id.heading_tag);
            TextView descriptionTag = v.findViewById(R.id.description_tag);
            ImageView imageView = v.findViewById(R.id.planet);


            TextView endDescriptionTag = v.findViewById(R.id.end_screen_description_tag);

            // The last slide gets only the end-screen description; its illustration value of -1 is
            // never passed to setImageResource because the image view is hidden on that branch.
            if (position == slides.size() - 1) {
                endDescriptionTag.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                headingTag.setVisibility(View.GONE);
                descriptionTag.setVisibility(View.GONE);
            } else {
                endDescriptionTag.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(slide.illustrationRes);
                headingTag.setVisibility(View.VISIBLE);
                headingTag.setText(slide.title);
                descriptionTag.setVisibility(View.VISIBLE);
                descriptionTag.setText(slide.description);
            }

            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast relies on tutorial_slider_item having a RelativeLayout as its root view, since
            // instantiateItem returns the inflated root as the page key.
            container.removeView((RelativeLayout) object);
        }
    }

    /**
     * Slide holds one tutorial page: title and description text, a background drawable, and an
     * illustration drawable, where -1 marks the last page that has no illustration.
     */
    private static final class Slide {
        private final String title;
        private final String description;
        private final int backgroundRes;
        private final int illustrationRes;

        private Slide(String title, String description, int backgRes, int illusRes) {
            this.title = title;
            this.description = description;
            this.backgroundRes = backgRes;
            this.illustrationRes = illusRes;
        }
    }
}
