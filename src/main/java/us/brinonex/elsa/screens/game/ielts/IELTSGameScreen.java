package us.brinonex.elsa.screens.game.ielts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.google.gson.Gson;

import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.game.Game;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.game.QuestionType;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.score.GameScoreCalculator;
import us.brinonex.elsa.score.ScoreType;
import us.brinonex.elsa.sound.MusicHolder;
import us.brinonex.elsa.sound.SoundPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.content.server.model.Exercise;
import us.brinonex.elsa.api.content.server.model.GenericContent;
import us.brinonex.elsa.api.content.server.model.Link;
import us.brinonex.elsa.api.content.server.model.SpeakingContent;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType;
import us.brinonex.elsa.speech.api.model.receiver.SpeechRecorderResult;
import us.brinonex.elsa.api.speech.server.model.receiver.TranscriptArpabet;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.game.GameBaseActivity;
import us.brinonex.elsa.screens.game.base.GameInterface;
import us.brinonex.elsa.screens.game.conversation.ConvoGameHandler;
import us.brinonex.elsa.screens.game.helper.GameScreenHelper;
import us.brinonex.elsa.screens.game.helper.GameSummaryTracker;
import us.brinonex.elsa.screens.game.helper.IELTSUIHelper;
import us.brinonex.elsa.screens.widget.PhonemeHighlightSpan;
import us.brinonex.elsa.screens.widget.WaveVisualizer.RecordButton;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.DotProgressBar;
import us.brinonex.elsa.utils.FileUtils;
import us.brinonex.elsa.utils.StringUtils;

/**
 * IELTS game screen.
 */
public class IELTSGameScreen extends GameBaseActivity implements GameInterface, View.OnClickListener {

    private View questionLayout;
    private View questionBox;
    private TextView questionText;
    private View answerLayout;
    private View answerBox;
    private TextView answerText;
    private View earLayout;
    private TextView guideText;
    private TextView nativeSpeakerText;

    private View dummyView;
    private LinearLayout skipButtonLayout;
    private ImageView skipButton;
    private RecordButton recordButton;
    private View bottomNavLayout;
    private RoundCornerProgressBar progressBar;

    private Exercise currentExercise; //Current exercise.
    private SoundPlayer audioPlayer; //Audio player to play native/user's voice.
    private IELTSUIHelper micAnimation; //Microphone animation.
    private GameScreenHelper gameScreenHelper; //Recording and streaming.
    /**
     * This is true until the question audio first finishes for the current exercise. That first
     * finish reveals the answer and starts recording.
     */
    private boolean isFirstPlay = true;
    /**
     * This holds the kind of audio playing. 0 is the question, 1 is native audio, 2 is the user
     * recording, and -1 means nothing is playing.
     */
    private int playingAudioType = -1;
    private boolean isStopped = false;
    private int lastExerciseIndex = -1;

    private static final String USER_AUDIO_DIR = AppDirectoryPath.SPEECH_CONVERSATION_DIRECTORY;

    private List<Phoneme> matchedPhonemes;
    private GameScoreCalculator scoreCalculator;
    private GenericContent genericContent;
    private Link selectedLink;
    private SpeechRecorderResult recorderResult;
    private List<Phoneme> scoredPhonemes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without game info the screen never sets a layout. onResume and onStop check for this
        // too, so they do not touch views that were never created.
        if (currentGame() == null) {
            return;
        }

        //Set layout.
        setContentView(R.layout.activity_game_ielts_screen);
        Preference prefs = GlobalContext.get(GlobalContext.PREFS);
        if (prefs != null) {
            prefs.updateLastPlayedGameType(GameType.IELTS.getGameType());
        }

        initViews();
        initHandlers();

        // This covers a lesson with no exercise that has both conversation and speaking content.
        if (lastExerciseIndex == -1) {
            AlertUtils.showErrorToast(getString(R.string.game_fail_to_start_lesson));
            finish();
            return;
        }

