package us.brinonex.elsa.screens.game.intonation;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import us.brinonex.elsa.api.speech.server.model.post.websocket.IntonationTargetInfo;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.game.Game;
import us.brinonex.elsa.score.GameScoreCalculator;
import us.brinonex.elsa.score.ScoreType;
import us.brinonex.elsa.screens.game.helper.GameScreenHelper;
import us.brinonex.elsa.screens.game.helper.IntonationFeebackGenHelper;
import us.brinonex.elsa.screens.game.helper.UIHelper;
import us.brinonex.elsa.sound.MusicHolder;
import us.brinonex.elsa.sound.SoundPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.content.server.model.GenericContent;
import us.brinonex.elsa.api.speech.server.model.receiver.DurationType;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.SpeechRecorderResult;
import us.brinonex.elsa.speech.api.model.receiver.StressMarkerScoreType;
import us.brinonex.elsa.api.speech.server.model.receiver.TranscriptArpabet;
import us.brinonex.elsa.api.speech.server.model.receiver.WordProminenceMarker;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;
import us.brinonex.elsa.fonts.FiraSansMediumSpacableTextView;
import us.brinonex.elsa.screens.game.GameBaseActivity;
import us.brinonex.elsa.screens.widget.WaveVisualizer.RecordButton;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.ListUtils;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Intonation game: the learner says each sentence, and every word is drawn high or low, coloured,
 * and marked with arrows and speed icons from the server's prominence and duration result.
 */
public class IntonationGameScreen extends GameBaseActivity implements IntonationGameInterface {

    /**
     * One word of the current sentence, with inclusive character offsets into the sentence and the
     * stress marker whose offsets match exactly, or null if none does.
     */
    private static final class IntonationWord {
        private final String word;
        private final int startIndex;
        private final int endIndex;
        private final WordStressMarker stressMarker;

        private IntonationWord(String word, int startIndex, int endIndex, WordStressMarker stressMarker) {
            this.word = word;
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.stressMarker = stressMarker;
        }

        private WordStressMarker getStressMarker() {
            return stressMarker;
        }
    }

    private GameScreenHelper presenter;
    private UIHelper feedbackController;
    private RoundCornerProgressBar progressBar;
    private List<IntonationWord> words;
    private LinearLayout contentLayout;
    private ImageView speakerButton, earIcon, skipButton;
    private RecordButton recordButton;
    private RelativeLayout scorePercentageLayout;
    private TextView gamePercentage;
    private ProgressBar circularProgressBar;
    private GameScoreCalculator sentenceEvaluation;
    private SpeechRecorderResult recorderResult;
    private String wrongWords = "";
    private int attempts = 0;
    private int wrongAnswers = 0;
    private int helpCount = 0;
    private LinearLayout checkLayout, hintsLayout;
    private IntonationHelpController helpController;
    private TextView feedbackText;
    private View stopAudio;
    private boolean paused = false;
    // A sound asked for while the score's feedback sound plays waits here until that sound ends.
    private Runnable pendingAudio;
    private boolean feedbackSoundPlaying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without content nothing is set up. The views and presenter stay null, which is why
        // onResume and onDestroy check for null.
        if (currentGame == null) return;

