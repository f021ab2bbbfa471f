package us.brinonex.elsa.screens.home.fragment.progress;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.speech.server.model.receiver.DecisionScoreType;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.learning.model.LearnedExercise;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.sound.SoundPlayer;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Rows of learned exercises; in header mode a row shows a capital-letter header and underlines the
 * search text, otherwise it colours each scored phoneme or stress marker.
 */
public class WordBankProgressAdapter extends ArrayAdapter<LearnedExercise> {
    private final Activity activity;
    private final List<LearnedExercise> exercises;
    private final boolean showAlphabetHeaders;
    private final String source;
    private final int itemLayoutId;
    private final String highlightText;

    /**
     * The list is kept by reference and shared with the superclass, so changes to it show on the
     * next getView.
     */
    public WordBankProgressAdapter(Activity activity, SoundPlayer soundPlayer, int itemLayoutId, List<LearnedExercise> exerciseList, boolean showAlphabetHeaders, String highlightText, String source) {
        super(activity, itemLayoutId, exerciseList);
        this.activity = activity;
        this.itemLayoutId = itemLayoutId;
        this.exercises = exerciseList;
        this.showAlphabetHeaders = showAlphabetHeaders;
        this.highlightText = highlightText;
        this.source = source;
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        View listItem = convertView;
        // A new row is inflated only when no recycled view is given; recycled rows reuse the
        // holder kept in the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            listItem = inflater.inflate(itemLayoutId, null);
            viewHolder = new ViewHolder();
            RelativeLayout secondLayout = listItem.findViewById(R.id.second_layout);
            viewHolder.alphabetText = listItem.findViewById(R.id.alphabet_text);

            TextView titleFirstScoreText = listItem.findViewById(R.id.first_title);
            TextView titleBestScoreText = listItem.findViewById(R.id.best_title);
            TextView titleRetryIconText = listItem.findViewById(R.id.retry_title);

            LinearLayout exerciseLayout = listItem.findViewById(R.id.exercise_layout);
            LinearLayout firstScoreLayout = listItem.findViewById(R.id.first_score_layout);
            LinearLayout bestScoreLayout = listItem.findViewById(R.id.best_score_layout);

            viewHolder.exerciseText = listItem.findViewById(R.id.exercise);
            viewHolder.playIcon = listItem.findViewById(R.id.exercise_play_icon);
            viewHolder.firstScoreText = listItem.findViewById(R.id.first_score);
            viewHolder.bestScoreText = listItem.findViewById(R.id.best_score);
            viewHolder.retryIcon = listItem.findViewById(R.id.retry);

            listItem.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) listItem.getTag();

        final LearnedExercise exercise = exercises.get(position);
        // Throws if an exercise has empty text, since charAt(0) is read before any check.
        String alphabet = String.valueOf(exercise.getExercise().charAt(0)).toUpperCase(Locale.ENGLISH);

        if (showAlphabetHeaders) {
            // A header shows on the first row and wherever the first letter differs from the row
            // above, e.g. "apple","ant","bee" gives headers A, -, B. The list is assumed sorted by
            // first letter.
            if (position == 0) {
                viewHolder.alphabetText.setVisibility(View.VISIBLE);
                viewHolder.alphabetText.setText(alphabet);
            } else {
                // Hidden first because a recycled row may still show a header from its last use.
                viewHolder.alphabetText.setVisibility(View.GONE);

                String prevAlphabet = String.valueOf(exercises.get(position - 1).getExercise().charAt(0)).toUpperCase(Locale.ENGLISH);
                if (!prevAlphabet.equals(alphabet)) {
                    viewHolder.alphabetText.setVisibility(View.VISIBLE);
                    viewHolder.alphabetText.setText(alphabet);
                }
            }

        } else {
            viewHolder.alphabetText.setVisibility(View.GONE);
            viewHolder.playIcon.setVisibility(View.GONE);
        }

        styleExerciseText(exercise, exercise.getExercise(), viewHolder);

        // first and best score
        int firstScore = exercise.getInitialScore();
        // A score of 0 shows "N/A" rather than "0%".
        String firstScoreText = (firstScore == 0) ? "N/A" : String.valueOf(firstScore + "%");
        viewHolder.firstScoreText.setText(firstScoreText);

        int bestScore = exercise.getBestScore();
        String bestScoreText = (bestScore == 0) ? "N/A" : String.valueOf(bestScore + "%");
        viewHolder.bestScoreText.setText(bestScoreText);

