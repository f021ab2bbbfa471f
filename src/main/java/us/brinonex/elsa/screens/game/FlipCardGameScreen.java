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
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.game.Game;
import us.brinonex.elsa.score.GameScoreCalculator;
import us.brinonex.elsa.score.ScoreType;
import us.brinonex.elsa.screens.game.GameBaseActivity;
import us.brinonex.elsa.screens.game.base.GameInterface;
import us.brinonex.elsa.screens.game.helper.GameScreenHelper;
import us.brinonex.elsa.screens.game.helper.UIHelper;
import us.brinonex.elsa.screens.widget.FlipAnimation;
import us.brinonex.elsa.screens.widget.WaveVisualizer.RecordButton;
import us.brinonex.elsa.sound.MusicHolder;
import us.brinonex.elsa.sound.SoundPlayer;
import us.brinonex.elsa.user.Language;
import us.brinonex.elsa.user.AccountHelper;
import us.brinonex.elsa.utils.AlertUtils;

/**
 * Game screen that presents each exercise of the challenge on a flip card.
 */

public class FlipCardGameScreen extends GameBaseActivity implements GameInterface {

    // Game menu.
    private UIHelper menuHelper;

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
    private GameScreenHelper speechHelper;

    /**
     * Exercises of the challenge; the list is read once in setupViews and indexed by
     * currentQuestionIndex.
     */
    private List<Exercise> exercises;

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
        // A level's game session has no lesson game.
        if (currentGame == null) {
            playLevelAsLesson();
        }

        // Setup content view.
        setContentView(R.layout.activity_game_flip_card_screen);