        // The pre-increment moves the index from -1 to the first exercise before it is shown.
        showExercise(++currentQuestionIndex);
    }

    @Override
    public boolean isScreenStopped() {
        return isStopped;
    }

    @Override
    public void onStartShowingDotProgress() {
    }

    @Override
    public int currentExerciseIndex() {
        return currentQuestionIndex;
    }

    @Override
    public List<Phoneme> getDefaultPhonemes() {
        if (currentExercise.getSpeakingContent() != null) {
            return currentExercise.getSpeakingContent().getPhonemes();
        }

        return null;
    }

    @Override
    public List<WordStressMarker> getDefaultStressMarkers() {
        return null;
    }

    @Override
    public List<TranscriptArpabet> currentTranscript() {
        if (currentExercise != null && currentExercise.getSpeakingContent() != null) {
            return currentExercise.getSpeakingContent().getTranscriptionArpabet();
        }

        return null;
    }

    @Override
    public int getExerciseId() {
        return currentExercise != null ? currentExercise.getId() : -1;
    }

    // The shown exercise counts only eligible exercises, so its content is not the one at
    // currentQuestionIndex in the full list.
    @Override
    public SpeakingContent getContent() {
        return currentExercise != null ? currentExercise.getSpeakingContent() : null;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Game currentGame() {
        return currentGame;
    }

    @Override
    public String getRefAudioUrl() {
        return null;
    }

    @Override
    public void onStreamFailed(boolean isDialogShowing) {
        micAnimation.resetRecordButton();
        enableControls();
    }

    @Override
    public void quitLevel() {
        onQuitConfirmed();
    }

    @Override
    public void restartLevel() {
        showExercise(currentQuestionIndex);
    }

    @Override
    public void resumeLevel() {
        enableControls();
    }

    @Override
    public String getScreenName() {
        return "Elsa IELTS Game Screen";
    }

    @Override
    public void updateButtonVisibility() {
        // State changes that arrive after onStop are ignored, so views are not updated while
        // hidden.
        if (isStopped) {
            return;
        }

        //Show correct recorder icon.
        boolean isRecordingMode = isRecording();
        recordButton.setImageRes(isRecording() ? R.drawable.game_mic_recording_selector : R.drawable.game_mic_selector);

        if (!isRecordingMode) {
            micAnimation.resetRecordButton();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (currentGame() == null) {
            return;
        }

        isStopped = false;

        //Enable the record button
        enableControls();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This replays the question if it was still in its first play when the screen went away.
        resumePlayback();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (currentGame() == null) {
            return;
        }
        // Playback and any recording are stopped when the screen leaves view. The isStopped flag
        // makes the cancel run only once per stop.
        if (audioPlayer.isPlaying()) {
            audioPlayer.onStop();
        }
        if (!isStopped) {
            isStopped = true;
            gameScreenHelper.stopRecording(false);
        }
    }

    @Override
    protected void onReloadExercise() {
        showExercise(currentQuestionIndex);
    }

    @Override
    public boolean onTimeOut(boolean isError) {
        //Enable user's screen interaction.
        micAnimation.resetRecordButton();
        enableControls();
        return false;
    }

    @Override
    protected String getScoreScreenName() {
        return us.brinonex.elsa.screens.game.base.ScoreScreenNames.getIeltsScreenName();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 69 matches the startActivityForResult call in onLinkClick.
        if (requestCode == 69 && resultCode == RESULT_OK) {
            int prevHighlightWordScore = data.getIntExtra("highlight.word.prev.score", -1);
            int highlightWordScore = data.getIntExtra("highlight.word.score", -1);
            // The new word result replaces the old one only when it scored strictly higher. A
            // missing extra reads as -1.
            if (highlightWordScore > prevHighlightWordScore) {
                String recorderResultStr = data.getStringExtra("ielts.individual.practice.result");
                SpeechRecorderResult speechRecorderResult = new Gson().fromJson(recorderResultStr, SpeechRecorderResult.class);
                if (speechRecorderResult != null) {
                    //Remove all the phonemes in the link inside recorderResult, then add individual word result back.
                    List<Phoneme> modPhonemeList = new ArrayList<>();
                    int index = -1;
                    for (int i = 0; i < recorderResult.getPhonemes().size(); i++) {
                        Phoneme p = recorderResult.getPhonemes().get(i);
                        // A phoneme belongs to the selected link when its whole inclusive range
                        // lies inside the link's range. Such phonemes are dropped, and the
                        // position of the first one is kept as the insertion point. All other
                        // phonemes are copied in their original order.
                        if (p.getStartIndex() >= selectedLink.getStartIndex() && p.getEndIndex() <= selectedLink.getEndIndex()) {
                            if (index == -1) {
                                index = i;
                            }
                        } else {
                            modPhonemeList.add(p);
                        }
                    }
                    // If no phoneme fell inside the link, there is nowhere to put the word result
                    // back. The method stops here, before recorderResult is changed, so the shown
                    // result stays as it was.
                    if (index == -1) {
                        AlertUtils.showErrorToast(getString(R.string.unable_to_response));
                        return;
                    }

                    //Update recorderResult.
                    recorderResult.getPhonemes().clear();
                    recorderResult.getPhonemes().addAll(modPhonemeList);

                    //Add back the result with updated startIndex & endIndex.
                    for (Phoneme p : speechRecorderResult.getPhonemes()) {
                        // The practice screen scores the word on its own, so its indices count
                        // from 0. Shifting them by the link start puts them back into sentence
                        // positions. For example, with a link at 10..14, a phoneme at 0..1 becomes
                        // 10..11.
                        p.setStartIndex(p.getStartIndex() + selectedLink.getStartIndex());
                        p.setEndIndex(p.getEndIndex() + selectedLink.getStartIndex());
                        // Each phoneme is inserted at the advancing index, so the word's phonemes
                        // keep their order and fill the gap left by the removed ones.
                        recorderResult.getPhonemes().add(index, p);
                        index++;
                    }
                    //Update score view & feedback.
                    String userAudioPath = USER_AUDIO_DIR + "/pair_" + (currentQuestionIndex - 1) + ".wav";
                    // The score is rebuilt from the spliced recorderResult so that the totals
                    // reflect the replaced word.
                    scoreCalculator = new GameScoreCalculator(genericContent, currentGame.getGameType(), recorderResult);
                    // The phoneme list is taken from the calculator built on the spliced result.
                    scoredPhonemes = scoreCalculator.getScoredPhonemes();
                    ScoreType overallRecordScore = scoreCalculator.getScoreType();
                    if (updateResultEntry(gameScreenHelper.getStreamId(getContent().getSentence()), currentQuestionIndex,
                            getCurrentContent().getSentence(), scoreCalculator)) {
                        saveResult(scoredPhonemes, recorderResult.getPhonemes(), getCurrentContent().getSentenceLinks(),
                                userAudioPath, overallRecordScore,
                                ScoreType.fromScoreType(recorderResult.getStreamScoreTypeUser()),
                                recorderResult.getNativenessScorePercentageUser(),
                                scoreCalculator.getOverallScorePercentage());
                        updateTotalScore();
                    }
                    showResult(recorderResult);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        showQuitConfirmation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_button:
                //Disable the bottom nav and toggle recording mode and recorder button.
                toggleRecording();
                break;

            case R.id.question_box:
                playQuestionAudio(currentExercise);
                break;

            case R.id.answer_box:
                summaryTracker.onNativeSpeakerPlayButtonPress();
                playNativeAudio(currentExercise);
                break;

            case R.id.skip_button_layout:
                summaryTracker.onSkipButtonPress();
                showExercise(++currentQuestionIndex);
                break;

            case R.id.bt_close:
                showQuitConfirmation();
                break;

            case R.id.ear_layout:
                summaryTracker.onUserPlaybackButtonPress();
                playUserAudio();
                break;

            default:
                break;
        }
    }

    /**
     * This method styles an answer text that already holds colored phonemes. It needs the text to
     * be a Spannable, which the SPANNABLE buffer type set in playQuestionAudio provides.
     */
    private void styleLinks(List<Link> links) {
        if (answerText == null) {
            return;
        }
        int textLength = answerText.getText().length();
        Spannable spannable = (Spannable) answerText.getText();
        for (Link link : links) {
            //Link
            int scoreColor = hasErrorPhoneme(link) ? PhonemeScoreType.ERROR.getColor() :
                    hasWarningPhoneme(link) ? PhonemeScoreType.WARNING.getColor() : PhonemeScoreType.NORMAL.getColor();
            // Link end indices are inclusive, so both ends must be inside the text. Every span
            // below ends at end + 1, which is exclusive.
            if (link.getStartIndex() >= 0 && link.getStartIndex() < textLength && link.getEndIndex() >= 0 && link.getEndIndex() < textLength) {
                //Link color
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, scoreColor)),
                        link.getStartIndex(), link.getEndIndex() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                //Link on click
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        selectedLink = link;
                        onLinkClick(selectedLink);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // The underline is turned off, so only phoneme spans carry underlines, not
                        // whole links.
                        ds.setUnderlineText(false);
                    }
                }, link.getStartIndex(), link.getEndIndex() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                //Link background
                spannable.setSpan(new PhonemeHighlightSpan(answerText, link.getStartIndex(), link.getEndIndex() + 1,
                                ContextCompat.getColor(this, R.color.white), 0), 0,
                        spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                //Link style
                spannable.setSpan(new StyleSpan(Typeface.BOLD), link.getStartIndex(), link.getEndIndex() + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            //Phoneme
            List<Phoneme> pList = LinkMatcher.getPhonemes(link, scoredPhonemes);
            for (Phoneme p : pList) {
                if (p.getStartIndex() >= 0 && p.getStartIndex() < textLength && p.getEndIndex() >= 0
                        && p.getEndIndex() < textLength) {
                    spannable.setSpan(new UnderlineSpan(),
                            p.getStartIndex(), p.getEndIndex() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    //Check whether a link has a phoneme with ERROR or missing score type.
    private boolean hasErrorPhoneme(Link link) {
        List<Phoneme> pList = LinkMatcher.getPhonemes(link, scoredPhonemes);
        for (Phoneme p : pList) {
            PhonemeScoreType scoreType = p.getScoreType();
            // A phoneme with no score type counts as an error, so unscored phonemes color the
            // whole link red.
            if (scoreType == PhonemeScoreType.ERROR || scoreType == null) {
                return true;
            }
        }
        return false;
    }

    //Check whether a link has 'WARNING' score type.
    private boolean hasWarningPhoneme(Link link) {
        List<Phoneme> pList = LinkMatcher.getPhonemes(link, scoredPhonemes);
        for (Phoneme p : pList) {
            PhonemeScoreType scoreType = p.getScoreType();
            if (scoreType == PhonemeScoreType.WARNING) {
                return true;
            }
        }
        return false;
    }

    private void enableControls() {
        recordButton.setImageRes(R.drawable.game_mic_selector);
        recordButton.setEnabled(true);
        skipButtonLayout.setEnabled(true);
        skipButton.setEnabled(true);
    }

    /**
     * The answer is rebuilt from the bare sentence, which drops any earlier result coloring. Every
     * phoneme is underlined and every link is set in bold.
     */
    private void showPlainSentence() {
        String originalSentence = getCurrentContent().getSentence();
        Spannable spannable = new SpannableString(originalSentence);

        int textLength = originalSentence.length();
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.convo_text_color)),
                0, textLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //Phoneme
        List<Phoneme> phonemes = getCurrentContent().getPhonemes();
        for (Phoneme p : phonemes) {
            if (p.getStartIndex() >= 0 && p.getStartIndex() < textLength && p.getEndIndex() >= 0
                    && p.getEndIndex() < textLength) {
                //Underlined all phoneme.
                spannable.setSpan(new UnderlineSpan(),
                        p.getStartIndex(), p.getEndIndex() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        //Bold all links.
        List<Link> links = getCurrentContent().getSentenceLinks();
        for (Link link : links) {
            if (link.getStartIndex() >= 0 && link.getStartIndex() < textLength && link.getEndIndex() >= 0
                    && link.getEndIndex() < textLength) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), link.getStartIndex(), link.getEndIndex() + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        answerText.setText(spannable);
    }

    /**
     * This returns the index of the last exercise that has both a conversation sentence and a
     * speaking sentence. For example, 5 such exercises give 4. It returns -1 when there are none,
     * and onCreate then ends the screen.
     */
    private int getLastExerciseIndex() {
        int count = -1;
        for (Exercise exercise : getExercises()) {
            if (exercise.getConversationContent() != null && !StringUtils.isNullOrEmpty(exercise.getConversationContent().getSentence()) &&
                    exercise.getSpeakingContent() != null && !StringUtils.isNullOrEmpty(exercise.getSpeakingContent().getSentence())) {
                //Conversation and speaking
                count++;
            }
        }
        return count;
    }

    private void hideBottomNav() {
        bottomNavLayout.setVisibility(View.INVISIBLE);
    }

    private void disableControls() {
        recordButton.setEnabled(false);
        skipButtonLayout.setEnabled(false);
        skipButton.setEnabled(false);
    }

    private void initHandlers() {
        //Initialise audio player & handler.
        audioPlayer = new SoundPlayer(this);
        micAnimation = new IELTSUIHelper(this, findViewById(android.R.id.content));
        ConvoGameHandler convoGameHandler = new ConvoGameHandler(this, currentGame, getIntent().getStringExtra("topic.id.key"),
                getIntent().getBooleanExtra("is.from.d0.initiative", false), getIntent().getBooleanExtra("is.from.coach", false));
        convoGameHandler.setHandlerForIELTSGame(true);
        gameHandler = convoGameHandler;
        summaryTracker = new GameSummaryTracker(currentGame, gameHandler);
        gameScreenHelper = new GameScreenHelper(this, summaryTracker, audioPlayer, recorderHelper, micAnimation);

        //Get the game exercises set
        lastExerciseIndex = getLastExerciseIndex();
        // The progress maximum is the number of counted exercises, so an index of 4 gives a
        // maximum of 5.
        progressBar.setMax(lastExerciseIndex + 1);
    }

    private void initViews() {
        //Get views.
        DotProgressBar dotProgressBar = findViewById(R.id.dot_progress_bar);
        dotProgressBar.setDotColor(R.color.black);
        dummyView = findViewById(R.id.dummy_view);
        skipButtonLayout = findViewById(R.id.skip_button_layout);
        skipButton = findViewById(R.id.skip_button);
        skipButtonLayout.setOnClickListener(this);

        recordButton = findViewById(R.id.record_button);
        recordButton.setOnClickListener(this);
        recordButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                toggleRecording();
                return true;
            }
        });

        recordButton.setImageResId(R.drawable.game_mic_selector);
        recordButton.setRecorderWavColor(R.color.mic_recorder_green_wav_color);

        ImageView closeButton = findViewById(R.id.bt_close);
        closeButton.setOnClickListener(this);
        bottomNavLayout = findViewById(R.id.bottom_nav_layout);

        progressBar = findViewById(R.id.game_progress_bar);
        totalScoreView = findViewById(R.id.total_score_view);
        questionLayout = findViewById(R.id.question_layout);
        questionBox = findViewById(R.id.question_box);
        questionBox.setOnClickListener(this);
        questionText = findViewById(R.id.question);

        answerLayout = findViewById(R.id.answer_layout);
        answerBox = findViewById(R.id.answer_box);
        answerBox.setOnClickListener(this);
        earLayout = findViewById(R.id.ear_layout);
        earLayout.setOnClickListener(this);
        answerText = findViewById(R.id.answer);
        guideText = findViewById(R.id.tv_guide);
        nativeSpeakerText = findViewById(R.id.tv_native_speaker);
    }

    /**
     * The skip control stays disabled during recording. enableControls turns it back on after a
     * result or a failure.
     */
    private void toggleRecording() {
        skipButtonLayout.setEnabled(false);
        skipButton.setEnabled(false);
        resetFeedbackViews();

        String referenceSentence = currentExercise.getSpeakingContent().getSentence();
        if (StringUtils.isNullOrEmpty(referenceSentence)) {
            AlertUtils.showToast(getString(R.string.recorder_not_ready));
            return;
        }

        if (!isRecording()) {
            //Start record.
            gameScreenHelper.startRecording(referenceSentence);
        } else {
            //Finish record.
            if (!recorderHelper.isStarting() && !recorderHelper.isFinishing()) {
                gameScreenHelper.stopRecording(referenceSentence);
                // The record button stays disabled until the result arrives and showResult turns
                // it back on.
                recordButton.setEnabled(false);
            }
        }
    }

    private void showQuitConfirmation() {
        gameScreenHelper.stopRecording(true);
        // The playing state is read before stopping, so canceling the dialog can resume the
        // question.
        boolean isPlayingAudio = audioPlayer.isPlaying();
        audioPlayer.onStop();
        AlertUtils.showYesNoDialog(this, getString(R.string.test_quit_confirmation_title), getString(R.string.test_quit_confirmation_description), new AlertUtils.YesNoCallBack() {
            @Override
            public void onYesButtonPress() {
                onQuitConfirmed();
            }

            @Override
            public void onNoButtonPress() {
                enableControls();
                if (isPlayingAudio) {
                    //Continue with the state of the page.
                    resumePlayback();
                }
            }
        });
    }

    private void playUserAudio() {
        // The user recording is not played while the recorder is busy or other audio is playing.
        if (recorderHelper.isBusy() || audioPlayer.isPlaying()) {
            return;
        }

        File file = new File(USER_AUDIO_DIR + "/pair_" + (currentQuestionIndex - 1) + ".wav");
        if (file.exists()) {
            summaryTracker.onUserPlaybackButtonPress();
            audioPlayer.playSound(file, new SoundPlayer.SoundPlayerCallback() {
                @Override
                public void onFinished() {
                    enableControls();
                    playingAudioType = -1;
                }

                @Override
                public void onUpdate() {
                }

                @Override
                public void onStart() {
                    playingAudioType = 2;
                    disableControls();
                }
            });
        } else {
            AlertUtils.showToast("No voice recorded");
        }
    }

    private void resetExerciseViews() {
        answerLayout.setVisibility(View.GONE);
        guideText.setVisibility(View.GONE);
        nativeSpeakerText.setVisibility(View.GONE);
        earLayout.setVisibility(View.INVISIBLE);
        hideBottomNav();

        isFirstPlay = true;
        progressBar.setProgress(currentQuestionIndex + 1);
        skipButtonLayout.setVisibility(View.INVISIBLE);
    }

    public void onQuitConfirmed() {
        if (summaryTracker != null && currentExercise != null) {
            summaryTracker.onQuitLevel(currentExercise.getSpeakingContent().getSentence());
        }

        closeGame();
    }

    private void showExercise(int position) {
        // Moving past the last eligible index ends the game instead of loading an exercise.
        if (position > lastExerciseIndex) {
            onGameFinished();
        } else {
            resetExerciseViews();
            currentExercise = getEligibleExercise(position);
            showQuestion(currentExercise);
            //Play the conversation of the question immediately.
            playQuestionAudio(currentExercise);
            onExerciseStarted();
        }
    }

    /**
     * This returns the exercise at the given position among those with both a conversation
     * sentence and a speaking sentence, or null when there is none.
     */
    private Exercise getEligibleExercise(int position) {
        int count = -1;
        for (Exercise exercise : getExercises()) {
            if (exercise.getConversationContent() != null && !StringUtils.isNullOrEmpty(exercise.getConversationContent().getSentence()) &&
                    exercise.getSpeakingContent() != null && !StringUtils.isNullOrEmpty(exercise.getSpeakingContent().getSentence())) {
                count++;
                if (count == position) {
                    return exercise;
                }
            }
        }
        return null;
    }

    private void showQuestion(Exercise exercise) {
        dummyView.setVisibility(View.VISIBLE);
        questionLayout.setVisibility(View.VISIBLE);
        questionText.setText(exercise.getConversationContent().getSentence());
    }

    @Override
    protected void onGameFinished() {
        //Handle finish game.
        gameHandler.onGameFinished();
    }

    private void playQuestionAudio(Exercise exercise) {
        File file = new File(getQuestionAudioPath(exercise));
        // Nothing plays while recording, so the microphone does not pick up the app's own audio.
        if (isRecording()) {
            return;
        }

        SoundPlayer.SoundPlayerCallback listener = new SoundPlayer.SoundPlayerCallback() {
            @Override
            public void onFinished() {
                playingAudioType = -1;
                enableControls();

                // This branch runs only once per exercise. Later replays from tapping the question
                // only re-enable the controls.
                if (isFirstPlay) {
                    //Exercise page state.
                    isFirstPlay = false;
                    showBottomNav();

                    //Show Answer Box
                    dummyView.setVisibility(View.GONE);
                    answerLayout.setVisibility(View.VISIBLE);
                    // The SPANNABLE buffer type lets the later code cast the text to Spannable.
                    answerText.setText(getCurrentContent().getSentence(), TextView.BufferType.SPANNABLE);

                    //First time playing conversation, trigger speaking.
                    recordButton.performClick();
                }
            }

            @Override
            public void onUpdate() {
            }

            @Override
            public void onStart() {
                playingAudioType = 0;
                disableControls();

            }
        };

        // A missing question file runs the finish path straight away. The answer still appears and
        // recording still starts.
        if (file.exists()) {
            audioPlayer.playSound(file, listener);
        } else {
            listener.onFinished();
        }
    }

    private String getQuestionAudioPath(Exercise exercise) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppDirectoryPath.APP_MODULES_DIRECTORY_PATH).append("/")
                .append(getModuleId())
                .append("/")
                .append(getLessonId())
                .append("/")
                .append(exercise.getConversationContent().getAudioPath());
        return builder.toString();
    }

    private void resumePlayback() {
        // The question is replayed only while the bottom nav is still hidden, which means the
        // first play of this exercise had not finished.
        if (playingAudioType == 0 && bottomNavLayout.getVisibility() == View.INVISIBLE) {
            //Replay the question.
            playQuestionAudio(currentExercise);
        }
    }

    private void showBottomNav() {
        bottomNavLayout.setVisibility(View.VISIBLE);
    }

    private void resetFeedbackViews() {
        guideText.setVisibility(View.GONE);
        nativeSpeakerText.setVisibility(View.GONE);
        earLayout.setVisibility(View.INVISIBLE);
        showPlainSentence();
    }

    private void playNativeAudio(Exercise ex) {
        File file = new File(getNativeAudioPath(ex));
        if (isRecording() || !file.exists()) {
            return;
        }

        //Play native
        audioPlayer.playSound(file, new SoundPlayer.SoundPlayerCallback() {
            @Override
            public void onFinished() {
                enableControls();
                playingAudioType = -1;
            }

            @Override
            public void onUpdate() {
            }

            @Override
            public void onStart() {
                disableControls();
                playingAudioType = 1;
            }
        });
    }

    private String getNativeAudioPath(Exercise ex) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppDirectoryPath.APP_MODULES_DIRECTORY_PATH).append("/")
                .append(getModuleId())
                .append("/")
                .append(getLessonId())
                .append("/")
                .append(ex.getSpeakingContent().getAudioPath());
        return builder.toString();
    }

    /**
     * This keeps each result phoneme whose start and end both equal those of some reference
     * phoneme. It compares every pair, so a result phoneme that matches several reference phonemes
     * is added more than once.
     */
    private List<Phoneme> matchPhonemes(List<Phoneme> reference, List<Phoneme> result) {
        List<Phoneme> matched = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            for (int j = 0; j < reference.size(); j++) {
                if (result.get(i).getEndIndex() == reference.get(j).getEndIndex() && result.get(i).getStartIndex() == reference.get(j).getStartIndex()) {
                    matched.add(result.get(i));
                }
            }
        }
        return matched;
    }

    private void saveResult(List<Phoneme> scoredPhonemeList, List<Phoneme> resultPhonemes, List<Link> links,
            String userAudioPath, ScoreType overallScore, ScoreType streamScore, double nativenessScore,
            double scorePercentage) {
        ((ConvoGameHandler) gameHandler).updateResultEntry(currentExercise.getConversationContent().getSentence(),
                getQuestionAudioPath(currentExercise), currentExercise.getSpeakingContent().getSentence(),
                getNativeAudioPath(currentExercise), scoredPhonemeList, resultPhonemes, links, userAudioPath,
                overallScore, streamScore, nativenessScore, "");
    }

    @Override
    public void onStreamFinished(SpeechRecorderResult result) {
        // These fields are saved because onLinkClick and onActivityResult later reuse them.
        recorderResult = result;
        matchedPhonemes = matchPhonemes(currentExercise.getSpeakingContent().getPhonemes(), result.getPhonemes());
        SpeakingContent speakingContent = currentExercise.getSpeakingContent();
        genericContent = new GenericContent(speakingContent.getSentence(),
                speakingContent.getStressMarkers(), speakingContent.getPhonemes());

        scoreCalculator = new GameScoreCalculator(genericContent, currentGame.getGameType(), result, summaryTracker);
        String sentence = speakingContent.getSentence();
        ScoreType score = scoreCalculator.getStreamScoreTypeUser();
        setScoreColor(score);

        String userAudioPath = USER_AUDIO_DIR + "/pair_" + (currentQuestionIndex - 1) + ".wav";
        // The recording is copied before scoring, so it is stored even when the score is not kept.
        FileUtils.copyAudioFile(AppDirectoryPath.USER_PRACTICE_SPEECH_PATH, userAudioPath);

        scoredPhonemes = scoreCalculator.getScoredPhonemes();
        // The result is saved only when updateResultEntry reports that it accepted the attempt.
        if (updateResultEntry(gameScreenHelper.getStreamId(sentence), currentQuestionIndex, sentence, scoreCalculator)) {
            saveResult(scoredPhonemes, result.getPhonemes(), getCurrentContent().getSentenceLinks(), userAudioPath,
                    scoreCalculator.getScoreType(), score,
                    result.getNativenessScorePercentageUser(),
                    scoreCalculator.getOverallScorePercentage());
        }

        showResult(result);
        micAnimation.resetRecordButton();

        audioPlayer.playSound(MusicHolder.getRandomScoreMusic(score), SoundPlayer.SoundType.SYSTEM_SOUND, new SoundPlayer.SoundPlayerCallback() {
            @Override
            public void onFinished() {
                // The network warning is shown only after the score sound finishes, and only when
                // at least one packet was lost.
                if (result.getLostPackets() >= 1) {
                    AlertUtils.showToast(getString(R.string.network_connection_alert));
                }
            }

            @Override
            public void onUpdate() {
                //Not using.
            }

            @Override
            public void onStart() {
                //Not using.
            }
        });
        updateTotalScore();
        summaryTracker.onStreamFinished(gameScreenHelper.getStreamInitInfo(sentence), sentence, scoreCalculator, result,
                gameScreenHelper.getAverageUploadSpeed());
    }

    /**
     * Shows the answer's total: the sum of its scored phonemes' scores; a phoneme with no score type adds nothing.
     */
    private void updateTotalScore() {
        int totalScore = 0;
        for (Phoneme phoneme : scoredPhonemes) {
            if (phoneme.getScoreType() != null) {
                totalScore += phoneme.getScoreType().getScore();
            }
        }
        totalScoreView.setText(String.valueOf(totalScore));
    }

    private void setScoreColor(ScoreType score) {
        if (score == ScoreType.CORRECT) {
            nativeSpeakerText.setTextColor(ContextCompat.getColor(this, R.color.darker_green));
        } else if (score == ScoreType.INCORRECT) {
            nativeSpeakerText.setTextColor(ContextCompat.getColor(this, R.color.red));
        } else if (score == ScoreType.ALMOST_CORRECT) {
            nativeSpeakerText.setTextColor(ContextCompat.getColor(this, R.color.color_speak_almost_dark));
        }
    }

    private void showResult(SpeechRecorderResult result) {
        //Highlight the result in the answer text.
        highlightResult(result.getPhonemes());

        guideText.setVisibility(View.VISIBLE);
        // The nativeness percentage is cut to an int, not rounded. For example, 87.9 shows as 87%.
        nativeSpeakerText.setText(TextUtils.concat(((int) (float) result.getNativenessScorePercentageUser()) + "%"));
        nativeSpeakerText.setVisibility(View.VISIBLE);
        earLayout.setVisibility(View.VISIBLE);

        enableControls();
        skipButtonLayout.setVisibility(View.VISIBLE);
    }

    private void highlightResult(List<Phoneme> phonemes) {
        colorPhonemes(phonemes);
        styleLinks(getCurrentContent().getSentenceLinks());
        LinkClickHelper.enable(answerText);
        // A highlight color of 0 is transparent, so tapping a link leaves no selection background.
        answerText.setHighlightColor(0);
    }

    /**
     * Phonemes with no score type, or with NO_SCORE, keep the plain sentence color.
     */
    private void colorPhonemes(List<Phoneme> phonemes) {
        Spannable spannable = (Spannable) answerText.getText();
        for (Phoneme p : phonemes) {
            if (p.getScoreType() != null && p.getScoreType() != PhonemeScoreType.NO_SCORE) {
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, p.getScoreType().getColor())),
                        p.getStartIndex(), p.getEndIndex() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private void onLinkClick(Link link) {
        //Stop audio.
        boolean isPlaying = audioPlayer.isPlaying();
        if (isPlaying) {
            audioPlayer.onStop();
            playingAudioType = -1;
            enableControls();
        }

        //Load individual page.
        Gson gson = new Gson();
        Intent intent = new Intent(IELTSGameScreen.this, IELTSPracticeIndividualWord.class);
        intent.putExtra("module.id.key", getModuleId());
        intent.putExtra("lesson.id.key", getLessonId());
        intent.putExtra("order.id.key", currentGame.getOrderId());
        intent.putExtra("game.type.key", GameType.PRONUNCIATION.toString());
        intent.putExtra("question.type.key", QuestionType.SUB_QUESTION.toString());
        intent.putExtra("highlight.word.score", LinkMatcher.getScore(link, scoredPhonemes));

        Exercise exercise = findExercise(link.getExercise());

        if (exercise != null) {
            intent.putExtra("reference.exercise.id", link.getExercise());
            intent.putExtra("question.index.key", link.getExerciseId());
            intent.putExtra("resource.path", getIntent().getStringExtra("resource.path"));

            //Add phonemes.
            List<Phoneme> lPhonemeList = new ArrayList<>();
            // Only phonemes that matched the reference and lie fully inside the link are passed to
            // practice.
            for (Phoneme p : matchedPhonemes) {
                if (p.getStartIndex() >= link.getStartIndex() && p.getEndIndex() <= link.getEndIndex()) {
                    lPhonemeList.add(p);
                }
            }
            intent.putExtra("ielts.phoneme.feedback", gson.toJson(lPhonemeList));

            //Check that the phoneme counts match.
            int phonemeCount = exercise.getSpeakingContent() != null && exercise.getSpeakingContent().getPhonemes() != null ?
                    exercise.getSpeakingContent().getPhonemes().size() : -1;
            // Practice opens only when the target exercise has exactly as many reference phonemes
            // as the link has scores. A missing phoneme list gives -1, which never matches.
            if (phonemeCount == LinkMatcher.getPhonemeScores(selectedLink, scoredPhonemes).length) {
                intent.putExtra("score.of.phonemes.inside.link.array", LinkMatcher.getPhonemeScores(selectedLink, scoredPhonemes));
                startActivityForResult(intent, 69);
            } else {
                // The word for the alert is cut from the sentence using the inclusive link end.
                String sub = StringUtils.isNullOrEmpty(getCurrentContent().getSentence()) ? "" :
                        getCurrentContent().getSentence().substring(link.getStartIndex(), link.getEndIndex() + 1);
                AlertUtils.showErrorToast(getResources().getString(R.string.failed_to_load_word, sub));
            }
        } else {
            String sub = StringUtils.isNullOrEmpty(getCurrentContent().getSentence()) ? "" :
                    getCurrentContent().getSentence().substring(link.getStartIndex(), link.getEndIndex() + 1);
            AlertUtils.showErrorToast(getResources().getString(R.string.failed_to_load_word, sub));
        }
    }

    /**
     * This searches the lesson's full exercise list by id and returns null when there is no match.
     */
    private Exercise findExercise(int id) {
        for (Exercise exercise : getExercises()) {
            if (exercise.getId() == id) {
                return exercise;
            }
        }
        return null;
    }
}
