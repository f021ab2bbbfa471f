package us.brinonex.elsa.screens.game.result;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import us.brinonex.elsa.R;
import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.api.content.server.model.Module;
import us.brinonex.elsa.api.content.server.model.Theme;
import us.brinonex.elsa.content.holder.ContentHolder;
import us.brinonex.elsa.content.holder.LessonModule;
import us.brinonex.elsa.fonts.FontUtils;
import us.brinonex.elsa.game.FinishedGameData;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.prefs.model.OnBoardingUserStatus;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.dialogs.StoreRatingPopupHandler;
import us.brinonex.elsa.screens.dialogs.UserInfoCollectorPopupHandler;
import us.brinonex.elsa.screens.helper.LessonSessionHandler;
import us.brinonex.elsa.screens.helper.PlanetProgressPopupHandler;
import us.brinonex.elsa.screens.level.NextLessonSuggestionHelper;
import us.brinonex.elsa.screens.onboarding.OnBoardingHandler;
import us.brinonex.elsa.utils.LocaleHelper;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Lesson report screen. Reads the finished game from GlobalContext, shows the lesson score and
 * level, sizes the overall-score bar and offers two info popups. It also chains the rating,
 * user-info and progress popups after the first frame.
 */
public class GameReportScreen extends ScreenBase implements View.OnClickListener {

    // GUI
    private LinearLayout invertProgressLayout, posMakerLayout, contentView;
    private TextView scoreInPercentText, userLevelText, overallScoreText, beginnerLevelText, intermediateLevelText,
            advanceLevelText, expertLevelText, pScoreText, popupUpperTitle, popupUpperContent,
            popupLowerContent, lessonTitleText;
    private RelativeLayout popupLowerLayout, popupUpperLayout;
    private LinearLayout popupLayout;
    private TextView popupUpperButton, popupLowerButton;
    private int barMaxWidth, screenWidth;
    private boolean isOnboarding;

    /**
     * Pixel width available to the bar: the screen width minus the three margins on each side. For
     * example, 1080 px wide with margins of 20, 10 and 10 gives 1080 - 40*2 = 1000. It needs
     * screenWidth to be set first.
     */
    private int calculateBarWidth() {
        int reportMarginLeftAndRight = getResources().getDimensionPixelSize(R.dimen.report_margin_left_and_right);
        int reportBarMargin = getResources().getDimensionPixelSize(R.dimen.report_bar_margin);
        int reportBarMargin_ = getResources().getDimensionPixelSize(R.dimen.report_bar_margin_);
        int totalMargin = reportMarginLeftAndRight + reportBarMargin + reportBarMargin_;
        return (screenWidth - totalMargin * 2);
    }

    private void hidePopup() {
        popupLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Binds views from activity_curriculum_report, so it must run after setContentView. The two
     * question-mark areas and both popup buttons route to onClick.
     */
    private void bindViews() {

        // init layout element
        invertProgressLayout = (LinearLayout) findViewById(R.id.ll_invert_progress);
        posMakerLayout = (LinearLayout) findViewById(R.id.ll_pos_maker);
        posMakerLayout.setVisibility(View.VISIBLE);
        contentView = (LinearLayout) findViewById(R.id.ll_content_view);
        scoreInPercentText = (TextView) findViewById(R.id.txt_score_in_percent);
        userLevelText = (TextView) findViewById(R.id.txt_user_level);
        overallScoreText = (TextView) findViewById(R.id.txt_overall_score_in_percent);
        pScoreText = (TextView) findViewById(R.id.txt_p_score);

        // question mark button
        View questionMarkButton = findViewById(R.id.area_touch_question_mark);
        questionMarkButton.setOnClickListener(this);
        questionMarkButton.setVisibility(View.VISIBLE);
        View touchQuestionMarkArea = findViewById(R.id.area_touch_question_mark_2);
        touchQuestionMarkArea.setVisibility(View.VISIBLE);
        touchQuestionMarkArea.setOnClickListener(this);

        // popup layout
        popupLayout = (LinearLayout) findViewById(R.id.ll_popup);
        popupUpperLayout = (RelativeLayout) findViewById(R.id.rl_popup_upper);
        popupLowerLayout = (RelativeLayout) findViewById(R.id.rl_popup_lower);
        popupLowerButton = (TextView) findViewById(R.id.txt_popup_lower_button);
        popupUpperButton = (TextView) findViewById(R.id.txt_popup_upper_button);
        popupUpperButton.setOnClickListener(this);
        popupLowerButton.setOnClickListener(this);

        // user leval text
        beginnerLevelText = (TextView) findViewById(R.id.txt_beginner_level);
        intermediateLevelText = (TextView) findViewById(R.id.txt_intermediate_level);
        advanceLevelText = (TextView) findViewById(R.id.txt_advance_level);
        expertLevelText = (TextView) findViewById(R.id.txt_expert_level);

        // pop up upper and lower title and content view
        popupUpperTitle = (TextView) findViewById(R.id.txt_popup_upper_title);
        popupUpperContent = (TextView) findViewById(R.id.txt_popup_upper_content);
        // Lets long popup text scroll inside its fixed-size view instead of being cut off.
        popupUpperContent.setMovementMethod(new ScrollingMovementMethod());
        popupLowerContent = (TextView) findViewById(R.id.txt_popup_lower_content);
        popupLowerContent.setMovementMethod(new ScrollingMovementMethod());

        lessonTitleText = (TextView) findViewById(R.id.txt_lesson_title_report);
    }

    private int getScreenWidth() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        return size.x;
    }

