package us.brinonex.elsa.screens.game.result;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.brinonex.elsa.R;
import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.api.speech.server.model.receiver.DecisionScoreType;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.learning.model.LearnedExercise;
import us.brinonex.elsa.score.ScoreFormatter;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.helper.CoachHelper;
import us.brinonex.elsa.screens.helper.DayStatsHandler;
import us.brinonex.elsa.screens.helper.DayWordsChecker;
import us.brinonex.elsa.screens.home.NonScrollListView;
import us.brinonex.elsa.screens.home.fragment.progress.WordBankHelper;
import us.brinonex.elsa.screens.utils.ScreenTransitionUtils;
import us.brinonex.elsa.utils.DateUtils;
import us.brinonex.elsa.utils.ListUtils;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Shows today's practice totals and practiced sentences, for the coach flow or the practice loop,
 * and records one analytics event per creation.
 */
public class PLDaySummaryScreen extends ScreenBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_loop_day_summary_screen);
        boolean isFromCoach = getIntent().getBooleanExtra("is.from.coach", false);

        //Get coach helper
        CoachHelper coachHelper = isFromCoach ? new CoachHelper(GlobalContext.get(GlobalContext.PREFS)) : null;
        //Get day words checker to count stats.
        DayWordsChecker dayWordsChecker = isFromCoach ? new DayWordsChecker(coachHelper.getAllPlayedLessons()) : new DayWordsChecker();

        //There is no exercise for today.
        if (ListUtils.isNullOrEmpty(dayWordsChecker.getLearnedExercises())) {
            // Nothing was learned today, so the screen closes before any view or analytics work.
            finish();
            return;
        }

        ((TextView) findViewById(R.id.summary_text)).setText(getString(isFromCoach ? R.string.coach_today_s_training : R.string.pl_todays_practice_summary));

        //Set date label
        ((TextView) findViewById(R.id.date_label)).setText(DateUtils.getReadableDayMonthDateFormat(System.currentTimeMillis()));

        // Created in both flows because the practice-loop branches read from it; in the coach flow
        // only its construction runs.
        DayStatsHandler dayStatsHandler = new DayStatsHandler();

        //Get total minutes spent for today.
        int minutes = isFromCoach ? coachHelper.getCoachLessonPlayedMinutes() : dayStatsHandler.getPracticedMinutes();
        ((TextView) findViewById(R.id.practice_minutes)).setText(String.valueOf(minutes));
        //Make "minute" singular or plural
        ((TextView) findViewById(R.id.minute_text)).setText(getString((minutes <= 1) ? R.string.pl_minute : R.string.pl_minutes));

        //Get today's native speaker score.
        float roundNativeSpeakerScore = isFromCoach ? coachHelper.getCoachLessonsNativeSpeakerScore() : dayStatsHandler.getNativeSpeaker();
        ((TextView) findViewById(R.id.native_speaker)).setText(roundNativeSpeakerScore == 0 ? "N/A" : ScoreFormatter.getRoundedStringPercent(roundNativeSpeakerScore));

        //Set total words practiced
        int totalCount = dayWordsChecker.getTotalCount();
        ((TextView) findViewById(R.id.total_words)).setText(String.valueOf(totalCount));
        //Set number of mastered words
        int masteredWordCount = dayWordsChecker.getMasteredWordCount();
        ((TextView) findViewById(R.id.mastered)).setText(String.valueOf(masteredWordCount));
        //Set number of words that need more work
        int needsWorkCount = dayWordsChecker.getNeedsWorkCount();
        ((TextView) findViewById(R.id.needed_work)).setText(String.valueOf(needsWorkCount));

        // A non-scrolling list so every practiced sentence is laid out inside the outer screen.
        NonScrollListView exerciseList = (NonScrollListView) findViewById(R.id.words_practiced_list);
        ((TextView) findViewById(R.id.phrases_practiced_count)).setText(formatPhrasesPracticedCount(totalCount));
        exerciseList.setAdapter(new ExerciseAdapter(this, R.layout.practice_loop_report_screen_exercise_item, dayWordsChecker.getLearnedExercises()));

        // The coach flow returns to its caller; the practice loop moves on through the shared
        // transition helper.
        findViewById(R.id.txt_continue).setOnClickListener(v -> {
            if (isFromCoach) {
                finish();

            } else {
                ScreenTransitionUtils.moveFromPLDaySummaryScreen(PLDaySummaryScreen.this);
            }
        });

        //Record Practice Loop Daily summary screen analytics event.
        AnalyticsTracker analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);

        // With no tracker registered the screen still shows, with no event recorded.
        if (analyticsTracker != null) {
            if (isFromCoach) {
                // Coach keys differ from the practice-loop keys (e.g. "EPS Today" vs "Today EPS"),
                // so renaming either changes what the reports see.
                Map<String, Object> params = new HashMap<>();
                params.put("Lessons Completed Today", coachHelper.getLessonsPlayedCount());
                params.put("Engine Lesson Count", coachHelper.getDailyLesson());
                params.put("Today Total Words", totalCount);
                params.put("Today Needs Work", needsWorkCount);
                params.put("Today Mastered", masteredWordCount);
                params.put("EPS Today", ScoreFormatter.getRoundedPercentage(roundNativeSpeakerScore));
                params.put("Today Minutes", minutes);
                analyticsTracker.recordEventWithParams(AnalyticsEvent.COACH_SUMMARY_SCREEN_SHOWN, params);

            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("Today Lesson Count", dayStatsHandler.getLessonsFinishedToday());
                params.put("Today Total Words", totalCount);
                params.put("Today Needs Work", needsWorkCount);
                params.put("Today Mastered", masteredWordCount);
                params.put("Today EPS", ScoreFormatter.getRoundedPercentage(roundNativeSpeakerScore));
                params.put("Today Minutes", minutes);
                analyticsTracker.recordEventWithParams(AnalyticsEvent.PRACTICE_LOOP_DAY_SUMMARY_SHOWN, params);
            }
        }
    }

    /**
     * The lint suppression covers the integer argument passed to this string resource.
     */
    @SuppressLint("StringFormatInvalid")
    private String formatPhrasesPracticedCount(int totalCount) {
        return getString(R.string.pl_phrases_practiced_count, totalCount);
    }

    @Override
    public String getScreenIdentifier() {
        return "Practice Loop Day Summary Screen";
    }

    /**
     * Shows each learned sentence, colored by phoneme or stress result when the game type supports
     * it, otherwise as plain text.
     */
    private final class ExerciseAdapter extends ArrayAdapter<LearnedExercise> {

        private List<LearnedExercise> exercises;

        ExerciseAdapter(@NonNull Context context, int resource, @NonNull List<LearnedExercise> objects) {
            super(context, resource, objects);
            this.exercises = objects;
        }

        /**
         * Same recycling pattern as the lesson list; a null item leaves the recycled row's old
         * sentence.
         */
        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            ExerciseViewHolder viewHolder;

            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.practice_loop_report_screen_exercise_item, parent, false);

                //Init view holder
                viewHolder = new ExerciseViewHolder();
                viewHolder.sentence = (TextView) convertView.findViewById(R.id.exercise_sentence);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ExerciseViewHolder) convertView.getTag();
            }

            LearnedExercise item = exercises.get(position);

            if (item != null) {
                Spannable spannable = buildHighlightedText(item);
                // An empty result means no highlighting could be built, so the raw exercise text
                // is shown instead.
                CharSequence text = StringUtils.isNullOrEmpty(spannable.toString()) ? item.getExercise() : spannable;
                viewHolder.sentence.setText(text);
            }

            return convertView;
        }

        /**
         * Returns an empty spannable for a null item, unknown game type, empty text or an
         * unhandled game type; callers treat empty as "no highlighting".
         */
        private Spannable buildHighlightedText(LearnedExercise item) {
            GameType gameType = item != null ? GameType.from(item.getGameType()) : null;
            String exerciseText = null;

            if (item != null) {
                exerciseText = item.getExercise();
            }

            if (gameType == null || StringUtils.isNullOrEmpty(exerciseText)) {
                return new SpannableString("");
            }

            Spannable spannable;
            switch (gameType) {
                case PRONUNCIATION:
                case CONVERSATION:
                case VIDEO_CONVERSATION:
                    spannable = new SpannableString(item.getExercise());

                    // A phoneme is colored only if the helper accepts it against this text;
                    // unscored or NO_SCORE phonemes are drawn in the error color.
                    for (Phoneme phoneme : item.getPhonemes()) {
                        if (WordBankHelper.canShowResult(phoneme, exerciseText)) {
                            PhonemeScoreType scoreType = (phoneme.getScoreType() != null && phoneme.getScoreType() != PhonemeScoreType.NO_SCORE)
                                    ? phoneme.getScoreType() : PhonemeScoreType.ERROR;
                            // End index is inclusive, so one is added for the exclusive span end
                            // and clamped to the length; e.g. end 9 on a 9-character text gives 9,
                            // not 10.
                            int endIndex = (phoneme.getEndIndex() + 1) > exerciseText.length() ? exerciseText.length() : phoneme.getEndIndex() + 1;

                            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(scoreType.getColor())), phoneme.getStartIndex(), endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }

                    return spannable;
                case WORD_STRESS:
                case SENTENCE_STRESS:
                    spannable = new SpannableString(item.getExercise());

                    // Stress markers get the same inclusive-to-exclusive clamping as phonemes, and
                    // unscored markers count as incorrect.
                    for (WordStressMarker stressMarker : item.getStressMarkers()) {
                        if (WordBankHelper.canShowResult(stressMarker, exerciseText)) {
                            DecisionScoreType scoreType = (stressMarker.getDecisionScoreType() != null && stressMarker.getDecisionScoreType() != DecisionScoreType.NO_SCORE)
                                    ? stressMarker.getDecisionScoreType() : DecisionScoreType.INCORRECT;
                            int endIndex = (stressMarker.getEndIndex() + 1) > exerciseText.length() ? exerciseText.length() : stressMarker.getEndIndex() + 1;

                            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(scoreType.getColor())), stressMarker.getStartIndex(), endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // Stressed parts are also enlarged by 1.65 times over the same range
                            // as their color.
                            spannable.setSpan(new RelativeSizeSpan(1.65f), stressMarker.getStartIndex(), endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }

                    return spannable;
            }

            return new SpannableString("");
        }

        private final class ExerciseViewHolder {
            TextView sentence;
        }
    }
}
