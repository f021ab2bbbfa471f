package us.brinonex.elsa.screens.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.brinonex.elsa.R;
import us.brinonex.elsa.audio.AudioPlayer;
import us.brinonex.elsa.audio.AudioResultMapper;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.contents.model.Content;
import us.brinonex.elsa.contents.model.Exercise;
import us.brinonex.elsa.fonts.FontHelper;
import us.brinonex.elsa.level.HintTracker;
import us.brinonex.elsa.contents.model.GameContent;
import us.brinonex.elsa.game.GameSession;
import us.brinonex.elsa.api.content.server.model.GenericContent;
import us.brinonex.elsa.score.GameScoreCalculator;
import us.brinonex.elsa.score.ScoreType;
import us.brinonex.elsa.screens.game.controls.ConversationRecorderListener;
import us.brinonex.elsa.screens.game.controls.ConversationViewHelper;
import us.brinonex.elsa.screens.widget.WaveVisualizer.RecordButton;
import us.brinonex.elsa.screens.widget.text.frames.WordArtTextFrame;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType;
import us.brinonex.elsa.speech.api.model.receiver.SpeechRecorderResult;
import us.brinonex.elsa.utils.AlertUtils;

public class WordArtGameScreen extends GameBaseActivity implements GameScreenCallback {

    private ConversationRecorderListener recordingController;
    private ConversationViewHelper gameViewHelper;
    private PopUpHandler popupFactory;
    private HintTracker levelProgress;
    private List<Content> contents;
    private TextView hintsView;
    private TextView totalScoreView;
    private WordArtTextFrame contentFrame;
    //Cycle variables:
    private int currentIndex = -1;
    private int attemptCount = 1;
    private int wrongCount = 0;
    private boolean paused = false;
    private boolean lastCorrect = false;
    private List<PopupWindow> popupWindows = new ArrayList<>();

    private RoundCornerProgressBar progressBar;
    private ImageView menuButton;
    private RecordButton recordButton;
    private ImageView playButton;
    private ImageView skipButton;

    @Override
    protected String getScreenName() {
        return "Elsa Word Art Game Screen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_word_art_screen);
        initViews(findViewById(android.R.id.content));
    }