    /**
     * The popup container is shared, so one half is hidden while the other is shown. Both halves
     * are never visible together.
     */
    private void showLowerPopup() {
        popupUpperLayout.setVisibility(View.INVISIBLE);
        popupLowerLayout.setVisibility(View.VISIBLE);
        popupLayout.setVisibility(View.VISIBLE);
    }

    private void showUpperPopup() {
        popupUpperLayout.setVisibility(View.VISIBLE);
        popupLowerLayout.setVisibility(View.INVISIBLE);
        popupLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Back only closes an open popup. With no popup open, back does nothing, because super is
     * never called. Leaving the screen goes through the close or continue buttons.
     */
    @Override
    public void onBackPressed() {
        // hide popup
        if (popupLayout.getVisibility() == View.VISIBLE) {
            hidePopup();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.area_touch_question_mark:
                showUpperPopup();
                break;

            case R.id.area_touch_question_mark_2:
                showLowerPopup();
                break;

            case R.id.txt_popup_lower_button:
                hidePopup();
                break;

            case R.id.txt_popup_upper_button:
                hidePopup();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The report depends entirely on data stored by the finished game. If it is missing, for
        // example after the process is recreated, the app restarts instead of drawing an empty
        // report.
        final FinishedGameData finishedGameData = GlobalContext.get(GlobalContext.FINISHED_GAME_DATA);
        if (finishedGameData == null) {
            restartApp();
            return;
        }

        // Get Previous skill score from last lesson.
        final float prevSkillScore = getIntent().getFloatExtra("prev.skill.score", 0);

        setContentView(R.layout.activity_curriculum_report);

        bindViews();
        // The screen width must be read before calculateBarWidth, which uses it.
        screenWidth = getScreenWidth();
        barMaxWidth = calculateBarWidth();
        isOnboarding = finishedGameData.getModuleId().equals(LessonModule.ONBOARDING.getModule());

        final GameType gameType = finishedGameData.getGameType();
        final ImageView soundIcon = (ImageView) findViewById(R.id.img_sound_ico);

        lessonTitleText.setText(getModuleTitle(finishedGameData.getModuleId()));

        // Only the listening and stress types replace the popup title or text. The other types
        // keep the layout defaults. Types not listed here keep the default icon and label.
        switch (gameType) {
            case CONVERSATION:
            case VIDEO_CONVERSATION:
                soundIcon.setImageResource(R.drawable.lesson_conversation);
                pScoreText.setText(R.string.sound_pronunciation_score);
                break;
            case LISTEN_AUDIO2TEXT:
                soundIcon.setImageResource(R.drawable.headphone_icon);
                pScoreText.setText(R.string.listening_score);
                popupUpperTitle.setText(R.string.listening_score);
                popupUpperContent.setText(R.string.report_p_score_listening_game_info);
                popupLowerContent.setText(R.string.report_overall_score_listening_game_info);
                break;
            case LISTEN_TEXT2AUDIO:
                soundIcon.setImageResource(R.drawable.headphone_icon);
                pScoreText.setText(R.string.listening_score);
                popupUpperTitle.setText(R.string.listening_score);
                popupUpperContent.setText(R.string.report_p_score_listening_game_info);
                popupLowerContent.setText(R.string.report_overall_score_listening_game_info);
                break;
            case SENTENCE_STRESS:
                soundIcon.setImageResource(R.drawable.lesson_sentence_stress);
                pScoreText.setText(R.string.test_stress_score);
                popupUpperTitle.setText(R.string.test_stress_score);
                popupUpperContent.setText(R.string.report_w_stress_score_info);
                break;
            case PRONUNCIATION:
                soundIcon.setImageResource(R.drawable.lesson_word_sound);
                pScoreText.setText(R.string.sound_pronunciation_score);
                break;
            case WORD_STRESS:
                soundIcon.setImageResource(R.drawable.lesson_intro_word_stress_icon);
                pScoreText.setText(R.string.test_stress_score);
                popupUpperTitle.setText(R.string.test_stress_score);
                popupUpperContent.setText(R.string.report_w_stress_score_info);
                break;
        }

        // The fraction is truncated, so 89.9 shows as 89 and gets the advanced level.
        int score = (int) finishedGameData.getNativeScorePercentage();

        //update level
        scoreInPercentText.setText(TextUtils.concat(score + "%"));
        int levelStringId;
        // The lesson level uses 90 as the expert cutoff, but updateOverallScore uses 91. So a
        // score of exactly 90 reads expert here and advanced on the overall bar.
        if (score < 50) {
            levelStringId = R.string.level_beginner_;
        } else if (score < 70) {
            levelStringId = R.string.level_intermediate;
        } else if (score < 90) {
            levelStringId = R.string.level_advanced;
        } else {
            levelStringId = R.string.level_expert;
        }
        userLevelText.setText(levelStringId);

        int overallScore = (int) finishedGameData.getOverallNativeScorePercentage();

        // update overall score
        updateOverallScore(overallScore);

        // Display lesson difficulty level.
        if (!StringUtils.isNullOrEmpty(finishedGameData.getLessonDifficultyLevel())) {
            TextView diffLevelTxt = (TextView) findViewById(R.id.txt_lesson_difficulty_level);
            diffLevelTxt.setText(finishedGameData.getLessonDifficultyLevel());
        }

        // Close
        ImageView txtClose = (ImageView) findViewById(R.id.close_button);
        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LessonSessionHandler.quitAndShowNextScreen(GameReportScreen.this);
            }
        });