        // retry
        viewHolder.retryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity must be a ScreenBase or this cast throws on tap.
                new WordBankHelper((ScreenBase) activity, source).openLearnedExercise(exercise);
            }
        });

        return listItem;
    }

    /**
     * Returns early for empty text or an unknown game type, leaving the recycled row's old text in
     * place.
     */
    private void styleExerciseText(LearnedExercise exercise, String exerciseText, ViewHolder viewHolder) {
        if (StringUtils.isNullOrEmpty(exerciseText)) {
            return;
        }

        GameType gameType = GameType.from(exercise.getGameType());
        if (gameType == null) return;
        switch (gameType) {
            case PRONUNCIATION:
                PhonemeScoreType phonemeScoreType;
                if (!showAlphabetHeaders) {
                    viewHolder.exerciseText.setText(exerciseText, TextView.BufferType.SPANNABLE);
                    for (Phoneme phoneme : exercise.getPhonemes()) {
                        if (WordBankHelper.canShowResult(phoneme, exerciseText)) {
                            phonemeScoreType = PhonemeScoreType.ERROR;
                            // A phoneme with no score or NO_SCORE is coloured as ERROR.
                            if (phoneme.getScoreType() != null && phoneme.getScoreType() != PhonemeScoreType.NO_SCORE) {
                                phonemeScoreType = phoneme.getScoreType();
                            }
                            int endIndex;
                            // The end index is inclusive, so one is added; it is clamped to the
                            // text length so a phoneme past the end cannot throw.
                            if (phoneme.getEndIndex() + 1 > viewHolder.exerciseText.getText().length()) {
                                endIndex = viewHolder.exerciseText.getText().length();
                            } else {
                                endIndex = phoneme.getEndIndex() + 1;
                            }
                            ((Spannable) viewHolder.exerciseText.getText()).setSpan(new ForegroundColorSpan(activity.getResources().getColor(phonemeScoreType.getColor())), phoneme.getStartIndex(), endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    break;
                } else {
                    viewHolder.exerciseText.setText(exerciseText, TextView.BufferType.SPANNABLE);
                    ((Spannable) viewHolder.exerciseText.getText()).setSpan(new UnderlineSpan(), exerciseText.indexOf(highlightText), exerciseText.indexOf(highlightText) + highlightText.length(), 0);
                    break;
                }
            case WORD_STRESS:
            case SENTENCE_STRESS:
                if (!showAlphabetHeaders) {
                    DecisionScoreType decisionScoreType2;
                    viewHolder.alphabetText.setVisibility(View.GONE);
                    viewHolder.exerciseText.setText(exerciseText, TextView.BufferType.SPANNABLE);
                    final Spannable spanText = (Spannable) viewHolder.exerciseText.getText();
                    for (WordStressMarker marker : exercise.getStressMarkers()) {
                        if (WordBankHelper.canShowResult(marker, exerciseText)) {
                            // An explicit decision type wins; the word score string is decoded
                            // only when the decision type is null and the string is present.
                            if (marker.getDecisionScoreType() != null || (marker.getWordScoreType() == null)) {
                                decisionScoreType2 = marker.getDecisionScoreType();
                            } else {
                                decisionScoreType2 = DecisionScoreType.Companion.fromDecision(marker.getWordScoreType().getName());
                            }
                            // A missing or NO_SCORE decision is shown as INCORRECT.
                            if (decisionScoreType2 == null || decisionScoreType2 == DecisionScoreType.NO_SCORE) {
                                decisionScoreType2 = DecisionScoreType.INCORRECT;
                            }
                            // The end is not clamped here, unlike the pronunciation case, so
                            // markers must lie inside the text.
                            spanText.setSpan(new ForegroundColorSpan(activity.getResources().getColor(decisionScoreType2.getColor())), marker.getStartIndex(), marker.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // Stressed syllables are drawn 1.65 times larger.
                            spanText.setSpan(new RelativeSizeSpan(1.65f), marker.getStartIndex(), marker.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)viewHolder.exerciseText.getLayoutParams();
                    // The margin is set only in this branch and is never reset, so a recycled row
                    // keeps it.
                    params.bottomMargin = 8;
                    viewHolder.exerciseText.setLayoutParams(params);
                    break;
                } else {
                    viewHolder.exerciseText.setText(exerciseText, TextView.BufferType.SPANNABLE);
                    ((Spannable) viewHolder.exerciseText.getText()).setSpan(new UnderlineSpan(), exerciseText.indexOf(highlightText), exerciseText.indexOf(highlightText)+highlightText.length(), 0);
                    break;
                }
            case CONVERSATION:
            case VIDEO_CONVERSATION:
                if (!showAlphabetHeaders) {
                    viewHolder.exerciseText.setText(exerciseText, TextView.BufferType.SPANNABLE);
                    for (Phoneme phoneme2 : exercise.getPhonemes()) {
                        if (WordBankHelper.canShowResult(phoneme2, exerciseText)) {
                            phonemeScoreType = PhonemeScoreType.ERROR;
                            if (phoneme2.getScoreType() != null && phoneme2.getScoreType() != PhonemeScoreType.NO_SCORE) {
                                phonemeScoreType = phoneme2.getScoreType();
                            }
                            ((Spannable) viewHolder.exerciseText.getText()).setSpan(new ForegroundColorSpan(activity.getResources().getColor(phonemeScoreType.getColor())), phoneme2.getStartIndex(), phoneme2.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    break;
                } else {
                    viewHolder.exerciseText.setText(exerciseText, TextView.BufferType.SPANNABLE);
                    ((Spannable) viewHolder.exerciseText.getText()).setSpan(new UnderlineSpan(), exerciseText.indexOf(highlightText), exerciseText.indexOf(highlightText)+highlightText.length(), 0);
                    break;
                }
        }
    }

    private static final class ViewHolder {
        TextView alphabetText;
        TextView exerciseText;
        ImageView playIcon;
        TextView firstScoreText;
        TextView bestScoreText;
        ImageView retryIcon;
    }
}
