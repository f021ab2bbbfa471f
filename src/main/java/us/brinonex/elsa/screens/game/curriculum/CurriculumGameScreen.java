package us.brinonex.elsa.screens.game.curriculum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.brinonex.elsa.R;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.api.content.server.model.GenericContent;
import us.brinonex.elsa.api.speech.server.model.receiver.DecisionScoreType;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType;
import us.brinonex.elsa.speech.api.model.receiver.SpeechRecorderResult;
import us.brinonex.elsa.api.speech.server.model.receiver.StreamScoreType;
import us.brinonex.elsa.speech.api.model.receiver.StressMarkerScoreType;
import us.brinonex.elsa.api.speech.server.model.receiver.TranscriptArpabet;
import us.brinonex.elsa.api.speech.server.model.receiver.WordFeedbackResult;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.fonts.FiraSansMediumTextView;
import us.brinonex.elsa.game.Game;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.prefs.model.HandPointerTracker;
import us.brinonex.elsa.score.GameScoreCalculator;
import us.brinonex.elsa.score.ScoreType;
import us.brinonex.elsa.screens.game.PopUpHandler;
import us.brinonex.elsa.screens.game.SNRNoticeHandler;
import us.brinonex.elsa.screens.game.GameBaseActivity;
import us.brinonex.elsa.screens.game.base.GameInterface;
import us.brinonex.elsa.screens.game.curriculum.adapter.ViewPagerAdapter;
import us.brinonex.elsa.screens.game.curriculum.helper.DisableVideoHelper;
import us.brinonex.elsa.screens.game.curriculum.helper.ImageHelper;
import us.brinonex.elsa.screens.game.curriculum.helper.SwipeDetector;
import us.brinonex.elsa.screens.game.helper.FileDLHelper;
import us.brinonex.elsa.screens.game.helper.GameScreenHelper;
import us.brinonex.elsa.screens.game.helper.UIHelper;
import us.brinonex.elsa.screens.game.helper.server.handler.StreamInitInfo;
import us.brinonex.elsa.screens.handpointer.GuidelineController;
import us.brinonex.elsa.screens.handpointer.TranslationType;
import us.brinonex.elsa.screens.helper.SuccessFailureCallback;
import us.brinonex.elsa.screens.widget.FirasansToggleButton;
import us.brinonex.elsa.screens.widget.WaveVisualizer.RecordButton;
import us.brinonex.elsa.sound.CachedSounds;
import us.brinonex.elsa.sound.MusicHolder;
import us.brinonex.elsa.sound.SoundPlayer;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.DotProgressBar;
import us.brinonex.elsa.utils.FileUtils;
import us.brinonex.elsa.utils.ListUtils;
import us.brinonex.elsa.utils.StringUtils;

public class CurriculumGameScreen extends GameBaseActivity implements GameInterface {

    private GameScoreCalculator scoreCalculator;

    //UI Views
    private ImageView menuBar, playButton, favButton, circleBgEar, handGuideEar, skipButton, skipButtonHand, skipButtonBackground;
    private TextView skipText, hintsView;
    private ImageView playHintsView;
    private ImageView circleBgRecord, handGuideRecord, circleBgPlayHint, handGuidePlayHint;
    private View stopPlayHint;

    private TextView contentView;
    private ImageView playContentView;
    private FiraSansMediumTextView contentViewAdvanced;
    private ImageView circleBgSpeaker, handGuideSpeaker;
    private RecordButton recordButton;
    private RoundCornerProgressBar progressBar;
    private TextView tapToReadHint, gameTypeText;
    private LinearLayout skipButtonLayout;
    private LinearLayout resultLayout;

    private UIHelper uiHelper;

    private RelativeLayout circleProgressLayout;
    private TextView percentText, nativeText;
    private ProgressBar circularProgressBar;

    private boolean fullFeedbackFlag = true;
    private boolean limitRedFlag = false;
    private boolean cleanupLabelFlag = false;

    private SpeechRecorderResult recorderResult;

    private int attemptCount = 1, incorrectCount = 0, timeOutCount = 0;

    private ScoreType lastScoreType;

    private boolean screenStopped = false;
    private GameScreenHelper gameScreenHelper;

    //curriculum
    private LinearLayout exerciseLayout, contentLayout;
    private ImageView handleView, excellentFeedbackIcon;
    private TextView moreDetailsText, attrText, resultYouSaidText, resultCorrectSoundText;
    private LinearLayout dotLayout;

    private boolean videoPanelOpen;
    private boolean hintAudioActive;

    private final List<ImageView> correctCharViews = new ArrayList<>();
    private final List<ImageView> youSaidCharViews = new ArrayList<>();

    private boolean regularFeedbackMode = true;

    private boolean videoDisabled = false;

    private Preference preference;
    private HandPointerTracker handPointerTracker;
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;

    @Override
    public void quitLevel() {
        summaryTracker.onQuitLevel(getContent().getSentence());
        closeScreen();
    }

    @Override
    public void restartLevel() {
        onRestartButtonPress();
        // Set to -1 so that the increment in loadNextQuestion lands on 0 and the restart begins
        // with the first exercise again.
        currentQuestionIndex = -1;
        moveToNextQuestion();
    }

    @Override
    public void resumeLevel() {
        updateButtonVisibility();
    }

    public void showVideoPage() {
        if ((!StringUtils.isNullOrEmpty(getYoutubeVideoPath()) || !StringUtils.isNullOrEmpty(getYoutubeVideoPathI18n()))
                && !videoPanelOpen) {
            videoPanelOpen = true;
            animateResultPanel(videoPanelOpen, false, true);
        }
    }

    @Override
    public List<WordStressMarker> getDefaultStressMarkers() {
        if (gameType == GameType.WORD_STRESS && getContent() != null) {
            return getContent().getStressMarkers();
        }
        return new ArrayList<>();
    }

    @Override
    public List<Phoneme> getDefaultPhonemes() {
        if (gameType == GameType.PRONUNCIATION) {
            return getContent().getPhonemes();
        }
        return new ArrayList<>();
    }

    @Override
    public List<TranscriptArpabet> currentTranscript() {
        return getContent().getTranscriptionArpabet();
    }

    @Override
    public int currentExerciseIndex() {
        return currentQuestionIndex;
    }

    @Override
    public Game currentGame() {
        return currentGame;
    }

    @Override
    public int getExerciseId() {
        return getCurriculumIndex();
    }

    @Override
    public boolean isScreenStopped() {
        return screenStopped;
    }

    @Override
    public void onBackPressed() {
        handleQuitRequest();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Game game = currentGame();
        // Without a game, the screen stops before any layout or helpers exist. onResume and onStop
        // make the same check.
        if (game == null) return;
        setContentView(R.layout.activity_game_curriculum_screen);
        preference = GlobalContext.get(GlobalContext.PREFS);
        if (preference != null) {
            GameType type = isStressGame() ? GameType.WORD_STRESS : GameType.PRONUNCIATION;
            preference.updateLastPlayedGameType(type.getGameType());
        }

        regularFeedbackMode = isStressGame() || preference.isRegularFeedbackMode();
        handPointerTracker = GlobalContext.get(GlobalContext.PREFS).getHandPointerTracker();

        initViews(findViewById(android.R.id.content));
    }

    @Override
    public void onResume() {
        super.onResume();
        Game game = currentGame();
        if (game == null) return;
        screenStopped = false;
        updateButtonVisibility();
        if (gameScreenHelper != null) {
            gameScreenHelper.onActivityResume();
        }
    }

    @Override
    protected void onResumeGameBase() {
        onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        Game game = currentGame();
        if (game == null) return;
        // Guards against calling the helper's stop handling twice without a resume in between.
        if (!screenStopped) {
            screenStopped = true;
            gameScreenHelper.onActivityStop();
        }
    }

    @Override
    public void onStreamFinished(SpeechRecorderResult result) {
        recorderResult = result;
        // attemptCount starts at 1, so after the first finished stream it is 2. The play and skip
        // controls test for attemptCount > 1.
        attemptCount++;
        scoreCalculator = new GameScoreCalculator(new GenericContent(getContent().getSentence(),
                getContent().getStressMarkers(), getContent().getPhonemes()), currentGame.getGameType(),
                recorderResult, gameType.isPronunciationExercise() ? summaryTracker : null);

        // Null tells the tracker that no noise check applies, which is the case outside
        // pronunciation. False and true record whether the noise warning was shown.
        Boolean snrWarningShown = null;

        if (currentGame.getGameType() == GameType.PRONUNCIATION) {
            snrWarningShown = false;
            if (scoreCalculator.isShowErrorNotice()) {
                String notice = getResources().getString(result.isSentenceDecoded() ?
                        R.string.elsa_didnt_hear : R.string.sentence_not_decoded_error);
                AlertUtils.showShortToast(notice);
            } else if (SNRNoticeHandler.canShowSNRNotice(result.getSnr(), scoreCalculator.getScoreType())) {
                snrWarningShown = true;
                AlertUtils.showShortToast(getResources().getString(R.string.background_too_noisy));
            }
        }

        // Which score drives the hints, the sound and the incorrect count depends on the mode.
        // Regular mode uses the overall score type. Advanced mode uses the stream score type shown
        // to the user.
        lastScoreType = regularFeedbackMode ? scoreCalculator.getScoreType() :
                scoreCalculator.getStreamScoreTypeUser();
        if (lastScoreType != ScoreType.CORRECT) {
            incorrectCount++;
        }

        updateResultEntry(gameScreenHelper.getStreamId(getContent().getSentence()), currentQuestionIndex,
                getContent().getSentence(), scoreCalculator);
        updateFeedbackView();
        trackHintShown();
        updateResultHighlights();

        updateNativenessScore();
        playScoreSound(lastScoreType);

        // update word bank
        String sentence = getContent().getSentence();
        StreamInitInfo streamInitInfo = gameScreenHelper.getStreamInitInfo(sentence);
        // The word bank always gets the calculator's overall score type, not lastScoreType, so the
        // saved result does not depend on the feedback mode.
        saveLearnedWordToWordBank(streamInitInfo != null ? streamInitInfo.getStreamId() : null, currentQuestionIndex, getContent().getSentence(),
                scoreCalculator.getScoreType().getScoreType(), scoreCalculator.getResultStressMarkers(),
                scoreCalculator.getResultPhonemes(), scoreCalculator.getOverallScorePercentageUser());

        summaryTracker.onStreamFinished(streamInitInfo, sentence, scoreCalculator, result,
                gameScreenHelper.getAverageUploadSpeed(), snrWarningShown);
    }

