package us.brinonex.elsa.screens.game;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.brinonex.elsa.R;
import us.brinonex.elsa.contents.model.Challenge.Description;
import us.brinonex.elsa.api.content.server.model.Exercise;
import us.brinonex.elsa.api.content.server.model.GenericContent;
import us.brinonex.elsa.api.content.server.model.SpeakingContent;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType;
import us.brinonex.elsa.speech.api.model.receiver.SpeechRecorderResult;
import us.brinonex.elsa.api.speech.server.model.receiver.TranscriptArpabet;
import us.brinonex.elsa.speech.api.model.receiver.WordScoreType;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;
import us.brinonex.elsa.config.AppConfig;
import us.brinonex.elsa.game.GameConfig;
import us.brinonex.elsa.score.ScoreResult;
import us.brinonex.elsa.score.ScoreType;
import us.brinonex.elsa.screens.game.GameBaseActivity;
import us.brinonex.elsa.screens.game.base.GameScreenCallbacks;
import us.brinonex.elsa.screens.game.helper.GameController;
import us.brinonex.elsa.screens.game.helper.MenuHelper;
import us.brinonex.elsa.screens.widget.FlipAnimation;
import us.brinonex.elsa.screens.widget.WaveVisualizer.RecordButton;
import us.brinonex.elsa.sound.SoundMapper;
import us.brinonex.elsa.sound.SoundPlayer;
import us.brinonex.elsa.user.Language;
import us.brinonex.elsa.user.UserSettings;
import us.brinonex.elsa.utils.AlertUtils;

/**
 * Game screen that presents each exercise of the challenge on a flip card.
 */

public class FlipCardGameScreen extends GameBaseActivity implements GameScreenCallbacks {

    // Game menu.
    private MenuHelper menuHelper;

    // Total score.
    private TextView totalScoreView;

    // Sentence.
    private TextView contentView;

    // Hints for speaking and display word.
    private TextView hintsView;

    // Play and skip buttons.
    private ImageView playButton;
    private ImageView skipButton;

    // Record button.
    private RecordButton recordButton;

    // Menu button.
    private ImageView menuButton;

    // Progress bar.
    private RoundCornerProgressBar progressBar;

    // Game helper.
    private GameController speechHelper;

    /**
     * Exercises of the challenge; the list is read once in setupViews and indexed by
     * exerciseIndex.
     */
    private List<Exercise> exercises;
    /**
     * Starts at -1 so the first advanceExercise lands on index 0; getCurrentExercise is invalid
     * until then.
     */
    private int exerciseIndex = -1;

    // Attempt count (for each exercise).
    private int attemptCount = 1;
    /**
     * Failed recordings of the current exercise; from the second one on, each failure also counts
     * as an attempt.
     */
    private int failCount = 0;
    /**
     * Set in onStop and cleared in onResume; playback callbacks and updateControls check it so
     * they do not touch views after the screen stopped.
     */
    private boolean stopped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup content view.
        setContentView(R.layout.activity_game_flip_card_screen);

