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
import us.brinonex.elsa.api.speech.server.model.receiver.TranscriptArpabet;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.content.holder.LessonModule;
import us.brinonex.elsa.game.Game;
import us.brinonex.elsa.game.QuestionType;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.score.ScoreFormatter;
import us.brinonex.elsa.score.ScoreType;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.game.PopUpHandler;
import us.brinonex.elsa.screens.game.base.GameInterface;
import us.brinonex.elsa.screens.game.helper.GameScreenHelper;
import us.brinonex.elsa.screens.game.helper.GameSummaryTracker;
import us.brinonex.elsa.screens.game.helper.RecorderHelper;
import us.brinonex.elsa.screens.game.helper.SearchScreenUIHelper;
import us.brinonex.elsa.screens.widget.WaveVisualizer.RecordButton;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType;
import us.brinonex.elsa.speech.api.model.receiver.SpeechRecorderResult;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;
import us.brinonex.elsa.sound.MusicHolder;
import us.brinonex.elsa.sound.SoundPlayer;
import us.brinonex.elsa.tutorial.GameTutorialTracker;
import us.brinonex.elsa.utils.FileUtils;
import us.brinonex.elsa.utils.AlertUtils;

public class UserSearchWordScreen extends ScreenBase implements GameInterface {
    private RecordButton recordButton;
    private ImageView menuBar;
    private ImageView backButton;
    private ImageView playButton;
    private TextView contentView;
    private TextView percentageView;
    private LinearLayout percentageLayout;
    private RecorderHelper gameState;
    private LinearLayout dotProgressLayout;
    private SearchScreenUIHelper exerciseListener;
    private GameScreenHelper conversationRecorder;
    private SoundPlayer audioPlayer;
    private PopUpHandler popupFactory;
    private GameTutorialTracker hintStateStore;
    private Game game;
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
        hintStateStore = new GameTutorialTracker();
        popupFactory = new PopUpHandler(this);
        audioPlayer = new SoundPlayer(this);
        gameState = new RecorderHelper();
        exerciseListener = new SearchScreenUIHelper(this, content);
        hintsView = findViewById(R.id.hints_view);
        hintsView.setVisibility(View.GONE);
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
        // Ask Elsa uses -1 because this word is not part of a numbered exercise, which matches
        // currentExerciseIndex.
        game = new Game(LessonModule.ASK_ELSA.getModule(), searchWord, "", -1, GameType.PRONUNCIATION,
                QuestionType.NORMAL_QUESTION, "", null, -1, -1, "");
        conversationRecorder = new GameScreenHelper(this, new GameSummaryTracker(game), audioPlayer, gameState, exerciseListener);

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
                File searchWord = new File(AppDirectoryPath.USER_SEARCH_DIRECTORY + "/" + AppDirectoryPath.USER_SEARCH_MP3_FILE);
                if (searchWord.exists()) {
                    audioPlayer.playSound(searchWord, new SoundPlayer.SoundPlayerCallback() {

                        @Override
                        public void onUpdate() {
                            //do nothing
                        }

                        @Override
                        public void onStart() {
                            // The highlights are cleared when the reference audio starts. The next
                            // updateButtonVisibility restores the controls once playback ends.
                            resetContentText();
                        }

                        @Override
                        public void onFinished() {
                            updateButtonVisibility();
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
                    // The button is disabled until the next updateButtonVisibility, so repeated taps cannot send
                    // a second stop.
                    recordButton.setEnabled(false);
                }
            }
        });