    @Override
    public boolean onTimeOut(boolean userTimeOut) {
        if (userTimeOut) {
            scoreCalculator = new GameScoreCalculator(new GenericContent(getContent().getSentence(),
                    getContent().getStressMarkers(), getContent().getPhonemes()), currentGame.getGameType());
            attemptCount++;
            incorrectCount++;

            updateResultEntry(gameScreenHelper.getStreamId(getContent().getSentence()), currentQuestionIndex,
                    getContent().getSentence(), scoreCalculator);
            lastScoreType = scoreCalculator.getScoreType();
            updateFeedbackView();
            trackHintShown();
            updateResultHighlights();

            playScoreSound(scoreCalculator.getScoreType());

            // update word bank and tracker
            String sentence = getContent().getSentence();
            StreamInitInfo streamInitInfo = gameScreenHelper.getStreamInitInfo(sentence);
            saveLearnedWordToWordBank(streamInitInfo != null ? streamInitInfo.getStreamId() : null,
                    currentQuestionIndex, getContent().getSentence(), lastScoreType.getScoreType(),
                    scoreCalculator.getResultStressMarkers(), scoreCalculator.getResultPhonemes(),
                    scoreCalculator.getOverallScorePercentageUser());
            summaryTracker.onTimeOut(gameScreenHelper.getStreamInitInfo(sentence), sentence,
                    scoreCalculator, gameScreenHelper.getAverageUploadSpeed());

            return true;
        }

        timeOutCount++;
        // A timeout the user did not cause only counts as an attempt from the second one on. The
        // first is treated as a retry, so the play and skip buttons stay hidden until a real
        // attempt exists.
        if (timeOutCount >= 2) {
            attemptCount++;
        }
        updateButtonVisibility();
        return false;
    }

