package us.brinonex.elsa.screens.game.summary;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.content.server.model.Exercise;
import us.brinonex.elsa.api.content.server.model.GenericContent;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType;
import us.brinonex.elsa.speech.api.model.receiver.SpeechRecorderResult;
import us.brinonex.elsa.api.speech.server.model.receiver.StreamScoreType;
import us.brinonex.elsa.api.speech.server.model.receiver.TranscriptArpabet;
import us.brinonex.elsa.speech.api.model.receiver.WordScoreType;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.game.Game;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.score.GameScoreCalculator;
import us.brinonex.elsa.score.ScoreType;
import us.brinonex.elsa.sound.MusicHolder;
import us.brinonex.elsa.sound.SoundPlayer;
import us.brinonex.elsa.screens.game.helper.GameScreenHelper;
import us.brinonex.elsa.screens.game.helper.UIHelper;
import us.brinonex.elsa.screens.game.GameBaseActivity;
import us.brinonex.elsa.screens.game.base.GameInterface;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.screens.widget.WaveVisualizer.RecordButton;

/**
 * Retry screen for one exercise of the current lesson, picked by the "question.index.key" extra;
 * it records, scores and colours a single sentence without moving on to other questions.
 */
public class SummaryFlipCardRetryScreen extends GameBaseActivity implements GameInterface {
    private List<Exercise> exercises;
    private UIHelper feedbackView;
    private GameScreenHelper exerciseManager;
    private int attemptCount = 1;
    private TextView contentView, hintsView, totalScoreView;
    private RecordButton recordButton;
    private ImageView playButton;
    private GameScoreCalculator scoreResult;
    private String wordBankTab;
    private boolean isPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exercises = getExercises();
        currentQuestionIndex = getIntent().getIntExtra("question.index.key", 0);
        wordBankTab = getIntent().getStringExtra("word.bank.tab");
        if (summaryTracker != null) {
            summaryTracker.updateWordBankSelection(wordBankTab, currentQuestionIndex);
        }

