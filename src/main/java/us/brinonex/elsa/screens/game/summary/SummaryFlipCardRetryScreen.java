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
import us.brinonex.elsa.api.speech.server.model.receiver.Phoneme;
import us.brinonex.elsa.api.speech.server.model.receiver.PhonemeScoreType;
import us.brinonex.elsa.api.speech.server.model.receiver.SpeechRecorderResult;
import us.brinonex.elsa.api.speech.server.model.receiver.StreamScoreType;
import us.brinonex.elsa.api.speech.server.model.receiver.TranscriptArpabet;
import us.brinonex.elsa.api.speech.server.model.receiver.WordScoreType;
import us.brinonex.elsa.api.speech.server.model.receiver.WordStressMarker;
import us.brinonex.elsa.config.FilePaths;
import us.brinonex.elsa.game.GameProgressTracker;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.scoring.CorrectnessScoreType;
import us.brinonex.elsa.sound.AudioPlayer;
import us.brinonex.elsa.screens.game.helper.ExerciseManager;
import us.brinonex.elsa.screens.game.helper.GameFeedbackView;
import us.brinonex.elsa.screens.game.helper.FeedbackView;
import us.brinonex.elsa.screens.game.base.GameBaseActivity;
import us.brinonex.elsa.screens.game.base.GameScreenCallback;
import us.brinonex.elsa.screens.widget.WaveVisualizer.RecordButton;

/**
 * Retry screen for one exercise of the current lesson, picked by the "question.index.key" extra;
 * it records, scores and colours a single sentence without moving on to other questions.
 */
public class SummaryFlipCardRetryScreen extends GameBaseActivity implements GameScreenCallback {
    private List<Exercise> exercises;
    private FeedbackView feedbackView;
    private ExerciseManager exerciseManager;
    private int attemptCount = 1;
    private TextView contentView, hintsView, totalScoreView;
    private RecordButton recordButton;
    private ImageView playButton;
    private us.brinonex.elsa.scoring.ScoreResult scoreResult;
    private String wordBankTab;
    private boolean isPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exercises = progressTracker.getLesson().getExercises();
        questionIndex = getIntent().getIntExtra("question.index.key", 0);
        wordBankTab = getIntent().getStringExtra("word.bank.tab");
        sessionTracker.trackRetryStart(wordBankTab, questionIndex);

        // When there is no exercise for the index, the screen finishes early and the views are
        // never set up; onScreenCreated still runs in both cases.
        if (exercises == null || getCurrentExercise() == null) {
            us.brinonex.elsa.utils.ToastUtils.showToast(getString(R.string.failed_to_retry));
            finish();
        } else {
            setContentView(R.layout.activity_game_flip_card_screen);
            View rootView = findViewById(android.R.id.content);
            setupViews(rootView);
        }

