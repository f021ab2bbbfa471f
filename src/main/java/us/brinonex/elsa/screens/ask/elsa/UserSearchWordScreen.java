package us.brinonex.elsa.screens.ask.elsa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.brinonex.elsa.R;
import us.brinonex.elsa.audio.AudioPlayer;
import us.brinonex.elsa.audio.FeedbackSounds;
import us.brinonex.elsa.config.AppPaths;
import us.brinonex.elsa.content.ContentType;
import us.brinonex.elsa.content.GameInfo;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.level.GameType;
import us.brinonex.elsa.level.HintPreferences;
import us.brinonex.elsa.scoring.ScoreFormatter;
import us.brinonex.elsa.scoring.ScoreResult;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.game.GameInterface;
import us.brinonex.elsa.screens.game.PopupHintHelper;
import us.brinonex.elsa.screens.game.recording.ConversationRecorder;
import us.brinonex.elsa.screens.game.recording.ExerciseMenuHelper;
import us.brinonex.elsa.screens.game.recording.RecordingState;
import us.brinonex.elsa.screens.widget.WaveVisualizer.RecordButton;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType;
import us.brinonex.elsa.speech.api.model.receiver.SpeechRecorderResult;
import us.brinonex.elsa.utils.FileUtils;
import us.brinonex.elsa.utils.ToastUtils;

public class UserSearchWordScreen extends ScreenBase implements GameInterface {
    private RecordButton recordButton;
    private ImageView menuBar;
    private ImageView backButton;
    private ImageView playButton;
    private TextView contentView;
    private TextView percentageView;
    private LinearLayout percentageLayout;
    private RecordingState gameState;
    private LinearLayout dotProgressLayout;
    private ExerciseMenuHelper exerciseListener;
    private ConversationRecorder conversationRecorder;
    private AudioPlayer audioPlayer;
    private PopupHintHelper popupFactory;
    private HintPreferences hintStateStore;
    private List<PopupWindow> popups = new ArrayList<>();
    private TextView hintsView;
    private int attemptCount = 1;
    private String searchWord;
    private boolean stopped = false;

    @Override
    protected String getScreenName() {
        return "Ask Elsa User Practice Screen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_search_word_screen);
        setupViews(findViewById(android.R.id.content));
    }

