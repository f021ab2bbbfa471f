package us.brinonex.elsa.screens.summary;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.brinonex.elsa.R;
import us.brinonex.elsa.audio.AudioPlayer;
import us.brinonex.elsa.audio.AudioResultMapper;
import us.brinonex.elsa.config.AppPaths;
import us.brinonex.elsa.contents.model.Content;
import us.brinonex.elsa.contents.model.Exercise;
import us.brinonex.elsa.contents.model.PairedContent;
import us.brinonex.elsa.fonts.FontHelper;
import us.brinonex.elsa.model.ContentSource;
import us.brinonex.elsa.game.GameSession;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.model.alignment.PhonemeAligner;
import us.brinonex.elsa.score.ScoreCalculator;
import us.brinonex.elsa.score.ScoreResult;
import us.brinonex.elsa.screens.game.GameBaseActivity;
import us.brinonex.elsa.screens.game.GameScreenCallback;
import us.brinonex.elsa.screens.game.controls.ConversationRecorder;
import us.brinonex.elsa.screens.game.controls.ExerciseListener;
import us.brinonex.elsa.screens.widget.WaveVisualizer.RecordButton;
import us.brinonex.elsa.screens.widget.text.frames.SentenceTextFrame;
import us.brinonex.elsa.screens.widget.text.frames.WordArtTextFrame;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType;
import us.brinonex.elsa.speech.api.model.receiver.SpeechRecorderResult;
import us.brinonex.elsa.speech.api.model.receiver.WordScoreType;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;
import us.brinonex.elsa.utils.ToastUtils;

/**
 * Lets the user replay one exercise from the summary: play the reference audio, record an attempt,
 * show the scored highlights and popups, then upload the result.
 */
public class SummaryRetryScreen extends GameBaseActivity implements GameScreenCallback {
    private ConversationRecorder exerciseController;
    private WordArtTextFrame wordArtFrame;
    private SentenceTextFrame sentenceFrame;
    private Exercise exercise;
    private List<PopupWindow> scorePopups = new ArrayList<>();
    private TextView scoreText, hintView, conversationView;
    /**
     * exerciseIndex and audioResId start at -1 until the intent extra and the loaded content
     * replace them; attemptCount decides when the hint is shown.
     */
    private int attemptCount = 0, exerciseIndex = -1, audioResId = -1;
    private RecordButton recordButton;
    private ImageView playButton;
    /**
     * Set in onStop and cleared in onResume; playback and popup callbacks check it so they do not
     * touch views after the screen has stopped.
     */
    private boolean stopped = false;

    @Override
    protected String getScreenName() {
        return "Elsa Summary Retry Screen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The exercise is loaded before setContentView, so a failed load finishes the screen
        // without inflating the layout or wiring any views.
        super.onCreate(savedInstanceState);

        //Get selected exercise index.
        exerciseIndex = getIntent().getIntExtra("exercise.id.key", -1);

        //Load exercise.
        exercise = loadExercise();

        //If the exercise could not be loaded stop and return.
        if (exercise == null) {
            ToastUtils.showError("Failed to retry. Please try again");
            finish();
            // The return keeps setupViews from running, since it reads from exercise.
            return;
        }

        //Set content view
        setContentView(R.layout.activity_game_summary_retry_screen);

        //Setup views.
        setupViews(findViewById(android.R.id.content));
    }

    /**
     * Shows only the content view that matches the game type and anchors the bottom controls below
     * it, then wires record, play and close.
     */
    private void setupViews(View rootView) {
        //Initialize hint view and hide it.
        hintView = (TextView) findViewById(R.id.hints_view);
        // The hint stays hidden until refreshControls finds more than one scored attempt and
        // nothing busy.
        hintView.setVisibility(View.GONE);

        //Set hint to hint view.
        hintView.setText(exercise.getHint());

        //Initialize exercise controller.
        exerciseController = new ConversationRecorder(this, feedbackPlayer, levelCompletionChecker, new ExerciseListener(this, rootView));

        //Initialize content view(s) from exercise.
        conversationView = (TextView) rootView.findViewById(R.id.game_content_view_conversation);
        wordArtFrame = (WordArtTextFrame) rootView.findViewById(R.id.game_content_view_phoneme);
        sentenceFrame = (SentenceTextFrame) rootView.findViewById(R.id.game_content_view_stress);

        //Set the bottom layout dependency on the displayed content view.
        RelativeLayout containerLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_nav_layout);
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();

