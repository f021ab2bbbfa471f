package us.brinonex.elsa.screens.game.result;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.List;
import java.util.Map;

import us.brinonex.elsa.R;
import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.api.speech.server.model.receiver.DecisionScoreType;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;
import us.brinonex.elsa.content.holder.ContentHolder;
import us.brinonex.elsa.content.holder.LessonModule;
import us.brinonex.elsa.content.holder.LocalLesson;
import us.brinonex.elsa.fonts.FontUtils;
import us.brinonex.elsa.game.FinishedGameData;
import us.brinonex.elsa.game.GameResultEntry;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.dialogs.StoreRatingPopupHandler;
import us.brinonex.elsa.screens.game.helper.PracticeLoopHelper;
import us.brinonex.elsa.screens.helper.DailyGoalHelper;
import us.brinonex.elsa.screens.helper.DayStatsHandler;
import us.brinonex.elsa.screens.helper.LessonSessionHandler;
import us.brinonex.elsa.screens.helper.LevelScreenHelper;
import us.brinonex.elsa.screens.home.NonScrollListView;
import us.brinonex.elsa.screens.home.fragment.progress.WordBankHelper;
import us.brinonex.elsa.screens.level.NextLessonSuggestionHelper;
import us.brinonex.elsa.screens.widget.CircularProgressBarRoundedCorners;
import us.brinonex.elsa.screens.widget.PracticeLoopFirasansToggleButton;
import us.brinonex.elsa.utils.DateUtils;
import us.brinonex.elsa.utils.ListUtils;
import us.brinonex.elsa.utils.LocaleHelper;
import us.brinonex.elsa.utils.StringUtils;
import us.brinonex.elsa.utils.ViewUtils;

public class PLReportScreen extends ScreenBase {
    FinishedGameData gameData;
    private RelativeLayout contentView;
    private NonScrollListView wordsList;
    private TextView nativeScoreView;
    private TextView levelLabelView;
    private boolean showNativeScore = true;
    private boolean isOnboardingGame;
    private boolean isFromD0Initiative;
    private boolean isFromCoach;
    private int todayLessonCount = 0;
    private LinearLayout levelLayout;
    private TextView levelView;
    private SeekBar levelSeekBar;
    private LevelScreenHelper levelScreenHelper;
    private TextView lessonTitleView;
    private int levelTopMargin = 0;
    private int screenWidth;

    /**
     * If onboarding game, we should show transition animation
     */
    public void configExitTransitionForOnboardingGameV4() {
        if (isOnboardingGame) {
            overridePendingTransition(R.anim.flip_in_from_right, R.anim.flip_out_to_left);
        }
    }