        // Setup views.
        setupViews(findViewById(android.R.id.content));
    }

    //------------------ Setup views - start -----------------

    // Setup views.
    private void setupViews(View rootView) {
        menuHelper = new MenuHelper(this, rootView);

        // Setup speech helper.
        speechHelper = new GameController(this, viewHelper, feedbackHelper, gameController, menuHelper);

        // Get all game exercises.
        exercises = challenge.getGameContent().getExercises();

        RelativeLayout primaryFace = (RelativeLayout)findViewById(R.id.primary_face);
        primaryFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flipping is blocked while recording or processing so the card stays on the face
                // being scored.
                if (!gameController.isRecording() && !gameController.isProcessing()) {
                    flipCard();
                }
            }
        });


        // Setup views.
        totalScoreView = (TextView) rootView.findViewById(R.id.total_score_view);
        contentView = (TextView) findViewById(R.id.content_view);
        hintsView = (TextView) findViewById(R.id.hints_view);

        // Global hints click listener.
        hintsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One sound at a time: a tap while audio plays is ignored.
                if (feedbackHelper.isPlaying()) {
                    return;
                }

                final File imageObj = new File(getGlobalHintPath());
                if (imageObj.exists()) {
                    feedbackHelper.play(imageObj, new SoundPlayer.PlaybackListener() {
                        @Override
                        public void onPlaybackStarted() {
                            updateControls();
                        }

                        @Override
                        public void onPlaybackUpdated() {
                        }

                        @Override
                        public void onPlaybackFinished() {
                            updateControls();
                        }
                    });
                }
            }
        });

        // Exercise layout click listener -> for sound playback.
        LinearLayout exerciseLayout = (LinearLayout) findViewById(R.id.exercise_layout);
        exerciseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reference audio only plays when nothing is recording, processing or playing,
                // since it shares the player with feedback sounds.
                if (gameController.isRecording() || feedbackHelper.isPlaying()
                        || gameController.isProcessing()) {
                    return;
                }

                viewHelper.onReferenceAudioPlayed();

                // Play the exercise audio file
                final File audioObj = new File(getAudioFilePath());
                if (audioObj.exists()) {
                    feedbackHelper.play(audioObj, new SoundPlayer.PlaybackListener() {
                        @Override
                        public void onPlaybackStarted() {
                            // Highlight the whole sentence in green
                            updateControls();
                            // The whole sentence turns green during playback; onPlaybackFinished
                            // resets it to plain underlines.
                            highlightScores(getCurrentSpeakingContent().getPhonemes(),
                                    getCurrentSpeakingContent().getStressMarkers(), true);
                        }

                        @Override
                        public void onPlaybackUpdated() {
                        }

                        @Override
                        public void onPlaybackFinished() {
                            // Underline record phoneme
                            underlinePhonemes();
                            updateControls();
                        }
                    });
                }
            }
        });

        // Get secondary face
        RelativeLayout secondaryFace = (RelativeLayout)findViewById(R.id.secondary_face);
        secondaryFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!gameController.isRecording() && !gameController.isProcessing()) {
                    flipCard();
                }
            }
        });

        View secondaryRelativeView = findViewById(R.id.secondary_relative_view);
        secondaryRelativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on the inner view count as taps on the whole back face, so the busy check
                // lives in one place.
                secondaryFace.performClick();
            }
        });


        // Progress bar.
        progressBar = (RoundCornerProgressBar) findViewById(R.id.game_progress_bar);
        // Progress counts exercises, so a bar at max means every exercise was left.
        progressBar.setMax(exercises.size());

        // Menu button.
        menuButton = (ImageView) rootView.findViewById(R.id.menu_bar);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu();
            }
        });

        // Recording button, next button and animation views.
        recordButton = (RecordButton) rootView.findViewById(R.id.record_button);
        recordButton.setImageResId(R.drawable.wordaday_mic_selector); // Set image resource for mic.
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String textToScore = getCurrentSpeakingContent().getSentence();

                // Start recording
                if (!gameController.isRecording()) {
                    // Hints hide, the card turns to its front and highlights reset before the
                    // recorder starts.
                    prepareForRecording();
                    speechHelper.startRecording(textToScore);

                } else if (gameController.isProcessing() || gameController.isStopping()) {
                    return;

                } else {
                    // Stop recording
                    speechHelper.stopRecording(textToScore);
                    // Stays disabled until the next updateControls call re-enables it.
                    recordButton.setEnabled(false); /*Disable recording button till the process is complete.*/
                }
            }
        });

        playButton = (ImageView) rootView.findViewById(R.id.play_button);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gameController.isRecording() || feedbackHelper.isPlaying()) {
                    return;
                }

                // Play Audio file -> sound recorded by the USER
                final File audioObj = new File(AppConfig.RECORDED_AUDIO_PATH);
                if (audioObj.exists()) {
                    viewHelper.onUserAudioPlayed();
                    underlinePhonemes();

                    // Play sound
                    feedbackHelper.play(audioObj, new SoundPlayer.PlaybackListener() {
                        @Override
                        public void onPlaybackStarted() {
                            // Ignore playback callbacks once the screen has stopped
                            if (stopped) {
                                return;
                            }

                            updateControls();
                            // Shows the active icon during playback; updateControls puts the
                            // normal icon back.
                            playButton.setImageResource(R.drawable.wordaday_profile_icon_active);
                        }

                        @Override
                        public void onPlaybackUpdated() {
                        }

                        @Override
                        public void onPlaybackFinished() {
                            // Ignore playback callbacks once the screen has stopped
                            if (stopped) {
                                return;
                            }

                            updateControls();
                        }
                    });

                } else {
                    AlertUtils.showToast(getString(R.string.no_voice_recorded));
                }
            }
        });

        skipButton = (ImageView) rootView.findViewById(R.id.skip_button);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewHelper.onExerciseSkipped();
                // Skip takes the same path as a finished exercise, so on the last one it ends the
                // game.
                advanceExercise();
            }
        });

        // Load first exercise.
        advanceExercise();
    }

    //------------------ Setup views - end -----------------

    private String getAudioFilePath() {
        // Paths are mediaDirectory + module + "/" + lesson + "/" + file; mediaDirectory must end
        // with a separator, as no "/" is inserted after it.
        return mediaDirectory
                + getModuleId()
                + "/" + getLessonId() + "/" + getCurrentSpeakingContent().getAudioPath();
    }

    private String getGlobalHintPath() {
        return mediaDirectory
                + getModuleId()
                + "/" + getLessonId()
                + "/" + getCurrentSpeakingContent().getAudioGlobalHintPath();
    }

    private void prepareForRecording() {
        hintsView.setVisibility(View.INVISIBLE);
        final View secondaryFace = findViewById(R.id.secondary_face);
        // Recording always happens on the front face, where the scored sentence is shown.
        if (secondaryFace.getVisibility() == View.VISIBLE) {
            flipCard();
        }
        playButton.setEnabled(false);
        underlinePhonemes();
    }

    // Menu button click callback method.
    private void showMenu() {
        // Pauses the speech flow and stops sound before the menu opens, so nothing plays behind
        // it.
        speechHelper.setPaused(true);
        feedbackHelper.stop(); // Stop any sound that is being played.
        menuHelper.show(menuButton);
    }

    // Move to the next exercise.
    private void advanceExercise() {
        // Last exercise.
        if (isLastExercise()) {
            // On the last exercise the bar is filled to size(), e.g. index 4 of 5 shows 5 of 5,
            // before the game ends.
            progressBar.setProgress(exerciseIndex + 1);
            finishGame();

            // Move to the next exercise.
        } else {
            startNextExercise();
            // Set after startNextExercise so it shows how many exercises are done, e.g. 2 once
            // index 2 starts.
            progressBar.setProgress(exerciseIndex);
        }
    }

    // Start the next exercise.
    private void startNextExercise() {
        // Does nothing while recording or processing, so a skip at that time keeps the current
        // exercise.
        if (!canLoadNext()) {
            return;
        }
        if (!isLastExercise()) {
            // Counters are per exercise and reset before the index moves, so hints and skip start
            // hidden and off.
            attemptCount = 1;
            failCount = 0;
            exerciseIndex++;
            onExerciseStarted();
            showExercise();
        }
    }

    // Show the given exercise.
    private void showExercise() {
        // Reset the sentence highlighting.
        underlinePhonemes();

        View secondaryFace = findViewById(R.id.secondary_face);
        if (secondaryFace.getVisibility() == View.VISIBLE) {
            flipCard();
        }

        // Set sentence and transcription text.
        TextView sentenceView = (TextView) findViewById(R.id.exercise_);
        sentenceView.setText(getCurrentSpeakingContent().getSentence());
        TextView pronounceView = (TextView) findViewById(R.id.exercise_pronounce);
        pronounceView.setText(Html.fromHtml(getCurrentSpeakingContent().getTranscription()));

        LinearLayout localizedDescriptionLayout = (LinearLayout) findViewById(
                R.id.localized_description_layout);
        // Old views are removed first so descriptions from the last exercise do not pile up.
        localizedDescriptionLayout.removeAllViews();

        List<Description> descriptions = getCurrentSpeakingContent().getDescription();
        LayoutInflater inflater = LayoutInflater.from(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins(0, 0, 0, 10);

        for (Description description : descriptions) {
            View view = inflater.inflate(R.layout.localized_pronunciation_layout,
                    (ViewGroup) localizedDescriptionLayout.getParent(), false);
            ImageView imageView = (ImageView) view.findViewById(R.id.country_flag);
            String languageCode = description.getLang();
            // Descriptions whose language code is unknown to Language are dropped.
            if (Language.containsCode(languageCode)) {
                imageView.setImageResource(Language.getFlagByCode(languageCode));
                TextView textView = (TextView) view.findViewById(R.id.description);
                textView.setTextColor(getResources().getColor(R.color.black));
                textView.setText(Html.fromHtml(description.getText()));

                // Display Vietnamese description only if enabled
                if (languageCode.equals(Language.VIETNAMESE.getLanguageCode())) {
                    if (UserSettings.isVietnameseDescriptionEnabled()) {
                        localizedDescriptionLayout.addView(view, params);
                    }
                } else {
                    localizedDescriptionLayout.addView(view, params);
                }
            }
        }

        updateScoreView();
        // The recorder state resets only after the new content is drawn, then the controls reflect
        // that state.
        gameController.resetRecordingState(); // Reset recording status.
        updateControls();
    }

    // Update score view.
    private void updateScoreView() {
        totalScoreView.setText(String.valueOf(getTotalScore()));
    }

    // Update hint view.
    private void updateHints() {
        if (stopped) {
            return;
        }

        boolean isTimerRunning = gameController.isRecording();

        // Hints show only from the second attempt on and never while recording.
        hintsView.setVisibility(!isTimerRunning && attemptCount > 1 ? View.VISIBLE : View.GONE);
        // The first attempt gets an empty text, so the global hint is not given away early.
        hintsView.setText(attemptCount == 1 ? "" : getCurrentSpeakingContent().getGlobalHint());

        if (!isTimerRunning) {
            menuHelper.refresh();
        }
    }

    // Underline phonemes for record (again).
    private void underlinePhonemes() {
        // The text is set as SPANNABLE so getText can be cast to Spannable; this also clears
        // earlier spans.
        contentView.setText(getCurrentSpeakingContent().getSentence(), TextView.BufferType.SPANNABLE);
        Spannable span = (Spannable) contentView.getText();

        switch (challenge.getGameType()) {
            case PRONUNCIATION:
                for (Phoneme phoneme : getCurrentSpeakingContent().getPhonemes()) {
                    // Phoneme end indexes are inclusive, hence +1 for the exclusive span end.
                    span.setSpan(new UnderlineSpan(), phoneme.getStartIndex(), phoneme.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                break;
            case WORD_STRESS:
            case SENTENCE_STRESS:
                for (WordStressMarker marker : getCurrentSpeakingContent().getStressMarkers()) {
                    // Stressed parts are drawn 1.5 times larger; end index is inclusive, hence +1.
                    span.setSpan(new RelativeSizeSpan(1.5f), marker.getStartIndex(), (marker.getEndIndex() + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                break;
        }
    }

    // Highlight scores.
    private void highlightScores(List<Phoneme> phonemes, List<WordStressMarker> stressMarkers, boolean displayAll) {
        contentView.setText(getCurrentSpeakingContent().getSentence(), TextView.BufferType.SPANNABLE);
        Spannable span = (Spannable) contentView.getText();

        switch (challenge.getGameType()) {
            case PRONUNCIATION:
                for (Phoneme phoneme : phonemes) {
                    if (displayAll) {
                        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darker_green)), phoneme.getStartIndex(),
                                phoneme.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (phoneme.getScoreType() != PhonemeScoreType.NO_SCORE) {
                        int color = phoneme.getScoreType() == PhonemeScoreType.NORMAL ? getResources().getColor(R.color.darker_green) : getResources().getColor(phoneme.getScoreType().getColor());
                        span.setSpan(new ForegroundColorSpan(color), phoneme.getStartIndex(),
                                phoneme.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    // Set underline
                    span.setSpan(new UnderlineSpan(), phoneme.getStartIndex(),
                            phoneme.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                break;

            case WORD_STRESS:
            case SENTENCE_STRESS:
                for (WordStressMarker marker : stressMarkers) {
                    int start = marker.getStartIndex();
                    int end = marker.getEndIndex() + 1;
                    // Only markers that equal one of the content's own markers in all four indexes
                    // are enlarged.
                    if (containsStressMarker(marker)) {
                        span.setSpan(new RelativeSizeSpan(1.5f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (displayAll) {
                        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darker_green)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (marker.getWordScoreType() != WordScoreType.NO_SCORE) {
                        int color = marker.getWordScoreType() == WordScoreType.NORMAL ? getResources().getColor(R.color.darker_green) : getResources().getColor(marker.getWordScoreType().getColor());
                        span.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                break;
        }
    }

    // Check if sentence contains stress marker.
    private boolean containsStressMarker(WordStressMarker wordStressMarker) {
        // Linear search over the content markers; matching needs word and character ranges alike.
        List<WordStressMarker> wordStressMarkers = getCurrentSpeakingContent().getStressMarkers();
        for (WordStressMarker marker : wordStressMarkers) {
            if ((marker.getWordStartIndex() == wordStressMarker.getWordStartIndex())
                    && (marker.getWordEndIndex() == wordStressMarker.getWordEndIndex())
                    && (marker.getStartIndex() == wordStressMarker.getStartIndex())
                    && (marker.getEndIndex() == wordStressMarker.getEndIndex())) {
                return true;
            }
        }
        return false;
    }

    // Check if the app is busy.
    private boolean canLoadNext() {
        return !gameController.isRecording() && !gameController.isProcessing();
    }

    // Whether on last exercise.
    private boolean isLastExercise() {
        // With an empty list exerciseIndex -1 equals size()-1, so the game finishes at once.
        return exerciseIndex == (exercises.size() - 1);
    }

    private Exercise getCurrentExercise() {
        return exercises.get(exerciseIndex);
    }

    private SpeakingContent getCurrentSpeakingContent() {
        return getCurrentExercise().getSpeakingContent();
    }


    @Override
    public boolean allowsSlideBack() {
        return false;
    }

    @Override
    public int getCurrentExerciseIndex() {
        return (exerciseIndex);
    }

    @Override
    public void updateControls() {
        if (stopped) {
            return;
        }
        updateHints();
        // Busy and playing states are read once so all controls agree in the same pass.
        boolean isAppBusy = isBusy();
        boolean isSoundPlaying = feedbackHelper.isPlaying();
        // Recording can still be started or stopped while busy; only sound playback disables it.
        recordButton.setEnabled(!isSoundPlaying);
        recordButton.setVisibility(gameController.isProcessing() ? View.GONE : View.VISIBLE);
        playButton.setImageResource(R.drawable.wordaday_profile_icon_selector);
        playButton.setEnabled(!isAppBusy && !isSoundPlaying);
        // Skip is available only after at least one attempt, scored or counted from failures.
        skipButton.setEnabled(!isAppBusy && !isSoundPlaying && attemptCount > 1);
    }

    private boolean isBusy() {
        return gameController.isRecording() || gameController.isProcessing();
    }

    // Show the score.
    @Override
    public void onRecordingResult(SpeechRecorderResult result) {

        // Every scored attempt counts, which enables skip and shows hints on the next
        // updateControls.
        attemptCount++;
        ScoreResult scoreResult = new ScoreResult(new GenericContent(
                getCurrentSpeakingContent().getSentence(),
                getCurrentSpeakingContent().getGlobalHint(),
                getCurrentSpeakingContent().getStressMarkers(),
                getCurrentSpeakingContent().getPhonemes()
                ),
                challenge.getGameType(),
                result);
        // Only the data for the game type is highlighted; the other list is passed empty.
        highlightByMode(scoreResult.getPhonemes(), scoreResult.getStressMarkers());
        final String text = getCurrentSpeakingContent().getSentence();

        logAttempt(speechHelper.getRecordingTime(getCurrentSpeakingContent().getSentence()), exerciseIndex, getCurrentSpeakingContent().getSentence(),
                scoreResult.getOverallResult(), scoreResult.getPhonemeResults(), scoreResult.getWordResults(), scoreResult.getStressResults(), scoreResult.getScore(), scoreResult.getFeedback());

        // Give a sound feedback based on the score-type.
        final ScoreType scoreType = scoreResult.getScoreType();
        feedbackHelper.play(SoundMapper.getSound(scoreType), SoundPlayer.SoundType.SYSTEM_SOUND, new SoundPlayer.PlaybackListener() {
            @Override
            public void onPlaybackStarted() {

            }

            @Override
            public void onPlaybackUpdated() {
            }

            @Override
            public void onPlaybackFinished() {
                updateScoreView();

                switch (scoreType) {
                    case CORRECT:
                        updateControls();
                        hintsView.setText("Hey you are already green, you can move on now!");
                        hintsView.setVisibility(View.VISIBLE);
                        break;
                    case INCORRECT:
                    case ALMOST_CORRECT:
                        updateControls();
                        // A scored result that lost packets gets a network warning, as the score
                        // may be off.
                        if (result.getLostPackets() >= 1){
                            AlertUtils.showToast(getString(R.string.network_connection_alert));
                        }
                        break;
                    default:
                        updateControls();
                        break;
                }
            }
        });
        // Score is cast to int, so fractional scores are cut off, e.g. 87.9 is saved as 87.
        saveScore(exerciseIndex, getCurrentSpeakingContent().getSentence(), getAudioFilePath(), scoreType.getScoreType(),
                scoreResult.getStressMarkers(), scoreResult.getPhonemes(), (int)scoreResult.getScore());
        String correctAudioPath = speechHelper.getReferenceAudioPath(text);
        viewHelper.onExerciseScored(correctAudioPath, text, scoreResult, result, speechHelper.getRecordingInfo());
    }


    // Highlight stored scores.
    private void highlightByMode(List<Phoneme> phonemeList, List<WordStressMarker> markerList) {
        switch (challenge.getGameType()) {
            case PRONUNCIATION:
                highlightScores(phonemeList, new ArrayList<WordStressMarker>(), false);
                break;

            case WORD_STRESS:
            case SENTENCE_STRESS:
                highlightScores(new ArrayList<Phoneme>(), markerList, false);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reset stopped back to false
        stopped = false;
        updateControls();
    }

    @Override
    public void onBackPressed() {
        showMenu();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Update onStop() variable
        if (!stopped) {
            stopped = true;
            speechHelper.onScreenStopped();
        }
    }

    @Override
    protected void onPermissionGranted() {
        // Calls onResume directly so the stopped flag clears and the controls refresh before the
        // recorder resumes.
        onResume();
        // The null check allows a grant that arrives before setupViews.
        if (speechHelper != null) {
            speechHelper.resumeRecorder();
        }

    }

    @Override
    public String getScreenName() {
        return "Elsa Curriculum Game Screen";
    }

    @Override
    public void restartGame() {
        resetGame();

        // Start the exercise again.
        exerciseIndex = -1;
        advanceExercise();
    }

    @Override
    public void exitGame() {
        // Back to game screen.
        viewHelper.onGameExited(getCurrentSpeakingContent().getSentence());
        finish();
    }

    @Override
    public boolean onRecordingFailed(boolean hintFlag) {
        // Failure count.
        failCount++;
        // A single failure does not count; the second and each later failure raise attemptCount.
        if (failCount >= 2) {
            attemptCount++;
        }

        updateControls();

        // Always false, whatever hintFlag is.
        return false;
    }

    @Override
    public List<TranscriptArpabet> getTranscriptionArpabet() {
        return getCurrentSpeakingContent().getTranscriptionArpabet();
    }

    @Override
    public GameConfig getGameConfig() {
        return challenge;
    }

    // Return this activity.
    @Override
    public Activity getActivity() {
        return this;
    }

    // Update UI controls.
    @Override
    public void refreshControls() {
        updateControls();
    }


    private void flipCard() {
        View rootLayout = findViewById(R.id.flip_layout);
        View primaryFace = findViewById(R.id.primary_face);
        View secondaryFace = findViewById(R.id.secondary_face);

        // The flip goes primary to secondary by default; when primary is GONE the card shows its
        // back, so the animation is reversed.
        FlipAnimation flipAnimation = new FlipAnimation(primaryFace, secondaryFace);

        if (primaryFace.getVisibility() == View.GONE) {
            flipAnimation.reverse();
        }

        rootLayout.startAnimation(flipAnimation);
    }



}