        // Setup views.
        setupViews(findViewById(android.R.id.content));
    }

    //------------------ Setup views - start -----------------

    // Setup views.
    private void setupViews(View rootView) {
        menuHelper = new UIHelper(this, this, rootView);

        // Setup speech helper.
        speechHelper = new GameScreenHelper(this, summaryTracker, player, recorderHelper, menuHelper);

        // Get all game exercises.
        exercises = getExercises();

        RelativeLayout primaryFace = (RelativeLayout)findViewById(R.id.primary_face);
        primaryFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flipping is blocked while recording or processing so the card stays on the face
                // being scored.
                if (!recorderHelper.isRecording() && !recorderHelper.isProcessing()) {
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
                if (player.isPlaying()) {
                    return;
                }

                final File imageObj = new File(getGlobalHintAudioPath());
                if (imageObj.exists()) {
                    player.playSound(imageObj, new SoundPlayer.SoundPlayerCallback() {
                        @Override
                        public void onStart() {
                            updateControls();
                        }

                        @Override
                        public void onUpdate() {
                        }

                        @Override
                        public void onFinished() {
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
                if (recorderHelper.isRecording() || player.isPlaying()
                        || recorderHelper.isProcessing()) {
                    return;
                }

                summaryTracker.onNativeSpeakerPlayButtonPress();

                // Play the exercise audio file
                final File audioObj = new File(getAudioFilePath());
                if (audioObj.exists()) {
                    player.playSound(audioObj, new SoundPlayer.SoundPlayerCallback() {
                        @Override
                        public void onStart() {
                            // Highlight the whole sentence in green
                            updateControls();
                            // The whole sentence turns green during playback; onPlaybackFinished
                            // resets it to plain underlines.
                            highlightScores(getCurrentSpeakingContent().getPhonemes(),
                                    getCurrentSpeakingContent().getStressMarkers(), true);
                        }

                        @Override
                        public void onUpdate() {
                        }

                        @Override
                        public void onFinished() {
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
                if (!recorderHelper.isRecording() && !recorderHelper.isProcessing()) {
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
                if (!recorderHelper.isRecording()) {
                    // Hints hide, the card turns to its front and highlights reset before the
                    // recorder starts.
                    prepareForRecording();
                    speechHelper.startRecording(textToScore);

                } else if (recorderHelper.isProcessing() || recorderHelper.isStopping()) {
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
                if (recorderHelper.isRecording() || player.isPlaying()) {
                    return;
                }

                // Play Audio file -> sound recorded by the USER
                final File audioObj = new File(AppDirectoryPath.USER_PRACTICE_SPEECH_PATH);
                if (audioObj.exists()) {
                    summaryTracker.onUserPlaybackButtonPress();
                    underlinePhonemes();

                    // Play sound
                    player.playSound(audioObj, new SoundPlayer.SoundPlayerCallback() {
                        @Override
                        public void onStart() {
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
                        public void onUpdate() {
                        }

                        @Override
                        public void onFinished() {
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
                summaryTracker.onSkipButtonPress();
                // Skip takes the same path as a finished exercise, so on the last one it ends the
                // game.
                advanceExercise();
            }
        });

        // Load first exercise.
        advanceExercise();
    }

    //------------------ Setup views - end -----------------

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
        player.onStop(); // Stop any sound that is being played.
        menuHelper.onMenuButtonPress(menuButton);
    }

    // Move to the next exercise.
    private void advanceExercise() {
        // Last exercise.
        if (isLastExercise()) {
            // On the last exercise the bar is filled to size(), e.g. index 4 of 5 shows 5 of 5,
            // before the game ends.
            progressBar.setProgress(currentQuestionIndex + 1);
            finishGame();

            // Move to the next exercise.
        } else {
            startNextExercise();
            // Set after startNextExercise so it shows how many exercises are done, e.g. 2 once
            // index 2 starts.
            progressBar.setProgress(currentQuestionIndex);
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
            currentQuestionIndex++;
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
                    if (AccountHelper.isVnTranslationEnabled()) {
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
        recorderHelper.setRecorderReady(); // Reset recording status.
        updateControls();
    }

    // Update score view.
    @Override
    protected void updateScoreView() {
        totalScoreView.setText(String.valueOf(gameHandler.getTotalScore()));
    }

    // Update hint view.
    private void updateHints() {
        if (stopped) {
            return;
        }

        boolean isTimerRunning = recorderHelper.isRecording();

        // Hints show only from the second attempt on and never while recording.
        hintsView.setVisibility(!isTimerRunning && attemptCount > 1 ? View.VISIBLE : View.GONE);
        // The first attempt gets an empty text, so the global hint is not given away early.
        hintsView.setText(attemptCount == 1 ? "" : getCurrentSpeakingContent().getGlobalHint());

        if (!isTimerRunning) {
            menuHelper.resetRecordButton();
        }
    }

    // Underline phonemes for record (again).
    private void underlinePhonemes() {
        // The text is set as SPANNABLE so getText can be cast to Spannable; this also clears
        // earlier spans.
        contentView.setText(getCurrentSpeakingContent().getSentence(), TextView.BufferType.SPANNABLE);
        Spannable span = (Spannable) contentView.getText();

        switch (currentGame.getGameType()) {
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

        switch (currentGame.getGameType()) {
            case PRONUNCIATION:
                for (Phoneme phoneme : phonemes) {
                    if (displayAll) {
                        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darker_green)), phoneme.getStartIndex(),
                                phoneme.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (phoneme.getScoreType() != null && phoneme.getScoreType() != PhonemeScoreType.NO_SCORE) {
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
        return !recorderHelper.isRecording() && !recorderHelper.isProcessing();
    }

    // Whether on last exercise.
    private boolean isLastExercise() {
        // With an empty list currentQuestionIndex -1 equals size()-1, so the game finishes at once.
        return currentQuestionIndex == (exercises.size() - 1);
    }

    private Exercise getCurrentExercise() {
        return exercises.get(currentQuestionIndex);
    }

    private SpeakingContent getCurrentSpeakingContent() {
        return getCurrentExercise().getSpeakingContent();
    }


    public boolean allowsSlideBack() {
        return false;
    }

    @Override
    public int currentExerciseIndex() {
        return (currentQuestionIndex);
    }

    public void updateControls() {
        if (stopped) {
            return;
        }
        updateHints();
        // Busy and playing states are read once so all controls agree in the same pass.
        boolean isAppBusy = isBusy();
        boolean isSoundPlaying = player.isPlaying();
        // Recording can still be started or stopped while busy; only sound playback disables it.
        recordButton.setEnabled(!isSoundPlaying);
        recordButton.setVisibility(recorderHelper.isProcessing() ? View.GONE : View.VISIBLE);
        playButton.setImageResource(R.drawable.wordaday_profile_icon_selector);
        playButton.setEnabled(!isAppBusy && !isSoundPlaying);
        // Skip is available only after at least one attempt, scored or counted from failures.
        skipButton.setEnabled(!isAppBusy && !isSoundPlaying && attemptCount > 1);
    }

    private boolean isBusy() {
        return recorderHelper.isRecording() || recorderHelper.isProcessing();
    }

    // Show the score.
    @Override
    public void onStreamFinished(final SpeechRecorderResult result) {

        // Every scored attempt counts, which enables skip and shows hints on the next
        // updateControls.
        attemptCount++;
        GameScoreCalculator scoreResult = new GameScoreCalculator(new GenericContent(
                getCurrentSpeakingContent().getSentence(),
                getCurrentSpeakingContent().getGlobalHint(),
                getCurrentSpeakingContent().getStressMarkers(),
                getCurrentSpeakingContent().getPhonemes()
                ),
                currentGame.getGameType(),
                result, summaryTracker);
        // Only the data for the game type is highlighted; the other list is passed empty.
        highlightByMode(scoreResult.getResultPhonemes(), scoreResult.getResultStressMarkers());
        final String text = getCurrentSpeakingContent().getSentence();

        updateResultEntry(speechHelper.getStreamId(text), currentQuestionIndex, text, scoreResult);

        // Give a sound feedback based on the score-type.
        final ScoreType scoreType = scoreResult.getScoreType();
        player.playSound(MusicHolder.getRandomScoreMusic(scoreType), SoundPlayer.SoundType.SYSTEM_SOUND, new SoundPlayer.SoundPlayerCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onUpdate() {
            }

            @Override
            public void onFinished() {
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
        saveLearnedWordToWordBank(speechHelper.getStreamId(text), currentQuestionIndex, getCurrentSpeakingContent().getSentence(), scoreType.getScoreType(),
                scoreResult.getResultStressMarkers(), scoreResult.getResultPhonemes(), scoreResult.getTotalScore());
        summaryTracker.onStreamFinished(speechHelper.getStreamInitInfo(text), text, scoreResult, result, speechHelper.getAverageUploadSpeed());
    }


    // Highlight stored scores.
    private void highlightByMode(List<Phoneme> phonemeList, List<WordStressMarker> markerList) {
        switch (currentGame.getGameType()) {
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
    public void restartLevel() {
        onRestartButtonPress();

        // Start the exercise again.
        currentQuestionIndex = -1;
        advanceExercise();
    }

    @Override
    public void quitLevel() {
        // Back to game screen.
        summaryTracker.onQuitLevel(getCurrentSpeakingContent().getSentence());
        closeScreen();
    }

    @Override
    public void onStreamFailed(boolean hintFlag) {
        // Failure count.
        failCount++;
        // A single failure does not count; the second and each later failure raise attemptCount.
        if (failCount >= 2) {
            attemptCount++;
        }

        updateControls();
    }

    @Override
    public List<TranscriptArpabet> currentTranscript() {
        return getCurrentSpeakingContent().getTranscriptionArpabet();
    }

    @Override
    public Game currentGame() {
        return currentGame;
    }

    // Return this activity.
    @Override
    public Activity getActivity() {
        return this;
    }

    // Update UI controls.
    @Override
    public void updateButtonVisibility() {
        updateControls();
    }

    @Override
    public boolean onTimeOut(boolean evenIfStreamInProgress) {
        return false;
    }

    @Override
    public void onStartShowingDotProgress() {
    }

    @Override
    public List<Phoneme> getDefaultPhonemes() {
        return getCurrentSpeakingContent().getPhonemes();
    }

    @Override
    public List<WordStressMarker> getDefaultStressMarkers() {
        return getCurrentSpeakingContent().getStressMarkers();
    }

    @Override
    public String getRefAudioUrl() {
        return getCurrentSpeakingContent().getAudioLink();
    }

    @Override
    public void resumeLevel() {
        updateControls();
    }

    @Override
    public boolean isScreenStopped() {
        return stopped;
    }

    @Override
    public int getExerciseId() {
        return getCurriculumIndex();
    }


    private void flipCard() {
        View rootLayout = findViewById(R.id.flip_layout);
        View primaryFace = findViewById(R.id.primary_face);
        View secondaryFace = findViewById(R.id.secondary_face);

        // The flip goes primary to secondary by default; when primary is GONE the card shows its
        // back, so the animation is reversed.
        FlipAnimation flipAnimation = new FlipAnimation(primaryFace, secondaryFace, null);

        if (primaryFace.getVisibility() == View.GONE) {
            flipAnimation.reverse();
        }

        rootLayout.startAnimation(flipAnimation);
    }



}