        setContentView(R.layout.activity_intontaion_game_screen);
        initViews(findViewById(android.R.id.content));
    }

    /**
     * Splits the sentence on single spaces and records each word's inclusive start and end
     * offsets. With an empty or null sentence the list stays empty and showWords draws nothing.
     */
    private void parseWords() {
        words = new ArrayList<>();
        String sentence = getSentence();
        if (StringUtils.isNullOrEmpty(sentence)) return;

        String[] wordChunks = sentence.split(" ");
        int startIndex = 0; // Inclusive
        int endIndex; // Inclusive

        for (String w : wordChunks) {
            endIndex = w.length() + startIndex - 1;

            IntonationWord iWord = new IntonationWord(w, startIndex, endIndex, findStressMarker(startIndex, endIndex));
            words.add(iWord);

            // Skips the word's last character and the one separating space. The offsets only line
            // up with the markers while words are split by single spaces.
            startIndex = endIndex + 2;
        }
    }

    private void initViews(View rootView) {
        // Help Controller.
        helpController = new IntonationHelpController(this, rootView);

        // Feedback Controller.
        feedbackController = new UIHelper(this, this, rootView);

        // Presenter.
        presenter = new GameScreenHelper(this, summaryTracker, player, recorderHelper, feedbackController);

        progressBar = (RoundCornerProgressBar) findViewById(R.id.game_progress_bar);
        progressBar.setMax(getSentences().size());

        stopAudio = rootView.findViewById(R.id.stop_audio);
        stopAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.onStop();
                }

                stopAudio.setVisibility(View.GONE);
                refreshButtons();
            }
        });

        // Play recorded audio.
        earIcon = (ImageView) findViewById(R.id.ear_icon);
        earIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!recorderHelper.isRecording()) {
                    File audioFile = new File(AppDirectoryPath.USER_PRACTICE_SPEECH_PATH);
                    if (audioFile.exists()) {
                        summaryTracker.onUserPlaybackButtonPress();
                        playAudio(audioFile, new SoundPlayer.SoundPlayerCallback() {
                            @Override
                            public void onStart() {
                                refreshButtons();
                            }

                            @Override
                            public void onUpdate() {
                            }

                            @Override
                            public void onFinished() {
                                refreshButtons();
                            }
                        });
                    } else {
                        AlertUtils.showToast(getString(R.string.curriculum_no_voice_recorder));
                    }
                }
            }
        });

        contentLayout = (LinearLayout) findViewById(R.id.content_layout);

        // Exit
        ImageView menuBar = (ImageView) findViewById(R.id.menu_bar);
        menuBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmQuit();
            }
        });

        // Help
        ImageView helpButton = (ImageView) findViewById(R.id.help_button);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpController.show(false);
            }
        });

        // Speaker
        speakerButton = (ImageView) findViewById(R.id.speaker_button);
        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSentenceAudio(false);
            }
        });

        // Microphone
        recordButton = (RecordButton) rootView.findViewById(R.id.record_button);
        recordButton.setIntonationGameMode();
        recordButton.setImageResId(R.drawable.intonation_mic_selector);
        recordButton.setRecorderWavColor(R.color.intonation_mic_wav_color);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRecordClicked();
            }
        });

        recordButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onRecordClicked();
                // Returning true consumes the long press, so no click fires after it.
                return true;
            }
        });

        // Skip
        skipButton = (ImageView) rootView.findViewById(R.id.skip_button);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRecording()) {
                    summaryTracker.onSkipButtonPress();
                    nextSentence();
                }
            }
        });

        scorePercentageLayout = (RelativeLayout) findViewById(R.id.score_percentage_layout);
        gamePercentage = (TextView) findViewById(R.id.game_percentage);
        circularProgressBar = (ProgressBar) findViewById(R.id.circularProgressbar);
        // A full secondary progress draws the whole ring as the track behind the score.
        circularProgressBar.setSecondaryProgress(100);
        circularProgressBar.setMax(100);
        checkLayout = (LinearLayout) findViewById(R.id.elsa_check_layout);
        checkLayout.setVisibility(View.GONE);

        //Hints
        hintsLayout = (LinearLayout) findViewById(R.id.hints_layout);
        feedbackText = (TextView) findViewById(R.id.feedback);

        if (!helpController.wasShown()) {
            helpController.showIntro();
        } else {
            nextSentence();
        }
    }

    protected void reloadScreen() {
        // Reloading only re-runs the resume path, refreshing buttons and resuming the presenter.
        onResume();
    }

    @Override
    public void onBackPressed() {
        confirmQuit();
    }

    @Override
    protected void onDestroy() {
        if (helpController != null) {
            helpController.release();
        }
        super.onDestroy();
    }

    /**
     * paused is cleared before refreshButtons, because refreshButtons returns straight away while
     * paused is set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (presenter != null) refreshButtons();
        if (presenter != null) presenter.resume();
    }

    /**
     * A second tap stops recording only when the recorder is neither processing nor already
     * stopping. The button is disabled until refreshButtons runs again, so a repeated tap cannot
     * stop twice.
     */
    private void onRecordClicked() {
        String sentence = getSentence();
        if (!recorderHelper.isRecording()) {
            clearRecording();
            presenter.startRecording(sentence);
        } else if (!recorderHelper.isProcessing() && !recorderHelper.isStopping()) {
            presenter.stopRecording(sentence);
            recordButton.setEnabled(false);
        }
    }

    /**
     * On the last sentence the bar is filled and the game ends. Otherwise all per-sentence state
     * is reset before the new words are drawn and the reference audio autoplays.
     */
    private void nextSentence() {
        if (isLastQuestionShowing()) {
            progressBar.setProgress(currentQuestionIndex + 1);
            finishGame();
        } else {
            // The index has to move before parseWords, which reads the sentence and its markers
            // through the current content.
            currentQuestionIndex++;
            parseWords();
            feedbackController.hideDotProgress();
            sentenceEvaluation = null;
            recorderResult = null;
            attempts = 0;
            wrongAnswers = 0;
            helpCount = 0;
            pendingAudio = null;
            wrongWords = "";
            scorePercentageLayout.setVisibility(View.GONE);

            progressBar.setProgress(currentQuestionIndex + 1);

            refreshWordsPlain();

            resetAudio();
            playSentenceAudio(true);
            refreshButtons();
            startSentence();
        }
    }

    /**
     * The presenter is cancelled and audio is stopped before the dialog opens, so nothing keeps
     * running behind it. Cancel only refreshes the buttons and does not resume anything.
     */
    private void confirmQuit() {
        presenter.cancel(true);
        player.onStop();

        // On back button pressed
        AlertUtils.showYesNoDialog(this, getResources().getString(R.string.test_quit_confirmation_title), getResources().getString(R.string.test_quit_confirmation_description), new AlertUtils.YesNoCallBack() {
            @Override
            public void onNoButtonPress() {
                refreshButtons();
            }

            @Override
            public void onYesButtonPress() {
                onQuitConfirmed();
            }
        });
    }

    public void showNextSentence() {
        nextSentence();
    }

    public void onQuitConfirmed() {
        // The quit event is reported only when the help overlay is not on screen.
        if (helpController == null || !helpController.isShowing()) {
            summaryTracker.onQuitLevel(getCurrentContent().getSentence());
        }

        finish();
    }

    /**
     * Called before each new recording, so the result, the hints and the score from the previous
     * try are all gone while recording.
     */
    private void clearRecording() {
        sentenceEvaluation = null;
        recorderResult = null;
        wrongWords = "";
        hintsLayout.setVisibility(View.GONE);
        scorePercentageLayout.setVisibility(View.GONE);
        clearPendingAudio();
        hideResults();
        refreshButtons();
    }

    private void hideResults() {
        showWords(false);
    }

    private void refreshWordsPlain() {
        hideResults();
    }

    private void updateWordsForResult() {
        showWords(sentenceEvaluation != null && !sentenceEvaluation.isShowErrorNotice());
    }

    /**
     * Returns false only when the result reports a prominence error for this word. With no
     * expected marker, only an "error" whose feedback is "lower" counts as wrong. Every missing or
     * empty field counts as correct.
     */
    private boolean isProminenceCorrect(WordProminenceMarker resultMarker, WordStressMarker expectedMarker) {
        if (expectedMarker == null) {
            // If result marker is not null, and it says this word is too high, we focus that
            // as wrongly high.
            return resultMarker == null || StringUtils.isNullOrEmpty(resultMarker.getProminence()) ||
                    !resultMarker.getProminence().equalsIgnoreCase("error") ||
                    StringUtils.isNullOrEmpty(resultMarker.getProminenceFeedback()) ||
                    !resultMarker.getProminenceFeedback().equalsIgnoreCase("lower");
        }

        boolean correct = true;
        if (resultMarker != null) {
            // If the result prominence is error, then we check as below;
            if (!StringUtils.isNullOrEmpty(resultMarker.getProminence()) &&
                    resultMarker.getProminence().equalsIgnoreCase("error")) {
                String expectedProminenceFeedback = resultMarker.getProminenceFeedback();
                String resultProminenceFeedback = expectedMarker.getProminence();

                if (!StringUtils.isNullOrEmpty(expectedProminenceFeedback) &&
                        !StringUtils.isNullOrEmpty(resultProminenceFeedback)) {
                    // If the feedback asks for the expected prominence, the word missed it.
                    if (StringUtils.equals(expectedProminenceFeedback, resultProminenceFeedback)) {
                        correct = false;
                    } else {
                        correct = true;
                    }
                }
            }
        }

        return correct;
    }

    /**
     * Same shape as isProminenceCorrect, applied to duration. With no expected marker, only an
     * "error" whose feedback is "faster" counts as wrong.
     */
    private boolean isDurationCorrect(WordProminenceMarker resultMarker, WordStressMarker expectedMarker) {
        if (expectedMarker == null) {
            // If result marker is not null, and it says this word is too slow, we focus that
            // as wrongly slow.
            return  resultMarker == null || StringUtils.isNullOrEmpty(resultMarker.getDuration()) ||
                    !resultMarker.getDuration().equalsIgnoreCase("error") ||
                    StringUtils.isNullOrEmpty(resultMarker.getDurationFeedback()) ||
                    !resultMarker.getDurationFeedback().equalsIgnoreCase("faster");
        }

        boolean correct = true;
        if (resultMarker != null) {
            // If the result duration is error, then we check as below;
            if (!StringUtils.isNullOrEmpty(resultMarker.getDuration()) &&
                    resultMarker.getDuration().equalsIgnoreCase("error")) {
                String durationFeedback = resultMarker.getDurationFeedback();
                String resultDurationFeedback = expectedMarker.getDuration();

                // An expected "normal" duration paired with "faster" feedback is also wrong,
                // whatever the comparison below returns.
                boolean specialCaseA = false;
                if (!StringUtils.isNullOrEmpty(resultDurationFeedback) && !StringUtils.isNullOrEmpty(durationFeedback)) {
                    specialCaseA = resultDurationFeedback.equalsIgnoreCase("normal") &&
                            durationFeedback.equalsIgnoreCase("faster");
                }

                if (!StringUtils.isNullOrEmpty(durationFeedback) && !StringUtils.isNullOrEmpty(resultDurationFeedback)) {
                    // If the feedback asks for the expected duration, or the special case is true, the word missed it.
                    if (StringUtils.equals(durationFeedback, resultDurationFeedback) ||
                            specialCaseA) {
                        correct = false;
                    } else {
                        correct = true;
                    }
                }
            }
        }

        return correct;
    }

    private void playSentenceIfIdle() {
        if (paused) return;
        if (!recorderHelper.isRecording()) {
            feedbackController.resetRecordButton();
        }
    }

    /**
     * The label is capped at 100%. The circle gets the raw score, and its max was set to 100 in
     * initViews.
     */
    private void updateScore() {
        if (sentenceEvaluation == null || sentenceEvaluation.isShowErrorNotice()) {
            scorePercentageLayout.setVisibility(View.GONE);
            return;
        }

        scorePercentageLayout.setVisibility(View.VISIBLE);
        int score = (int) sentenceEvaluation.getOverallScorePercentage();
        gamePercentage.setText((score > 100 ? 100 : score) + "%");
        circularProgressBar.setProgress(score);
    }

    /**
     * The word results are hidden while the reference sentence plays and restored when it ends.
     * Nothing plays while recording.
     */
    private void playSentenceAudio(boolean autoplayed) {
        if (isRecording()) return;
        playAudio(new File(getAudioFilePath()), new SoundPlayer.SoundPlayerCallback() {

            @Override
            public void onStart() {
                // The click sound is played only for a tap, not for the autoplay at the start of a
                // sentence.
                if (!autoplayed) {
                    summaryTracker.onNativeSpeakerPlayButtonPress();
                }
                refreshButtons();
                hideResults();
            }

            @Override
            public void onUpdate() {
            }

            @Override
            public void onFinished() {
                refreshButtons();
                updateWordsForResult();
            }
        });
    }

    /**
     * Needs an exact match on both offsets. The first matching marker wins, and null means the
     * word has no expected stress.
     */
    private WordStressMarker findStressMarker(int startIndex, int endIndex) {
        List<WordStressMarker> markers = getCurrentContent().getStressMarkers();
        for (WordStressMarker marker : markers) {
            if (marker.getWordStartIndex() == startIndex &&
                    marker.getWordEndIndex() == endIndex) {
                return marker;
            }
        }

        return null;
    }

    /**
     * Unlike findStressMarker, the end offset only has to be at or before the word's end, so a
     * result marker that ends early still counts. The first match wins. Null or empty input gives
     * null, and the word is then treated as not evaluated.
     */
    private WordProminenceMarker findProminenceMarker(int startIndex, int endIndex,
                                                      List<WordProminenceMarker> markers) {
        if (ListUtils.isNullOrEmpty(markers)) return null;
        for (WordProminenceMarker marker : markers) {
            if (marker.getWordStartIndex() == startIndex &&
                    marker.getWordEndIndex() <= endIndex) {
                return marker;
            }
        }

        return null;
    }

    /**
     * Rebuilds every word view from scratch. showPlayResult is false while the reference audio
     * plays or before any result, so no word then has a result marker, and every word is drawn
     * plain and uncoloured at its expected height.
     */
    private void showWords(boolean showPlayResult) {
        contentLayout.removeAllViews();
        // Reset here because this method appends one hint per wrong word. Without the reset, hints
        // would pile up on every redraw.
        wrongWords = "";

        LayoutInflater inflater = LayoutInflater.from(this);
        if (ListUtils.isNullOrEmpty(words)) {
            hintsLayout.setVisibility(View.GONE);
            return;
        }

        List<WordProminenceMarker> wordProminenceMarkers = null;
        if (showPlayResult && recorderResult != null) {
            wordProminenceMarkers = recorderResult.getWordProminenceMarkers();
        }

        for (IntonationWord word : words) {
            View itemView = inflater.inflate(R.layout.intonation_word_entry, contentLayout, false);
            WordStressMarker stresskMarker = word.getStressMarker();
            String wordProminence = stresskMarker != null ? stresskMarker.getProminence() : "";
            String wordDuration = stresskMarker != null ? stresskMarker.getDuration() : "";

            // When setting text through the spannable, text need to be converted like this 1st.
            SpannableString ss = new SpannableString(word.word);

            WordProminenceMarker prominenceMarker = findProminenceMarker(
                    word.startIndex, word.endIndex, wordProminenceMarkers);

            boolean prominenceCorrect = isProminenceCorrect(prominenceMarker, word.stressMarker);
            boolean durationCorrect = isDurationCorrect(prominenceMarker, word.stressMarker);
            IntonationFeebackGenHelper wordColorHelper = new IntonationFeebackGenHelper();
            String wrongWord = wordColorHelper.getFeedback(
                    word.word, prominenceMarker, prominenceCorrect, durationCorrect);

            boolean prominenceHigh = false;
            boolean showUpProminenceError = false;
            boolean showDownProminenceError = false;
            boolean showDurationError = false;
            // -1 means no result colour, which leaves the view's default colour in place. It is
            // only replaced when a result marker exists.
            int textColor = -1;

            // Word prominence.
            if (word.getStressMarker() != null) {
                prominenceHigh = StressMarkerScoreType.fromScore(wordProminence) == StressMarkerScoreType.HIGH;
                // With a result, the word is drawn where the learner actually placed it. An
                // expected high that was correct stays high. An expected low that was wrong is
                // lifted high. Every other case is drawn low.
                if (prominenceMarker != null) {
                    if ((prominenceHigh && prominenceCorrect) ||
                            (!prominenceHigh && !prominenceCorrect)) {
                        prominenceHigh = true;
                    } else {
                        prominenceHigh = false;
                    }
                }

                if (prominenceMarker != null && !prominenceCorrect) {
                    // The arrow is chosen from the expected prominence: an up arrow for a missed
                    // high, a down arrow for a missed low.
                    if (StressMarkerScoreType.fromScore(wordProminence) == StressMarkerScoreType.HIGH) {
                        showUpProminenceError = true;
                    } else {
                        showDownProminenceError = true;
                    }
                }

                if (prominenceMarker != null && !durationCorrect) {
                    showDurationError = true;
                }
            } else {
                // A word with no expected stress is drawn high only when the learner stressed it
                // wrongly, and always gets the down arrow.
                if (prominenceMarker != null) {
                    prominenceHigh = !prominenceCorrect;
                    if (!prominenceCorrect) {
                        showDownProminenceError = true;
                    }

                    if (!durationCorrect) {
                        showDurationError = true;
                    }
                }
            }

            // Word color.
            boolean wordFullyCorrect = (prominenceCorrect && durationCorrect);
            if (prominenceMarker != null) {
                int colorCode = wordFullyCorrect ? R.color.intonation_word_green_color :
                        R.color.intonation_word_red_color;

                textColor = getResources().getColor(colorCode);

                // Only words that are both evaluated and wrong add their helper text to the hint
                // line, joined by single spaces.
                if (!wordFullyCorrect && !StringUtils.isNullOrEmpty(wrongWord)) {
                    if (!StringUtils.isNullOrEmpty(wrongWords)) {
                        wrongWords += " ";
                    }

                    wrongWords += wrongWord;
                }
            }

            FiraSansMediumSpacableTextView wordBottom = (FiraSansMediumSpacableTextView)
                    itemView.findViewById(R.id.word_bottom);

            FiraSansMediumSpacableTextView wordTop = (FiraSansMediumSpacableTextView)
                    itemView.findViewById(R.id.word_top);

            ImageView prominenceErrorUpper = (ImageView) itemView.findViewById(R.id.wrong_upper_arrow);
            ImageView prominenceErrorDown = (ImageView) itemView.findViewById(R.id.wrong_down_arrow);
            prominenceErrorUpper.setVisibility(View.GONE);
            prominenceErrorDown.setVisibility(View.GONE);

            if (showUpProminenceError) {
                prominenceErrorUpper.setVisibility(View.VISIBLE);
            } else if (showDownProminenceError) {
                prominenceErrorDown.setVisibility(View.VISIBLE);
            }

            // The snail or rocket icon and the wider spacing follow the expected duration, not the
            // result. The icon sits on the same row as the drawn word.
            boolean slowDuration = DurationType.isSlow(wordDuration);
            ImageView durationIconUpper = (ImageView) itemView.findViewById(R.id.duration_icon_top);
            ImageView durationIconDown = (ImageView) itemView.findViewById(R.id.duration_icon_bottom);
            durationIconUpper.setVisibility(View.GONE);
            durationIconDown.setVisibility(View.GONE);

            if (showDurationError) {
                if (prominenceHigh) {
                    int durationIcon = slowDuration ? R.drawable.intonation_snail_icon : R.drawable.intonation_rocket_icon;
                    durationIconUpper.setImageResource(durationIcon);
                    durationIconUpper.setVisibility(View.VISIBLE);
                } else {
                    int durationIcon = slowDuration ? R.drawable.intonation_snail_icon : R.drawable.intonation_rocket_icon;
                    durationIconDown.setImageResource(durationIcon);
                    durationIconDown.setVisibility(View.VISIBLE);
                }
            }

            // Each entry holds a top and a bottom text view. The unused one is INVISIBLE rather
            // than GONE, so it keeps its row height and high and low words stay aligned.
            if (prominenceHigh) {
                wordBottom.setVisibility(View.INVISIBLE);
                wordTop.setVisibility(View.VISIBLE);
                if (textColor != -1) wordTop.setColorSpan(new ForegroundColorSpan(textColor));
                wordTop.setText(ss);

                if (slowDuration) {
                    wordTop.setSpacing(13f);
                }

                wordBottom.setText("");
            } else {
                wordBottom.setVisibility(View.VISIBLE);
                wordTop.setVisibility(View.INVISIBLE);
                if (textColor != -1) wordBottom.setColorSpan(new ForegroundColorSpan(textColor));
                wordBottom.setText(ss);

                if (slowDuration) {
                    wordBottom.setSpacing(13f);
                }

                wordTop.setText("");
            }

            contentLayout.addView(itemView);
        }

        if (!StringUtils.isNullOrEmpty(wrongWords)) {
            feedbackText.setText(wrongWords);
            hintsLayout.setVisibility(View.VISIBLE);
        } else {
            hintsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void resumeLevel() {

    }

    @Override
    public int getExerciseId() {
        return currentQuestionIndex;
    }

    @Override
    public Game currentGame() {
        return currentGame;
    }

    @Override
    public List<IntonationTargetInfo> getIntonationTargetInfos() {
        return null;
    }

    @Override
    public List<Phoneme> getDefaultPhonemes() {
        return null;
    }

    @Override
    public void onStreamFailed(boolean isDialogShowing) {
        refreshButtons();
    }

    @Override
    public void quitLevel() {
        onQuitConfirmed();
    }

    @Override
    public void restartLevel() {
        currentQuestionIndex--;
        nextSentence();
    }

    @Override
    public boolean isScreenStopped() {
        return paused;
    }

    @Override
    public void updateButtonVisibility() {
        refreshButtons();
    }

    /**
     * attempts gates the ear and skip buttons. Both stay hidden until a result has arrived or two
     * recording errors have occurred. The record and speaker buttons are disabled while audio
     * plays.
     */
    public void refreshButtons() {
        if (paused) return;
        playSentenceIfIdle();
        boolean isRecording = isRecording();
        boolean isAudioPlaying = player.isPlaying();
        stopAudio.setVisibility(isAudioPlaying ? View.VISIBLE : View.GONE);
        recordButton.setImageRes(isRecording ?
                R.drawable.intonation_mic_recoding_selector : R.drawable.intonation_mic_selector);
        recordButton.setEnabled(!isAudioPlaying);
        recordButton.setVisibility(recorderHelper.isProcessing() ? View.GONE : View.VISIBLE);
        speakerButton.setEnabled(!isRecording && !isAudioPlaying);
        earIcon.setVisibility(!isRecording && attempts >= 1 ? View.VISIBLE : View.INVISIBLE);
        earIcon.setEnabled(!isRecording && !isAudioPlaying);
        skipButton.setVisibility(!isRecording && attempts >= 1 ? View.VISIBLE : View.INVISIBLE);
        skipButton.setEnabled(!isRecording && !isAudioPlaying &&  attempts >= 1);
        if (attempts == 0) {
            hintsLayout.setVisibility(View.GONE);
        }

        if (!isRecording) checkLayout.setVisibility(View.GONE);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onStartShowingDotProgress() {
        checkLayout.setVisibility(View.VISIBLE);
    }

    public void hideCheckLayout() {
        checkLayout.setVisibility(View.GONE);
    }

    @Override
    public String getRefAudioUrl() {
        return getCurrentContent().getAudioLink();
    }

    @Override
    public int currentExerciseIndex() {
        return currentQuestionIndex;
    }

    @Override
    public List<TranscriptArpabet> currentTranscript() {
        return getCurrentContent().getTranscriptionArpabet();
    }

    /**
     * attempts is counted before anything else, so the buttons refreshed when the feedback sound
     * ends can see it. Any score other than CORRECT counts as a wrong answer.
     */
    @Override
    public void onStreamFinished(SpeechRecorderResult result) {
        attempts++;
        recorderResult = result;
        sentenceEvaluation = new GameScoreCalculator(new GenericContent(
                getSentence(), getCurrentContent().getStressMarkers(),
                getCurrentContent().getPhonemes()),
                currentGame.getGameType(), recorderResult, gameType.isPronunciationExercise() ? summaryTracker : null);

        // Let's keep track of wrong answers.
        if (sentenceEvaluation.getScoreType() != ScoreType.CORRECT) {
            wrongAnswers++;
        }

        // Update Words.
        updateWordsForResult();

        // Play sound.
        playFeedbackSound(sentenceEvaluation.getScoreType());

        // Save answer to evaluate later.
        updateResultEntry(presenter.getStreamId(getContent().getSentence()), currentQuestionIndex, getContent().getSentence(), sentenceEvaluation);

        // Update score details
        summaryTracker.onStreamFinished(presenter.getStreamInitInfo(getContent().getSentence()), getContent().getSentence(), sentenceEvaluation, result,
                presenter.getAverageUploadSpeed(), false);
    }

    /**
     * Every error is counted. From the second error on, each one also counts as an attempt, so the
     * learner can skip a sentence that keeps failing.
     */
    @Override
    public boolean onTimeOut(boolean autoRecord) {
        helpCount++;
        if (helpCount >= 2) {
            attempts++;
        }
        return false;
    }

    @Override
    public String getScreenName() {
        return "Intonation Game Screen";
    }

    private void playFeedbackSound(ScoreType state) {
        // The score circle only appears after the feedback sound has finished.
        feedbackSoundPlaying = true;
        player.playSound(MusicHolder.getRandomScoreMusic(state), SoundPlayer.SoundType.SYSTEM_SOUND, new SoundPlayer.SoundPlayerCallback() {

            @Override
            public void onFinished() {
                onPlaybackFinished();
                refreshButtons();
                updateScore();
            }

            @Override
            public void onUpdate() {

            }

            @Override
            public void onStart() {

            }

        });
    }

    /**
     * While the feedback sound plays, the sound is kept and played once that sound ends, so
     * neither the feedback sound nor the score shown after it is cut off.
     */
    private void playAudio(final File file, final SoundPlayer.SoundPlayerCallback callback) {
        if (feedbackSoundPlaying && player.isPlaying()) {
            pendingAudio = new Runnable() {
                @Override
                public void run() {
                    player.playSound(file, callback);
                }
            };
            return;
        }
        player.playSound(file, callback);
    }

    private void clearPendingAudio() {
        pendingAudio = null;
    }

    private void onPlaybackFinished() {
        feedbackSoundPlaying = false;
        Runnable audio = pendingAudio;
        pendingAudio = null;
        if (audio != null) {
            audio.run();
        }
    }
}