        //Identify the content type and display the appropriate view.
        switch (gameState.getGameType()) {
            // Only conversation text is drawn without a frame init; its underlines and colours
            // come from spans added in showExerciseText and showPhonemeHighlights.
            case CONVERSATION:
                //Hide other views
                wordArtFrame.setVisibility(View.GONE);
                sentenceFrame.setVisibility(View.GONE);
                //Anchor container with conversation view.
                containerParams.addRule(RelativeLayout.BELOW, conversationView.getId());
                //Conversation view click listener.
                conversationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Play reference audio.
                        playReferenceAudio();
                    }
                });
                break;
            case SENTENCE_STRESS:
            case WORD_STRESS:
                //Hide conversation and Word Art views if visible.
                wordArtFrame.setVisibility(View.GONE);
                conversationView.setVisibility(View.GONE);
                //Anchor container with sentence frame view.
                containerParams.addRule(RelativeLayout.BELOW, sentenceFrame.getId());
                //Load word stress exercise to the view(s).
                sentenceFrame.init(gameState.getGameType(), FontHelper.getTypeface(getActivity()), getResources().getColor(R.color.white));
                //Sentence frame click listener.
                sentenceFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Play reference audio.
                        playReferenceAudio();
                    }
                });
                break;
            case WORD_ART:
                //Hide conversation and stress views if visible.
                conversationView.setVisibility(View.GONE);
                sentenceFrame.setVisibility(View.GONE);
                //Anchor container with preview view.
                containerParams.addRule(RelativeLayout.BELOW, wordArtFrame.getId());
                //Load word art exercise to the view(s).
                wordArtFrame.init(FontHelper.getTypeface(this), getResources().getColor(R.color.white));
                //Word art view click listener.
                wordArtFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Play reference audio.
                        playReferenceAudio();
                    }
                });
                break;
            // An unknown game type leaves every content view visible and adds no anchor rule.
            default:
                break;
        }

        //Initialize score view.
        scoreText = (TextView) findViewById(R.id.score_percentage);
        // INVISIBLE, not GONE, keeps the layout space for the score that appears after the first
        // result.
        scoreText.setVisibility(View.INVISIBLE);

        //Initialize record button.
        recordButton = (RecordButton) findViewById(R.id.record_button);
        //Initialize button click listener.
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //If not busy record or stop recording.
                if (!isBusy()) {
                    //Reset view.
                    prepareRetry();

                    //Start recording.
                    exerciseController.startRecording(exercise.getSentence());

                    //Update controls.
                    refreshControls();
                } else if (!levelCompletionChecker.isProcessing() && !levelCompletionChecker.isStopping()) {
                    // Stopping is only asked for while recording; while the checker is processing
                    // or already stopping, a tap does nothing. The button is then disabled until
                    // refreshControls enables it again.
                    exerciseController.stopRecording(exercise.getSentence());
                    recordButton.setEnabled(false);
                }
            }
        });

        //Initialize play button.
        playButton = (ImageView) rootView.findViewById(R.id.play_button);
        //Initialize listener.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Play only if not recording and no audio is playing.
                if (!levelCompletionChecker.isRecording() && !feedbackPlayer.isPlaying()) {
                    //Remove popups.
                    dismissScorePopups();

                    //Check if the file exists.
                    File recordFile = new File(AppPaths.RECORDED_AUDIO_PATH);
                    // Playback reads a single fixed recording path, so it plays the most recent
                    // file saved there, which need not be from this screen's attempt.
                    if (recordFile.exists()) {
                        //Prepare the game for playback.
                        gameController.prepareRecordingPlayback();
                        //Finally, show exercise text and play recorded file.
                        showExerciseText();
                        // showExerciseText first clears the scored colouring, so the attempt is
                        // heard against the plain text.
                        feedbackPlayer.play(recordFile, new AudioPlayer.PlaybackCallback() {
                            @Override
                            public void onPrepare() {
                            }

                            @Override
                            public void onStart() {
                                if (!stopped) {
                                    refreshControls();
                                    // This icon is set after refreshControls, because
                                    // refreshControls puts back the default selector icon.
                                    playButton.setImageResource(R.drawable.default_profile_icon_active);
                                }
                            }

                            @Override
                            public void onFinish() {
                                if (!stopped) {
                                    refreshControls();
                                }
                            }
                        });
                    } else {
                        ToastUtils.showMessage("No voice recorded");
                    }
                }
            }
        });

        //Close button.
        ImageView close = (ImageView) findViewById(R.id.close_icon);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //Refresh the controls.
        refreshControls();

        //Show exercise text.
        showExerciseText();
    }

    /**
     * Clears popups and the hint and disables playback before a new recording. The text is redrawn
     * so earlier scores are not shown during the new attempt.
     */
    private void prepareRetry() {
        //Dismiss popups if visible.
        dismissScorePopups();
        //Disable hint view.
        hintView.setVisibility(View.GONE);
        //Disable the play button.
        playButton.setEnabled(false);
        //Show exercise text.
        showExerciseText();
    }

    /**
     * Plays the exercise's own audio, highlighting the expected pronunciation while it plays and
     * going back to plain text when it ends.
     */
    private void playReferenceAudio() {
        //Play only if not recording and no audio is playing.
        if (!levelCompletionChecker.isRecording() && !feedbackPlayer.isPlaying()) {
            //Remove popups.
            dismissScorePopups();
            //Prepare the game for playback.
            gameController.prepareReferencePlayback();

            //Finally, play the reference audio.
            feedbackPlayer.play(audioResId, new AudioPlayer.PlaybackCallback() {
                @Override
                public void onPrepare() {
                }

                @Override
                public void onStart() {
                    refreshControls();

                    //Emphasis correct pronunciation on instructed.
                    showPhonemeHighlights(exercise.getStressMarkers(), exercise.getPhonemes(), true);
                }

                @Override
                public void onFinish() {
                    showExerciseText();
                    refreshControls();
                }
            });
        }
    }

    /**
     * With highlight true, conversation phonemes are all coloured green; otherwise each scored
     * phoneme gets its own score colour and NO_SCORE phonemes are left uncoloured. Underlines are
     * added in both cases.
     */
    private void showPhonemeHighlights(List<WordStressMarker> stressMarkers, List<Phoneme> phonemes, boolean highlight) {
        switch (gameState.getGameType()) {
            case CONVERSATION:
                //Obtain the conversation view spannable.
                Spannable spannable = (Spannable) conversationView.getText();
                //Highlight individual letters.
                for (Phoneme phoneme : phonemes) {
                    if (highlight) {
                        //Set the span for the letters in the phoneme.
                        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green)),
                                phoneme.getStartIndex(), phoneme.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (phoneme.getScoreType() != PhonemeScoreType.NO_SCORE) {
                        //Set the span for the letters in the phoneme.
                        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(phoneme.getScoreType().getColor())),
                                phoneme.getStartIndex(), phoneme.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    //Underline phonemes for both recorded and reference audio.
                    spannable.setSpan(new UnderlineSpan(), phoneme.getStartIndex(), phoneme.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                break;
            case SENTENCE_STRESS:
            case WORD_STRESS:
                if (highlight) {
                    sentenceFrame.highlightReference(stressMarkers);
                } else {
                    sentenceFrame.showScoredResult(stressMarkers);
                }
                break;
            case WORD_ART:
                if (highlight) {
                    wordArtFrame.highlightReference(phonemes);
                } else {
                    wordArtFrame.showScoredResult(phonemes);
                }
                break;
            default:
                break;
        }
    }

    private void showExerciseText() {
        switch (gameState.getGameType()) {
            case CONVERSATION:
                // Setting the text again with SPANNABLE both drops old colour spans and makes the
                // cast to Spannable below valid.
                conversationView.setText(exercise.getSentence(), TextView.BufferType.SPANNABLE);
                //Get the conversation view spannable.
                Spannable spannable = (Spannable) conversationView.getText();
                //Underline the phonemes.
                for (Phoneme phoneme : exercise.getPhonemes()) {
                    spannable.setSpan(new UnderlineSpan(), phoneme.getStartIndex(),
                            phoneme.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                break;
            case SENTENCE_STRESS:
            case WORD_STRESS:
                sentenceFrame.setContent(exercise.getSentence(), exercise.getStressMarkers());
                break;
            case WORD_ART:
                wordArtFrame.setContent(exercise.getSentence(), exercise.getPhonemes());
                break;
            default:
                break;
        }
    }

    /**
     * Loads the exercise at the selected index from the current content source.
     *
     * @return the exercise, or null if it could not be found
     */
    private Exercise loadExercise() {
        // Returns null when the content list is null or the entry at the index is null. An index
        // of -1 or past the end throws from get instead.
        Exercise exercise = null;

        //Get content source.
        ContentSource contentSource = gameState.getContentSource();
        switch (gameState.getGameType()) {
            case CONVERSATION:
                List pairedSentenceList = null;
                //Get list of paired sentence.
                if (contentSource.getLesson().getContents() != null) {
                    pairedSentenceList = contentSource.getLesson().getContents();
                }

                //Lastly, obtain the exercise.
                if (pairedSentenceList != null && pairedSentenceList.get(exerciseIndex) != null) {
                    //First, get the resource ID from paired sentence.
                    audioResId = ((PairedContent) pairedSentenceList.get(exerciseIndex)).getAnswer().getAudioResId();
                    exercise = ((PairedContent) pairedSentenceList.get(exerciseIndex)).getAnswer().getExercise();
                }
                break;
            case SENTENCE_STRESS:
            case WORD_STRESS:
            case WORD_ART:
                List exerciseSentenceList = null;
                if (contentSource.getLesson().getContents() != null) {
                    exerciseSentenceList = contentSource.getLesson().getContents();
                }

                //Lastly, obtain the sound exercise.
                if (exerciseSentenceList != null && exerciseSentenceList.get(exerciseIndex) != null) {
                    //First, get the resource ID from the content.
                    audioResId = ((Content) exerciseSentenceList.get(exerciseIndex)).getAudioResId();
                    exercise = ((Content) exerciseSentenceList.get(exerciseIndex)).getExercise();
                }
                break;
            default:
                break;
        }
        return exercise;
    }

    @Override
    public boolean isStopped() {
        return stopped;
    }

    @Override
    public int getExerciseIndex() {
        return this.exerciseIndex;
    }

    @Override
    public GameSession getGameSession() {
        return gameState;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onRecordingStarted() {
        //Do nothing
    }

    /**
     * Shows the highlights first, then scores and plays feedback, shows popups, uploads, and only
     * then displays the percentage.
     */
    @Override
    public void onRecordingResult(SpeechRecorderResult speechRecorderResult) {
        //Show recording result(s).
        showRecordingResult(speechRecorderResult);

        //Calculate the score.
        ScoreCalculator scoreCalculator = new ScoreCalculator(exercise, gameState.getGameType(), speechRecorderResult);

        //Get game score type.
        final ScoreResult scoreResult = scoreCalculator.calculate();

        // Counted before the feedback callback runs refreshControls, so the hint appears after the
        // second attempt, when attemptCount is above 1.
        attemptCount++;

        //Finally, play feedback after recording.
        feedbackPlayer.play(AudioResultMapper.getFeedbackAudio(scoreResult), new AudioPlayer.PlaybackCallback() {
            @Override
            public void onPrepare() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                //Enable record button when sound playback is complete.
                refreshControls();
            }
        });

        //Show popups on stressed/letter(s) that were scored.
        showScorePopups();

        // Each upload sends one kind of detail and an empty list for the other: phonemes for
        // conversation and word art, stress markers for the stress types.
        switch (gameState.getGameType()) {
            case CONVERSATION:
            case WORD_ART:
                uploadRecording(exerciseIndex, exercise.getSentence(), String.valueOf(audioResId),
                        scoreResult.getScoreType(), new ArrayList<WordStressMarker>(),
                        scoreCalculator.getScoredPhonemes(), (int) speechRecorderResult.getNativeScorePercentage());
                break;
            case SENTENCE_STRESS:
            case WORD_STRESS:
                uploadRecording(exerciseIndex, exercise.getSentence(), String.valueOf(audioResId),
                        scoreResult.getScoreType(), sentenceFrame.getResultStressMarkers(),
                        new ArrayList<Phoneme>(), (int) speechRecorderResult.getNativeScorePercentage());
                break;
        }

        //Finally, set score percentage and make it visible.
        scoreText.setText(String.valueOf((int) speechRecorderResult.getNativeScorePercentage() + "%"));
        scoreText.setVisibility(View.VISIBLE);
    }

    private void showRecordingResult(SpeechRecorderResult speechRecorderResult) {
        switch (gameState.getGameType()) {
            case CONVERSATION:
                //Calculate and show phoneme highlight.
                List<Phoneme> nativeAlignedPhonemes =
                        new PhonemeAligner(speechRecorderResult.getPhonemes(), exercise.getPhonemes()).align();
                //Show phoneme(s) highlights.
                showPhonemeHighlights(speechRecorderResult.getWordStressMarkers(), nativeAlignedPhonemes, false);
                break;
            default:
                //Show phoneme(s) highlights.
                showPhonemeHighlights(speechRecorderResult.getWordStressMarkers(), speechRecorderResult.getPhonemes(), false);
        }
    }

    /**
     * Posted to run after the current frame work, so the frames have their result content and
     * positions when the popup coordinates are read.
     */
    private void showScorePopups() {
        //Create handler to execute runnable on the UI Thread.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    // Conversation gets no popups; only word art phonemes and stress markers of
                    // NORMAL or WARNING type get one.
                    if (gameState.getGameType() == GameType.WORD_ART) {
                        for (Phoneme phoneme : wordArtFrame.getCurrentPhonemes()) {
                            //Show popups for only 'Normal' and 'Warning' NativeScoreTypes.
                            if (phoneme.getScoreType() == PhonemeScoreType.NORMAL ||
                                    phoneme.getScoreType() == PhonemeScoreType.WARNING) {
                                //Get the location of the phoneme in the word/sound.
                                int x = wordArtFrame.getPhonemeX(phoneme);
                                //Get the ScoreView coordinate.
                                int y = (int) wordArtFrame.getY();
                                //Show score popup(s).
                                showScorePopup(phoneme.getScoreType().getScore(),
                                        phoneme.getScoreType().getColor(), x, y);
                            }
                        }
                    } else if (gameState.getGameType() == GameType.SENTENCE_STRESS || gameState.getGameType() == GameType.WORD_STRESS) {
                        for (WordStressMarker stressMarker : sentenceFrame.getStressMarkersShown()) {
                            //Show popups for only 'Normal' and 'Warning' NativeScoreTypes.
                            if (stressMarker.getWordScoreType() == WordScoreType.NORMAL ||
                                    stressMarker.getWordScoreType() == WordScoreType.WARNING) {
                                //Get the location of the stress marker in the sentence.
                                int x = sentenceFrame.getMarkerX(stressMarker);
                                //Get the ScoreView coordinate.
                                int y = (int) sentenceFrame.getY();
                                //Show score popup(s).
                                if (x != -1) {
                                    showScorePopup(stressMarker.getWordScoreType().getScore(),
                                            stressMarker.getWordScoreType().getColor(), x, y);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Every popup is kept in scorePopups so that dismissScorePopups can close it on retry,
     * playback or stop.
     */
    private void showScorePopup(int score, int scoreColorId, int x, int y) {
        // The word art frame's parent is given for layout params only; with attachToRoot false the
        // view is not added to it.
        View view = LayoutInflater.from(this).inflate(R.layout.game_score_popup,
                (ViewGroup) wordArtFrame.getParent(), false);

        TextView scoreTextView = (TextView) view.findViewById(R.id.game_score_view);
        scoreTextView.setText(String.valueOf("+" + score));
        scoreTextView.setTextColor(getResources().getColor(scoreColorId));

        //Create score popup window.
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        //Set the animation style of the popup.
        popupWindow.setAnimationStyle(R.style.score_popup_anim);
        //Set the location of the popup window.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, x, y);
        //Finally, add it to the list of popups to be dismissed on some instance.
        scorePopups.add(popupWindow);
    }

    /**
     * Runs from playback callbacks, state changes and resume, so the buttons always reflect the
     * current recorder and player state.
     */
    @Override
    public void refreshControls() {
        boolean isBusy = isBusy();
        boolean isPlayerActive = feedbackPlayer.isPlaying();

        //Enable record button when no audio is playing.
        recordButton.setEnabled(!isPlayerActive);

        //Set hint visibility.
        hintView.setVisibility(!isBusy && attemptCount > 1 ? View.VISIBLE : View.GONE);

        // The record button is hidden while the result is processing, and enabled whenever no
        // audio is playing.
        recordButton.setVisibility(!levelCompletionChecker.isProcessing() ? View.VISIBLE : View.GONE);
        playButton.setImageResource(R.drawable.default_profile_icon_selector);
        playButton.setEnabled(!isBusy && !isPlayerActive);
    }

    @Override
    public void onRecordingStopped() {
        //Do nothing.
    }

    private boolean isBusy() {
        return (levelCompletionChecker.isRecording() || levelCompletionChecker.isProcessing());
    }

    @Override
    public void onRecordingCancelled() {
        //Do nothing.
    }

    /**
     * Null entries and popups that are no longer showing are skipped; the list is always cleared
     * so later calls start empty.
     */
    private void dismissScorePopups() {
        //Dismiss/remove all visible score popups.
        for (PopupWindow popupWindow : scorePopups) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
        //Clear the list of popups to be removed on some instance.
        scorePopups.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        stopped = false;
        refreshControls();
    }

    /**
     * Stopping always finishes this screen. The stopped guard makes the cleanup and the recorder
     * release run once.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (!stopped) {
            stopped = true;

            //Remove popups and release the exercise controller.
            dismissScorePopups();
            // Popups are dismissed before finish, since popup windows outlive the activity
            // otherwise.
            exerciseController.release(false);
        }
        finish();
    }

    @Override
    public void onStateChanged() {
        refreshControls();
    }
}