        // When there is no exercise for the index, the screen finishes early and the views are
        // never set up; onScreenCreated still runs in both cases.
        if (exercises == null || getContent() == null) {
            AlertUtils.showToast(getString(R.string.failed_to_retry));
            finish();
        } else {
            setContentView(R.layout.activity_game_flip_card_screen);
            View rootView = findViewById(android.R.id.content);
            setupViews(rootView);
        }

    }

    private void setupViews(View rootView) {
        feedbackView = new UIHelper(this, this, rootView);
        exerciseManager = new GameScreenHelper(this, summaryTracker, player, recorderHelper, feedbackView);

        totalScoreView = (TextView) rootView.findViewById(R.id.total_score_view);
        contentView = (TextView) findViewById(R.id.content_view);
        hintsView = (TextView) findViewById(R.id.hints_view);
        LinearLayout sentenceLayout = (LinearLayout) findViewById(R.id.exercise_layout);
        sentenceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playing the model sound is ignored while recording, while a result is awaited or
                // while any audio already plays, so two sounds never overlap.
                if (recorderHelper.isRecording() || player.isPlaying() || recorderHelper.isWaitingForResult()) {
                    return;
                }

                summaryTracker.onNativeSpeakerPlayButtonPress();

                String sampleSoundPath;
                // Conversation games play the sentence audio from the lesson folder; the other
                // games use the sample audio path.
                if (currentGame.getGameType() == GameType.CONVERSATION) {
                    // This game work with model sentence
                    sampleSoundPath = getSentenceAudioPath();
                } else {
                    // This game work with the phonemes or word
                    sampleSoundPath = getSampleAudioPath();
                }
                final File soundFile = new File(sampleSoundPath);
                // A missing model audio file is ignored without any message.
                if (soundFile.exists()) {
                    // Play the model sound.
                    player.playSound(soundFile, new SoundPlayer.SoundPlayerCallback() {
                        @Override
                        public void onStart() {
                            refreshUi();
                            // While the model sound plays, the sentence is coloured all green
                            // through the isCorrect flag.
                            applyScoreSpans(getContent().getPhonemes(), getContent().getStressMarkers(), true);
                        }

                        @Override
                        public void onFinished() {
                            applySentenceSpans();
                            refreshUi();
                        }

                        @Override
                        public void onUpdate() {
                        }
                    });
                }
            }
        });

        RoundCornerProgressBar gameProgressBar = (RoundCornerProgressBar) findViewById(R.id.game_progress_bar);
        gameProgressBar.setMax(exercises.size());

        // Setup the menu bar
        ImageView menuButton = (ImageView) rootView.findViewById(R.id.menu_bar);
        menuButton.setImageResource(R.drawable.close_icon_selector);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitScreen();
            }
        });

        recordButton = (RecordButton) rootView.findViewById(R.id.record_button);
        recordButton.setImageResId(R.drawable.mic_white_selector);
        recordButton.setRecorderWavColor(R.color.white);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleRecording();
            }
        });
        recordButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                toggleRecording();
                return true;
            }
        });

        playButton = (ImageView) rootView.findViewById(R.id.play_button);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If we're recording or playing, disable the play option
                if (recorderHelper.isRecording() || player.isPlaying()) {
                    return;
                }

                // Only the last recording at the fixed user recording path can be replayed; if the
                // file does not exist an alert is shown instead.
                File soundFile = new File(AppDirectoryPath.USER_PRACTICE_SPEECH_PATH);
                if (soundFile.exists()) {
                    summaryTracker.onUserPlaybackButtonPress();
                    applySentenceSpans();

                    // Play the recorded sound.
                    player.playSound(soundFile, new SoundPlayer.SoundPlayerCallback() {
                        @Override
                        public void onStart() {
                            // Callbacks can arrive after onStop, so UI updates are skipped while
                            // paused.
                            if (isPaused) {
                                return;
                            }
                            refreshUi();
                        }

                        @Override
                        public void onFinished() {
                            if (isPaused) {
                                return;
                            }
                            refreshUi();
                        }

                        @Override
                        public void onUpdate() {
                        }
                    });
                } else {
                    AlertUtils.showToast(getString(R.string.no_voice_recorded));
                }
            }
        });

        // Button which exits the screen.
        ImageView exitButton = (ImageView) findViewById(R.id.menu_bar);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitScreen();
            }
        });

        ImageView skipButton = (ImageView) rootView.findViewById(R.id.skip_button);
        skipButton.setVisibility(View.GONE);

        refreshSentenceView();
    }

    private String getSentenceAudioPath() {
        return getAudioPath();
    }

    private void toggleRecording() {
        String text = getContent().getSentence();
        // Toggling starts a recording when idle; a stop is sent only while recording and not yet
        // stopping or waiting, so repeated taps cannot stop twice.
        if (!recorderHelper.isRecording()) {
            resetRecordingUi();
            exerciseManager.startRecording(text);
        } else if (!recorderHelper.isWaitingForResult() && !recorderHelper.isStopping()) {
            exerciseManager.stopRecording(text);
            // The record button stays disabled until refreshUi enables it again after a result or
            // playback.
            recordButton.setEnabled(false);
        }
    }

    private void resetRecordingUi() {
        hintsView.setVisibility(View.INVISIBLE);
        totalScoreView.setVisibility(View.INVISIBLE);
        playButton.setEnabled(false);
        applySentenceSpans();
    }

    private void exitScreen() {
        // Pending recording work is cancelled and audio stopped before finish, so no callback
        // refers to a closed screen.
        exerciseManager.cancel(true);
        summaryTracker.trackWordBankQuestionPlayedEvent(wordBankTab);
        player.onStop();
        finish();
    }

    private void refreshSentenceView() {
        applySentenceSpans();
    }

    private void showNativenessScore(SpeechRecorderResult result) {
        // The nativeness score is cast to int before the percent sign is added, so 87.9 shows as
        // "87%".
        totalScoreView.setText(String.valueOf((int) (float) result.getNativenessScorePercentageUser() + "%"));
        totalScoreView.setVisibility(View.VISIBLE);
    }

    /**
     * Update the hint text and the feedback view.
     */
    private void updateHints() {
        // Views are left untouched while paused, since result and playback callbacks may arrive
        // after onStop.
        if (isPaused) {
            return;
        }

        final boolean isRecording = recorderHelper.isRecording();
        // Hints show only after at least one scored attempt and never while recording.
        hintsView.setVisibility(!isRecording && attemptCount > 1 ? View.VISIBLE : View.GONE);
        boolean isScoreCorrect = scoreResult != null && (scoreResult.getScoreType() == ScoreType.CORRECT);
        // The global hint text is set only after a first attempt that did not score CORRECT;
        // otherwise the text is cleared.
        boolean hasReachedThreshold = attemptCount != 1 && !isScoreCorrect;
        hintsView.setText(hasReachedThreshold ? getContent().getGlobalHint() : "");

        // Reset the state of feedback view
        if (!isRecording) {
            feedbackView.resetRecordButton();
        }
    }

    /**
     * Rebuilds the sentence with only the neutral markings: underlines for phoneme games and
     * enlarged stressed syllables for stress games, which clears any earlier score colours.
     */
    private void applySentenceSpans() {
        contentView.setText(getContent().getSentence(), TextView.BufferType.SPANNABLE);
        Spannable textViewWithColor = (Spannable) contentView.getText();
        switch (currentGame.getGameType()) {
            case PRONUNCIATION:
            case CONVERSATION:
                for (Phoneme phoneme : getContent().getPhonemes()) {
                    int startIndex = phoneme.getStartIndex();
                    // Phoneme end indexes are inclusive, while setSpan takes an exclusive end, so
                    // one is added; a phoneme covering characters 3 to 5 becomes the span 3 to 6.
                    int endIndex = phoneme.getEndIndex() + 1;
                    textViewWithColor.setSpan(new UnderlineSpan(), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                break;
            case WORD_STRESS:
            case SENTENCE_STRESS:
                for (WordStressMarker stressMarker : getContent().getStressMarkers()) {
                    int startIndex = stressMarker.getStartIndex();
                    // Stress marker end indexes are inclusive as well, so the span end is the
                    // marker end plus one.
                    int endIndex = stressMarker.getEndIndex() + 1;
                    textViewWithColor.setSpan(new RelativeSizeSpan(1.5f), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                break;
        }
    }

    /**
     * Rebuilds the sentence text from scratch and lays score colours and underline or size spans
     * over it; the spans used depend on the game type, and other game types get plain text.
     */
    private void applyScoreSpans(List<Phoneme> scorePhonemes, List<WordStressMarker> scoreStresses,
                                 boolean isCorrect) {
        contentView.setText(getContent().getSentence(), TextView.BufferType.SPANNABLE);
        Spannable textViewWithColor = (Spannable) contentView.getText();
        switch (currentGame.getGameType()) {
            case PRONUNCIATION:
            case CONVERSATION:
                for (Phoneme phoneme : scorePhonemes) {
                    int startIndex = phoneme.getStartIndex();
                    int endIndex = phoneme.getEndIndex() + 1;
                    // When isCorrect is set, every phoneme is painted green whatever its score
                    // type; this is how the model sound shows the target sentence while it plays.
                    if (isCorrect) {
                        textViewWithColor.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darker_green)),
                                startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (phoneme.getScoreType() != null && phoneme.getScoreType() != PhonemeScoreType.NO_SCORE) {
                        int color = (phoneme.getScoreType() == PhonemeScoreType.NORMAL) ?
                                getResources().getColor(R.color.darker_green) :
                                getResources().getColor(phoneme.getScoreType().getColor());
                        textViewWithColor.setSpan(new ForegroundColorSpan(color), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    textViewWithColor.setSpan(new UnderlineSpan(), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                break;
            case WORD_STRESS:
            case SENTENCE_STRESS:
                for (WordStressMarker stressMarker : scoreStresses) {
                    int startIndex = stressMarker.getStartIndex();
                    int endIndex = stressMarker.getEndIndex() + 1;

                    // Only markers that match one of the exercise's own stress markers on word
                    // bounds and letter bounds are enlarged, so a scored stress on the wrong
                    // syllable is coloured but not enlarged.
                    if (hasMatchingStressMarker(stressMarker)) {
                        textViewWithColor.setSpan(new RelativeSizeSpan(1.5f),
                                stressMarker.getStartIndex(),
                                stressMarker.getEndIndex() + 1,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    if (isCorrect) {
                        textViewWithColor.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darker_green)),
                                startIndex,
                                endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        WordScoreType scoreType = stressMarker.getWordScoreType();
                        if (scoreType != null) {
                            // Any stress score type other than NORMAL is shown in red; a null type
                            // gets no colour.
                            int color = scoreType == WordScoreType.NORMAL ? getResources().getColor(R.color.darker_green) : getResources().getColor(R.color.red);
                            textViewWithColor.setSpan(new ForegroundColorSpan(color),
                                    startIndex,
                                    endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
                break;
        }
    }

    private boolean hasMatchingStressMarker(WordStressMarker stressMarker) {
        for (WordStressMarker sourceMarker : getContent().getStressMarkers()) {
            if (sourceMarker.getWordStartIndex() == stressMarker.getWordStartIndex()
                    && sourceMarker.getWordEndIndex() == stressMarker.getWordEndIndex()
                    && sourceMarker.getStartIndex() == stressMarker.getStartIndex()
                    && sourceMarker.getEndIndex() == stressMarker.getEndIndex()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public int currentExerciseIndex() {
        return currentQuestionIndex;
    }

    @Override
    public void updateButtonVisibility() {
        refreshUi();
    }

    public void refreshUi() {
        if (isPaused) {
            return;
        }

        // Update UI based on results
        updateHints();

        boolean isRecording = isRecording();
        // This flag is true while any audio plays; recording and ear playback are disabled during
        // that time.
        boolean isDownloading = player.isPlaying();

        // Change Record button icon respectively
        recordButton.setImageRes(isRecording ? R.drawable.mic_white_recording_selector : R.drawable.mic_white_selector);
        recordButton.setEnabled(!isDownloading);
        // Hide the record button while waiting for the result
        recordButton.setVisibility(recorderHelper.isWaitingForResult() ? View.GONE : View.VISIBLE);

        playButton.setImageResource(R.drawable.ear_icon_white_selector);
        playButton.setEnabled(!isRecording && !isDownloading);
    }

    @Override
    public void onStreamFinished(final SpeechRecorderResult result) {
        // The attempt count is raised before scoring, so after the first result it is 2 and the
        // hints view may be shown by updateHints.
        attemptCount++;

        final GenericContent sentenceContent = new GenericContent(getContent().getSentence(), getContent().getStressMarkers(), getContent().getPhonemes());
        scoreResult = new GameScoreCalculator(sentenceContent, currentGame.getGameType(), result, summaryTracker);

        // Apply color feedback
        applyFeedback(scoreResult.getResultPhonemes(), scoreResult.getResultStressMarkers(), result.getStreamScoreType());

        // The score is saved before the feedback sound plays, so it is kept even if playback
        // fails.
        updateResultEntry(exerciseManager.getStreamId(getContent().getSentence()), currentQuestionIndex, getContent().getSentence(), scoreResult);

        // Play sound based on score
        final ScoreType feedbackType = scoreResult.getScoreType();
        player.playSound(MusicHolder.getRandomScoreMusic(feedbackType), SoundPlayer.SoundType.SYSTEM_SOUND, new SoundPlayer.SoundPlayerCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinished() {
                // The score appears only once the feedback sound completes; if playback reports an
                // error, nothing is shown.
                showNativenessScore(result);

                switch (feedbackType) {
                    case CORRECT:
                        refreshUi();
                        // This text overrides the hint set by refreshUi, so the order of these
                        // three calls matters.
                        hintsView.setText("Hey you are already green, you can move on now!");
                        hintsView.setVisibility(View.VISIBLE);

                        break;

                    case INCORRECT:
                    case ALMOST_CORRECT:
                        refreshUi();

                        // Network problem is found.
                        if (result.getLostPackets() >= 1) {
                            AlertUtils.showToast(getString(R.string.network_connection_alert));
                        }

                        break;

                    default:
                        refreshUi();
                        break;
                }
            }

            @Override
            public void onUpdate() {
            }
        });

        String text = getContent().getSentence();
        saveLearnedWordToWordBank(exerciseManager.getStreamId(text), currentQuestionIndex, text, feedbackType.getScoreType(),
                scoreResult.getResultStressMarkers(), scoreResult.getResultPhonemes(), scoreResult.getOverallScorePercentageUser());
        summaryTracker.onStreamFinished(exerciseManager.getStreamInitInfo(text), text, scoreResult, result,
                exerciseManager.getAverageUploadSpeed());
    }

    private void applyFeedback(List<Phoneme> phonemes, List<WordStressMarker> stressMarkers, String streamScoreType) {
        switch (currentGame.getGameType()) {
            case PRONUNCIATION:
            case CONVERSATION:
                // An empty list is passed for the unused kind of marker, so applyScoreSpans never
                // loops over null.
                applyScoreSpans(phonemes, new ArrayList<WordStressMarker>(), false);
                break;
            case WORD_STRESS:
            case SENTENCE_STRESS:
                // If the score is incorrect, do not give any feedback
                if (StreamScoreType.isIncorrect(streamScoreType)) {
                    AlertUtils.showToast(getResources().getString(R.string.elsa_can_identify));
                } else {
                    applyScoreSpans(new ArrayList<Phoneme>(), stressMarkers, false);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        refreshUi();
        // The exercise manager is null when onCreate finished early, so resume is guarded.
        if (exerciseManager != null) {
            exerciseManager.resume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pausing only once keeps the exercise manager from being paused twice between resumes.
        if (!isPaused) {
            isPaused = true;
            exerciseManager.pause();
        }
    }

    protected void restartOnResume() {
        // A restart request runs the same path as a normal resume: the pause flag is cleared, the
        // UI refreshed and the exercise manager resumed.
        onResume();
    }

    @Override
    public String getScreenName() {
        return "Elsa Summary Retry Screen";
    }

    @Override
    public void resumeLevel() {
    }

    @Override
    public boolean onTimeOut(boolean evenIfStreamInProgress) {
        return false;
    }

    @Override
    public Game currentGame() {
        return currentGame;
    }

    @Override
    public List<TranscriptArpabet> currentTranscript() {
        return getContent().getTranscriptionArpabet();
    }

    @Override
    public void onBackPressed() {
        exitScreen();
    }

    @Override
    public String getRefAudioUrl() {
        return getContent().getAudioLink();
    }

    @Override
    public List<Phoneme> getDefaultPhonemes() {
        return getContent().getPhonemes();
    }

    @Override
    public List<WordStressMarker> getDefaultStressMarkers() {
        return getContent().getStressMarkers();
    }

    @Override
    public void onStartShowingDotProgress() {
    }

    @Override
    public void onStreamFailed(boolean isDialogShowing) {
        refreshUi();
    }

    @Override
    public void quitLevel() {
        exitScreen();
    }

    @Override
    public void restartLevel() {
        applySentenceSpans();
        refreshUi();
    }

    @Override
    public boolean isScreenStopped() {
        return isPaused;
    }

    @Override
    public int getExerciseId() {
        return currentQuestionIndex;
    }
}