        audioPlayer = new SoundPlayer(this);
        playButton = findViewById(R.id.play_button);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRecording() || audioPlayer.isPlaying()) {
                    return;
                }
                dismissPopups();
                final File audioFile = new File(AppDirectoryPath.USER_PRACTICE_SPEECH_PATH);
                if (audioFile.exists()) {
                    audioPlayer.playSound(audioFile, new SoundPlayer.SoundPlayerCallback() {

                        @Override
                        public void onUpdate() {
                            //do nothing
                        }

                        @Override
                        public void onStart() {
                            // Playback callbacks may arrive after onStop. The active icon is set
                            // after updateButtonVisibility because updateButtonVisibility resets it to the selector.
                            if (!stopped) {
                                updateButtonVisibility();
                                playButton.setImageResource(R.drawable.default_profile_icon_active);
                            }
                        }

                        @Override
                        public void onFinished() {
                            if (!stopped) {
                                updateButtonVisibility();
                            }
                        }
                    });
                } else {
                    AlertUtils.showToast("No voice recorded");
                }
            }
        });
        updateButtonVisibility();

        // This plays the reference pronunciation automatically by simulating a tap. It waits 500
        // ms so the layout and player are ready. The tap does nothing if search.mp3 is absent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                contentView.performClick();
            }
        }, 500L);
        // Mic popup hint
        if (!hintStateStore.isAskElsaHintShown(0)) {
            // This runs 700 ms in, after the auto-play has started. The stopped check keeps the
            // popup from appearing on a screen that has already left the foreground.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!stopped) {
                        popups.add(popupFactory
                                .showHintPopup(getResources().getString(R.string.mic_popup_hint), recordButton, 0));
                        hintStateStore.onAskElsaHintShown(0);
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
        audioPlayer.onStop();
        exerciseListener.onMenuButtonPress(menuBar);
    }

    private void showHintPopups(boolean isRecording, boolean isPlaying) {
        // Click on word popup hint
        if (attemptCount > 1 && !isRecording && !isPlaying &&
                !hintStateStore.isAskElsaHintShown(1)) {
            dismissPopups();
            percentageLayout.setVisibility(View.GONE);
            popups.add(popupFactory.showHintPopup(getResources().getString(R.string.native_speaker_popup_hint), contentView,
                    1));
            hintStateStore.onAskElsaHintShown(1);
        }

        // User icon popup hint
        if (attemptCount > 2 && !isRecording && !isPlaying &&
                !hintStateStore.isAskElsaHintShown(2)) {
            popups.add(popupFactory.showHintPopup(getResources().getString(R.string.user_icon_popup_hint), playButton, 2));
            hintStateStore.onAskElsaHintShown(2);
        }

        if (attemptCount > 3 && !isRecording && !isPlaying &&
                !hintStateStore.isAskElsaHintShown(5)) {
            // Earlier popups are dismissed first so the back hint does not stack on top of them.
            dismissPopups();
            popups.add(popupFactory.showHintPopup(getResources().getString(R.string.user_search_back_popup_hint), backButton, 5));
            hintStateStore.onAskElsaHintShown(5);
        }
    }

    private void highlightPhonemes(SpeechRecorderResult result) {
        // The text is reset as SPANNABLE so the cast below works, and so spans from the previous
        // attempt are dropped.
        contentView.setText(searchWord, TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable) contentView.getText();
        if (result.getPhonemes() == null || result.getPhonemes().isEmpty()) {
            String errorMessage = "ELSA couldn't hear you well enough. Could you try again?";
            AlertUtils.showToast(errorMessage);
        } else {
            for (Phoneme phoneme : result.getPhonemes()) {
                if (phoneme.getScoreType() != null && phoneme.getScoreType() != PhonemeScoreType.NO_SCORE) {
                    spannable.setSpan(new ForegroundColorSpan(getResources().getColor(phoneme.getScoreType().getColor())),
                            phoneme.getStartIndex(), phoneme.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    @Override
    public void onStreamFinished(final SpeechRecorderResult result) {
        highlightPhonemes(result);

        ScoreType avgResult = calculateAverageResult(result.getPhonemes());

        // Increment attempt count
        attemptCount++;

        conversationRecorder.cancel(false);
        exerciseListener.hideDotProgress();
        audioPlayer.playSound(MusicHolder.getRandomScoreMusic(avgResult), SoundPlayer.SoundType.SYSTEM_SOUND, new SoundPlayer.SoundPlayerCallback() {
            @Override
            public void onUpdate() {
                //do nothing
            }

            @Override
            public void onStart() {
                //do nothing
            }

            @Override
            public void onFinished() {
                // The sound can finish after onStop. Without this check the views would be touched
                // and the score shown on a stopped screen.
                if (!stopped) {
                    percentageView.setText(ScoreFormatter.formatPercentage((float) result.getNativeScorePercentage(), true, false));
                    percentageLayout.setVisibility(View.VISIBLE);
                    updateButtonVisibility();
                    // Any lost packet means the score may be unreliable, so the user is warned
                    // after the score is shown.
                    if (result.getLostPackets() >= 1) {
                        AlertUtils.showToast(getString(R.string.network_connection_alert));
                    }
                }
            }
        });
    }

    private void prepareDirectories() {
        // Earlier recordings are cleared on entry, so the play button only finds audio recorded on
        // this screen.
        FileUtils.clearDirectory(AppDirectoryPath.SPEECH_PRACTICE_DIRECTORY);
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

        if (!isRecording && attemptCount > 1 && !hintStateStore.isAskElsaHintShown(6)) {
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

            hintStateStore.onAskElsaHintShown(6);
        } else {
            hintsView.setVisibility(View.GONE);
        }

    }

    @Override
    public void updateButtonVisibility() {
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

    private ScoreType calculateAverageResult(List<Phoneme> phonemeAudios) {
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
        return count == 0 ? ScoreType.INCORRECT : scoreToResult(sum / count);
    }

    private ScoreType scoreToResult(int score) {
        // The thresholds are checked from highest to lowest. A score equal to a threshold gets
        // that result.
        ScoreType result = score >= ScoreType.CORRECT.getScore() ? ScoreType.CORRECT :
                score >= ScoreType.ALMOST_CORRECT.getScore() ? ScoreType.ALMOST_CORRECT :
                        ScoreType.INCORRECT;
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
    public Game currentGame() {
        return game;
    }

    @Override
    public void onStartShowingDotProgress() {
        updateButtonVisibility();
    }

    @Override
    public void quitLevel() {
        finish();
    }

    @Override
    public int currentExerciseIndex() {
        return -1;
    }

    @Override
    public void restartLevel() {

    }

    @Override
    public void resumeLevel() {

    }

    @Override
    public boolean onTimeOut(boolean evenIfStreamInProgress) {
        updateButtonVisibility();
        return false;
    }

    @Override
    public void onStreamFailed(boolean isDialogShowing) {
        updateButtonVisibility();
    }

    @Override
    public List<TranscriptArpabet> currentTranscript() {
        return null;
    }

    @Override
    public List<Phoneme> getDefaultPhonemes() {
        return null;
    }

    @Override
    public List<WordStressMarker> getDefaultStressMarkers() {
        return null;
    }

    @Override
    public String getRefAudioUrl() {
        return null;
    }

    @Override
    public int getExerciseId() {
        return -1;
    }

    @Override
    public void onStop() {
        super.onStop();

        audioPlayer.onStop();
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
        // The flag is cleared before updateButtonVisibility, which would otherwise return early.
        stopped = false;
        updateButtonVisibility();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exercise menu instead of closing the screen. Leaving the screen is done
        // through the back button.
        openMenu();
    }
}