    private void initViews(View view) {
        this.levelProgress = new HintTracker();
        this.popupFactory = new PopUpHandler(this);
        this.gameViewHelper = new ConversationViewHelper(this, view, levelProgress);
        this.recordingController = new ConversationRecorderListener(this, feedbackPlayer, levelCompletionChecker, gameViewHelper);

        // Get content list
        GameContent contentSource = gameState.getContent();
        contents = contentSource.getContents() != null ? (List<Content>) contentSource.getContents() : null;

        // Total score view
        totalScoreView = view.findViewById(R.id.total_score_view);

        hintsView = view.findViewById(R.id.hints_view);
        // Game content view
        contentFrame = view.findViewById(R.id.game_content_view);
        // Set content font and text color
        contentFrame.setFont(FontHelper.getContentFont(this),
                getResources().getColor(R.color.white));

        contentFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaying the native audio is blocked while another clip plays, so the two can't
                // overlap and the player callbacks can't interleave.
                if (levelCompletionChecker.isCompleted() || levelCompletionChecker.isLevelFinished() || feedbackPlayer.isPlaying()) {
                    return;
                }
                dismissPopups();
                gameController.onNativePlayback();
                int audioResId = contents.get(currentIndex).getAudioResId();
                feedbackPlayer.play(audioResId, new AudioPlayer.PlaybackCallback() {
                    @Override
                    public void onPrepared() {}

                    @Override
                    public void onStarted() {
                        refreshControls();
                        contentFrame.highlightPhonemes(currentExercise().getPhonemes());
                    }

                    @Override
                    public void onCompleted() {
                        showSentence();
                        refreshControls();
                    }
                });
            }
        });

        //Progress bar
        progressBar = findViewById(R.id.game_progress_bar);
        progressBar.setMax(contents.size());

        // Menu button
        menuButton = view.findViewById(R.id.menu_bar);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenu();
            }
        });

        // Record button
        recordButton = view.findViewById(R.id.record_button);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sentence = contents.get(currentIndex).getExercise().getSentence();
                // Before completion the button starts a recording. After completion it moves on
                // through the recorder, and is disabled until the next exercise's refresh so a
                // double tap can't advance twice.
                if (!levelCompletionChecker.isCompleted()) {
                    beginRecording();
                    recordingController.startRecording(sentence);
                }
                else {
                    if (!levelCompletionChecker.isLevelFinished() && !levelCompletionChecker.isProcessing()) {
                        recordingController.next(sentence);
                        recordButton.setEnabled(false);
                    }
                }
            }
        });

        // Play button (user's sentence recording if it exists)
        playButton = view.findViewById(R.id.play_button);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (levelCompletionChecker.isCompleted() || feedbackPlayer.isPlaying()) {
                    return;
                }

                dismissPopups();
                // Only the single shared user voice file is played. If nothing has been recorded
                // yet, the user gets a toast instead of silent playback.
                final File f = new File(AppDirectoryPath.RECORDING_FILE_PATH);
                if (f.exists()) {
                    gameController.onRecordingPlayback();
                    showSentence();
                    feedbackPlayer.play(f, new AudioPlayer.PlaybackCallback() {

                        @Override
                        public void onPrepared() {
                        }

                        @Override
                        public void onStarted() {
                            // Playback callbacks can arrive after onStop, so UI updates are
                            // skipped while the screen is paused.
                            if (!paused) {
                                refreshControls();
                                playButton.setImageResource(R.drawable.default_profile_icon_active);
                            }
                        }

                        @Override
                        public void onCompleted() {
                            if (!paused) {
                                refreshControls();
                            }
                        }
                    });
                } else {
                    AlertUtils.showToast("No voice recorded");
                }
            }
        });

        // Skip button
        skipButton = view.findViewById(R.id.skip_button);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopups();
                gameController.onSkip();
                updateProgress();
            }
        });

        updateProgress();
    }

    private void updateProgress() {
        // Called both at startup and on skip. With currentIndex at -1 nothing counts as the last
        // exercise, so startup always moves to index 0. On the last exercise the bar is filled to
        // contents.size() and the game ends instead of advancing.
        if (isLastExercise()) {
            progressBar.setProgress(currentIndex + 1);
            endGame();
        } else {
            nextExercise();
            // Progress is set after nextExercise, so it shows how many exercises are behind the
            // user. With 5 contents, being on index 2 shows 2 of 5.
            progressBar.setProgress(currentIndex);
        }
    }

    private void beginRecording() {
        dismissPopups();
        hintsView.setVisibility(View.GONE);
        playButton.setEnabled(false);
        skipButton.setEnabled(false);
        showSentence();
    }

    private void openMenu() {
        recordingController.cancel(true);
        feedbackPlayer.stop();
        gameViewHelper.showMenu(menuButton);
    }

    @Override
    public void onRetry() {
        pauseGame();
        // Resetting to -1 makes updateProgress advance to the first exercise instead of ending the
        // game.
        currentIndex = -1;
        updateProgress();
    }

    // Update controls that are enabled/disabled are visible/hidden
    @Override
    public void refreshViews() {
        refreshControls();
    }

    private void showPhonemes(SpeechRecorderResult speechRecorderResult) {
        contentFrame.showPhonemeResults(speechRecorderResult.getPhonemes());
    }

    @Override
    public void onSpeechResult(final SpeechRecorderResult speechRecorderResult) {
        //Show phonemes
        showPhonemes(speechRecorderResult);

        // Calculate the score result for the current exercise
        final GameScoreCalculator scoreCalculator = new GameScoreCalculator(new GenericContent(currentExercise().getSentence(),
                currentExercise().getStressMarkers(), currentExercise().getPhonemes()), gameState.getGameType(), speechRecorderResult);
        // The score is passed to the game session before attemptCount is incremented, so the
        // session sees the attempt against the current exercise index.
        processSpeechResult(currentIndex, currentExercise().getSentence(),
                scoreCalculator.getTotalScore(), speechRecorderResult.getNativeScorePercentage());
        // Get the score calculator result
        final ScoreType result = scoreCalculator.getScoreType();
        // Scoring an attempt raises attemptCount above 1, which lets hints and skip become
        // available.
        attemptCount++;
        gameController.onAttempt();
        // lastCorrect has to be set before updateHintVisibility, because that check reads it.
        lastCorrect = result == ScoreType.CORRECT;
        updateHintVisibility();

        //Play feedback voice
        feedbackPlayer.play(AudioResultMapper.getFeedbackSound(result),
                new AudioPlayer.PlaybackCallback() {
                    @Override
                    public void onPrepared() {
                    }

                    @Override
                    public void onStarted() {
                    }

                    @Override
                    public void onCompleted() {
                        if (!paused) {
                            updateScoreView();
                            switch (result) {
                                case CORRECT:
                                    refreshControls();
                                    showHints();
                                    hintsView.setText("Hey you are already green, you can move on now!");
                                    hintsView.setVisibility(View.VISIBLE);
                                    break;

                                case INCORRECT:
                                case ALMOST_CORRECT:
                                    // If the user has spoken a wrong sentence, and has lost network packets,
                                    // show a toast to alert the user about network connectivity issues.
                                    refreshControls();
                                    showHints();
                                    if (speechRecorderResult.getLostPackets() >= 1) {
                                        AlertUtils.showToast(getString(R.string.network_connection_alert));
                                    }
                                    break;

                                default:
                                    refreshControls();
                                    break;
                            }
                        }
                    }
                }
        );

        // Show phoneme score popups
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!paused) {
                    showPhonemeScores();
                }
            }
        });

        // Record the game play result
        uploadRecording(currentIndex, currentExercise().getSentence(),
                String.valueOf(contents.get(currentIndex).getAudioResId()),
                result.getScoreType(), scoreCalculator.getResultStressMarkers(),
                scoreCalculator.getResultPhonemes(), (int) speechRecorderResult.getNativeScorePercentage());
    }

    private void showHints() {
        if (levelCompletionChecker.isCompleted() || feedbackPlayer.isPlaying()) {
            return;
        }

        // Check mic popup hint
        if (!levelProgress.isHintShown(this.getCategory(), this.getLevelId(), 0)) {
            dismissPopups();
            popupWindows.add(popupFactory.showHintPopup(
                    getResources().getString(R.string.mic_popup_hint),
                    this.recordButton, 0));

            levelProgress.setHintShown(this.getCategory(), this.getLevelId(), 0);
            return;
        }

        //Check content frame hint
        if (!levelProgress.isHintShown(this.getCategory(), this.getLevelId(), 1)) {
            dismissPopups();
            popupWindows.add(popupFactory.showHintPopup(
                    getResources().getString(R.string.native_speaker_popup_hint),
                    this.contentFrame, 1));
            levelProgress.setHintShown(this.getCategory(), this.getLevelId(), 1);
            return;
        }

        // Check play button hint
        if (!levelProgress.isHintShown(this.getCategory(), this.getLevelId(), 2)) {
            dismissPopups();
            popupWindows.add(popupFactory.showHintPopup(
                    getResources().getString(R.string.user_icon_popup_hint),
                    this.playButton, 2));

            levelProgress.setHintShown(this.getCategory(), this.getLevelId(), 2);
            return;
        }

        // Check skip button hint
        if (!levelProgress.isHintShown(this.getCategory(), this.getLevelId(), 3)) {
            dismissPopups();
            popupWindows.add(popupFactory.showHintPopup(
                    getResources().getString(R.string.skip_popup_hint),
                    this.skipButton, 3));
            levelProgress.setHintShown(this.getCategory(), this.getLevelId(), 3);
        }
    }

    private void showPhonemeScores() {
        for (Phoneme phoneme : contentFrame.getCurrentPhonemes()) {
            // Popups appear only for phonemes scored NORMAL or WARNING. Other score types get no
            // "+score" popup.
            if (phoneme.getScoreType() == PhonemeScoreType.NORMAL || phoneme.getScoreType() == PhonemeScoreType.WARNING) {
                int x = contentFrame.getPhonemeX(phoneme);
                int y = (int) contentFrame.getY();
                showScorePopup(phoneme.getScoreType(), x, y);
            }
        }
    }

    private void showScorePopup(PhonemeScoreType scoreType, int x, int y) {
        // Inflate the score popup view with the score, color and animation
        View popupView = LayoutInflater.from(this).inflate(
                R.layout.game_score_popup, (ViewGroup) this.contentFrame.getParent(), false);

        TextView scoreTextView = popupView.findViewById(R.id.game_score_view);

        scoreTextView.setText("+" + String.valueOf(scoreType.getScore()));
        scoreTextView.setTextColor(getResources().getColor(scoreType.getColor()));

        // Add popup to screen
        final PopupWindow scorePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scorePopup.setAnimationStyle(R.style.score_popup_anim);
        // The popup is kept in popupWindows so that dismissPopups removes it on the next action or
        // when the screen stops.
        scorePopup.showAtLocation(contentFrame, Gravity.NO_GRAVITY, x, y);
        popupWindows.add(scorePopup);

    }

    private void updateHintText() {
        if (currentIndex != -1) {
            // The hint text only shows after a scored attempt that wasn't correct. The first
            // attempt (attemptCount 1) and a correct result both give an empty hint.
            String hint = !lastCorrect && attemptCount != 1 ? contents.get(currentIndex).getExercise().getHint() : "";
            hintsView.setText(hint);
        }
    }

    private void nextExercise() {
        // Advancing is refused while the level is completed, finished or still marked as such, so
        // a skip at that moment leaves currentIndex unchanged and the same exercise stays on
        // screen.
        if (canAdvance() && !isLastExercise()) {
            // Per-exercise counters restart here. attemptCount starts at 1, meaning no scored
            // attempt yet, which keeps the hint hidden and skip disabled.
            attemptCount = 1;
            wrongCount = 0;
            currentIndex++;
            // The previous exercise's recording is cleared before the new one is shown, so the
            // play button can't replay a voice file from an earlier sentence.
            clearRecordingCache();
            prepareExercise();
            // Target audio plays automatically, and its completion clicks the record button, so
            // every new exercise flows from listening straight into recording.
            playTargetAudio();
        }
    }

    private void playTargetAudio() {
        if (levelCompletionChecker.isCompleted() || feedbackPlayer.isPlaying()) {
            return;
        }
        int audioResId = contents.get(currentIndex).getAudioResId();
        feedbackPlayer.play(audioResId, new AudioPlayer.PlaybackCallback() {
            @Override
            public void onPrepared() {}

            @Override
            public void onStarted() {
                refreshControls();
                contentFrame.highlightPhonemes(currentExercise().getPhonemes());
            }

            @Override
            public void onCompleted() {
                showSentence();
                // Start recording once the target audio ends
                if (!paused) {
                    recordButton.performClick();
                }
            }
        });
    }

    private void prepareExercise() {
        dismissPopups();
        showSentence();
        updateHintText();
        updateScoreView();
        levelCompletionChecker.reset();
        refreshControls();
    }

    private void showSentence() {
        contentFrame.setContent(currentExercise().getSentence(), currentExercise().getPhonemes());
    }

    protected void updateScoreView() {
        totalScoreView.setText(String.valueOf(getScore2()));
    }

    private Exercise currentExercise() {
        Content item = contents.get(currentIndex);
        return item.getExercise();
    }

    @Override
    public Exercise getRecordingExercise() {
        return currentExercise();
    }

    private void updateHintVisibility() {
        if (!paused) {
            boolean completed = levelCompletionChecker.isCompleted();
            // The hint stays hidden until at least one scored attempt has failed. It is also
            // hidden after a correct result or once the level is completed.
            hintsView.setVisibility(completed || lastCorrect || attemptCount <= 1 ? View.GONE : View.VISIBLE);
            if (!completed) {
                gameViewHelper.refreshView();
            }
        }
    }

    // Update controls that are enabled/disabled are visible/hidden
    public void refreshControls() {
        // While paused, nothing is updated. onResume clears the flag and then refreshes, so any
        // state that changed while stopped is applied then.
        if (!paused) {
            updateHintText();
            updateHintVisibility();
            boolean completed = levelCompletionChecker.isCompleted();
            boolean isPlaying = feedbackPlayer.isPlaying();

            recordButton.setEnabled(!isPlaying);
            recordButton.setVisibility(levelCompletionChecker.isLevelFinished() ? View.GONE : View.VISIBLE);

            playButton.setImageResource(R.drawable.default_profile_icon_selector);
            playButton.setEnabled(!completed && !isPlaying);

            // Skip is only possible after a scored attempt (attemptCount of 2 or more), while
            // nothing is playing and the exercise isn't completed.
            skipButton.setEnabled(completed || isPlaying || attemptCount <= 1 ? false : true);
        }
    }

    @Override
    public void onPrevious() {
        if (currentIndex > 0) {
            levelCompletionChecker.reset();
            currentIndex -= 2;
            updateProgress();
        }
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public GameSession getScoreManager() {
        return gameState;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    private boolean canAdvance() {
        return !levelCompletionChecker.isCompleted() && !levelCompletionChecker.isLevelFinished();
    }

    private boolean isLastExercise() {
        return currentIndex == (contents.size() - 1);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pause the game
        if (!paused) {
            paused = true;
            dismissPopups();
            recordingController.cancel(false);
        }
    }

    private void dismissPopups() {
        for (PopupWindow popupWindow : popupWindows) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
        // The list is cleared after dismissing, so each popup is dismissed at most once and the
        // list doesn't keep growing.
        popupWindows.clear();
    }

    @Override
    public void onAttemptFinished() {
        wrongCount++;

        // Count an extra attempt from the second retry on
        if (wrongCount >= 2) {
            attemptCount++;
        }

        refreshControls();
    }

    @Override
    public void exitScreen() {
        // currentExercise requires currentIndex to be a valid index, which holds once initViews
        // has advanced to index 0.
        gameController.onExit(currentExercise().getSentence());
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume the game
        paused = false;
        refreshControls();
    }

    @Override
    public void onBackPressed() {
        openMenu();
    }

}
