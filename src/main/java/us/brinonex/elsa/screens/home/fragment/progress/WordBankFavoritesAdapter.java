package us.brinonex.elsa.screens.home.fragment.progress;

import android.app.Activity;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.List;
import java.util.Locale;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.speech.server.model.receiver.DecisionScoreType;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.learning.LearningEngine;
import us.brinonex.elsa.learning.model.FavoriteExercise;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.sound.SoundPlayer;
import us.brinonex.elsa.utils.FileUtils;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Lists favourite exercises with either alphabet headers and an underlined highlight, or
 * score-coloured phonemes and stress marks.
 */
public class WordBankFavoritesAdapter extends ArrayAdapter<FavoriteExercise> {

    private final Activity activity;
    private final SoundPlayer soundPlayer;
    private final int itemLayoutRes;
    private final List<FavoriteExercise> exercises;
    private final boolean alphabetHeaders;
    private final String highlight;
    private final LearningEngine learningEngine;
    private final String sourceScreen;

    public WordBankFavoritesAdapter(Activity activity, SoundPlayer soundPlayer, int itemLayoutRes,
                                    @NonNull List<FavoriteExercise> exercises, boolean alphabetHeaders,
                                    String highlight, String sourceScreen) {
        super(activity, itemLayoutRes, exercises);
        this.activity = activity;
        this.soundPlayer = soundPlayer;
        this.itemLayoutRes = itemLayoutRes;
        this.exercises = exercises;
        this.alphabetHeaders = alphabetHeaders;
        this.highlight = highlight;
        // The learning engine comes from the global context once, and it is shared by every row's
        // favourite toggle.
        this.learningEngine = GlobalContext.get(GlobalContext.LEARNING_ENGINE);
        this.sourceScreen = sourceScreen;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;

        // Rows are recycled. Every visibility and text set below must be applied on each bind, or
        // a reused view keeps the previous row's state.
        if (convertView == null) {
            //Layout Inflater
            convertView = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);
            viewHolder = new ViewHolder();
            RelativeLayout firstLayout = convertView.findViewById(R.id.second_layout);
            viewHolder.alphabetText = convertView.findViewById(R.id.alphabet_text);
            viewHolder.exerciseLayout = convertView.findViewById(R.id.exercise_layout);
            viewHolder.retryLayout = convertView.findViewById(R.id.retry_layout);
            viewHolder.exerciseText = convertView.findViewById(R.id.exercise);
            viewHolder.playIcon = convertView.findViewById(R.id.exercise_play_icon);
            ImageView playButton = convertView.findViewById(R.id.retry);
            viewHolder.favButton = convertView.findViewById(R.id.fav_button);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //Row data.
        final FavoriteExercise exercise = exercises.get(position);
        // Uppercasing with Locale.ENGLISH makes "a" and "A" share a header whatever the device
        // locale. charAt(0) requires non-empty exercise text.
        String firstChar = String.valueOf(exercise.getExercise().charAt(0)).toUpperCase(Locale.ENGLISH);

        // A header letter is shown only when this row's first letter differs from the previous
        // row's, so the list must already be grouped by first letter. With "apple", "Ant", "bee",
        // headers show at rows 0 (A) and 2 (B) but not at row 1.
        if (alphabetHeaders) {
            if (position == 0) {
                viewHolder.alphabetText.setVisibility(View.VISIBLE);
                viewHolder.alphabetText.setText(firstChar);
            } else {
                viewHolder.alphabetText.setVisibility(View.GONE);
                FavoriteExercise previousExercise = exercises.get(position - 1);
                if (!String.valueOf(previousExercise.getExercise().charAt(0)).toUpperCase(Locale.ENGLISH).equals(firstChar)) {
                    viewHolder.alphabetText.setVisibility(View.VISIBLE);
                    viewHolder.alphabetText.setText(firstChar);
                }
            }
        } else {
            // Without alphabet headers, both the letter and the play icon are hidden.
            viewHolder.alphabetText.setVisibility(View.GONE);
            viewHolder.playIcon.setVisibility(View.GONE);
        }

        String exerciseText = exercise.getExercise();
        styleExerciseText(exercise, exerciseText, viewHolder);

        //Play button on click listener.
        viewHolder.exerciseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while a sound is already playing, so sounds never overlap.
                if (!soundPlayer.isPlaying()) {
                    File elsaSound = new File(FileUtils.getPathToFavorites(exercise.getElsaSoundPath()));
                    // The favourites copy of the sound is tried first, then the summary path. If
                    // neither file exists, nothing plays.
                    if(!elsaSound.exists()){
                        elsaSound = new File(FileUtils.getModifiedPathToSummary(exercise.getElsaSoundPath()));
                    }
                    if(elsaSound.exists()){
                        // Play the sound.
                        soundPlayer.playSound(elsaSound, null);
                    }
                }
            }
        });

        boolean isBoundFav = learningEngine.isFavorite(exercise.getExercise(), exercise.getModuleId(),
                exercise.getLessonId(), exercise.getCurriculumExerciseId(), exercise.getCurriculumExerciseId());
        viewHolder.favButton.setImageResource(isBoundFav ? R.drawable.bookmark_tapped : R.drawable.bookmark);

        //Favorites button on click listener
        viewHolder.favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isExerciseFav = learningEngine.isFavorite(exercise.getExercise(), exercise.getModuleId(),
                        exercise.getLessonId(), exercise.getCurriculumExerciseId(), exercise.getCurriculumExerciseId());
                if(isExerciseFav){
                    //Exercise already fav, remove it.
                    learningEngine.removeFavorite(exercise.getExercise(), exercise.getModuleId(), exercise.getLessonId(),
                            exercise.getCurriculumExerciseId(), exercise.getCurriculumExerciseId(), true);
                } else {
                    learningEngine.saveOrUpdateWordToFavorites(null, exercise.getModuleId(), exercise.getLessonId(), exercise.getCurriculumExerciseId(),
                            exercise.getCurriculumExerciseId(), exercise.getGameType(), exercise.getExercise(), exercise.getScore(),
                            exercise.getStressMarkers(), exercise.getPhonemes(), true);
                }
                // isExerciseFav was read before the toggle, so a row that was a favourite now
                // shows the plain bookmark and a row that was not shows the tapped one.
                viewHolder.favButton.setImageResource(isExerciseFav ? R.drawable.bookmark : R.drawable.bookmark_tapped);
            }
        });

        //Retry button on click listener.
        viewHolder.retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Goto exercise screen.
                WordBankHelper helper = new WordBankHelper((ScreenBase) activity, sourceScreen);
                helper.openFavoriteExercise(exercise);
            }
        });

        return convertView;
    }

    private void styleExerciseText(FavoriteExercise exercise, String exerciseText, ViewHolder viewHolder) {
        if (StringUtils.isNullOrEmpty(exerciseText)) {
            return;
        }

        // Game types that cannot be resolved, or that the switch does not list, leave the text
        // view as it was before this call.
        GameType gameType = GameType.from(exercise.getGameType());
        if (gameType == null) {
            return;
        }

        switch (gameType) {
            case PRONUNCIATION:
                if (alphabetHeaders) {
                    // The SPANNABLE buffer type is what makes the cast of getText() to Spannable
                    // below valid.
                    viewHolder.exerciseText.setText(exerciseText, TextView.BufferType.SPANNABLE);
                    ((Spannable) viewHolder.exerciseText.getText()).
                            setSpan(new UnderlineSpan(), exerciseText.indexOf(highlight), exerciseText.indexOf(highlight) + highlight.length(), 0);
                } else {
                    viewHolder.exerciseText.setText(exerciseText, TextView.BufferType.SPANNABLE);
                    List<Phoneme> phonemeList = exercise.getPhonemes();
                    for (Phoneme phoneme : phonemeList) {
                        if (WordBankHelper.canShowResult(phoneme, exerciseText)) {
                            PhonemeScoreType scoreType = phoneme.getScoreType();
                            // An unscored phoneme that passes canShowResult is coloured as ERROR
                            // rather than left uncoloured.
                            if (scoreType == null || scoreType == PhonemeScoreType.NO_SCORE) {
                                scoreType = PhonemeScoreType.ERROR;
                            }
                            // Phoneme end indices are inclusive, so add 1 to get setSpan's
                            // exclusive end. The result is clamped to the text length so the span
                            // never runs past the text. For example, a phoneme at 3..5 in "hello"
                            // (length 5) gives 6, which is clamped to 5.
                            int endIndex = (phoneme.getEndIndex() + 1);
                            if (endIndex > viewHolder.exerciseText.getText().length()) {
                                endIndex = viewHolder.exerciseText.getText().length();
                            }
                            ((Spannable) viewHolder.exerciseText.getText()).
                                    setSpan(new ForegroundColorSpan(activity.getResources().getColor(scoreType.getColor())),
                                            phoneme.getStartIndex(),
                                            endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
                break;
            case WORD_STRESS:
            case SENTENCE_STRESS:
                if (alphabetHeaders) {
                    viewHolder.exerciseText.setText(exerciseText, TextView.BufferType.SPANNABLE);
                    ((Spannable) viewHolder.exerciseText.getText()).
                            setSpan(new UnderlineSpan(), exerciseText.indexOf(highlight), exerciseText.indexOf(highlight) + highlight.length(), 0);
                } else {
                    // The stress layout always hides the letter header, since this branch runs
                    // only when headers are off.
                    viewHolder.alphabetText.setVisibility(View.GONE);
                    viewHolder.exerciseText.setText(exerciseText, TextView.BufferType.SPANNABLE);
                    Spannable sb = (Spannable) viewHolder.exerciseText.getText();
                    List<WordStressMarker> markerList = exercise.getStressMarkers();
                    for (WordStressMarker marker : markerList) {
                        if (WordBankHelper.canShowResult(marker, exerciseText)) {
                            DecisionScoreType decisionScoreType;
                            // Fall back to the string word score type only when no decision type
                            // is set and the string is not empty.
                            if (marker.getDecisionScoreType() == null && !(marker.getWordScoreType() == null)) {
                                decisionScoreType = DecisionScoreType.Companion.fromDecision(marker.getWordScoreType().getName());
                            } else {
                                decisionScoreType = marker.getDecisionScoreType();
                            }

                            // A marker with no decision or NO_SCORE is still coloured, and it
                            // takes the INCORRECT colour.
                            if (decisionScoreType == null || decisionScoreType == DecisionScoreType.NO_SCORE) {
                                decisionScoreType = DecisionScoreType.INCORRECT;
                            }

                            /* Colour the stressed part and enlarge it */
                            sb.setSpan(new ForegroundColorSpan(activity.getResources().getColor(decisionScoreType.getColor())), marker.getStartIndex(), marker.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // Enlarge the stressed range 1.65 times relative to the surrounding
                            // text, over the same inclusive-to-exclusive range as the colour span.
                            sb.setSpan(new RelativeSizeSpan(1.65f), marker.getStartIndex(), marker.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }

                    /* Add space below the text */
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) viewHolder.exerciseText.getLayoutParams();
                    // LayoutParams margins are in pixels. The cast needs the text view's parent to
                    // be a LinearLayout.
                    param.bottomMargin = 8;
                    viewHolder.exerciseText.setLayoutParams(param);
                }
                break;
            case CONVERSATION:
            case VIDEO_CONVERSATION:
                if (alphabetHeaders) {
                    viewHolder.exerciseText.setText(exerciseText, TextView.BufferType.SPANNABLE);
                    ((Spannable) viewHolder.exerciseText.getText()).
                            setSpan(new UnderlineSpan(), exerciseText.indexOf(highlight), exerciseText.indexOf(highlight) + highlight.length(), 0);
                } else {
                    viewHolder.exerciseText.setText(exerciseText, TextView.BufferType.SPANNABLE);
                    List<Phoneme> phonemeList = exercise.getPhonemes();
                    for (Phoneme phoneme : phonemeList) {
                        if (WordBankHelper.canShowResult(phoneme, exerciseText)) {
                            PhonemeScoreType scoreType = phoneme.getScoreType();
                            if (scoreType == null || scoreType == PhonemeScoreType.NO_SCORE) {
                                scoreType = PhonemeScoreType.ERROR;
                            }
                            ((Spannable) viewHolder.exerciseText.getText()).
                                    setSpan(new ForegroundColorSpan(activity.getResources().getColor(scoreType.getColor())),
                                            phoneme.getStartIndex(),
                                            (phoneme.getEndIndex() + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Caches each row's views in the row's tag so that recycled rows skip findViewById.
     */
    private static final class ViewHolder {
        TextView alphabetText;
        LinearLayout exerciseLayout;
        LinearLayout retryLayout;
        TextView exerciseText;
        ImageView playIcon;
        ImageView favButton;
    }
}
