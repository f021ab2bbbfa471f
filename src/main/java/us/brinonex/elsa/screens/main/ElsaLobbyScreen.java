package us.brinonex.elsa.screens.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import us.brinonex.elsa.R;
import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.global.AppInitializer;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.level.LevelCategory;
import us.brinonex.elsa.screens.ask.elsa.AskElsaActivity;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.game.controls.MenuPopup;
import us.brinonex.elsa.screens.helper.ContentDownloadHelper;
import us.brinonex.elsa.screens.level.LevelsScreenActivity;
import us.brinonex.elsa.screens.tutorial.TutorialHelper;
import us.brinonex.elsa.screens.word.a.day.WordADayChallengeHolder;
import us.brinonex.elsa.screens.word.a.day.WordADayPopup;
import us.brinonex.elsa.user.UserProfile;
import us.brinonex.elsa.utils.DateUtils;

/**
 * Home screen that opens the level categories, the ask screen and the menu, and shows the tutorial
 * or the word-a-day popup on resume.
 */
public class ElsaLobbyScreen extends ScreenBase {
    private ImageView menuButton;
    private TextView backButtonMessage;
    private boolean exitPending;
    private WordADayPopup wordADayPopup;
    private boolean wordADayChecked;
    private AnalyticsTracker analyticsTracker;

    @Override
    protected String getScreenName() {
        return "Acme Lobby Screen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elsa_lobby_screen);
        analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        wordADayPopup = new WordADayPopup(this, null);

        // Handle back button press.
        exitPending = false;
        backButtonMessage = (TextView) findViewById(R.id.back_button_message);
        backButtonMessage.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_bottom));
        backButtonMessage.setVisibility(View.GONE);

        // User clicks on the love category.
        ((LinearLayout) findViewById(R.id.relationship_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLevelCategory(LevelCategory.LOVE, AnalyticsEvent.HOME_SCREEN_LOVE_TILE_PRESS);
            }
        });

        // User clicks on the business category.
        ((LinearLayout) findViewById(R.id.business_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLevelCategory(LevelCategory.BUSINESS, AnalyticsEvent.HOME_SCREEN_BUSINESS_TILE_PRESS);
            }
        });

        // User clicks on the travel category.
        ((LinearLayout) findViewById(R.id.travel_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLevelCategory(LevelCategory.TRAVEL, AnalyticsEvent.HOME_SCREEN_TRAVEL_TILE_PRESS);
            }
        });

        // User clicks on the Euro cup category.
        ((RelativeLayout) findViewById(R.id.euro_cup_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLevelCategory(LevelCategory.EURO_CUP, AnalyticsEvent.HOME_SCREEN_EURO_CUP_TILE_PRESS);
            }
        });

        // User clicks on the ask button.
        ((LinearLayout) findViewById(R.id.ask_elsa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsTracker.recordEvent(AnalyticsEvent.HOME_SCREEN_ASK_ELSA_BUTTON_PRESS);
                Intent askElsaScreen = new Intent(ElsaLobbyScreen.this, AskElsaActivity.class);
                startActivity(askElsaScreen);
            }
        });

        // User clicks on the menu bar.
        menuButton = (ImageView) findViewById(R.id.menu_bar);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsTracker.recordEvent(AnalyticsEvent.HOME_SCREEN_MENU_BUTTON_PRESS);
                showMenu();
            }
        });

        // Identify logged-in user.
        Preference userManager = GlobalContext.get(GlobalContext.PREFS);
        if (userManager != null) {
            UserProfile userProfile = userManager.getUserProfile();
            AnalyticsTracker tracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
            tracker.setUserProfile(userProfile);

            // The level lists are built from the lesson contents; they are downloaded as the home screen does.
            if (!userManager.getContentPrefs().isContentsAvailable()) {
                new ContentDownloadHelper(this).downloadContent(false);
            }
        }
    }

    /**
     * The category is passed under the "level.category.key" extra, which the levels screen reads;
     * the analytics event is sent before the screen opens.
     */
    private void openLevelCategory(LevelCategory category, AnalyticsEvent event) {
        analyticsTracker.recordEvent(event);
        Intent levelIntent = new Intent(ElsaLobbyScreen.this, LevelsScreenActivity.class);
        levelIntent.putExtra("level.category.key", category.getCategory());
        startActivity(levelIntent);
    }

    private void showMenu() {
        MenuPopup menu = new MenuPopup(this);
        menu.show(menuButton);
    }

    @Override
    public void onBackPressed() {
        // Two-press exit: the first press arms exitPending and shows the message, a second press
        // within 2.5 seconds finishes the activity.
        if (exitPending) {
            // Exit the app if the exit-message is visible and the user presses the back button
            // again.
            this.finish();

            // Tracking and shutdown run only when an app initializer is registered, so finishing
            // still works if globals were never set up.
            if (GlobalContext.get(GlobalContext.APP_CONTEXT) != null) {
                GlobalContext.get(GlobalContext.ANALYTICS_TRACKER).recordEvent(AnalyticsEvent.APP_EXIT_BUTTON_PRESS);
                AppInitializer.shutdown();
            }
        } else {
            // Show the back-button message for 2.5 seconds.
            backButtonMessage.setVisibility(View.VISIBLE);

            YoYo.with(Techniques.SlideInUp)
                    .duration(100)
                    .playOn(backButtonMessage);

            // The Handler is created on the UI thread, so the delayed reset runs on the UI thread
            // as well.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The slide-out is skipped while the user is touching, but exitPending is
                    // still cleared, so the next back press only shows the message again.
                    if (!isTouching()) {
                        YoYo.with(Techniques.SlideOutDown)
                                .duration(100)
                                .playOn(backButtonMessage);
                    }
                    exitPending = false;
                }
            }, 2500);

            // Set after posting the reset; the runnable runs 2500 ms later, so the order here does
            // not race with it.
            exitPending = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set the back-button message visibility depending on the back-button pressed status.
        if (backButtonMessage != null) {
            backButtonMessage.setVisibility((exitPending) ? View.VISIBLE : View.GONE);
        }

        // Show the tutorial popup on homepage (if it's not already shown).
        Preference userManager = GlobalContext.get(GlobalContext.PREFS);
        if (userManager != null) {
            TutorialHelper tutorialHelper = new TutorialHelper(this, menuButton);
            // The word-a-day state's shown flag gates the tutorial: the first resume shows the
            // tutorial and marks it, so the popup can only appear on a later resume.
            if (!GlobalContext.get(GlobalContext.WORD_A_DAY_STATE).isShown()) {
                tutorialHelper.show();
                GlobalContext.get(GlobalContext.WORD_A_DAY_STATE).markShown();
                // Marking checked keeps later resumes of this same visible session from showing
                // the popup right after the tutorial.
                wordADayChecked = true;
            } else if (!tutorialHelper.isShown() && !wordADayChecked) {
                // Show the word-a-day popup only if the tutorial has been shown before
                // and is not visible now.
                String todaysDate = DateUtils.formatDate(System.currentTimeMillis());
                WordADayChallengeHolder holder =
                        userManager.getWordADayData().getChallengeHolder();
                // The popup shows when there is no challenge yet or its day differs from today's
                // formatted date, and never stacks on an already showing popup.
                if ((holder == null || !holder.getDay().equals(todaysDate)) &&
                        wordADayPopup != null && !wordADayPopup.isShowing()) {
                    wordADayPopup.show();
                }
                // Set even when the popup was not shown, so the date check runs at most once until
                // onStop clears it.
                wordADayChecked = true;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing here lets the word-a-day check run again the next time the screen comes back
        // from the background.
        wordADayChecked = false;
    }
}