        // Button 'Continue' label.
        TextView txtContinue = (TextView) findViewById(R.id.txt_continue);
        txtContinue.setText(getResources().getString(isOnboarding ? R.string.txt_continue : R.string.next_lesson));
        RelativeLayout btnContinue = (RelativeLayout) findViewById(R.id.btn_report_continue);

        // Page transition based on onboarding or normal lesson.
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Onboarding moves to the next onboarding game and closes this screen. Normal
                // lessons log analytics and let the suggestion helper pick the next lesson, and
                // this screen is not finished here.
                if (isOnboarding) {
                    // The game hands on its order id; the status saved with the next one picks the
                    // next game.
                    Preference prefs = GlobalContext.get(GlobalContext.PREFS);
                    if (prefs != null) {
                        OnBoardingUserStatus status = prefs.getOnBoardingUserStatus();
                        OnBoardingUserStatus next = new OnBoardingUserStatus(getIntent().getIntExtra("is.onboarding.game.order.id", -1) + 1,
                                status.getNativeLanguage(), status.getNativeSpeakerPercentage(), status.isFinished(), status.isSkipped());
                        next.setProficiency(status.getProficiency());
                        prefs.setOnBoardingUserStatus(next);
                    }
                    OnBoardingHandler.showNextOnBoardingGame(GameReportScreen.this);
                    finish();
                } else {
                    // Record Analytics
                    new GameResultScreenHelper().trackAnalyticEvent(
                            AnalyticsEvent.NEXT_LESSON_BUTTON_PRESS,
                            finishedGameData.getModuleId(),
                            finishedGameData.getLessonId(),
                            getScreenIdentifier());
                    new NextLessonSuggestionHelper(GameReportScreen.this, finishedGameData.getModuleId(), finishedGameData.getLessonId()).moveToNextLesson();
                }
            }
        });

        RelativeLayout fb_btn = (RelativeLayout) findViewById(R.id.btn_f_button);
        // The share button is hidden, so its listener only fires if something makes it visible
        // again.
        fb_btn.setVisibility(View.GONE);
        fb_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GameReportScreen.this, GameReportShareScreen.class);
                startActivity(intent);
            }
        });

        final Handler handler = new Handler();
        // The 200 ms delay lets the report draw before any popup appears. The popups then run in
        // sequence: star rating, then user info, then planet progress, each starting from the
        // previous one's callback.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new StoreRatingPopupHandler(GameReportScreen.this, GlobalContext.get(GlobalContext.PREFS)).checkForStarRating(finishedGameData.getCurrentScore(), () -> {
                    // Show the user info popup once the rating popup is done.
                    int orderId = -1;
                    // An order id of -1 means none and is passed through unchanged. Any other
                    // value is advanced by one, so the check applies to the following lesson.
                    if (finishedGameData.getOrderId() != -1) {
                        orderId = finishedGameData.getOrderId() + 1;
                    }
                    new UserInfoCollectorPopupHandler(GameReportScreen.this).check(orderId, () -> new PlanetProgressPopupHandler(GameReportScreen.this).check(prevSkillScore, finishedGameData.getModuleId()));
                });
            }
        }, 200L);
    }

    /**
     * Builds the localized theme name plus " Report". It falls back to plain "Report" when the
     * content holder, module or theme is missing.
     */
    private String getModuleTitle(String moduleId) {
        ContentHolder contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
        if (contentHolder != null) {
            Module module = contentHolder.getModuleFromId(moduleId);
            if (module != null) {
                Theme theme = contentHolder.getThemeFromId(module.getThemeId());
                if (theme != null) {
                    String locale = LocaleHelper.getSelectedDisplayLanguageCode(this);
                    return theme.getNamesI18n(locale) + " Report";
                }
            }
        }

        return "Report";
    }

    /**
     * A score from 0 to 100 splits the bar by weight: the remainder gets weight 100 - score, and
     * the marker gets a fixed width of score percent of barMaxWidth. For example, 1000 px at 73
     * gives 730 px. Any value outside that range shows "N/A" with the remainder filling the whole
     * bar.
     */
    private void updateOverallScore(int score) {
        if (score <= 100 && score >= 0) {
            // size the remaining part of the bar
            LinearLayout.LayoutParams invertedProgress = (LinearLayout.LayoutParams) invertProgressLayout.getLayoutParams();
            // Width 0 is needed so the weight alone decides the remaining part's size inside the
            // LinearLayout.
            invertedProgress.width = 0;
            invertedProgress.weight = 100 - score;

            LinearLayout.LayoutParams posLayout = (LinearLayout.LayoutParams) posMakerLayout.getLayoutParams();
            posLayout.width = (int) (1.0 * barMaxWidth / 100.0 * score);

            // apply the progress bar sizes
            invertProgressLayout.setLayoutParams(invertedProgress);
            posMakerLayout.setLayoutParams(posLayout);

            overallScoreText.setText(TextUtils.concat(score + "%"));

            if (score < 50) {
                highlightLevel(beginnerLevelText);
            } else if (score < 70) {
                highlightLevel(intermediateLevelText);
            } else if (score < 91) {
                highlightLevel(advanceLevelText);
            } else {
                highlightLevel(expertLevelText);
            }

            contentView.invalidate();
        } else {
            overallScoreText.setText("N/A");

            //full width
            LinearLayout.LayoutParams invertedProgress = (LinearLayout.LayoutParams) invertProgressLayout.getLayoutParams();
            invertedProgress.weight = 100;
            invertProgressLayout.setLayoutParams(invertedProgress);

            contentView.invalidate();
        }
    }

    /**
     * Marks one level label as current with a bold font, a larger size, an alert color and an
     * extra top margin. The margin is added to the existing one, so calling this twice on the same
     * view shifts it twice.
     */
    private void highlightLevel(TextView textView) {
        textView.setTypeface(FontUtils.INSTANCE.getFiraSansMediumTypeFace(this), Typeface.BOLD);
        float textSize = getResources().getDimension(R.dimen.text_size_39);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(getResources().getColor(R.color.report_level_alert));

        // Increase top margin
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        // The cast assumes the label sits directly inside a RelativeLayout. Any other parent
        // throws ClassCastException.
        layoutParams.topMargin += getResources().getDimensionPixelSize(R.dimen.report_margin_highligh_level);
        textView.setLayoutParams(layoutParams);
    }

    @Override
    public String getScreenIdentifier() {
        return "Elsa Game Report Screen";
    }
}
