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
import us.brinonex.elsa.game.GameSession;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.contents.model.GameContent;
import us.brinonex.elsa.api.content.server.model.GenericContent;
import us.brinonex.elsa.score.GameScoreCalculator;
import us.brinonex.elsa.score.ScoreType;
import us.brinonex.elsa.screens.game.controls.ConversationRecorderListener;
import us.brinonex.elsa.screens.game.controls.ConversationViewHelper;
import us.brinonex.elsa.screens.widget.WaveVisualizer.RecordButton;
import us.brinonex.elsa.screens.widget.text.frames.SentenceTextFrame;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.SpeechRecorderResult;
import us.brinonex.elsa.speech.api.model.receiver.WordScoreType;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;
import us.brinonex.elsa.utils.AlertUtils;

/**
 * This class is responsible for displaying game screen and controlling user interaction
 */
public class SentenceStressGameScreen extends GameBaseActivity implements GameScreenCallback {

    private TextView hintsView;
    private TextView totalScoreView;
    private SentenceTextFrame sentenceFrame;
    private HintTracker levelTracker;
    private PopUpHandler popupFactory;
    private List<PopupWindow> popupWindows = new ArrayList<>();
    private RoundCornerProgressBar progressBar;
    private ConversationViewHelper menuController;
    private ConversationRecorderListener speechController;
    private RecordButton recordButton;
    private ImageView playButton;
    private ImageView skipButton;
    private List<Content> contents;
    private ImageView menuButton;
    private int currentIndex = -1;
    private int attempts = 1;
    private int retries = 0;
    private boolean stopped = false;
    private boolean lastCorrect = false;

    @Override
    protected String getScreenName() {
        return (gameState.getGameType() == GameType.WORD_STRESS) ? "Elsa Word Stress Game Screen" :
                "Elsa Sentence Stress Game Screen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_sentence_stress_screen);
        initViews(findViewById(android.R.id.content));
    }