        onScreenCreated();
    }

    private void setupViews(View rootView) {
        feedbackView = new GameFeedbackView(this, rootView);
        exerciseManager = new ExerciseManager(this, sessionTracker, audioPlayer, recorderState, feedbackView);

        totalScoreView = (TextView) rootView.findViewById(R.id.total_score_view);
        contentView = (TextView) findViewById(R.id.content_view);
        hintsView = (TextView) findViewById(R.id.hints_view);
        LinearLayout sentenceLayout = (LinearLayout) findViewById(R.id.exercise_layout);
        sentenceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playing the model sound is ignored while recording, while a result is awaited or
                // while any audio already plays, so two sounds never overlap.
                if (recorderState.isRecording() || audioPlayer.isPlaying() || recorderState.isWaitingForResult()) {
                    return;
                }

                sessionTracker.trackSamplePlayed();

                String sampleSoundPath;
                // Conversation games play the sentence audio from the lesson folder; the other
                // games use the sample audio path.
                if (progressTracker.getGameType() == GameType.CONVERSATION) {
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
                    audioPlayer.play(soundFile, new AudioPlayer.PlaybackListener() {
                        @Override
                        public void onStart() {
                            refreshUi();
                            // While the model sound plays, the sentence is coloured all green
                            // through the isCorrect flag.
                            applyScoreSpans(getCurrentExercise().getPhonemes(), getCurrentExercise().getStressMarkers(), true);
                        }

                        @Override
                        public void onComplete() {
                            applySentenceSpans();
                            refreshUi();
                        }

                        @Override
                        public void onError() {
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
                if (recorderState.isRecording() || audioPlayer.isPlaying()) {
                    return;
                }

                // Only the last recording at the fixed user recording path can be replayed; if the
                // file does not exist an alert is shown instead.
                File soundFile = new File(FilePaths.USER_RECORDING_PATH);
                if (soundFile.exists()) {
                    sessionTracker.trackRecordingPlayed();
                    applySentenceSpans();

                    // Play the recorded sound.
                    audioPlayer.play(soundFile, new AudioPlayer.PlaybackListener() {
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
                        public void onComplete() {
                            if (isPaused) {
                                return;
                            }
                            refreshUi();
                        }

                        @Override
                        public void onError() {
                        }
                    });
                } else {
                    us.brinonex.elsa.utils.ToastUtils.showAlert(getString(R.string.no_voice_recorded));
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
        return audioBasePath + getUserFolder() + "/" + getLessonFolder() + "/" + getCurrentExercise().getAudioPath();
    }

    private void toggleRecording() {
        String text = getCurrentExercise().getSentence();
        // Toggling starts a recording when idle; a stop is sent only while recording and not yet
        // stopping or waiting, so repeated taps cannot stop twice.
        if (!recorderState.isRecording()) {
            resetRecordingUi();
            exerciseManager.startRecording(text);
        } else if (!recorderState.isWaitingForResult() && !recorderState.isStopping()) {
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
        sessionTracker.trackRetryExit(wordBankTab);
        audioPlayer.stop();
        finish();
    }

    private void refreshSentenceView() {
        applySentenceSpans();
    }

    private void showNativenessScore(SpeechRecorderResult result) {
        // The nativeness score is cast to int before the percent sign is added, so 87.9 shows as
        // "87%".
        totalScoreView.setText(String.valueOf((int) result.getNativenessScorePercentageUser() + "%"));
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

        final boolean isRecording = recorderState.isRecording();
        // Hints show only after at least one scored attempt and never while recording.
        hintsView.setVisibility(!isRecording && attemptCount > 1 ? View.VISIBLE : View.GONE);
        boolean isScoreCorrect = scoreResult != null && (scoreResult.getCorrectnessType() == CorrectnessScoreType.CORRECT);
        // The global hint text is set only after a first attempt that did not score CORRECT;
        // otherwise the text is cleared.
        boolean hasReachedThreshold = attemptCount != 1 && !isScoreCorrect;
        hintsView.setText(hasReachedThreshold ? getCurrentExercise().getGlobalHint() : "");

        // Reset the state of feedback view
        if (!isRecording) {
            feedbackView.reset();
        }
    }

    /**
     * Rebuilds the sentence with only the neutral markings: underlines for phoneme games and
     * enlarged stressed syllables for stress games, which clears any earlier score colours.
     */
    private void applySentenceSpans() {
        contentView.setText(getCurrentExercise().getSentence(), TextView.BufferType.SPANNABLE);
        Spannable textViewWithColor = (Spannable) contentView.getText();
        switch (progressTracker.getGameType()) {
            case PRONUNCIATION:
            case CONVERSATION:
                for (Phoneme phoneme : getCurrentExercise().getPhonemes()) {
                    int startIndex = phoneme.getStartIndex();
                    // Phoneme end indexes are inclusive, while setSpan takes an exclusive end, so
                    // one is added; a phoneme covering characters 3 to 5 becomes the span 3 to 6.
                    int endIndex = phoneme.getEndIndex() + 1;
                    textViewWithColor.setSpan(new UnderlineSpan(), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                break;
            case WORD_STRESS:
            case SENTENCE_STRESS:
                for (WordStressMarker stressMarker : getCurrentExercise().getStressMarkers()) {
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
        contentView.setText(getCurrentExercise().getSentence(), TextView.BufferType.SPANNABLE);
        Spannable textViewWithColor = (Spannable) contentView.getText();
        switch (progressTracker.getGameType()) {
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
        for (WordStressMarker sourceMarker : getCurrentExercise().getStressMarkers()) {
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
    public int getQuestionIndex() {
        return questionIndex;
    }

    @Override
    public void refreshUi() {
        if (isPaused) {
            return;
        }

        // Update UI based on results
        updateHints();

        boolean isRecording = isRecording();
        // This flag is true while any audio plays; recording and ear playback are disabled during
        // that time.
        boolean isDownloading = audioPlayer.isPlaying();

        // Change Record button icon respectively
        recordButton.setImageRes(isRecording ? R.drawable.mic_white_recording_selector : R.drawable.mic_white_selector);
        recordButton.setEnabled(!isDownloading);
        // Hide the record button while waiting for the result
        recordButton.setVisibility(recorderState.isWaitingForResult() ? View.GONE : View.VISIBLE);

        playButton.setImageResource(R.drawable.ear_icon_white_selector);
        playButton.setEnabled(!isRecording && !isDownloading);
    }

    @Override
    public void onRecordingResult(final SpeechRecorderResult result) {
        // The attempt count is raised before scoring, so after the first result it is 2 and the
        // hints view may be shown by updateHints.
        attemptCount++;

        final GenericContent sentenceContent = new GenericContent(getCurrentExercise().getSentence(), getCurrentExercise().getStressMarkers(), getCurrentExercise().getPhonemes());
        scoreResult = new us.brinonex.elsa.scoring.ScoreResult(sentenceContent, progressTracker.getGameType(), result);

        // Apply color feedback
        applyFeedback(scoreResult.getPhonemes(), scoreResult.getStressMarkers(), result.getStreamScoreType());

        // The score is saved before the feedback sound plays, so it is kept even if playback
        // fails.
        saveExerciseScore(exerciseManager.getAttemptResults(getCurrentExercise().getSentence()), questionIndex, getCurrentExercise().getSentence(), scoreResult);

        // Play sound based on score
        final CorrectnessScoreType feedbackType = scoreResult.getCorrectnessType();
        audioPlayer.play(us.brinonex.elsa.sound.FeedbackSounds.getSound(feedbackType), AudioPlayer.SoundType.SYSTEM_SOUND, new AudioPlayer.PlaybackListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete() {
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
                            us.brinonex.elsa.utils.ToastUtils.showAlert(getString(R.string.network_connection_alert));
                        }

                        break;

                    default:
                        refreshUi();
                        break;
                }
            }

            @Override
            public void onError() {
            }
        });

        String text = getCurrentExercise().getSentence();
        us.brinonex.elsa.screens.game.helper.feedback.model.ExerciseFeedback exerciseFeedback = exerciseManager.getFeedback(text);
        trackExerciseResult(exerciseFeedback != null ? exerciseFeedback.getFeedbackData() : null, questionIndex,
                getCurrentExercise().getSentence(), feedbackType.getScoreType(),
                scoreResult.getStressMarkers(), scoreResult.getPhonemes(), scoreResult.getScoreDetails());

        sessionTracker.trackRecordingResult(exerciseFeedback, text, scoreResult, result, exerciseManager.getRecordingInfo());
    }

    private void applyFeedback(List<Phoneme> phonemes, List<WordStressMarker> stressMarkers, String streamScoreType) {
        switch (progressTracker.getGameType()) {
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
                    us.brinonex.elsa.utils.ToastUtils.showToast(getResources().getString(R.string.elsa_can_identify));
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

    @Override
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
    public void onCleanup() {
    }

    @Override
    public boolean isProcessing() {
        return false;
    }

    @Override
    public GameProgressTracker getGameProgressTracker() {
        return progressTracker;
    }

    @Override
    public List<TranscriptArpabet> getTranscriptionArpabet2() {
        return getCurrentExercise().getTranscriptionArpabet();
    }

    @Override
    public void onBackPressed() {
        exitScreen();
    }

    @Override
    public String getAudioLink2() {
        return getCurrentExercise().getAudioLink();
    }

    @Override
    public List<Phoneme> getPhonemes2() {
        return getCurrentExercise().getPhonemes();
    }

    @Override
    public boolean isPlaybackBlocked(boolean isRecordingAction) {
        return false;
    }
}