    private void setupViews(View content) {
        hintStateStore = new HintPreferences();
        popupFactory = new PopupHintHelper(this);
        audioPlayer = new AudioPlayer(this);
        gameState = new RecordingState();
        exerciseListener = new ExerciseMenuHelper(this, content);
        hintsView = findViewById(R.id.hints_view);
        hintsView.setVisibility(View.GONE);
        conversationRecorder = new ConversationRecorder(this, audioPlayer, gameState, exerciseListener);
        prepareDirectories();
        percentageLayout = findViewById(R.id.percentage_layout);
        percentageView = findViewById(R.id.game_percentage);
        percentageLayout.setVisibility(View.GONE);

        // Get data from intent
        Intent intent = getIntent();
        searchWord = intent.getStringExtra("search.word.key");
        dotProgressLayout = findViewById(R.id.dot_progress_layout);
        contentView = findViewById(R.id.game_content_view);
        contentView.setMovementMethod(new ScrollingMovementMethod());
        contentView.setText(searchWord);

        menuBar = findViewById(R.id.menu_bar);
        menuBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMenu();
            }
        });

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The recording is cancelled before finishing so the recorder does not deliver a
                // result to a closed screen.
                conversationRecorder.cancel(false);
                finish();
            }
        });

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Playback is blocked while recording or processing, or while other audio plays,
                // so two sounds never overlap.
                if (isRecording() || audioPlayer.isPlaying()) {
                    return;
                }
                dismissPopups();
                File searchWord = new File(AppPaths.SEARCH_AUDIO_DIR + "/search.mp3");
                if (searchWord.exists()) {
                    audioPlayer.playFile(true, searchWord, new AudioPlayer.PlaybackCallback() {

                        @Override
                        public void onPrepared() {
                            //do nothing
                        }

                        @Override
                        public void onStarted() {
                            // The highlights are cleared when the reference audio starts. The next
                            // updateUi restores the controls once playback ends.
                            resetContentText();
                        }

                        @Override
                        public void onFinished() {
                            updateUi();
                        }
                    });
                }
            }
        });

        recordButton = findViewById(R.id.record_button);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRecording()) {
                    percentageLayout.setVisibility(View.GONE);
                    // The word is added to search history on every recording start, not once per
                    // screen.
                    GlobalContext.get(GlobalContext.SEARCH_HISTORY).addWord(searchWord);
                    restartRecording();
                    conversationRecorder.startRecording(searchWord);
                } else if (!gameState.isProcessing() && !gameState.isStopping()) {
                    conversationRecorder.stopRecording(searchWord);
                    // The button is disabled until the next updateUi, so repeated taps cannot send
                    // a second stop.
                    recordButton.setEnabled(false);
                }
            }
        });

        audioPlayer = new AudioPlayer(this);
        playButton = findViewById(R.id.play_button);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRecording() || audioPlayer.isPlaying()) {
                    return;
                }
                dismissPopups();
                final File audioFile = new File(AppPaths.USER_RECORDING_PATH);
                if (audioFile.exists()) {
                    audioPlayer.playFile(true, audioFile, new AudioPlayer.PlaybackCallback() {

                        @Override
                        public void onPrepared() {
                            //do nothing
                        }

                        @Override
                        public void onStarted() {
                            // Playback callbacks may arrive after onStop. The active icon is set
                            // after updateUi because updateUi resets it to the selector.
                            if (!stopped) {
                                updateUi();
                                playButton.setImageResource(R.drawable.default_profile_icon_active);
                            }
                        }

                        @Override
                        public void onFinished() {
                            if (!stopped) {
                                updateUi();
                            }
                        }
                    });
                } else {
                    ToastUtils.showToast("No voice recorded");
                }
            }
        });
        updateUi();

        // This plays the reference pronunciation automatically by simulating a tap. It waits 500
        // ms so the layout and player are ready. The tap does nothing if search.mp3 is absent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                contentView.performClick();
            }
        }, 500L);
        // Mic popup hint
        if (!hintStateStore.isHintShown(0)) {
            // This runs 700 ms in, after the auto-play has started. The stopped check keeps the
            // popup from appearing on a screen that has already left the foreground.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!stopped) {
                        popups.add(popupFactory
                                .showHint(getResources().getString(R.string.mic_popup_hint), recordButton, 0));
                        hintStateStore.setHintShown(0);
                    }
                }
            }, 700L);
        }
    }

    private void restartRecording() {
        dismissPopups();
        playButton.setEnabled(false);
        resetContentText();
    }

    private void openMenu() {
        // Opening the menu cancels any recording and playback so they do not continue behind it.
        conversationRecorder.cancel(true);
        audioPlayer.stop();
        exerciseListener.showMenu(menuBar);
    }

    private void showHintPopups(boolean isRecording, boolean isPlaying) {
        // Click on word popup hint
        if (attemptCount > 1 && !isRecording && !isPlaying &&
                !hintStateStore.isHintShown(1)) {
            dismissPopups();
            percentageLayout.setVisibility(View.GONE);
            popups.add(popupFactory.showHint(getResources().getString(R.string.native_speaker_popup_hint), contentView,
                    1));
            hintStateStore.setHintShown(1);
        }

        // User icon popup hint
        if (attemptCount > 2 && !isRecording && !isPlaying &&
                !hintStateStore.isHintShown(2)) {
            popups.add(popupFactory.showHint(getResources().getString(R.string.user_icon_popup_hint), playButton, 2));
            hintStateStore.setHintShown(2);
        }

        if (attemptCount > 3 && !isRecording && !isPlaying &&
                !hintStateStore.isHintShown(5)) {
            // Earlier popups are dismissed first so the back hint does not stack on top of them.
            dismissPopups();
            popups.add(popupFactory.showHint(getResources().getString(R.string.user_search_back_popup_hint), backButton, 5));
            hintStateStore.setHintShown(5);
        }
    }

    private void highlightPhonemes(SpeechRecorderResult result) {
        // The text is reset as SPANNABLE so the cast below works, and so spans from the previous
        // attempt are dropped.
        contentView.setText(searchWord, TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable) contentView.getText();
        if (result.getPhonemes() == null || result.getPhonemes().isEmpty()) {
            String errorMessage = "ELSA couldn't hear you well enough. Could you try again?";
            ToastUtils.showToast(errorMessage);
        } else {
            for (Phoneme phoneme : result.getPhonemes()) {
                if (phoneme.getScoreType() != PhonemeScoreType.NO_SCORE) {
                    spannable.setSpan(new ForegroundColorSpan(getResources().getColor(phoneme.getScoreType().getColor())),
                            phoneme.getStartIndex(), phoneme.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    @Override
    public void onResult(final SpeechRecorderResult result) {
        highlightPhonemes(result);

        ScoreResult avgResult = calculateAverageResult(result.getPhonemes());

        // Increment attempt count
        attemptCount++;

        conversationRecorder.cancel(false);
        exerciseListener.onAttemptFinished();
        audioPlayer.playSound(FeedbackSounds.forResult(avgResult), new AudioPlayer.PlaybackCallback() {
            @Override
            public void onPrepared() {
                //do nothing
            }

            @Override
            public void onStarted() {
                //do nothing
            }

            @Override
            public void onFinished() {
                // The sound can finish after onStop. Without this check the views would be touched
                // and the score shown on a stopped screen.
                if (!stopped) {
                    percentageView.setText(ScoreFormatter.formatPercentage((float) result.getNativeScorePercentage()));
                    percentageLayout.setVisibility(View.VISIBLE);
                    updateUi();
                    // Any lost packet means the score may be unreliable, so the user is warned
                    // after the score is shown.
                    if (result.getLostPackets() >= 1) {
                        ToastUtils.showToast(getString(R.string.network_connection_alert));
                    }
                }
            }
        });
    }

    private void prepareDirectories() {
        // Earlier recordings are cleared on entry, so the play button only finds audio recorded on
        // this screen.
        FileUtils.clearDirectory(AppPaths.RECORDINGS_DIR);
    }

    private void resetContentText() {
        contentView.setText(searchWord);
    }

    /**
     * The colour legend appears once, after the first scored attempt. It hides the percentage so
     * the two do not overlap.
     */
    private void updateHints() {
        if (stopped) {
            return;
        }
        boolean isRecording = isRecording();

        if (!isRecording) {
            dotProgressLayout.setVisibility(View.GONE);
        }

        if (!isRecording && attemptCount > 1 && !hintStateStore.isHintShown(6)) {
            // The span offsets below depend on this exact text. "Green" covers 0 to 5. "Green is
            // correct \n" is 18 characters, so "Yellow" covers 18 to 24. The second line is 26
            // characters, so "Red" starts at 44 and ends at 47. Any edit to the wording means
            // recomputing every offset.
            hintsView.setText("Green is correct \nYellow is almost correct \nRed is incorrect",
                    TextView.BufferType.SPANNABLE);
            Spannable spannable = (Spannable) hintsView.getText();
            spannable.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.green)),
                    0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.yellow)),
                    18, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.red)),
                    44, 47, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            percentageLayout.setVisibility(View.GONE);
            hintsView.setVisibility(View.VISIBLE);

            hintStateStore.setHintShown(6);
        } else {
            hintsView.setVisibility(View.GONE);
        }

    }

    @Override
    public void updateUi() {
        // Every UI refresh is skipped after onStop, because callbacks can still arrive then.
        if (stopped) {
            return;
        }
        updateHints();

        boolean isRecording = isRecording();
        boolean isPlaying = audioPlayer.isPlaying();

        recordButton.setEnabled(!isPlaying);
        // The record button is hidden while the result is processing, so nothing can be pressed
        // until a result arrives.
        recordButton.setVisibility(gameState.isProcessing() ? View.GONE : View.VISIBLE);
        playButton.setImageResource(R.drawable.default_profile_icon_selector);
        playButton.setEnabled(!isRecording && !isPlaying);

        showHintPopups(isRecording, isPlaying);
    }

    private boolean isRecording() {
        // Processing counts as recording, so playback and hints stay blocked until the result
        // arrives.
        return gameState.isRecording() || gameState.isProcessing();
    }

    private void dismissPopups() {
        for (PopupWindow popup : popups) {
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
        }
        // The list is cleared even for popups already dismissed, so stale windows are not kept.
        popups.clear();
    }

    private ScoreResult calculateAverageResult(List<Phoneme> phonemeAudios) {
        int sum = 0;
        int count = 0;
        if (phonemeAudios != null) {
            for (Phoneme phoneme : phonemeAudios) {
                PhonemeScoreType scoreType = phoneme.getScoreType();
                // A null score type is counted as NO_SCORE. It still adds to the count, so it
                // pulls the average down.
                if (scoreType == null) {
                    scoreType = PhonemeScoreType.NO_SCORE;
                }
                sum += scoreType.getScore();
                count++;
            }
        }

        // Integer division truncates. For example, scores 100, 50 and 0 give 150 / 3 = 50, which
        // is then checked against the thresholds. An empty or null phoneme list counts as
        // INCORRECT rather than dividing by zero.
        return count == 0 ? ScoreResult.INCORRECT : scoreToResult(sum / count);
    }

    private ScoreResult scoreToResult(int score) {
        // The thresholds are checked from highest to lowest. A score equal to a threshold gets
        // that result.
        ScoreResult result = score >= ScoreResult.CORRECT.getScore() ? ScoreResult.CORRECT :
                score >= ScoreResult.ALMOST_CORRECT.getScore() ? ScoreResult.ALMOST_CORRECT :
                        ScoreResult.INCORRECT;
        return result;
    }

    @Override
    public boolean isScreenStopped() {
        return stopped;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public GameInfo getGameInfo() {
        // Ask Elsa uses -1 because this word is not part of a numbered exercise, which matches
        // getExerciseIndex.
        return new GameInfo(-1, GameType.ASK_ELSA, ContentType.WORD_ART, null);
    }

    @Override
    public void onRecorderStateChanged() {
        updateUi();
    }

    @Override
    public void closeScreen() {
        finish();
    }

    @Override
    public int getExerciseIndex() {
        return -1;
    }

    @Override
    public void onNextExercise() {

    }

    @Override
    public void onPreviousExercise() {

    }

    @Override
    public void onStop() {
        super.onStop();

        audioPlayer.stop();
        // The stopped flag makes the teardown run once, even if onStop is called again. Audio is
        // stopped every time.
        if (!stopped) {
            stopped = true;
            dismissPopups();
            conversationRecorder.cancel(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before updateUi, which would otherwise return early.
        stopped = false;
        updateUi();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exercise menu instead of closing the screen. Leaving the screen is done
        // through the back button.
        openMenu();
    }
}