    @Override
    public void onBackPressed() {
        LessonSessionHandler.quitAndShowNextScreen(this, todayLessonCount, isOnboardingGame, isFromD0Initiative, isFromCoach);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameData = GlobalContext.get(GlobalContext.FINISHED_GAME_DATA);

        // Game data can't be null
        if (gameData == null) {
            // The activity cannot build the report without game data, so it restarts the app and
            // stops before setContentView.
            restartApp();
            return;
        }

        float prevSkillScore = getIntent().getFloatExtra("prev.skill.score", 0);
        // Onboarding is set either by the intent flag or by the game belonging to the onboarding
        // module, whichever is true.
        isOnboardingGame = getIntent().getBooleanExtra("is.onboarding.game", false)
                || gameData.getModuleId().equals(LessonModule.ONBOARDING.getModule());
        isFromD0Initiative = getIntent().getBooleanExtra("is.from.d0.initiative", false);
        isFromCoach = getIntent().getBooleanExtra("is.from.coach", false);

        boolean isVideoConversation = (gameData.getGameType() == GameType.VIDEO_CONVERSATION);

        // Initialize the preference
        Preference tempAppPrefs = GlobalContext.get(GlobalContext.PREFS);

        // Native score is never shown for onboarding or video conversation games. Otherwise it is
        // shown for stress games or when regular feedback mode is on.
        showNativeScore = !(isOnboardingGame || isVideoConversation)
                && (gameData.getGameType().isStressGame() || tempAppPrefs.isRegularFeedbackMode());

        setContentView(R.layout.activity_practice_loop_report_screen);

        levelScreenHelper = new LevelScreenHelper(this);

        // Bind views
        bindViews();

        DayStatsHandler dayStatsHandler = new DayStatsHandler();
        Map<String, Integer> lastSevenDaysLessons = dayStatsHandler.getLessonCountForLastSevenDays();
        int todayPlGoal = new DailyGoalHelper().getDailyLesson();

        // set daily goal
        String goal = getString(R.string.pl_goal) + " " + todayPlGoal + " Lessons";
        TextView dailyGoalTextView = (TextView) findViewById(R.id.daily_goal);
        dailyGoalTextView.setText(goal);

        TextView lessonCount = (TextView) findViewById(R.id.lesson_finished_count);
        TextView todayPlTextView = (TextView) findViewById(R.id.lesson_text);
        lessonCount.setText("0");

        CircularProgressBarRoundedCorners todayProgress = (CircularProgressBarRoundedCorners) findViewById(R.id.circularProgressbar);
        todayProgress.useRoundedCorners(true);
        todayProgress.useGradientColors(true);
        todayProgress.setBackgroundColor(ContextCompat.getColor(this, R.color.practice_loop_progress_bg_color));
        // we need to convert 8.5dp to pixel
        todayProgress.setProgressWidth(ViewUtils.convertDpToPixel(8.5f, getApplicationContext()));

        TextView progressTextView1 = (TextView) findViewById(R.id.progress_1);
        CircularProgressBarRoundedCorners progressBar1 = (CircularProgressBarRoundedCorners) findViewById(R.id.circularProgressbar_saturday);
        styleProgressBar(progressBar1);

        TextView progressTextView2 = (TextView) findViewById(R.id.progress_2);
        CircularProgressBarRoundedCorners progressBar2 = (CircularProgressBarRoundedCorners) findViewById(R.id.circularProgressbar_sunday);
        styleProgressBar(progressBar2);

        TextView progressTextView3 = (TextView) findViewById(R.id.progress_3);
        CircularProgressBarRoundedCorners progressBar3 = (CircularProgressBarRoundedCorners) findViewById(R.id.circularProgressbar_monday);
        styleProgressBar(progressBar3);

        TextView progressTextView4 = (TextView) findViewById(R.id.progress_4);
        CircularProgressBarRoundedCorners progressBar4 = (CircularProgressBarRoundedCorners) findViewById(R.id.circularProgressbar_tuesday);
        styleProgressBar(progressBar4);

        TextView progressTextView5 = (TextView) findViewById(R.id.progress_5);
        CircularProgressBarRoundedCorners progressBar5 = (CircularProgressBarRoundedCorners) findViewById(R.id.circularProgressbar_wednesday);
        styleProgressBar(progressBar5);

        TextView progressTextView6 = (TextView) findViewById(R.id.progress_6);
        CircularProgressBarRoundedCorners progressBar6 = (CircularProgressBarRoundedCorners) findViewById(R.id.circularProgressbar_thursday);
        styleProgressBar(progressBar6);

        TextView progressTextView7 = (TextView) findViewById(R.id.progress_7);
        CircularProgressBarRoundedCorners progressBar7 = (CircularProgressBarRoundedCorners) findViewById(R.id.circularProgressbar_friday);
        styleProgressBar(progressBar7);

        int roundValue = PracticeLoopHelper.getDailyLimitRoundValue();

        // Entries are read in the map's iteration order: the first six fill the earlier day slots
        // and the seventh is taken as today. This relies on the map keeping day order, and any
        // entries after the seventh are ignored.
        if (lastSevenDaysLessons != null && !lastSevenDaysLessons.isEmpty()) {
            int dayCount = 1;
            for (Map.Entry<String, Integer> entry : lastSevenDaysLessons.entrySet()) {
                // Only the first letter of the day key is shown. An empty or null key shows "s".
                String day = StringUtils.isNullOrEmpty(entry.getKey()) ? "s" : String.valueOf((entry.getKey()).charAt(0));

                switch (dayCount) {
                    case 1:
                        progressTextView1.setText(day);
                        // Progress is the lesson count multiplied by the daily-limit round value.
                        // For example, 2 lessons with a round value of 25 gives progress 50.
                        progressBar1.setProgress(entry.getValue() * roundValue);
                        break;
                    case 2:
                        progressTextView2.setText(day);
                        progressBar2.setProgress(entry.getValue() * roundValue);
                        break;
                    case 3:
                        progressTextView3.setText(day);
                        progressBar3.setProgress(entry.getValue() * roundValue);
                        break;
                    case 4:
                        progressTextView4.setText(day);
                        progressBar4.setProgress(entry.getValue() * roundValue);
                        break;
                    case 5:
                        progressTextView5.setText(day);
                        progressBar5.setProgress(entry.getValue() * roundValue);
                        break;
                    case 6:
                        progressTextView6.setText(day);
                        progressBar6.setProgress(entry.getValue() * roundValue);
                        break;
                    case 7:
                        // todayLessonCount is only set when there are at least seven entries.
                        // Otherwise it stays 0, and the back and continue paths pass that 0 on.
                        todayLessonCount = entry.getValue();
                        // "Lesson" is used for counts of 0 or 1, and "Lessons" for anything above
                        // 1.
                        todayPlTextView.setText(todayLessonCount <= 1 ? "Lesson" : "Lessons");
                        lessonCount.setText(String.valueOf(todayLessonCount));

                        // update progress bar
                        progressTextView7.setText(day);
                        progressBar7.setProgress(todayLessonCount * roundValue);

                        // update today goal/progress bar
                        todayProgress.setProgress(todayLessonCount * roundValue);
                        break;
                    default:
                        break;
                }

                dayCount++;
            }
        }

        // scroll horizontal scroll view to the last
        HorizontalScrollView horizontalScrollView = (HorizontalScrollView) findViewById(R.id.days_layout);
        // Scrolling is posted with a delay so the layout has been measured first. This leaves the
        // newest days, on the right, in view.
        horizontalScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        }, 100);

        screenWidth = getScreenWidth();
        // The return value is discarded here, so this call has no effect on layout.
        computeBarWidth();

        // Set date label
        TextView dateLabelView = (TextView) findViewById(R.id.date_label);
        dateLabelView.setText(DateUtils.getReadableDayMonthDateFormat(System.currentTimeMillis()));

        // Get content holder
        ContentHolder contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
        if (contentHolder != null) {
            LocalLesson localLesson = contentHolder.getLessonFromId(gameData.getModuleId(), gameData.getLessonId());
            if (localLesson != null) {
                final String lessonTitleStr = localLesson.getTitleI18n(LocaleHelper.getSelectedDisplayLanguageCode(this));

                // Get lesson name
                final String lessonName = getLessonName(contentHolder, gameData.getModuleId(), gameData.getLessonId());
                final String lesson = lessonName + " - " + lessonTitleStr;
                lessonTitleView.setText(TextUtils.concat(lesson));
            }
        } else {
            if (isOnboardingGame) {
                lessonTitleView.setText("Welcome Lesson");
            }
        }

        // Set the native speaker score
        setScorePercent((int) (showNativeScore ? gameData.getNativeScorePercentage() : gameData.getOverallNativeScorePercentage()));

        // Add the exercise phrases
        String numOfPhrases = gameData.getResultEntries().size() + " " + getResources().getString(R.string.practice_loop_phrases_practiced);
        TextView phrasesPracticedText = (TextView) findViewById(R.id.words_practiced_title);
        phrasesPracticedText.setText(numOfPhrases);

        final ExerciseAdapter adapter = new ExerciseAdapter(this, R.layout.practice_loop_report_screen_exercise_item, gameData.getResultEntries());
        wordsList.setAdapter(adapter);
        FirebaseRemoteConfig firebaseRemoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        // The native/overall toggle is only wired for non-stress games when the remote config flag
        // is on. Otherwise the score mode stays fixed for the whole screen.
        if (!gameData.getGameType().isStressGame() && firebaseRemoteConfig != null && firebaseRemoteConfig.getBoolean("flag_full_feedback")) {
            PracticeLoopFirasansToggleButton toggleButton = (PracticeLoopFirasansToggleButton) findViewById(R.id.toggle_mode);
            toggleButton.setVisibility(!(isOnboardingGame || isVideoConversation) ? View.VISIBLE : View.GONE);
            // Switching mode recomputes the score and redraws every row, because row colouring
            // depends on showNativeScore.
            toggleButton.setOnStateChangeListener(nativeSpeaker -> {
                showNativeScore = nativeSpeaker;
                int targetScore = (int) (showNativeScore ? gameData.getNativeScorePercentage() : gameData.getOverallNativeScorePercentage());
                applyLevelLabelStyle();
                setScorePercent(targetScore);
                adapter.notifyDataSetChanged();
            });
        }

        // Handle close button click
        ImageView closeButton = (ImageView) findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the back button and the continue button, this call does not pass
                // todayLessonCount.
                LessonSessionHandler.quitAndShowNextScreen(PLReportScreen.this, isOnboardingGame, isFromD0Initiative, isFromCoach);
            }
        });

        // Handle continue button click
        final TextView continueButton = (TextView) findViewById(R.id.txt_continue);
        continueButton.setText(isOnboardingGame ? R.string.txt_continue : R.string.next_lesson);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // for Coach triggered lesson
                if (isFromD0Initiative || isFromCoach) {
                    LessonSessionHandler.quitAndShowNextScreen(PLReportScreen.this, todayLessonCount, isOnboardingGame, isFromD0Initiative, isFromCoach);
                    return;
                }

                if (isOnboardingGame) {
                    // finish is called before overriding the transition so the flip animation
                    // applies to this activity's exit.
                    finish();
                    configExitTransitionForOnboardingGameV4();
                } else {
                    if (gameData.getGameType().equals(GameType.VIDEO_CONVERSATION)) {
                        AnalyticsTracker analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
                        if (analyticsTracker != null) {
                            analyticsTracker.recordEvent(AnalyticsEvent.VC_SCORE_SCREEN_CONTINUE);
                        }
                    }

                    // Track next lesson button press event.
                    GameResultScreenHelper helper = new GameResultScreenHelper();
                    helper.trackAnalyticEvent(AnalyticsEvent.NEXT_LESSON_BUTTON_PRESS, gameData.getModuleId(), gameData.getLessonId(), getScreenIdentifier());

                    // Handle next lesson process.
                    NextLessonSuggestionHelper nextLessonSuggestionHelper =
                            new NextLessonSuggestionHelper(PLReportScreen.this,
                                    gameData.getModuleId(), gameData.getLessonId()
                            );
                    nextLessonSuggestionHelper.moveToNextLesson();
                }
            }
        });

        // Handle star rating
        if (isOnboardingGame || isFromD0Initiative || isFromCoach) {
            AnalyticsTracker analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
            if (isOnboardingGame && analyticsTracker != null) {
                analyticsTracker.recordOnBoardingEvent(AnalyticsEvent.ONBOARDING_SCREEN_SHOWN, "gameresults");
            }
        } else {
            // The rating check is delayed by 200 ms so it runs after the report screen has been
            // laid out.
            new Handler().postDelayed(() -> {
                // Ask for star rating after 200 milliseconds.
                new StoreRatingPopupHandler(this, tempAppPrefs)
                        .checkForStarRating(gameData.getCurrentScore(), new StarRatingListener(this, prevSkillScore));
            }, 200);
        }
    }

    private int computeBarWidth(){
        int marginLeftRight = getResources().getDimensionPixelSize(R.dimen.report_margin_left_and_right);
        int marginBar = getResources().getDimensionPixelSize(R.dimen.report_bar_margin);
        int innerMargin = getResources().getDimensionPixelSize(R.dimen.report_bar_margin_);
        // Width left for the bar after subtracting the outer, bar and inner margins on both sides.
        // For example, 1080 minus (40 + 20 + 10) * 2 leaves 940.
        int width = (screenWidth - (marginLeftRight + marginBar + innerMargin) * 2);
        return width;
    }

    // Bind views
    private void bindViews() {
        contentView = (RelativeLayout) findViewById(R.id.ll_content_view);
        wordsList = (NonScrollListView) findViewById(R.id.words_practiced_list);
        nativeScoreView = (TextView) findViewById(R.id.native_speaker_score);
        lessonTitleView = (TextView) findViewById(R.id.lesson_title);
        levelLayout = (LinearLayout) findViewById(R.id.ll_level);
        levelView = (TextView) findViewById(R.id.tv_level);
        levelSeekBar = (SeekBar) findViewById(R.id.level_seek);
    }

    private int getScreenWidth() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        int width = size.x;
        return width;
    }

    private class ExerciseAdapter extends ArrayAdapter<GameResultEntry> {
        private List<GameResultEntry> entries;

        ExerciseAdapter(@NonNull Context context, int resource, @NonNull List<GameResultEntry> entries) {
            super(context, resource, entries);
            this.entries = entries;
        }

        /**
         * Builds the coloured text for one result row. Returns an empty span when the entry, its
         * sentence or the game data is missing.
         */
        private Spannable getSentenceSpannable(GameResultEntry gameResultEntry) {
            String sentence = gameResultEntry != null ? gameResultEntry.getStreamSentence() : null;
            if (gameData == null || StringUtils.isNullOrEmpty(sentence)) {
                return new SpannableString("");
            }

            GameType gameType = gameData.getGameType();
            Spannable sentenceSpan = new SpannableString(sentence);

            switch (gameType) {
                case CONVERSATION:
                case PRONUNCIATION:
                case VIDEO_CONVERSATION:
                    // showNativeScore selects which phoneme list drives the colouring. It is read
                    // each time a row is drawn, so the toggle only takes effect after
                    // notifyDataSetChanged.
                    if (showNativeScore) {
                        List<Phoneme> answerPhonemes = gameResultEntry.getAnswerPhonemes();
                        if (ListUtils.isNullOrEmpty(answerPhonemes)) {
                            return sentenceSpan;
                        }

                        for (Phoneme phoneme : answerPhonemes) {
                            if (!WordBankHelper.canShowResult(phoneme, sentence)) {
                                continue;
                            }

                            // A phoneme with no score type, or with NO_SCORE, is coloured as ERROR
                            // in native-speaker mode, so every phoneme that passes canShowResult
                            // gets a colour.
                            PhonemeScoreType scoreType = ((phoneme.getScoreType() == null) || (phoneme.getScoreType() == PhonemeScoreType.NO_SCORE)) ? PhonemeScoreType.ERROR : phoneme.getScoreType();
                            int phonemeTextColor = getResources().getColor(scoreType.getColor());
                            // Phoneme end indexes are inclusive, so one is added to make the
                            // exclusive span end, and the result is capped at the sentence length
                            // so setSpan never gets an end beyond the text. For example, a phoneme
                            // ending at index 9 in a 10-character sentence gives end 10, and one
                            // reporting index 12 is also capped to 10.
                            int endIndex = phoneme.getEndIndex() + 1 > sentence.length() ? sentence.length() : phoneme.getEndIndex() + 1;
                            sentenceSpan.setSpan(new ForegroundColorSpan(phonemeTextColor),
                                    phoneme.getStartIndex(),
                                    endIndex,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else {
                        List<Phoneme> resultPhonemes = gameResultEntry.getResultPhonemes();
                        if (ListUtils.isNullOrEmpty(resultPhonemes)) {
                            return sentenceSpan;
                        }

                        for (Phoneme phoneme : resultPhonemes) {
                            if (!WordBankHelper.canShowResult(phoneme, sentence)) {
                                continue;
                            }

                            // In overall mode, unscored phonemes are left in the default text
                            // colour instead of being forced to an error colour as in native mode.
                            if (phoneme.getScoreType() == PhonemeScoreType.NO_SCORE) {
                                continue;
                            }

                            // NORMAL maps to green and WARNING to the "almost" colour. Any other
                            // score type falls through to red.
                            int color = (phoneme.getScoreType() == PhonemeScoreType.NORMAL) ? getResources().getColor(R.color.darker_green) : (phoneme.getScoreType() == PhonemeScoreType.WARNING) ? getResources().getColor(R.color.color_speak_almost) : getResources().getColor(R.color.red);
                            int endIndex = phoneme.getEndIndex() + 1 > sentence.length() ? sentence.length() : phoneme.getEndIndex() + 1;
                            sentenceSpan.setSpan(new ForegroundColorSpan(color), phoneme.getStartIndex(), endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    return sentenceSpan;
                case SENTENCE_STRESS:
                    // A precomputed intonation span is used when present. Otherwise the plain
                    // sentence is returned without styling.
                    return gameResultEntry.getIntonationResultSpan() != null ? gameResultEntry.getIntonationResultSpan() : sentenceSpan;
                case WORD_STRESS:
                    List<WordStressMarker> wordStressMarkerList = gameResultEntry.getStressMarkers();

                    if (ListUtils.isNullOrEmpty(wordStressMarkerList)) {
                        return sentenceSpan;
                    }

                    for (WordStressMarker wordStressMarker : wordStressMarkerList) {
                        if (!WordBankHelper.canShowResult(wordStressMarker, sentence)) {
                            continue;
                        }

                        // A stress marker with no decision type, or with NO_SCORE, is shown as
                        // INCORRECT, which mirrors the phoneme fallback above.
                        DecisionScoreType scoreType = ((wordStressMarker.getDecisionScoreType() == null) || (wordStressMarker.getDecisionScoreType() == DecisionScoreType.NO_SCORE)) ? DecisionScoreType.INCORRECT : wordStressMarker.getDecisionScoreType();
                        int stressTextColor = getResources().getColor(scoreType.getColor());
                        int endIndex = wordStressMarker.getEndIndex() + 1 > sentence.length() ? sentence.length() : wordStressMarker.getEndIndex() + 1;

                        sentenceSpan.setSpan(new ForegroundColorSpan(stressTextColor),
                                wordStressMarker.getStartIndex(),
                                endIndex,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // The enlarged size covers the same inclusive-to-exclusive range as the
                        // colour span, so the whole stressed part appears both coloured and
                        // larger.
                        sentenceSpan.setSpan(new RelativeSizeSpan(1.65f),
                                wordStressMarker.getStartIndex(),
                                endIndex,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    return sentenceSpan;
                default:
                    break;
            }

            // Game types not listed above yield an empty span. getView then falls back to the raw
            // stream sentence.
            return new SpannableString("");
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // Rows are inflated with the application context instead of the activity context.
                convertView = LayoutInflater.from(PLReportScreen.this.getApplicationContext())
                        .inflate(R.layout.practice_loop_report_screen_exercise_item, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.sentenceView = (TextView) convertView.findViewById(R.id.exercise_sentence);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            CharSequence sentence = getSentenceSpannable(entries.get(position));
            // An empty span means no styled result could be built. The raw stream sentence is
            // shown instead so the row is not blank.
            viewHolder.sentenceView.setText(sentence == null || StringUtils.isNullOrEmpty(sentence.toString()) ? entries.get(position).getStreamSentence() : sentence);
            return convertView;
        }

        private final class ViewHolder {
            TextView sentenceView;
        }
    }

    // Apply the text label style for the level text.
    private void applyLevelLabelStyle() {
        // levelLabelView is never assigned in this class, so this block runs only if it gets set
        // elsewhere.
        if (levelLabelView != null) {
            levelLabelView.setTypeface(FontUtils.INSTANCE.getFiraSansRegularTypeFace(this), Typeface.NORMAL);
            levelLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.text_size_35));
            levelLabelView.setTextColor(getResources().getColor(R.color.report_level));
            RelativeLayout.LayoutParams levelLayoutParams = (RelativeLayout.
                    LayoutParams) levelLabelView.getLayoutParams();
            levelLayoutParams.topMargin = levelTopMargin;
            levelLabelView.setLayoutParams(levelLayoutParams);
        }
    }

    private void styleProgressBar(CircularProgressBarRoundedCorners progressBar) {
        progressBar.useRoundedCorners(true);
        progressBar.useGradientColors(true);
        progressBar.setBackgroundColor(ContextCompat.getColor(this, R.color.practice_loop_progress_bg_color));
        progressBar.setProgressWidth(ViewUtils.convertDpToPixel(3.5f, getApplicationContext()));
    }


    // get current lesson name
    private String getLessonName(ContentHolder contentHolder, String moduleId, String lessonId) {
        if (!StringUtils.isNullOrEmpty(moduleId) &&
                !StringUtils.isNullOrEmpty(lessonId) && contentHolder != null) {

            LocalLesson localLesson = contentHolder.getLessonFromId(moduleId, lessonId);
            if (localLesson != null) {
                String lessonName = localLesson.getNameI18n(LocaleHelper.getSelectedDisplayLanguageCode(this));
                return lessonName;
            }
        }

        return "";
    }

    /**
     * Shows a 0..100 score as a percentage, the proficiency level label, a proportional bar and
     * the seek bar position.
     */
    private void setScorePercent(int percent) {
        // Scores outside 0..100 are shown as "N/A", and the level bar and seek bar keep whatever
        // they showed before.
        if (percent > 100 || percent < 0) {
            nativeScoreView.setText("N/A");
            contentView.invalidate();
            return;
        }
        // Param percent: value: 0 to 100
        // we need to display % sign also - set score text view
        nativeScoreView.setText(TextUtils.concat(percent + "%"));

        String levelText = levelScreenHelper.getProficiencyLevel(percent);
        // The weight sum of 100 lets the percent be used directly as the weight of the level view.
        levelLayout.setWeightSum(100);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) levelView.getLayoutParams();
        layoutParams.width = 0;
        // The level bar gets a weight out of a sum of 100, with a floor of 24, so the level label
        // stays wide enough to read at low scores. For example, a score of 10 still takes 24% of
        // the row, while a score of 70 takes 70%.
        layoutParams.weight = (float) Math.max(percent, 24);
        levelView.setLayoutParams(layoutParams);

        levelView.setText(levelText);
        levelView.setGravity(Gravity.END);

        levelSeekBar.setProgress(percent);
        contentView.invalidate();
    }

    @Override
    public String getScreenIdentifier() {
        return "Elsa Game Report Screen";
    }
}