    @Override
    public void updateButtonVisibility() {
        // While stopped, views are not touched. onResume refreshes them.
        if (screenStopped) return;
        updateFeedbackView();
        boolean isRecording = isRecording();
        boolean isPlaying = player.isPlaying();

        recordButton.setImageRes(isRecording ? R.drawable.game_mic_recording_selector :
                R.drawable.game_mic_selector);
        recordButton.setEnabled(!isPlaying);
        recordButton.setVisibility(recorderHelper.isRecorderChecking() ? View.GONE : View.VISIBLE);

        updateSpeakerButtonVisibility();

        // The playback button needs a recording to play, so it stays invisible until at least one
        // attempt has finished, that is until attemptCount > 1.
        playButton.setVisibility(!isRecording && attemptCount > 1 ? View.VISIBLE : View.INVISIBLE);
        playButton.setImageResource(R.drawable.game_ear_selector);
        playButton.setEnabled(!isRecording && !isPlaying);
        // Skip is never offered for word bank entries, which have their own skip path, and is
        // offered only once there has been an attempt.
        skipButtonLayout.setVisibility(isFromWordBank() || isRecording || isPlaying || attemptCount <= 1 ? View.INVISIBLE : View.VISIBLE);
        skipButtonLayout.setEnabled(!isRecording && !isPlaying && attemptCount > 1);
        skipButton.setEnabled(!isRecording && !isPlaying && attemptCount > 1);
        skipText.setEnabled(!isRecording && !isPlaying && attemptCount > 1);

        stopPlayHint.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void updateSpeakerButtonVisibility() {
        playContentView.setEnabled(!isRecording() && !player.isPlaying());

        playContentView.setImageResource(R.drawable.selector_icon_speak_blue);
        if (isReferenceFileAvailable()) {
            playContentView.setVisibility(View.VISIBLE);
        } else if (flagLazyLoadingSpeakerVisibility) {
            playContentView.setImageResource(R.drawable.speak_icon_gray_tapped);
            playContentView.setVisibility(View.VISIBLE);
        } else {
            playContentView.setVisibility(View.INVISIBLE);
        }
    }

    private void hideHintViews() {
        circleBgRecord.setVisibility(View.INVISIBLE);
        handGuideRecord.setVisibility(View.INVISIBLE);
        circleBgSpeaker.setVisibility(View.INVISIBLE);
        handGuideSpeaker.setVisibility(View.INVISIBLE);
        circleBgEar.setVisibility(View.GONE);
        handGuideEar.setVisibility(View.GONE);
        skipButtonHand.setVisibility(View.GONE);
        skipButtonBackground.setVisibility(View.GONE);
        circleBgPlayHint.setVisibility(View.GONE);
        handGuidePlayHint.setVisibility(View.GONE);
    }

    private boolean hasErrorNotice() {
        return scoreCalculator != null && scoreCalculator.isShowErrorNotice();
    }

    private void moveToNextQuestion() {
        playButton.setVisibility(View.INVISIBLE);
        skipButtonLayout.setVisibility(View.INVISIBLE);
        favButton.setVisibility(View.GONE);
        circleProgressLayout.setVisibility(View.GONE);
        updateSpeakerButtonVisibility();

        // Word bank sessions never reach onGameFinished. They always reload the same entry,
        // because the index does not advance for them.
        if (isFromWordBank() || (!isLastQuestionShowing())) {
            if (cleanupLabelFlag) {
                tapToReadHint.setVisibility(View.VISIBLE);
            }
            loadNextQuestion();
            // The progress bar is 1-based. With index 0 showing, the bar reads 1 of
            // getExercises().size().
            progressBar.setProgress(currentQuestionIndex + 1);
            onNextQuestionShown();
        } else {
            // The bar is filled to the last exercise before the finish handling runs.
            progressBar.setProgress(currentQuestionIndex + 1);
            onGameFinished();
        }
    }

    private void onRecordButtonClick() {
        ((RelativeLayout) this.findViewById(R.id.layout_record_button)).setClipChildren(false);
        ((RelativeLayout) this.findViewById(R.id.bottom_nav_layout)).setClipChildren(false);
        hideHintViews();
        pauseVideos();

        // The tag is set by updateMicPointer and tells which of the two mic pointer guides was
        // last offered, so only that one is marked as seen.
        String poinTag = (String) recordButton.getTag(R.id.record_button);
        if (poinTag != null) {
            if (poinTag.equals("mic_pointer_1")) {
                handPointerTracker.setPointerGameScreenMic1Shown(true);
            } else if (poinTag.equals("mic_pointer_2")) {
                handPointerTracker.setPointerGameScreenMic2Shown(true);
            }
            preference.updateHandPointerTracker(handPointerTracker);
        }
        // Restart recording or stop the current recording.
        String sentence = getContent().getSentence();
        if (!recorderHelper.isRecording()) {
            resetForRecording();
            gameScreenHelper.getStreamIdAndStartRecording(sentence);
        } else {
            // Stop requests are ignored while the recorder is still checking or has only just
            // started. This keeps an immediate second tap from ending an empty recording.
            if (!recorderHelper.isRecorderChecking() && !recorderHelper.isRecordingJustStarted()) {
                gameScreenHelper.onUserStoppedRecording(sentence);
                // The button is disabled until the stream result or timeout refreshes it, which
                // blocks a second stop request.
                recordButton.setEnabled(false);
            }
        }

        if (videoPanelOpen) {
            videoPanelOpen = false;
            setResultPanelVisible(videoPanelOpen, false);
        }
    }

    private void handleQuitRequest() {
        // Stop audio/recording etc.
        gameScreenHelper.stopRecording(true);
        player.onStop();
        pauseVideos();

        // Show appropriate popup.
        if (isFromWordBank()) {
            onSkipWordBankEntry();
        } else {
            showQuitLevelDialog(new AlertUtils.YesNoCallBack() {
                @Override
                public void onNoButtonPress() {
                    updateButtonVisibility();
                }

                @Override
                public void onYesButtonPress() {
                    quitLevel();
                }
            });
        }
    }

    private void resetForRecording() {
        updateFeedbackView();
        favButton.setVisibility(View.GONE);
        circleProgressLayout.setVisibility(View.GONE);
        tapToReadHint.setVisibility(View.GONE);
        playButton.setEnabled(false);
        updateContentView(true, true);
        // The previous result is cleared so that the hint, result panel and nativeness views do
        // not show the last attempt's score during the new recording.
        scoreCalculator = null;
        recorderResult = null;
        clearFeedbackCheck();
    }

    private void pauseVideos() {
        //Pause video
        if (viewPagerAdapter != null && viewPagerAdapter.getYoutubeVideoFragment() != null) {
            viewPagerAdapter.getYoutubeVideoFragment().pauseVideo();
        }

        if (viewPagerAdapter != null && viewPagerAdapter.getYoutubeVideoI18nFragment() != null) {
            viewPagerAdapter.getYoutubeVideoI18nFragment().pauseVideo();
        }

    }

    private void playFeedbackHint() {
        if (player.isPlaying()) {
            return;
        }

        if (feedbackInfo == null || StringUtils.isNullOrEmpty(feedbackInfo.getFeedbackAudioFilePath())) {
            return;
        }

        handPointerTracker.setPointerGameScreenHintShown(true);
        preference.updateHandPointerTracker(handPointerTracker);
        ((LinearLayout) this.findViewById(R.id.hints_layout)).setClipChildren(true);
        ((RelativeLayout) this.findViewById(R.id.gesture_layout)).setClipChildren(true);
        hideHintViews();
        hintAudioActive = true;

        File audioFile = new File(feedbackInfo.getFeedbackAudioFilePath());
        if (audioFile.exists()) {
            playHintAudio(audioFile);
        } else {
            downloadFileWithProgress(feedbackInfo.getFeedbackAudioFileDownloadLink(),
                    feedbackInfo.getFeedbackAudioPath(false),
                    feedbackInfo.isAutoHint() ? FileDLHelper.FileType.AUDIO_AUTO_HINT : FileDLHelper.FileType.AUDIO_HINT,
                    getGlobalHint(), new SuccessFailureCallback() {
                        @Override
                        public void onSuccess() {
                            playHintAudio(new File(getGlobalHintAudioPath()));
                        }

                        @Override
                        public void onFailure() {
                            hintAudioActive = false;
                            updateButtonVisibility();
                        }
                    });
        }
    }

    private void loadNextQuestion() {
        // Nothing is reset unless another question can really be shown. Calling this on the last
        // question leaves the state unchanged.
        if (isFromWordBank() || (canMoveToNextQuestion() && !isLastQuestionShowing())) {
            if (player != null) {
                player.onStop();
            }
            recorderResult = null;
            if (viewPagerAdapter != null) {
                viewPagerAdapter.clearYoutubeVideoFragment();
            }
            scoreCalculator = null;
            attemptCount = 1;
            incorrectCount = 0;
            timeOutCount = 0;
            // Starting at INCORRECT rather than CORRECT makes updateFeedbackView show the
            // first-attempt hint label.
            lastScoreType = ScoreType.INCORRECT;

            // Word bank entries reuse the same question, so the index only advances in the normal
            // exercise flow.
            if (!isFromWordBank()) {
                currentQuestionIndex++;
            }
            updateGlobalHints();
            clearPracticeDirectory();
            updateScreen();
            if(videoPanelOpen) {
                videoPanelOpen = false;
                setResultPanelVisible(videoPanelOpen, false);
            }
            autoDownloadNextRefFile();
        }
    }

    private void trackHintShown() {
        if ((hintsView.getVisibility() == View.VISIBLE) && (summaryTracker != null)
                && (feedbackInfo != null) && (!StringUtils.isNullOrEmpty(feedbackInfo.getFeedback()))) {
            summaryTracker.onHintShown(feedbackInfo);
        }
    }

    private void updateFeedbackView() {
        if (screenStopped) return;
        boolean isRecording = recorderHelper.isRecording();
        // Hints are hidden after an error notice, after a correct answer and in advanced mode. In
        // every other case a hint is built from the incorrect count.
        if (hasErrorNotice() || lastScoreType == ScoreType.CORRECT || !regularFeedbackMode) {
            hintsView.setVisibility(View.GONE);
            playHintsView.setVisibility(View.GONE);
        } else {
            feedbackInfo = getFeedbackInfo(incorrectCount, scoreCalculator, playHintsView, hintsView);
            String feedbackText = feedbackInfo.getFeedback();
            String hintAudioPath = feedbackInfo.getFeedbackAudioFilePath();
            hintsView.setVisibility(isRecording ? View.GONE : View.VISIBLE);
            if (cleanupLabelFlag) {
                // With the cleanup label flag set, the first attempt shows an empty label instead
                // of the tutorial text.
                hintsView.setText((attemptCount == 1) ? "" : feedbackText);
            } else {
                String labelToDisplay = "";
                if (attemptCount == 1) {
                    labelToDisplay = gameType.isPronunciationExercise() ? getResources().getString(R.string.tut_underlined_hint) : getResources().getString(R.string.tut_big_font_hint);
                } else {
                    labelToDisplay = feedbackText;
                }
                hintsView.setText(labelToDisplay);
            }

            // The play-hint icon needs a non-empty label and a hint audio file that already exists
            // on disk. Without the flag it also stays hidden while a tutorial label is shown.
            if (!(hintsView.getText()).equals("") && !StringUtils.isNullOrEmpty(hintAudioPath) &&
                    FileUtils.isFileExists(hintAudioPath)) {
                playHintsView.setVisibility(cleanupLabelFlag
                        ? isRecording ? View.GONE : View.VISIBLE
                        : (hintsView.getText().equals(getResources().getString(R.string.tut_big_font_hint)) ||
                        hintsView.getText().equals(getResources().getString(R.string.tut_underlined_hint)))
                        || isRecording ? View.GONE : View.VISIBLE);
            } else {
                playHintsView.setVisibility(View.GONE);
            }
        }

        if (!isRecording) {
            uiHelper.hideDotProgress();
        }
    }

    private void updateNativenessScore() {
        double nativeScore;
        int nativenessScoreInt;
        switch (currentGame.getGameType()) {
            case PRONUNCIATION:
                // The circular nativeness score is shown only in advanced pronunciation mode with
                // a result and no error notice.
                if (hasErrorNotice() || regularFeedbackMode || recorderResult == null) {
                    circleProgressLayout.setVisibility(View.GONE);
                } else {
                    nativeScore = recorderResult.getNativenessScorePercentageUser();
                    // The percentage is truncated, not rounded. For example, 87.9 shows as 87%.
                    nativenessScoreInt = (int) nativeScore;
                    // With the limit-red flag set, an incorrect stream hides the score circle
                    // instead of showing a low red percentage.
                    if (limitRedFlag && StreamScoreType.isIncorrect(recorderResult.getStreamScoreType())) {
                        circleProgressLayout.setVisibility(View.GONE);
                    } else {
                        circleProgressLayout.setVisibility(View.VISIBLE);
                        percentText.setText(TextUtils.concat(nativenessScoreInt + "%"));
                        circularProgressBar.setProgress(nativenessScoreInt);
                        int streamUserScoreColor = getStreamScoreTypeUserPercentageColor(recorderResult.getStreamScoreTypeUser(), false);
                        percentText.setTextColor(ContextCompat.getColor(this, streamUserScoreColor));
                        nativeText.setTextColor(ContextCompat.getColor(this, streamUserScoreColor));
                    }
                }
                break;
            default:
                break;
        }
    }

    private void updateResultHighlights() {
        // Highlights need a score. Before the first attempt, or right after a reset, nothing is
        // recoloured.
        if (scoreCalculator == null) return;

        switch (currentGame.getGameType()) {
            case PRONUNCIATION:
                if (regularFeedbackMode) {
                    if (scoreCalculator != null) {
                        updateContentSpans(scoreCalculator.getResultPhonemes(), new ArrayList<>(), false);
                    }
                } else {
                    applyPhonemeSpans(false);
                }
                break;
            case WORD_STRESS:
            case SENTENCE_STRESS:
                if (scoreCalculator != null) {
                    updateContentSpans(new ArrayList<>(), scoreCalculator.getResultStressMarkers(), false);
                }
                break;
        }
    }

    private void updateUserProperties() {
        AnalyticsTracker analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        if (analyticsTracker != null) {
            Map<String, Object> userProperties = new HashMap<>();
            if (currentGame.getGameType() == GameType.PRONUNCIATION) {
                userProperties.put("abtest flag_full_feedback", fullFeedbackFlag);
            }
            analyticsTracker.updateUserProperties(userProperties);
        }
    }

    private void showPlayHintGuide() {
        if (!handPointerTracker.isPointerGameScreenHintShown()) {
            ((LinearLayout) this.findViewById(R.id.hints_layout)).setClipChildren(false);
            ((RelativeLayout) this.findViewById(R.id.gesture_layout)).setClipChildren(false);
            float distance = getResources().getDimension(R.dimen.translation_distance_of_hand_guide_play_hint_button);
            float clickableAreaSize = getResources().getDimension(R.dimen.size_circle_bg_play_sound);
            GuidelineController.doTranslationAnimation(circleBgPlayHint, handGuidePlayHint, TranslationType.TRANSLATION_Y, distance, clickableAreaSize);
        }
    }

    private void showSkipHintGuide() {
        if (!handPointerTracker.isPointerGameScreenSkipShown()) {
            ((FrameLayout) this.findViewById(R.id.layout_hand)).setClipChildren(false);
            ((LinearLayout) this.findViewById(R.id.layout_skip_button)).setClipChildren(false);
            ((RelativeLayout) this.findViewById(R.id.bottom_nav_layout)).setClipChildren(false);
            ((RelativeLayout) this.findViewById(R.id.main_layout)).setClipChildren(false);
            float gestureDistance = - getResources().getDimension(R.dimen.translation_distance_of_hand_guide_skip_button);
            float clickableAreaSize = - getResources().getDimension(R.dimen.circle_background_size_of_skip_button);
            GuidelineController.doTranslationAnimation(skipButtonBackground, skipButtonHand, TranslationType.TRANSLATION_Y, gestureDistance, clickableAreaSize);
        }
    }

    private void showSpeakerHintGuide() {
        if (!handPointerTracker.isPointerGameScreenSpeakOriginShown() && isReferenceFileAvailable()) {
            float clickableAreaSize = getResources().getDimension(R.dimen.size_circle_bg_play_sound);
            GuidelineController.doTranslationAnimation(circleBgSpeaker, handGuideSpeaker, TranslationType.TRANSLATION_X, clickableAreaSize, 0);
        }
    }

    private void applyPhonemeSpans(boolean targetMode) {
        // Phoneme end indexes are inclusive, so spans use end + 1 as the exclusive end. A phoneme
        // at 2..3 colours characters 2 and 3.
        int sLen = getContent().getSentence().length();
        String sentence = getContent().getSentence();
        Spannable phonemeSpannable = new SpannableString(sentence);

        if (targetMode) {
            for (Phoneme phoneme : getContent().getPhonemes()) {
                // Phonemes with any index outside the sentence are skipped, so content offsets
                // that do not match the text cannot throw from setSpan.
                if (phoneme.getStartIndex() >= 0 && phoneme.getStartIndex() < sLen && phoneme.getEndIndex() >= 0 && phoneme.getEndIndex() < sLen) {
                    phonemeSpannable.setSpan(new UnderlineSpan(), phoneme.getStartIndex(), phoneme.getEndIndex() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    phonemeSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darker_green)), phoneme.getStartIndex(), phoneme.getEndIndex() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } else {
            if (scoreCalculator == null) return;
            if (recorderResult != null) {
                for (WordFeedbackResult fr : recorderResult.getWordFeedbackResults()) {
                    if (fr.isDecoded()) {

                        //adding 1 to the endIndex since the text ends at exclusive end Index
                        int endIndex = fr.getEndIndex() >= sLen ? sLen : fr.getEndIndex() + 1;
                        phonemeSpannable.setSpan(new UnderlineSpan(), fr.getStartIndex(), endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            for (Phoneme phoneme : scoreCalculator.getFullPhonemesWithResult()) {
                if (phoneme.getStartIndex() >= 0 && phoneme.getStartIndex() < sLen && phoneme.getEndIndex() >= 0 && phoneme.getEndIndex() < sLen) {
                    // Phonemes with NO_SCORE are still underlined by word but get no colour.
                    if (phoneme.getScoreType() != PhonemeScoreType.NO_SCORE) {
                        int color;
                        if (phoneme.getScoreType() == PhonemeScoreType.NORMAL) {
                            color = getResources().getColor(R.color.darker_green);
                        } else if (phoneme.getScoreType() == PhonemeScoreType.WARNING) {
                            color = getResources().getColor(R.color.color_speak_almost);
                        } else {
                            color = getResources().getColor(R.color.red);
                        }

                        phonemeSpannable.setSpan(new ForegroundColorSpan(color), phoneme.getStartIndex(),
                                phoneme.getEndIndex() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }

        contentViewAdvanced.setText(phonemeSpannable);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(View view) {
        circleProgressLayout = this.findViewById(R.id.layout_circle_progress);
        percentText = this.findViewById(R.id.tvPercent);
        nativeText = this.findViewById(R.id.tv_native);
        circularProgressBar = this.findViewById(R.id.circularProgressbar);
        resultLayout = this.findViewById(R.id.ln_result);

        //Flags for a/b testing
        FirebaseRemoteConfig firebaseRemoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        if (firebaseRemoteConfig != null) {
            fullFeedbackFlag = firebaseRemoteConfig.getBoolean("flag_full_feedback");
            limitRedFlag = firebaseRemoteConfig.getBoolean("flag_limit_red");
            cleanupLabelFlag = firebaseRemoteConfig.getBoolean("flag_cleanup_label");
            // The mode toggle is offered only for pronunciation games, and only when the full
            // feedback flag is on.
            if (currentGame.getGameType() == GameType.PRONUNCIATION && fullFeedbackFlag) {
                summaryTracker.switchFeedbackMode(regularFeedbackMode);
                FirasansToggleButton toggleButton = this.findViewById(R.id.toggle_mode);
                toggleButton.setVisibility(View.VISIBLE);
                toggleButton.setOnStateChangeListener(new FirasansToggleButton.OnStateChangeListener() {
                    @Override
                    public void onStateChanged(boolean isOn) {
                        //True: Regular feedback mode
                        //False: Advanced feedback mode
                        regularFeedbackMode = isOn;
                        summaryTracker.switchFeedbackMode(regularFeedbackMode);
                        // While the video panel is open, the feedback views stay hidden. They are
                        // refreshed when the panel closes.
                        if (!videoPanelOpen) {
                            updateFeedbackView();
                        }

                        if (regularFeedbackMode
                                && lastScoreType != null && lastScoreType == ScoreType.CORRECT) {
                            excellentFeedbackIcon.setVisibility(View.VISIBLE);
                        } else {
                            excellentFeedbackIcon.setVisibility(View.GONE);
                        }

                        if (recorderResult != null && !videoPanelOpen) {
                            updateNativenessScore();
                        }

                        updateResultPanel(true, recorderResult);

                        contentView.setVisibility(regularFeedbackMode ? View.VISIBLE : View.GONE);
                        contentViewAdvanced.setVisibility(regularFeedbackMode ? View.GONE : View.VISIBLE);

                        if (scoreCalculator != null) {
                            updateResultHighlights();
                        } else {
                            // Without a score, the plain target text with its underlines is
                            // restored instead of result colours.
                            updateContentView(true, true);
                        }

                        handPointerTracker.setPointerSwitchModeShown(true);
                        preference.updateHandPointerTracker(handPointerTracker);
                        hideHintViews();
                        trackHintShown();
                    }
                });
            }
        } else {
            // Without remote config, all three flags keep their field defaults and the logo is
            // shown instead of the toggle.
            ImageView imageView = this.findViewById(R.id.iv_logo);
            imageView.setVisibility(View.VISIBLE);
        }

        this.updateUserProperties();

        uiHelper = new UIHelper(this, view);
        gameScreenHelper = new GameScreenHelper(this, summaryTracker, player, recorderHelper, uiHelper);

        currentGame.getGameData();

        attrText = this.findViewById(R.id.tv_attr);
        dotLayout = this.findViewById(R.id.ln_dot);
        contentLayout = this.findViewById(R.id.ln_content);
        viewPager = view.findViewById(R.id.view_pager);
        // Keeps up to ten pages alive on each side, so video and image fragments are not recreated
        // while paging.
        viewPager.setOffscreenPageLimit(10);
        DotProgressBar dotProgress = this.findViewById(R.id.dot_progress_bar);
        dotProgress.setDotColor(R.color.black);

        gameTypeText = view.findViewById(R.id.type_game);
        totalScoreView = view.findViewById(R.id.total_score_view);
        exerciseLayout = this.findViewById(R.id.exercise_layout);
        contentView = this.findViewById(R.id.content_view);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the reference audio is missing, it is only fetched if lazy loading is
                // enabled. Otherwise the tap does nothing.
                if (!isReferenceFileAvailable()) {
                    if (flagLazyLoadingSpeakerVisibility) {
                        downloadFileWithProgress(getAudioLink(), getAudioPath(false),
                                FileDLHelper.FileType.AUDIO_REFERENCE, "", new SuccessFailureCallback() {
                                    @Override
                                    public void onSuccess() {
                                        autoPlayReferenceAudio();
                                    }

                                    @Override
                                    public void onFailure() {
                                    }
                                }, true);
                    }
                } else {
                    // Reference audio is not played over a recording or a recorder check.
                    if (!recorderHelper.isRecording() && !recorderHelper.isRecorderChecking()) {
                        autoPlayReferenceAudio();
                    }
                }
            }
        });
        playContentView = this.findViewById(R.id.play_content_view);
        playContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentView.performClick();
            }
        });

        //initialising the custom font view
        contentViewAdvanced = this.findViewById(R.id.content_view_advanced);
        contentViewAdvanced.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Converts the touch point into a character offset so the helper can find the
                    // word under the finger.
                    int offset = contentViewAdvanced.getOffsetForPosition(event.getX(), event.getY());
                    gameScreenHelper.showWordFeedbackDialog(offset, recorderResult, scoreCalculator, getContent().getSentence());
                }
                // Returning false lets the text view keep handling the touch after the dialog is
                // requested.
                return false;
            }
        });

        contentView.setVisibility(regularFeedbackMode ? View.VISIBLE : View.GONE);
        contentViewAdvanced.setVisibility(!regularFeedbackMode ? View.VISIBLE : View.GONE);

        circleBgSpeaker = this.findViewById(R.id.circle_bg_speaker);
        handGuideSpeaker = this.findViewById(R.id.hand_guide_speaker);
        resultYouSaidText = this.findViewById(R.id.tv_result_you_said);
        resultCorrectSoundText = this.findViewById(R.id.tv_result_correct_sound);
        moreDetailsText = this.findViewById(R.id.txtMoreDetails);
        tapToReadHint = this.findViewById(R.id.tap_to_read_hint);
        playHintsView = this.findViewById(R.id.play_hints_view);
        playHintsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playFeedbackHint();
            }
        });
        hintsView = this.findViewById(R.id.hints_view);
        hintsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the tutorial labels do nothing. Only real feedback text can start hint
                // audio, and only when its play icon is visible.
                boolean showAudioPlay = !(cleanupLabelFlag)
                        ? (!hintsView.getText().toString().equalsIgnoreCase(getResources().getString(R.string.tut_underlined_hint)) &&
                        !hintsView.getText().toString().equalsIgnoreCase(getResources().getString(R.string.tut_big_font_hint)))
                        : true;
                if (!showAudioPlay) {
                    return;
                }
                if (playHintsView.getVisibility() == View.VISIBLE) {
                    playFeedbackHint();
                }
            }
        });
        circleBgPlayHint = this.findViewById(R.id.circle_bg_play_hint);
        handGuidePlayHint = this.findViewById(R.id.hand_guide_play_hint);
        stopPlayHint = this.findViewById(R.id.stop_play_hint);
        stopPlayHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.onStop();

                if (!player.isPlaying()) {
                    //Switch icon to the active mode
                    updateButtonVisibility();
                    stopPlayHint.setVisibility(View.GONE);
                    // The content view is restored only when the stopped audio was not hint audio.
                    // autoPlayReferenceAudio clears this flag and playFeedbackHint sets it.
                    boolean isRecording = hintAudioActive;
                    if (!isRecording) {
                        updateContentView(false, false);
                    }
                }
            }
        });
        excellentFeedbackIcon = this.findViewById(R.id.iv_excellent_correct_feedback);

        progressBar = this.findViewById(R.id.game_progress_bar);
        // The maximum is the exercise count, so the bar reaches full when the last exercise is
        // shown.
        progressBar.setMax(getExercises().size());
        progressBar.setVisibility(isFromWordBank() ? View.INVISIBLE : View.VISIBLE);

        menuBar = view.findViewById(R.id.menu_bar);
        changeCloseIconToBackArrow(menuBar);
        menuBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleQuitRequest();
            }
        });

        circleBgRecord = view.findViewById(R.id.circle_bg_record);
        handGuideRecord = view.findViewById(R.id.hand_guide_record);
        recordButton = view.findViewById(R.id.record_button);
        recordButton.setImageResId(R.drawable.game_mic_selector);
        recordButton.setRecorderWavColor(R.color.mic_recorder_green_wav_color);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRecordButtonClick();
            }
        });
        // A long press acts like a tap and consumes the event, so no extra click follows.
        recordButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                onRecordButtonClick();
                return true;
            }
        });
        circleBgEar = view.findViewById(R.id.circle_bg_ear);
        handGuideEar = view.findViewById(R.id.hand_guide_ear);
        playButton = view.findViewById(R.id.play_button);
        playButton.setVisibility(View.INVISIBLE);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorderHelper.isRecording()) {
                    return;
                }
                handPointerTracker.setPointerGameScreenEarShown(true);
                preference.updateHandPointerTracker(handPointerTracker);
                hideHintViews();

                // update reporter and play user's practice speech audio
                File file = new File(AppDirectoryPath.USER_PRACTICE_SPEECH_PATH);
                if (file.exists()) {
                    summaryTracker.onUserPlaybackButtonPress();
                    updateContentView(false, false);
                    player.playSound(file, new SoundPlayer.SoundPlayerCallback() {
                        @Override
                        public void onStart() {
                            // Sound callbacks can arrive after onStop, and views must not be
                            // updated then.
                            if (screenStopped) {
                                return;
                            }
                            updateButtonVisibility();
                            playButton.setImageResource(R.drawable.ear_icon_inactive);
                        }

                        @Override
                        public void onUpdate() {

                        }

                        @Override
                        public void onFinished() {
                            if (screenStopped) {
                                return;
                            }
                            updateButtonVisibility();
                            // After the user's own playback, the second mic pointer guide is
                            // offered.
                            updateMicPointer(false);
                        }
                    });
                } else {
                    AlertUtils.showShortToast(getString(R.string.curriculum_no_voice_recorder));
                }
            }
        });

        skipButtonHand = this.findViewById(R.id.skip_button_hand);
        skipButtonBackground = this.findViewById(R.id.skip_button_blue_background);
        skipButton = view.findViewById(R.id.skip_button);
        skipButtonLayout = view.findViewById(R.id.skip_button_layout);
        favButton = view.findViewById(R.id.fav_button);
        skipText = view.findViewById(R.id.skip_text);
        skipText.setVisibility(View.INVISIBLE);
        skipButtonLayout.setVisibility(View.INVISIBLE);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFromWordBank()) {
                    onSkipWordBankEntry();
                } else {
                    skipButtonLayout.performClick();
                }
            }
        });
        skipButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFromWordBank()) {
                    onSkipWordBankEntry();
                } else {
                    ((FrameLayout) findViewById(R.id.layout_hand)).setClipChildren(true);
                    ((LinearLayout) findViewById(R.id.layout_skip_button)).setClipChildren(true);
                    hideHintViews();
                    handPointerTracker.setPointerGameScreenSkipShown(true);
                    preference.updateHandPointerTracker(handPointerTracker);
                    summaryTracker.onSkipButtonPress();
                    moveToNextQuestion();
                }
            }
        });
        DisableVideoHelper disableVideoHelper = new DisableVideoHelper();
        // Must run before moveToNextQuestion, because updateScreen reads videoDisabled when it
        // builds the pager adapter.
        videoDisabled = disableVideoHelper.isVideoDisabled(getModuleId(), getLessonId());
        // Loads the first question, which is index 0 since the base index starts below it. The word-bank mode
        // does not advance, so it starts on the sent question itself.
        if (isFromWordBank()) {
            currentQuestionIndex++;
        }
        moveToNextQuestion();

        handleView = this.findViewById(R.id.handle);

        if (StringUtils.isNullOrEmpty(getYoutubeVideoPath()) && StringUtils.isNullOrEmpty(getYoutubeVideoPathI18n())) {
            // Without any video, the panel is collapsed right away with no animation, and the
            // handle is hidden.
            setResultPanelVisible(videoPanelOpen, true);
        }

        handleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoPanelOpen = !videoPanelOpen;
                setResultPanelVisible(videoPanelOpen, false);
            }
        });

        moreDetailsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoPanelOpen = !videoPanelOpen;
                setResultPanelVisible(videoPanelOpen, false);
            }
        });

        RelativeLayout gestureLayout = (RelativeLayout) findViewById(R.id.gesture_layout);
        SwipeDetector swipeDetector = new SwipeDetector(this);
        gestureLayout.setOnTouchListener(swipeDetector);
        swipeDetector.setSwipeListener(new SwipeDetector.OnSwipeListener() {
            @Override
            public void onSwipeLeft() {

            }

            @Override
            public void onSwipeRight() {

            }

            @Override
            public void onSwipeTop() {
                // Swipe up opens the panel only when it is closed, and swipe down closes it only
                // when it is open, so repeated swipes do not restart the animation.
                if (viewPager.getVisibility() != View.VISIBLE) {
                    videoPanelOpen = true;
                    setResultPanelVisible(videoPanelOpen, false);
                }
            }

            @Override
            public void onSwipeBottom() {
                if (viewPager.getVisibility() == View.VISIBLE) {
                    videoPanelOpen = false;
                    setResultPanelVisible(videoPanelOpen, false);
                }
            }
        });

        // Ten slots each. The stress result loops stop at index 9 to stay within these lists.
        correctCharViews.add((ImageView) this.findViewById(R.id.char_correct_0));
        correctCharViews.add((ImageView) this.findViewById(R.id.char_correct_1));
        correctCharViews.add((ImageView) this.findViewById(R.id.char_correct_2));
        correctCharViews.add((ImageView) this.findViewById(R.id.char_correct_3));
        correctCharViews.add((ImageView) this.findViewById(R.id.char_correct_4));
        correctCharViews.add((ImageView) this.findViewById(R.id.char_correct_5));
        correctCharViews.add((ImageView) this.findViewById(R.id.char_correct_6));
        correctCharViews.add((ImageView) this.findViewById(R.id.char_correct_7));
        correctCharViews.add((ImageView) this.findViewById(R.id.char_correct_8));
        correctCharViews.add((ImageView) this.findViewById(R.id.char_correct_9));
        youSaidCharViews.add((ImageView) this.findViewById(R.id.char_you_said_0));
        youSaidCharViews.add((ImageView) this.findViewById(R.id.char_you_said_1));
        youSaidCharViews.add((ImageView) this.findViewById(R.id.char_you_said_2));
        youSaidCharViews.add((ImageView) this.findViewById(R.id.char_you_said_3));
        youSaidCharViews.add((ImageView) this.findViewById(R.id.char_you_said_4));
        youSaidCharViews.add((ImageView) this.findViewById(R.id.char_you_said_5));
        youSaidCharViews.add((ImageView) this.findViewById(R.id.char_you_said_6));
        youSaidCharViews.add((ImageView) this.findViewById(R.id.char_you_said_7));
        youSaidCharViews.add((ImageView) this.findViewById(R.id.char_you_said_8));
        youSaidCharViews.add((ImageView) this.findViewById(R.id.char_you_said_9));

        // Without the cleanup flag, the speaker hand guide is offered once on start, but only if
        // reference audio is already there.
        if (!cleanupLabelFlag) {
            showSpeakerHintGuide();
        }
    }

    private void showEarHint() {
        if (!handPointerTracker.isPointerGameScreenEarShown()) {
            float distance = getResources().getDimension(R.dimen.translation_distance_of_hand_guide_ear_button);
            GuidelineController.doTranslationAnimation(circleBgEar, handGuideEar, TranslationType.TRANSLATION_Y, distance, 0);
        }
    }

    private void setResultPanelVisible(boolean open, boolean disabled) {
        animateResultPanel(open, disabled, false);
    }

    private List<Integer> mapStressBarImages(List<WordStressMarker> rawStressMarkers, List<WordStressMarker> sentenceStressMarkers) {
        List<Integer> markerList = new ArrayList<>();
        // One bar per matched marker, in order. A bar is stressed when the marker lies inside a
        // target marker of the same word, and unstressed otherwise.
        for (WordStressMarker highlightedStressMarker : sentenceStressMarkers) {
            if (isMarkerInList(rawStressMarkers, highlightedStressMarker)) {
                markerList.add(R.drawable.stress_bar_green);
            } else {
                markerList.add(R.drawable.unstress_bar_green);
            }
        }
        return markerList;
    }

    private void playHintAudio(File hintAudioFile) {
        if (hintAudioFile.exists()) {
            if (summaryTracker != null) {
                summaryTracker.onHintPlayButtonPress((feedbackInfo != null) && (feedbackInfo.isAutoHint()));
            }

            player.playSound(hintAudioFile, new SoundPlayer.SoundPlayerCallback() {
                @Override
                public void onStart() {
                    updateButtonVisibility();
                }

                @Override
                public void onUpdate() {

                }

                @Override
                public void onFinished() {
                    updateButtonVisibility();
                    showEarHint();
                }
            });
        }
    }

    private void playReferenceAudio(File audioFile) {
        if (audioFile.exists()) {
            player.playSound(audioFile, new SoundPlayer.SoundPlayerCallback() {
                @Override
                public void onStart() {
                    updateButtonVisibility();
                    // While the reference plays, the target positions are shown in green in the
                    // active mode's view. When it finishes, the result colours come back.
                    if (regularFeedbackMode) {
                        updateContentSpans(getContent().getPhonemes(), getContent().getStressMarkers(), true);
                    } else {
                        applyPhonemeSpans(true);
                    }
                }

                @Override
                public void onUpdate() {

                }

                @Override
                public void onFinished() {
                    updateResultHighlights();
                    updateContentView(false, false);
                    updateButtonVisibility();
                    // After the reference audio, the first mic pointer guide is offered.
                    updateMicPointer(true);
                }
            });
        }
    }

    private void updateContentView(boolean showFeedback, boolean updateSpan) {
        if (showFeedback) {
            excellentFeedbackIcon.setVisibility(View.GONE);
            updateResultPanel(false, null);
        }
        if ((getContent() != null) && (!StringUtils.isNullOrEmpty(getContent().getSentence()))) {
            int sLength = getContent().getSentence().length();
            // Text size follows sentence length. Up to 15 characters uses the default size, 16 to
            // 35 the two-line size, and more than 35 the three-line size. For example, 20
            // characters gets the two-line size.
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sLength > 35 ?
                    getResources().getDimension(R.dimen.size_content_3_line) :
                    sLength > 15 ? getResources().getDimension(R.dimen.size_content_2_line) :
                            getResources().getDimension(R.dimen.game_content_size));
            contentViewAdvanced.setTextSize(TypedValue.COMPLEX_UNIT_PX, sLength > 35 ?
                    getResources().getDimension(R.dimen.size_content_3_line) :
                    sLength > 15 ? getResources().getDimension(R.dimen.size_content_2_line) :
                            getResources().getDimension(R.dimen.game_content_size));
            switch (currentGame.getGameType()) {
                case PRONUNCIATION:
                    // Spans are rebuilt only on request. Otherwise the existing highlights stay as
                    // they are.
                    if (updateSpan) {
                        String sentence = getContent().getSentence();
                        SpannableString spannableString = new SpannableString(sentence);

                        for (Phoneme phoneme : getContent().getPhonemes()) {
                            if (phoneme.getStartIndex() >= 0 && phoneme.getStartIndex() < sLength &&
                                    phoneme.getEndIndex() >= 0 && phoneme.getEndIndex() < sLength) {
                                spannableString.setSpan(new UnderlineSpan(), phoneme.getStartIndex(),
                                        phoneme.getEndIndex() + 1, 0);
                            }
                        }

                        contentView.setText(spannableString);
                        // The advanced view gets the plain sentence. Its colours are applied later
                        // by applyPhonemeSpans.
                        contentViewAdvanced.setText(sentence);

                        resultYouSaidText.setText("");
                        resultCorrectSoundText.setText("");
                    }
                    break;
                case WORD_STRESS:
                case SENTENCE_STRESS:
                    // Stress games always use the regular content view, whatever the feedback
                    // mode.
                    contentView.setVisibility(View.VISIBLE);
                    contentViewAdvanced.setVisibility(View.GONE);
                    List<WordStressMarker> stressMarkers = getContent().getStressMarkers();
                    if (updateSpan) {
                        applyStressMarkerSpans(stressMarkers);
                    }

                    if (updateSpan) {
                        for (ImageView correctCharView : correctCharViews) {
                            correctCharView.setVisibility(View.GONE);
                        }
                        for (ImageView youSaidCharView : youSaidCharViews) {
                            youSaidCharView.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
    }

    private void applyStressMarkerSpans(List<WordStressMarker> stressMarkers) {
        if (stressMarkers == null || stressMarkers.size() <= 0) {
            return;
        }
        String sentence = getContent().getSentence();
        SpannableString spannableString = new SpannableString(sentence);
        for (WordStressMarker stressMarker : stressMarkers) {
            int startIndex = 0;
            int endIndex = 0;
            try {
                startIndex = stressMarker.getStartIndex();
                // Marker ends are inclusive, so 1 is added for the exclusive span end.
                endIndex = stressMarker.getEndIndex() + 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only the end is checked against the text. A marker whose end reaches past the
            // sentence gets no styling.
            if (endIndex <= spannableString.length()) {
                spannableString.setSpan(new RelativeSizeSpan(1.5f), startIndex, endIndex, 0);
                spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), startIndex, endIndex, 0);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        contentView.setText(spannableString);
    }

    //Updates the content view with stress marker positions
    private void applyScoredStressSpans(List<WordStressMarker> stressMarkers, boolean targetMode) {
        if (ListUtils.isNullOrEmpty(stressMarkers)) {
            return;
        }
        String sentence = getContent().getSentence();
        SpannableString spannableString = new SpannableString(sentence);
        for (WordStressMarker stressMarker : stressMarkers) {
            int startIndex = 0;
            int endIndex = 0;
            try {
                startIndex = stressMarker.getStartIndex();
                endIndex = stressMarker.getEndIndex() + 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (endIndex <= spannableString.length()) {
                spannableString.setSpan(new RelativeSizeSpan(1.5f), startIndex, endIndex, 0);
                if (targetMode) {
                    spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darker_green)), startIndex, endIndex, 0);
                } else {
                    DecisionScoreType scoreType = stressMarker.getDecisionScoreType();
                    // Markers without a decision score keep their size and bold style but get no
                    // colour.
                    if (scoreType != null) {
                        int scoreTypeColor;
                        if (scoreType == DecisionScoreType.CORRECT) {
                            scoreTypeColor = getResources().getColor(R.color.darker_green);
                        } else if (scoreType == DecisionScoreType.WARNING) {
                            scoreTypeColor = getResources().getColor(R.color.color_speak_almost);
                        } else {
                            scoreTypeColor = getResources().getColor(R.color.red);
                        }
                        spannableString.setSpan(new ForegroundColorSpan(scoreTypeColor), startIndex, endIndex, 0);
                    }
                }
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        contentView.setText(spannableString);
    }

    private void updateContentSpans(List<Phoneme> phonemes, List<WordStressMarker> stressMarkers, boolean targetMode) {
        int sLength = getContent().getSentence().length();
        switch (currentGame.getGameType()) {
            case PRONUNCIATION:
                String sentence = getContent().getSentence();
                SpannableString spannableString = new SpannableString(sentence);

                for (Phoneme phoneme : phonemes) {
                    if (phoneme.getStartIndex() >= 0 && phoneme.getStartIndex() < sLength &&
                            phoneme.getEndIndex() >= 0 && phoneme.getEndIndex() < sLength) {

                        spannableString.setSpan(new UnderlineSpan(), phoneme.getStartIndex(),
                                phoneme.getEndIndex() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (targetMode) {
                            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darker_green)), phoneme.getStartIndex(),
                                    phoneme.getEndIndex() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else if (phoneme.getScoreType() != PhonemeScoreType.NO_SCORE) {
                            int color;
                            if (phoneme.getScoreType() == PhonemeScoreType.NORMAL) {
                                color = getResources().getColor(R.color.darker_green);
                            } else if (phoneme.getScoreType() == PhonemeScoreType.WARNING) {
                                color = getResources().getColor(R.color.color_speak_almost);
                            } else {
                                color = getResources().getColor(R.color.red);
                            }

                            spannableString.setSpan(new ForegroundColorSpan(color), phoneme.getStartIndex(),
                                    phoneme.getEndIndex() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }

                contentView.setText(spannableString);
                break;
            case WORD_STRESS:
            case SENTENCE_STRESS:
                applyScoredStressSpans(stressMarkers, targetMode);
                break;
        }
    }

    private void updateMicPointer(boolean recordIndex) {
        // The tag is set before the early return, so a record tap still marks the right pointer
        // even once both guides have been seen.
        recordButton.setTag(R.id.record_button, recordIndex ? "mic_pointer_1" : "mic_pointer_2");
        if (handPointerTracker.isPointerGameScreenMic1Shown() && handPointerTracker.isPointerGameScreenMic2Shown()) {
            return;
        }
        ((RelativeLayout) this.findViewById(R.id.layout_record_button)).setClipChildren(false);
        ((RelativeLayout) this.findViewById(R.id.bottom_nav_layout)).setClipChildren(false);

        // Posted so that circleBgRecord has been laid out and getWidth returns its measured size,
        // not 0.
        circleBgRecord.post(new Runnable() {
            @Override
            public void run() {
                float distance = CurriculumGameScreen.this.getResources().getDimension(R.dimen.translation_distance_of_hand_guide_record_button);
                float clickableAreaSize = circleBgRecord.getWidth();

                GuidelineController.doTranslationAnimation(circleBgRecord, handGuideRecord, TranslationType.TRANSLATION_X, distance, clickableAreaSize);
                int resId = currentGame.getGameType() == GameType.PRONUNCIATION ? R.string.hand_pointer_record_sound_game_message : R.string.hand_pointer_record_stress_game_message;
                PopUpHandler popUpHandler = new PopUpHandler(CurriculumGameScreen.this);
                popUpHandler.showRecordGuideLine(recordButton, resId);
            }
        });
    }

    private void playScoreSound(ScoreType scoreType) {
        player.playSound(MusicHolder.getRandomScoreMusic(scoreType), SoundPlayer.SoundType.SYSTEM_SOUND, new SoundPlayer.SoundPlayerCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onUpdate() {

            }

            @Override
            public void onFinished() {
                // The score, fav and skip views update only after the score sound ends, so the
                // feedback follows the sound.
                updateScoreView();
                updateButtonVisibility();
                activateFavButton(favButton, scoreCalculator, gameScreenHelper, false);
                skipButtonLayout.setVisibility(isFromWordBank() ? View.INVISIBLE : View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);

                // Without a score type, only the common buttons are refreshed.
                if (scoreType == null) {
                    return;
                }

                switch (scoreType) {
                    case CORRECT:
                        if (!isFromWordBank()) {
                            showSkipHintGuide();
                        }
                        excellentFeedbackIcon.setVisibility(!regularFeedbackMode ? View.GONE : View.VISIBLE);
                        break;
                    case ALMOST_CORRECT:
                    case INCORRECT:
                        Preference pref = GlobalContext.get(GlobalContext.PREFS);
                        // Because attemptCount starts at 1, a value of 4 means three finished
                        // attempts. The move-on advice appears once per install, tracked by a
                        // preference, and never in onboarding.
                        if (!isOnBoardingGame() && !pref.isWordBankAlertShown() && attemptCount >= 4) {
                            skipText.setVisibility(View.VISIBLE);
                            AlertUtils.showToast(getString(R.string.move_on_description));
                            pref.updateWordBankAlertShown(true);
                        }

                        if (playHintsView.getVisibility() == View.VISIBLE) {
                            showPlayHintGuide();
                        }

                        // checking if there was network fluctuation related issue while recording user speech
                        if ((recorderResult != null) && (recorderResult.getLostPackets() >= 1)) {
                            AlertUtils.showShortToast(getString(R.string.network_connection_alert));
                        }
                        updateResultPanel(true, recorderResult);
                        break;
                }
            }
        });
    }

    private void animateResultPanel(boolean open, boolean disabled, boolean calledOnInit) {

        if (open) {
            // Opening the panel during init does not count as a user pressing "more".
            if (summaryTracker != null && !calledOnInit) {
                summaryTracker.onMoreButtonPress();
            }
            Animation slideInAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.slide_in_bottom);
            contentLayout.startAnimation(slideInAnimation);
            slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (exerciseLayout.getVisibility() == View.VISIBLE) {
                        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        relativeParams.addRule(RelativeLayout.ABOVE, R.id.ln_content);
                        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        exerciseLayout.setLayoutParams(relativeParams);
                    }

                    contentLayout.setBackgroundResource(R.drawable.game_viewpager_bg);
                    attrText.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);
                    dotLayout.setVisibility(View.VISIBLE);
                    handleView.setVisibility(View.VISIBLE);
                    ImageHelper.rotateImageView(0, 180, handleView);
                    moreDetailsText.setVisibility(View.GONE);

                    //Hide the feedback views while the panel is open
                    if (regularFeedbackMode) {
                        hintsView.setVisibility(View.INVISIBLE);
                        playHintsView.setVisibility(View.INVISIBLE);
                        handGuidePlayHint.setVisibility(View.INVISIBLE);
                        circleBgPlayHint.setVisibility(View.INVISIBLE);
                    } else {
                        circleProgressLayout.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    contentLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            // When disabled, the panel is collapsed at once and the handle is reset and hidden,
            // without any animation.
            if (!disabled) {
                Animation slideOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.slide_out_bottom);
                contentLayout.startAnimation(slideOutAnimation);
                slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        attrText.setVisibility(View.GONE);
                        viewPager.setVisibility(View.GONE);
                        dotLayout.setVisibility(View.GONE);

                        contentLayout.setBackgroundResource(R.color.transparent);
                        handleView.setVisibility(View.GONE);

                        moreDetailsText.setVisibility(View.VISIBLE);

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        exerciseLayout.setLayoutParams(params);

                        // Update feedback view.
                        updateFeedbackView();
                        if (regularFeedbackMode) {
                            if (playHintsView != null && playHintsView.getVisibility() == View.VISIBLE) {
                                showPlayHintGuide();
                            }
                        } else {
                            if (recorderResult != null) {
                                updateNativenessScore();
                            }
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            } else {
                attrText.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                dotLayout.setVisibility(View.GONE);

                contentLayout.setBackgroundResource(R.color.transparent);
                ImageHelper.rotateImageView(180, 0, handleView);
                handleView.setVisibility(View.GONE);
                moreDetailsText.setVisibility(View.VISIBLE);

                contentLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only six dot views exist. The adapter page count and position must stay below six, or the
     * array index throws.
     */
    private void updateDotIndicators(ViewPagerAdapter adapter, int position) {

        final ImageView dot0 = this.findViewById(R.id.dot_0);
        final ImageView dot1 = this.findViewById(R.id.dot_1);
        final ImageView dot2 = this.findViewById(R.id.dot_2);
        final ImageView dot3 = this.findViewById(R.id.dot_3);
        final ImageView dot4 = this.findViewById(R.id.dot_4);
        final ImageView dot5 = this.findViewById(R.id.dot_5);
        ImageView[] dots = {dot0, dot1, dot2, dot3, dot4, dot5};

        for (ImageView dot : dots) {
            dot.setImageResource(R.drawable.dot_white);
            dot.setVisibility(View.GONE);
        }

        for (int i = 0; i < adapter.getCount(); i++) {
            dots[i].setVisibility(View.VISIBLE);
        }
        dots[position].setImageResource(R.drawable.dot_gray);

        TextView txtAttr = this.findViewById(R.id.tv_attr);
        txtAttr.setText(adapter.getTextAttr(position));
    }

    private void updateScreen() {
        updateContentView(true, true);
        updateScoreView();
        recorderHelper.setRecorderDisabled();
        updateButtonVisibility();

        skipText.setVisibility(View.INVISIBLE);
        setVideoUrlInTracker();

        viewPagerAdapter = new ViewPagerAdapter(this, getSupportFragmentManager(),
                getContent(), resourcePath, getImagePath(), getImageLink(),
                (videoDisabled) ? "" : getYoutubeVideoPathI18n() , (videoDisabled) ? "" : getYoutubeVideoPath(), getLessonId(), getModuleId(), true);

        viewPager.setAdapter(viewPagerAdapter);
        updateDotIndicators(viewPagerAdapter, 0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The player is set up only for the page being shown.
                viewPagerAdapter.initYouTubePlayer(position);
                updateDotIndicators(viewPagerAdapter, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void updateResultPanel(boolean flag, SpeechRecorderResult recorderResult) {

        // The result panel is shown only in regular mode, with a result, no error notice and an
        // explicit request.
        if (hasErrorNotice() || !flag || !regularFeedbackMode || recorderResult == null) {
            resultLayout.setVisibility(View.INVISIBLE);
            return;
        }

        resultLayout.setVisibility(View.VISIBLE);

        final LinearLayout layoutYouSaidStress = (LinearLayout) this.findViewById(R.id.result_you_said_stress);
        final LinearLayout layoutCorrectSoundStress = (LinearLayout) this.findViewById(R.id.result_correct_stress);
        final LinearLayout layoutYouSaidSound = (LinearLayout) this.findViewById(R.id.result_you_said_sound);
        final LinearLayout layoutCorrectSound = (LinearLayout) this.findViewById(R.id.result_correct_sound);
        final RelativeLayout layout1 = (RelativeLayout) this.findViewById(R.id.layout_you_said);
        final RelativeLayout layout2 = (RelativeLayout) this.findViewById(R.id.layout_correct_sound);

        switch (currentGame.getGameType()) {
            case PRONUNCIATION:
                gameTypeText.setText(getResources().getText(R.string.word_sound));
                layoutYouSaidStress.setVisibility(View.GONE);
                layoutCorrectSoundStress.setVisibility(View.GONE);
                List<Phoneme> userPhonemes = scoreCalculator == null ? new ArrayList<>() : scoreCalculator.getDefaultPhonemesWithSpeechResults();
                // Only a single phoneme result is shown
                if ((userPhonemes.size() <= 1) && (!userPhonemes.isEmpty())) {
                    String userPhoneme = "", targetPhoneme = "";
                    for (Phoneme phoneme : userPhonemes) {
                        // The error type holds "target - user". For example, "AA - AH" shows you
                        // said /AH/ and correct /AA/.
                        if ((phoneme.getErrorTypeArpabet()).contains("-")
                                && phoneme.getErrorType().split(" - ").length > 1
                                && phoneme.getErrorTypeArpabet().split(" - ").length > 1) {
                            String[] arr = phoneme.getErrorType().split(" - ");
                            userPhoneme += arr[1];
                            targetPhoneme += arr[0];
                            resultYouSaidText.setText(!StringUtils.isNullOrEmpty(userPhoneme) ? "/" + userPhoneme + "/" : "");
                            resultCorrectSoundText.setText(!StringUtils.isNullOrEmpty(targetPhoneme) ? "/" + targetPhoneme + "/" : "");

                            final ImageView iconYouSaid = this.findViewById(R.id.iv_play_icon_red);
                            final ImageView iconCorrectSound = this.findViewById(R.id.play_icon_green);

                            String[] arrArpabet = phoneme.getErrorTypeArpabet().split(" - ");
                            String arpabetUserPhoneme = "", arpabetTargetPhoneme = "";
                            arpabetUserPhoneme += arrArpabet[1];
                            arpabetTargetPhoneme += arrArpabet[0];

                            final Integer userPhonemeSound = getArpabetSoundResId(arpabetUserPhoneme);
                            final Integer targetPhonemeSound = getArpabetSoundResId(arpabetTargetPhoneme);

                            // A play icon is hidden when no cached sound exists for that arpabet
                            // symbol.
                            iconYouSaid.setVisibility(userPhonemeSound != null ? View.VISIBLE : View.INVISIBLE);
                            iconCorrectSound.setVisibility(targetPhonemeSound != null ? View.VISIBLE : View.INVISIBLE);

                            //Play the icons when clicked the layouts
                            layout1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    iconYouSaid.performClick();
                                }
                            });
                            layout2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    iconCorrectSound.performClick();
                                }
                            });

                            iconYouSaid.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Phoneme sounds are not played while recording or while the
                                    // recorder is checking.
                                    if (userPhonemeSound != null && !recorderHelper.isRecording() && !recorderHelper.isRecorderChecking()) {
                                        player.playRepeatingSound(userPhonemeSound, SoundPlayer.SoundType.ELSA_SOUND, new SoundPlayer.SoundPlayerCallback() {
                                            @Override
                                            public void onStart() {
                                                updateButtonVisibility();
                                            }

                                            @Override
                                            public void onUpdate() {

                                            }

                                            @Override
                                            public void onFinished() {
                                                updateButtonVisibility();
                                            }
                                        });
                                    }
                                }
                            });

                            iconCorrectSound.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (targetPhonemeSound != null && !recorderHelper.isRecording() && !recorderHelper.isRecorderChecking()) {
                                        player.playRepeatingSound(targetPhonemeSound, SoundPlayer.SoundType.ELSA_SOUND, new SoundPlayer.SoundPlayerCallback() {
                                            @Override
                                            public void onStart() {
                                                updateButtonVisibility();
                                            }

                                            @Override
                                            public void onUpdate() {

                                            }

                                            @Override
                                            public void onFinished() {
                                                updateButtonVisibility();
                                            }
                                        });

                                    }
                                }
                            });

                            // Almost-correct answers colour the user's sound yellow. Anything else
                            // shows it in red.
                            if (lastScoreType == ScoreType.ALMOST_CORRECT) {

                                resultYouSaidText.setTextColor(ContextCompat.getColor(this, R.color.color_speak_almost));
                                iconYouSaid.setImageResource(R.drawable.play_icon_yellow);

                            } else {
                                resultYouSaidText.setTextColor(ContextCompat.getColor(this, R.color.red));
                                iconYouSaid.setImageResource(R.drawable.play_icon_red);

                            }
                        } else {
                            resultLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    resultLayout.setVisibility(View.INVISIBLE);
                }

                break;
            case WORD_STRESS:
            case SENTENCE_STRESS:
                gameTypeText.setText(getResources().getText(R.string.word_stress));
                layoutYouSaidSound.setVisibility(View.GONE);
                layoutCorrectSound.setVisibility(View.GONE);
                List<WordStressMarker> stressMarkersTarget = new ArrayList<>();
                List<WordStressMarker> userWordStressMarkers = getContent().getStressMarkers();
                // Incorrect streams get no stress comparison. The bars are cleared and the panel
                // is hidden.
                if (!StreamScoreType.isIncorrect(recorderResult.getStreamScoreType())) {
                    stressMarkersTarget = matchStressMarkers(userWordStressMarkers, recorderResult.getWordStressMarkers());
                }

                if ((!StreamScoreType.isIncorrect(recorderResult.getStreamScoreType())) && (!stressMarkersTarget.isEmpty())) {
                    for (int i = 0; i < stressMarkersTarget.size(); i++) {
                        if (i < 10) {
                            String markerScore = stressMarkersTarget.get(i).getScoreType().getScore();
                            if (markerScore.equalsIgnoreCase(StressMarkerScoreType.HIGH.toString())) {
                                setCharImage(R.drawable.stress_bar_red, youSaidCharViews.get(i));
                            } else if (markerScore.equalsIgnoreCase(StressMarkerScoreType.LOW.toString())) {
                                setCharImage(R.drawable.untress_bar_red, youSaidCharViews.get(i));
                            }
                        }
                    }
                    List<Integer> correctMarkerImages = mapStressBarImages(userWordStressMarkers, stressMarkersTarget);
                    if (!correctMarkerImages.isEmpty()) {
                        for (int i = 0; i < correctMarkerImages.size(); i++) {
                            if (i < 10) {
                                setCharImage(correctMarkerImages.get(i), correctCharViews.get(i));
                            }
                        }
                    }
                } else {
                    for (ImageView youSaidImageView : youSaidCharViews) {
                        // Resource 0 clears the image from earlier attempts.
                        youSaidImageView.setImageResource(0);
                    }
                    resultLayout.setVisibility(View.INVISIBLE);
                }

                break;
        }
    }

    private Integer getArpabetSoundResId(String arpabet) {
        if (CachedSounds.getArpabetSoundMapList().containsKey(arpabet)) {
            return CachedSounds.getArpabetSoundMapList().get(arpabet);
        }
        return null;
    }

    private boolean isMarkerInList(List<WordStressMarker> markerList, WordStressMarker rawMarker) {
        for (WordStressMarker marker : markerList) {
            // A marker matches when it is in the same word and its character range lies inside the
            // other marker's range.
            if (rawMarker.getWordStartIndex() == marker.getWordStartIndex() &&
                    rawMarker.getWordEndIndex() == marker.getWordEndIndex() &&
                    (rawMarker.getStartIndex() >= marker.getStartIndex() && rawMarker.getEndIndex() <= marker.getEndIndex())) {
                return true;
            }
        }
        return false;
    }

    private void setCharImage(int drawable, ImageView imageView) {
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(drawable);
    }

    private List<WordStressMarker> matchStressMarkers(List<WordStressMarker> correctMarkerList, List<WordStressMarker> userMarkerList) {
        List<WordStressMarker> targetMarkers = new ArrayList<>();
        // keep the user markers that fall within each correct marker's word
        for (int correctMarkerItr = 0; correctMarkerItr < correctMarkerList.size(); correctMarkerItr++) {
            for (int userMarkerItr = 0; userMarkerItr < userMarkerList.size(); userMarkerItr++) {
                // A user marker is kept if its word lies inside a target word. It is added once
                // per target word it fits, so duplicates are possible.
                if ((userMarkerList.get(userMarkerItr).getWordStartIndex() >= correctMarkerList.get(correctMarkerItr).getWordStartIndex()) &&
                        (userMarkerList.get(userMarkerItr).getWordEndIndex() <= correctMarkerList.get(correctMarkerItr).getWordEndIndex())) {
                    targetMarkers.add(userMarkerList.get(userMarkerItr));
                }
            }
        }
        return targetMarkers;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public String getRefAudioUrl() {
        return null;
    }

    @Override
    public String getScreenIdentifier() {
        return "Elsa Curriculum Game Screen";
    }

    @Override
    public void onStartShowingDotProgress() {
    }

    @Override
    protected void autoPlayReferenceAudio() {
        handPointerTracker.setPointerGameScreenSpeakOriginShown(true);
        preference.updateHandPointerTracker(handPointerTracker);
        hideHintViews();
        hintAudioActive = false;
        // update reporter and play audio
        summaryTracker.onNativeSpeakerPlayButtonPress();
        // Playback needs the file to be on disk already. If it is missing, nothing plays.
        File audioFile = new File(getAudioPath());
        if (audioFile.exists()) {
            playReferenceAudio(audioFile);
        }
    }

    @Override
    public void onStreamFailed(boolean networkErrorMessageShown) {
    }
}