    private void initViews(View rootView) {
        // Initialize helpers
        levelTracker = new HintTracker();
        popupFactory = new PopUpHandler(this);

        // Initialize controllers
        menuController = new ConversationViewHelper(this, rootView, levelTracker);
        feedbackPlayer = new AudioPlayer(getActivity());
        speechController = new ConversationRecorderListener(this, feedbackPlayer, levelCompletionChecker, menuController);

        // Load contents
        GameContent source = gameState.getContent();
        contents = (source.getContents() != null) ? (List<Content>) source.getContents() : null;

        // Find views
        totalScoreView = (TextView) rootView.findViewById(R.id.total_score_view);
        hintsView = (TextView) rootView.findViewById(R.id.hints_view);
        sentenceFrame = (SentenceTextFrame) rootView.findViewById(R.id.game_content_view);
        sentenceFrame.setup(gameState.getGameType(), FontHelper.getContentTypeface(getActivity()), getResources().getColor(R.color.white));
        // Tapping the sentence replays the reference audio; ignored while recording, processing or
        // any audio is playing, so two clips never overlap.
        sentenceFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (levelCompletionChecker.isRecording() || levelCompletionChecker.isProcessing()
                        || feedbackPlayer.isPlaying()) {
                    return;
                }

                dismissPopups();
                gameController.onSentenceAudioPlayed();
                // Assumes currentIndex already points at a valid exercise, which updateProgress
                // ensures at the end of initViews.
                int audioResId = contents.get(currentIndex).getAudioResId();
                feedbackPlayer.playResource(audioResId, new AudioPlayer.PlaybackCallback() {
                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onStart() {
                        refreshButtons();
                        sentenceFrame.showStressMarkers(getCurrentExercise().getStressMarkers());
                    }

                    @Override
                    public void onFinish() {
                        showSentence();
                        refreshButtons();
                    }
                });
            }
        });

        progressBar = (RoundCornerProgressBar) findViewById(R.id.game_progress_bar);
        progressBar.setMax(contents.size());

        menuButton = (ImageView) rootView.findViewById(R.id.menu_bar);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMenu();
            }
        });

        recordButton = (RecordButton) rootView.findViewById(R.id.record_button);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Exercise exercise = contents.get(currentIndex).getExercise();
                String sentence = exercise.getSentence();

                // The same button starts recording, or stops it when one is running and not
                // already processing or stopping; it is disabled after stop to block a double
                // stop.
                if (!levelCompletionChecker.isRecording()) {
                    prepareRecording();
                    speechController.startRecording(sentence);
                } else if (!levelCompletionChecker.isProcessing() &&
                        !levelCompletionChecker.isStopping()) {
                    speechController.stopRecording(sentence);
                    recordButton.setEnabled(false);
                }
            }
        });


        playButton = (ImageView) rootView.findViewById(R.id.play_button);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays back the user's last recording from the fixed file path; when no file
                // exists a toast is shown instead.
                if (levelCompletionChecker.isRecording() || feedbackPlayer.isPlaying()) {
                    return;
                }

                dismissPopups();
                File file = new File(AppDirectoryPath.RECORDING_FILE_PATH);
                if (file.exists()) {
                    showSentence();
                    gameController.onUserAudioPlayed();

                    feedbackPlayer.playFile(file, new AudioPlayer.PlaybackCallback() {
                        @Override
                        public void onError() {
                        }

                        @Override
                        public void onStart() {
                            // Playback callbacks can arrive after onStop; views are left alone
                            // then.
                            if (stopped) {
                                return;
                            }

                            refreshButtons();
                            playButton.setImageResource(R.drawable.default_profile_icon_active);
                        }

                        @Override
                        public void onFinish() {
                            if (stopped) {
                                return;
                            }

                            refreshButtons();
                        }
                    });
                } else {
                    AlertUtils.showToast("No voice recorded");
                }
            }
        });

        skipButton = (ImageView) rootView.findViewById(R.id.skip_button);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip moves on even after a non-correct result; updateProgress ends the game when
                // this was the last exercise.
                dismissPopups();
                gameController.onSkip();
                updateProgress();
            }
        });

        updateProgress();
    }

    /**
     * Advances to the next exercise, or ends the game when the current one is the last; runs once
     * at startup and after each skip.
     */
    private void updateProgress() {
        if (isLastSentence()) {
            // Update progress
            progressBar.setProgress(currentIndex + 1);
            endGame();
        } else {
            nextSentence();
            // Progress shows completed exercises, so after moving to index 2 the bar shows 2 of
            // contents.size().
            progressBar.setProgress(currentIndex);
        }
    }

    /**
     * Called before recording starts: clears popups and the hint, disables play and skip so the
     * user cannot play back or advance mid-recording, and restores the plain sentence over any
     * result markers.
     */
    private void prepareRecording() {
        dismissPopups();
        hintsView.setVisibility(View.GONE);
        playButton.setEnabled(false);
        skipButton.setEnabled(false);
        showSentence();
    }

    /**
     * Recording is cancelled and audio stopped before the menu opens, so nothing keeps running
     * behind it; the back button uses the same path.
     */
    private void openMenu() {
        speechController.cancelRecording(true);
        feedbackPlayer.stop();
        menuController.showMenu(menuButton);
    }

    @Override
    public void exitScreen() {
        gameController.onExit(getCurrentExercise().getSentence());
        finish();
    }

    /**
     * A single failed recording does not count as an attempt; the second and every later failure
     * each add one, which can enable skipping and hint display.
     */
    @Override
    public void onAttemptFinished() {
        retries += 1;
        if (retries >= 2) {
            this.attempts += 1;
        }
        refreshButtons();
    }

    @Override
    public void onPrevious() {
        if (currentIndex > 0) {
            levelCompletionChecker.reset();
            currentIndex -= 2;
            updateProgress();
        }
    }

    /**
     * Rewinds to before the first exercise so that updateProgress moves to index 0, unless the
     * contents hold only one exercise, in which case it ends the game at once.
     */
    @Override
    public void onRetry() {
        pauseGame();
        currentIndex = -1;
        updateProgress();
    }

    @Override
    public void refreshViews() {
        refreshButtons();
    }

    private void showWordStressResult(SpeechRecorderResult result) {
        sentenceFrame.showResultMarkers(result.getWordStressMarkers());
    }

    /**
     * Shows per-word stress results, scores the exercise, plays a feedback sound and uploads the
     * recording; attempts is incremented only once per scored result.
     */
    @Override
    public void onSpeechResult(SpeechRecorderResult result) {
        showWordStressResult(result);

        GameScoreCalculator calculator = new GameScoreCalculator(new GenericContent(getCurrentExercise().getSentence(),
                getCurrentExercise().getStressMarkers(), getCurrentExercise().getPhonemes()), gameState.getGameType(), result);
        processSpeechResult(currentIndex, getCurrentExercise().getSentence(), calculator.getTotalScore(),
                result.getNativeScorePercentage());
        final ScoreType scoreResult = calculator.getScoreType();
        // Raising attempts above 1 is what allows the skip button and hint text to appear from now
        // on.
        attempts += 1;

        gameController.onScored();

        // lastCorrect must be set before updateHintState, which hides the hint after a correct
        // answer.
        this.lastCorrect = (scoreResult == ScoreType.CORRECT);
        updateHintState();
        feedbackPlayer.playResource(AudioResultMapper.getFeedbackSound(scoreResult), new AudioPlayer.PlaybackCallback() {
            @Override
            public void onError() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                // The feedback sound may finish after the screen has stopped; view updates are
                // skipped then.
                if (stopped) {
                    return;
                }

                updateScoreView();
                switch (scoreResult) {
                    case CORRECT:
                        refreshButtons();
                        showTutorialPopups();
                        hintsView.setText("Hey you are already green, you can move on now!");
                        hintsView.setVisibility(View.VISIBLE);
                        break;
                    case INCORRECT:
                    case ALMOST_CORRECT:
                        refreshButtons();
                        showTutorialPopups();
                        // Any lost packet shows the network alert, since the score may rest on
                        // incomplete audio.
                        if (result.getLostPackets() >= 1) {
                            AlertUtils.showToast(getString(R.string.network_connection_alert));
                        }
                        break;
                    default:
                        refreshButtons();
                        break;
                }
            }
        });

        // Show score popups from the message queue
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (stopped) {
                    return;
                }

                showScorePopups();
            }
        });

        // The clip identifier sent is the content's audio resource id as a string, and the native
        // score percentage is truncated to an int.
        uploadRecording(currentIndex, getCurrentExercise().getSentence(), String.valueOf
                (contents.get(currentIndex).getAudioResId()), scoreResult.getScoreType(),
                calculator.getResultStressMarkers(), new ArrayList<Phoneme>(), (int) result.getNativeScorePercentage());
    }

    /**
     * Shows at most one tutorial popup per call, the first of hints 0 to 3 not yet marked shown
     * for this category and level, so each scored result steps through them in order.
     */
    private void showTutorialPopups() {
        if (levelCompletionChecker.isRecording() || feedbackPlayer.isPlaying()) {
            return;
        }

        if (!levelTracker.isHintShown(getCategory(), getLevelId(), 0)) {
            dismissPopups();
            popupWindows.add(popupFactory.showHintPopup(getResources().getString(R.string.mic_popup_hint),
                    recordButton, 0));
            levelTracker.markHintShown(getCategory(), getLevelId(), 0);
        } else if (!levelTracker.isHintShown(getCategory(), getLevelId(), 1)) {
            dismissPopups();
            popupWindows.add(popupFactory.showHintPopup(
                    getResources().getString(R.string.native_speaker_popup_hint), sentenceFrame, 1));
            levelTracker.markHintShown(getCategory(), getLevelId(), 1);
        } else if (!levelTracker.isHintShown(getCategory(), getLevelId(), 2)) {
            dismissPopups();
            popupWindows.add(popupFactory.showHintPopup(getResources().getString(R.string.user_icon_popup_hint),
                    playButton, 2));
            levelTracker.markHintShown(getCategory(), getLevelId(), 2);
        } else if (!levelTracker.isHintShown(getCategory(), getLevelId(), 3)) {
            dismissPopups();
            popupWindows.add(popupFactory.showHintPopup(getResources().getString(R.string.skip_popup_hint),
                    skipButton, 3));
            levelTracker.markHintShown(getCategory(), getLevelId(), 3);
        }
    }

    /**
     * Only words scored NORMAL or WARNING get a floating score popup; markers with no known x
     * position (-1) are skipped.
     */
    private void showScorePopups() {
        // Display score popups
        for (WordStressMarker stressMarker : sentenceFrame.getStressMarkersShown()) {
            if (stressMarker.getWordScoreType() == WordScoreType.NORMAL ||
                    stressMarker.getWordScoreType() == WordScoreType.WARNING) {
                // Horizontal position of the marker, -1 if not found
                int x = sentenceFrame.getMarkerX(stressMarker);
                // Every popup uses the sentence frame's top edge as its y, so all score popups
                // appear on one line.
                int y = (int) sentenceFrame.getY();
                if (x != -1) {
                    showScorePopup(stressMarker.getWordScoreType(), x, y);
                }
            }
        }
    }

    private void showScorePopup(WordScoreType wordScoreType, int x, int
            y) {
        // Construct view
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.game_score_popup,
                (ViewGroup) sentenceFrame.getParent(), false);
        TextView scoreTextView = (TextView) view.findViewById(R.id.game_score_view);
        // A word score of 5, for example, is shown as "+5".
        scoreTextView.setText("+" + String.valueOf(wordScoreType.getScore()));
        scoreTextView.setTextColor(getResources().getColor(wordScoreType.getColor()));

        // Construct popup and its animation
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.score_popup_anim);
        popupWindow.showAtLocation(sentenceFrame, Gravity.NO_GRAVITY, x, y);

        // Tracked so that dismissPopups can close it with the tutorial popups.
        popupWindows.add(popupWindow);
    }

    /**
     * Shows the exercise hint only after a non-correct result past the first attempt; otherwise
     * the hint text is cleared. Does nothing before the first exercise is chosen.
     */
    private void updateHint() {
        if (currentIndex == -1) {
            return;
        }

        String exerciseHint = "";
        if (!lastCorrect && attempts != 1) {
            exerciseHint = contents.get(currentIndex).getExercise().getHint();
        }
        hintsView.setText(exerciseHint);
    }


    /**
     * Moves to the next exercise and starts its audio; refuses to advance while recording or
     * processing, or when already on the final exercise.
     */
    private void nextSentence() {
        if (!canAdvance() || isLastSentence()) {
            return;
        }

        // Per-exercise counters restart here; attempts starts at 1, so the hint and the skip
        // button stay hidden until a result or failed recordings raise it.
        attempts = 1;
        retries = 0;
        // currentIndex starts at -1, so the first call lands on index 0.
        currentIndex += 1;
        onExerciseChanged();
        resetRound();
        // Sentence audio ends by clicking the record button, so every exercise auto-starts
        // recording after the reference audio finishes.
        playSentenceAudio();
    }

    private void playSentenceAudio() {
        if (levelCompletionChecker.isRecording() || feedbackPlayer.isPlaying()) {
            return;
        }

        int audioResId = contents.get(currentIndex).getAudioResId();
        feedbackPlayer.playResource(audioResId, new AudioPlayer.PlaybackCallback() {
            @Override
            public void onError() {
            }

            @Override
            public void onStart() {
                refreshButtons();
                sentenceFrame.showStressMarkers(getCurrentExercise().getStressMarkers());
            }

            @Override
            public void onFinish() {
                if (stopped) {
                    return;
                }

                showSentence();
                // Starts recording through the same click handler the user taps, keeping the
                // recording-state checks in one place.
                recordButton.performClick();
            }
        });
    }

    private void resetRound() {
        dismissPopups();
        showSentence();
        updateHint();
        updateScoreView();
        levelCompletionChecker.reset();
        refreshButtons();
    }

    private void showSentence() {
        sentenceFrame.setSentence(getCurrentExercise().getSentence(), getCurrentExercise().getStressMarkers());
    }

    protected void updateScoreView() {
        totalScoreView.setText(String.valueOf(getScore2()));
    }

    private Exercise getCurrentExercise() {
        return contents.get(currentIndex).getExercise();
    }

    @Override
    public Exercise getRecordingExercise() {
        return getCurrentExercise();
    }

    /**
     * Hint stays hidden while recording, after a correct answer, or before any attempt is counted.
     */
    private void updateHintState() {
        if (stopped) {
            return;
        }

        boolean isRecording = levelCompletionChecker.isRecording();
        hintsView.setVisibility((isRecording || lastCorrect || attempts <= 1) ? View.GONE
                : View.VISIBLE);

        if (!isRecording) {
            menuController.refreshView();
        }
    }

    /**
     * Resyncs all buttons with recorder and player state; ignored while the screen is stopped so
     * callbacks after onStop do not touch the views.
     */
    public void refreshButtons() {
        if (stopped) {
            return;
        }

        updateHintState();
        updateHint();

        boolean isRecording = levelCompletionChecker.isRecording();
        boolean isPlaying = feedbackPlayer.isPlaying();
        // The record button is hidden, not just disabled, while a recording is being processed.
        recordButton.setVisibility(levelCompletionChecker.isProcessing() ? View.GONE : View.VISIBLE);
        recordButton.setEnabled(!isPlaying);
        playButton.setEnabled(!isRecording && !isPlaying);
        playButton.setImageResource(R.drawable.default_profile_icon_selector);

        // Skipping needs an idle recorder and player and at least one counted attempt beyond the
        // first.
        boolean canSkip = (isRecording || isPlaying || attempts <= 1) ? false : true;
        skipButton.setEnabled(canSkip);
    }

    /*-------------------------------*/
        /* Getters */
    /*-------------------------------*/

    @Override
    public int getCurrentIndex() {
        return this.currentIndex;
    }

    @Override
    public boolean isPaused() {
        return stopped;
    }

    @Override
    public GameSession getScoreManager() {
        return gameState;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /*-------------------------------*/
        /* Helpers */
    /*-------------------------------*/

    private boolean canAdvance() {
        return !levelCompletionChecker.isRecording() && !levelCompletionChecker.isProcessing();
    }

    private boolean isLastSentence() {
        return currentIndex == contents.size() - 1;
    }

    /*-------------------------------*/
        /* Overridden methods from super class */
    /*-------------------------------*/
    @Override
    public void onStop() {
        super.onStop();

        if (!stopped) {
            stopped = true;
            dismissPopups();
            speechController.cancelRecording(false);
        }
    }

    /**
     * Closes every tracked popup and forgets them all, so the list only holds popups opened since
     * the last dismissal.
     */
    private void dismissPopups() {
        for (PopupWindow popupWindow : popupWindows) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

        popupWindows.clear();
    }

    /**
     * Clears the stopped flag before refreshing, since refreshButtons does nothing while stopped.
     */
    @Override
    public void onResume() {
        super.onResume();
        stopped = false;
        refreshButtons();
    }

    @Override
    public void onBackPressed() {
        openMenu();
    }
}
