package us.brinonex.elsa.screens.game.curriculum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import us.brinonex.elsa.sound.PlaybackSpeed;
import us.brinonex.elsa.sound.SoundPlayer;
import core.app.shared.audio.SoundResolver;
import core.app.shared.files.FilePaths;
import us.brinonex.elsa.contents.model.GameContent;
import core.app.shared.scoring.FeedbackScore;
import core.app.shared.scoring.SentenceEvaluation;
import core.app.shared.ui.common.AnimationProperty;
import core.app.shared.ui.common.CurriculumAudioPlayer;
import core.app.shared.ui.common.ViewAnimator;
import core.app.shared.ui.feedback.NoiseChecker;
import core.app.shared.ui.feedback.exercise.AudioLoader;
import core.app.shared.ui.feedback.exercise.FeatureToggle;
import core.app.shared.ui.feedback.exercise.IntonationFeedbackController;
import core.app.shared.ui.feedback.exercise.IntonationPresenter;
import core.app.shared.ui.feedback.exercise.result.model.SentenceFeedback;
import core.app.shared.ui.listener.AudioPlaybackListener;
import core.app.shared.ui.listener.PlaybackFailureListener;

import java.io.File;
import java.util.List;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.content.server.model.GenericContent;
import us.brinonex.elsa.api.content.server.model.SpeakingContent;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType;
import us.brinonex.elsa.speech.api.model.receiver.SpeechRecorderResult;
import us.brinonex.elsa.api.speech.server.model.receiver.StreamScoreType;
import us.brinonex.elsa.api.speech.server.model.receiver.TranscriptArpabet;
import us.brinonex.elsa.api.speech.server.model.receiver.WordFeedbackResult;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.game.GameBaseActivity;
import us.brinonex.elsa.screens.game.base.GameScreenCallback;
import us.brinonex.elsa.screens.game.curriculum.pager.CurriculumPagerAdapter;
import us.brinonex.elsa.screens.game.curriculum.util.CurriculumHelper;
import us.brinonex.elsa.screens.game.curriculum.util.RotationAnimator;
import us.brinonex.elsa.screens.widget.FirasansToggleButton;
import us.brinonex.elsa.screens.widget.WaveVisualizer.RecordButton;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.DotProgressBar;
import us.brinonex.elsa.utils.SpeechStringUtils;
import us.brinonex.elsa.utils.StringHelper;

/**
 * Exercise screen for sentence-pronunciation lessons: plays the reference audio, records the user,
 * scores the sentence and colours the text by phoneme result, with a standard mode and a native
 * mode switched by a toggle.
 */
public class AdvancedCurriculumGameScreen extends GameBaseActivity implements GameScreenCallback {

    /**
     * Which speech-bubble message to show. HINT is the normal post-result stage, and NOT_SURE
     * replaces it when the result cannot be trusted.
     */
    enum Stage {
        INTRO, USER_TRY, QUESTION, RECORDING, RECORDER_CHECKING, NOT_SURE, HINT
    }

    private RoundCornerProgressBar gameProgressBar;

    private ImageView speakerButton;

    private RecordButton recordButton;

    private TextView exerciseText;

    private TextView messageText;

    private RelativeLayout elsaMessageLayout;

    private ImageView favIcon;

    private LinearLayout earLayout;

    private ImageView correctIcon;

    private ImageView incorrectIcon;

    private ImageView almostCorrectIcon;

    private ImageView playHintIcon;

    private ImageView slowPlaybackIcon;

    private TextView scorePercentageText;

    private LinearLayout nativeSpeakerLayout;

    private LinearLayout viewPagerLayout;

    private LinearLayout dotLayout;

    private ViewPager viewPager;

    private CurriculumPagerAdapter pagerAdapter;

    private ImageView handleIcon;

    private TextView attributionText, moreInfoText;

    private View stopAudioView;

    CurriculumAudioPlayer soundPlayer;

    SentenceEvaluation sentenceResult;

    private SpeechRecorderResult recorderResult;

    private boolean isInfoShown = false;

    /**
     * The stage chosen by the last result. It is re-shown after the reference audio finishes or
     * the mode toggle flips, and is cleared to null when moving to the next exercise.
     */
    Stage pendingStage;

    private ImageView skipButton;
    private RelativeLayout skipButtonLayout;

    /**
     * attemptCount gates the skip button, which needs at least one attempt. incorrectCount picks
     * which hint feedback to show in native mode. tryCount counts failed recordings. All three
     * reset to 0 in advanceExercise.
     */
    private int attemptCount = 0;
    private int incorrectCount = 0;
    private int tryCount = 0;

    private IntonationPresenter gameController;
    private IntonationFeedbackController recorderController;

    private boolean nativeMode = false;

    /**
     * Set in onStop and cleared in onResume. While true, updateUi does nothing, and the next
     * onResume re-runs the intro check.
     */
    private boolean isPaused = false;
    private boolean warnNoSpeech = false;

    private boolean slowPlaybackEnabled = false;

    private boolean hideHints = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without content there is no layout or bound views, so every later view access would
        // fail; the base class is expected to close the screen.
        if (gameContent == null) {
            return;
        }

        setContentView(R.layout.activity_advanced_curriculum_game);

        // Defaults to true when remote config is unavailable. When false, NOT_SURE always shows
        // the noisy-background message instead of the "not decoded" or "didn't hear" text.
        warnNoSpeech = true;
        com.google.firebase.remoteconfig.FirebaseRemoteConfig firebaseRemoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        if (firebaseRemoteConfig != null) {
            warnNoSpeech = firebaseRemoteConfig.getBoolean("flag_warn_no_speech");
        }

        // bindViews ends by calling advanceExercise, so the first exercise is loaded here, before
        // onGameReady.
        bindViews(findViewById(android.R.id.content));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a return from a real stop replays the intro. startIntro itself does nothing once
        // the intro is marked done.
        if (isPaused) {
            startIntro();
        }
        isPaused = false;
        updateUi();
        if (gameController != null) {
            gameController.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getGameContent() == null) {
            return;
        }
        // Guards against a second onStop without a resume in between, so gameController.onStop
        // runs once per pause.
        if (!isPaused) {
            isPaused = true;
            gameController.onStop();
        }
    }

    @Override
    protected void onGameReady() {
        startIntro();
    }

    @Override
    public List<Phoneme> getPhonemes() {
        return getContent().getPhonemes();
    }

    @Override
    public List<TranscriptArpabet> getTranscriptArpabets() {
        return getContent().getTranscriptionArpabet();
    }

    @Override
    public Activity getActivity() {
        return AdvancedCurriculumGameScreen.this;
    }

    @Override
    public GameContent getGameContent() {
        return gameContent;
    }

    @Override
    public boolean isCustomGame() {
        return false;
    }

    @Override
    public void onRecorderReady() {}

    @Override
    public boolean isPaused() {
        return isPaused;
    }

    @Override
    public int getCurrentIndex() {
        return stageIndex;
    }

    @Override
    public int getGameType() {
        return getGameTypeId();
    }

    @Override
    public void onRecorderChecking() {
        showStageMessage(Stage.RECORDER_CHECKING);
    }

    @Override
    public void onRecordingCancelled() {
        // The message container is hidden only while recording or checking. Restore the "now you
        // try" bubble only in that case, so an existing result message is not overwritten.
        if (findViewById(R.id.message_container).getVisibility() == View.GONE) {
            showStageMessage(Stage.USER_TRY);
        }
    }

    @Override
    protected void replayUserAudio() {
        playUserAudio(true, PlaybackSpeed.NORMAL);
    }

    /**
     * One button toggles recording. When idle it clears the previous result and starts; when
     * active it stops, unless the recorder is mid-start or mid-stop, since a stop request then
     * would race the state change.
     */
    private void onRecordButtonClicked() {
        soundPlayer.markRecordUsed();
        ((RelativeLayout) findViewById(R.id.bottom_nav_layout)).setClipChildren(false);
        String sentence = getContent().getSentence();
        if (!recorder.isActive()) {
            resetExercise();
            gameController.startRecording(sentence);

            // startRecording may fail to start, so the RECORDING message is shown only if the
            // recorder actually entered recording.
            if (isRecording()) {
                showStageMessage(Stage.RECORDING);
            }
        } else if (!recorder.isStarting() && !recorder.isStopping()) {
            gameController.stopRecording(sentence);
            // Disabled until the result or failure callback triggers updateUi, which blocks a
            // second stop tap while scoring runs.
            recordButton.setEnabled(false);
        }
    }

    /**
     * Plays the reference sentence at the given speed. If it is not downloaded yet, it downloads
     * first and plays on success. A download failure is silently ignored. If no audio exists for
     * the exercise, nothing happens.
     */
    private void playAudio(final PlaybackSpeed speed) {
        if (!isReferenceAudioReady()) {
            if (audioAvailable) {
                // Fetch the reference audio first, then play it
                downloadAudio(getReferenceAudioUrl(), getReferenceAudioPath(false), AudioLoader.Type.AUDIO_REFERENCE, "",
                        new PlaybackFailureListener() {
                            @Override
                            public void onSuccess() {
                                if (activityAudioController != null) {
                                    activityAudioController.setPlaybackSpeed(speed.getSpeed());
                                }
                                playUserAudio(true, speed);
                            }

                            @Override
                            public void onFailure() {}
                        }, true);
            }
            return;
        }

        if (!isRecording()) {
            // Only normal-speed playback counts as using the speaker for the tutorial flags and
            // tracking. Slow playback does not.
            if (speed == PlaybackSpeed.NORMAL) {
                soundPlayer.markSpeakerUsed();
                activityAudioController.onSpeakerPlayed();
            }

            File audioFile = new File(getReferenceAudioFile());
            if (audioFile.exists()) {
                if (activityAudioController != null) {
                    activityAudioController.setPlaybackSpeed(speed.getSpeed());
                }
                // showHint is false here, so manual replays do not reopen the info panel; the
                // post-download path passes true.
                playUserAudio(false, speed);
            }
        }
    }

    @Override
    public void onBackPressed() {
        onMenuRequested();
    }

    /**
     * Marks the controller as exiting before stopping audio, so audio callbacks that fire during
     * teardown can see it. Review mode exits directly without a confirmation dialog.
     */
    private void onMenuRequested() {
        gameController.setExiting(true);
        stopAllAudio();
        audioPlayer.stop();

        if (isReviewMode()) {
            finishGame();
        } else {
            showExitDialog(new AlertUtils.DialogListener() {

                @Override
                public void onConfirm() {
                    // Confirming the exit dialog leaves the game through replaySentence, which
                    // tracks and then quits.
                    replaySentence();
                }

                @Override
                public void onCancel() {
                    // Cancelling resumes. startIntro only reloads if the intro was never
                    // completed.
                    updateUi();
                    startIntro();
                }
            });
        }
    }

    /**
     * Returns the screen to the pre-attempt state before a new recording: closes the info panel
     * instantly, drops both results, and shows the plain sentence with the feedback icons hidden.
     */
    private void resetExercise() {
        stopAllAudio();
        if (isInfoShown) {
            isInfoShown = false;
            setInfoVisible(isInfoShown, false);
        }

        sentenceResult = null;
        recorderResult = null;
        resetRecording();
        showSentenceText();
        updateFeedbackIcons(false, null);
        updateUi();
    }

    private void stopAllAudio() {
        if (pagerAdapter != null && pagerAdapter.getFirstFragment() != null) {
            pagerAdapter.getFirstFragment().stopAudio();
        }

        if (pagerAdapter != null && pagerAdapter.getSecondFragment() != null) {
            pagerAdapter.getSecondFragment().stopAudio();
        }
    }

    /**
     * A failed recording counts as an attempt only from the second failure on. Example: the first
     * failure sets tryCount to 1 and attemptCount stays 0; the second sets tryCount to 2 and
     * attemptCount to 1, which enables skip. Returning false leaves any further handling to the
     * caller.
     */
    @Override
    public boolean onRecordingFailed(boolean success) {
        tryCount++;
        if (tryCount >= 2) {
            attemptCount++;
        }
        showStageMessage(Stage.USER_TRY);
        updateUi();
        return false;
    }

    private void playHintAudio() {
        // Taps while any audio is playing are ignored rather than interrupting it.
        if (audioPlayer.isPlaying()) {
            return;
        }

        if (audioFeedback != null && !StringHelper.isEmpty(audioFeedback.getAudioPath())) {
            File audioFile = new File(audioFeedback.getAudioPath());
            if (audioFile.exists() && !isRecording()) {
                if (activityAudioController != null) {
                    activityAudioController.trackAudio(audioFeedback.getKey());
                }
                playFile(audioFile, null, true);
            }
        }
    }

    /**
     * Handles a scored recording: evaluates it, picks HINT or NOT_SURE, saves and tracks the
     * result, then plays the feedback sound. Icons and arrow guides follow only when that sound
     * completes.
     */
    @Override
    public void onRecordingResult(SpeechRecorderResult result) {
        attemptCount++;
        recorderResult = result;

        // Evaluate the results
        sentenceResult = new SentenceEvaluation(new GenericContent(getContent().getSentence(), getContent().getStressMarkers(), getContent().getPhonemes()),
                gameContent.getSettings(), recorderResult, lesson.isPronunciationExercise() ? activityAudioController : null);
        // The mode at result time decides the score used for the sound and tracking. Toggling
        // later re-renders the text and message but does not re-track.
        FeedbackScore score = nativeMode ? sentenceResult.getNativeModeScore() : sentenceResult.getStandardScore();
        pendingStage = Stage.HINT;

        boolean isNoise = false;
        // An undecoded sentence takes priority over the noise check, and only the noise branch
        // sets isNoise for the controller.
        if (sentenceResult.isUndecoded()) {
            // Sentence was not decoded
            pendingStage = Stage.NOT_SURE;
        } else if (NoiseChecker.isTooNoisy(result.getSnr(), score)) {
            //Low SNR
            pendingStage = Stage.NOT_SURE;
            isNoise = true;
        }

        saveResult(gameController.getResult(getContent().getSentence()), stageIndex, getContent().getSentence(), sentenceResult);
        refreshExerciseText();

        showStageMessage(pendingStage);
        playFeedbackSound(score);

        String sentence = getContent().getSentence();
        SentenceFeedback feedbackLevel = gameController.getFeedback(sentence);
        String ipaWord = feedbackLevel != null ? feedbackLevel.getLabel() : null;

        trackResult(ipaWord, stageIndex, getContent().getSentence(),
                score.getScoreType(), sentenceResult.getSentenceScore(),
                sentenceResult.getResultPhonemes(), sentenceResult.getFeedbackDetails());

        activityAudioController.onResult(feedbackLevel, sentence, sentenceResult, result, gameController.getSessionInfo(), isNoise);
    }

    /**
     * Syncs control states with the recorder and player. Recording, skipping and playback are
     * disabled while audio plays or recording runs, and skipping also needs at least one attempt.
     * It is a no-op while paused, and every call hides the arrow guides.
     */
    @Override
    public void updateUi() {
        if (isPaused) {
            return;
        }

        ensureRecorderReady();
        hideArrowGuides();
        boolean isAudioPlaying = audioPlayer.isPlaying();
        recordButton.setImageRes(isRecording() ? R.drawable.advanced_sound_game_mic_recording_selector : R.drawable.advanced_sound_game_mic_selector);
        recordButton.setEnabled(!isAudioPlaying);
        skipButtonLayout.setVisibility(isReviewMode() ? View.INVISIBLE : View.VISIBLE);
        skipButtonLayout.setEnabled(!isRecording() && !audioPlayer.isPlaying() && attemptCount >= 1);
        skipButton.setEnabled(!isRecording() && !audioPlayer.isPlaying() && attemptCount >= 1);
        stopAudioView.setVisibility(!isAudioPlaying ? View.GONE : View.VISIBLE);
        updateSpeakerButtons();
    }

    private void ensureRecorderReady() {
        if (!recorder.isActive()) {
            recorderController.reset();
        }
    }

    /**
     * The outcome sound plays first. Score, favourite and icons update only after it finishes. A
     * playback error skips all of that, leaving the icons hidden until the next refresh.
     */
    private void playFeedbackSound(final FeedbackScore score) {
        int resId = SoundResolver.getSoundRes(score);
        audioPlayer.playSound(resId, SoundPlayer.PlaybackSource.SYSTEM_SOUND, new SoundPlayer.PlaybackListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {
                updateTotalScore();
                updateFavoriteIcon(favIcon, sentenceResult, gameController, false);
                updateUi();
                updateFeedbackIcons(true, score);
                // After a correct answer the arrow points at skip (not in review mode); otherwise
                // it points back at the record button.
                if (score == FeedbackScore.CORRECT) {
                    if (!isReviewMode()) {
                        showArrowGuide(GuideTarget.SKIP_BUTTON);
                    }
                } else {
                    showArrowGuide(GuideTarget.RECORD_BUTTON);
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    private void startIntro() {
        if (soundPlayer != null && !soundPlayer.isIntroDone()) {
            loadExercise(true);
        }
    }

    /**
     * Loads the current exercise text. On the first run it plays the welcome prompt. Later it
     * plays the sentence's bundled audio if the file exists, with phonemes highlighted. Audio
     * plays only when inAppReview is true. Content without a sentence closes the screen.
     */
    private void loadExercise(boolean inAppReview) {
        SpeakingContent content = getContent();
        if (content == null || StringHelper.isEmpty(content.getSentence())) {
            AlertUtils.showError(getResources().getString(R.string.failed_to_load_lesson));
            finish();
            return;
        }

        showSentenceText();
        updateFeedbackIcons(false, null);

        // Local path of this exercise's audio. If the file is missing after the intro, nothing
        // plays and no message changes.
        String filePath = basePath + content.getAudioPath();
        File file = new File(filePath);

        if (!soundPlayer.isIntroDone()) {
            showStageMessage(Stage.INTRO);
            if (inAppReview) {
                playPrompt(R.raw.welcome_press_the_button_on_left, new AudioPlaybackListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete() {
                        showSentenceText();
                        soundPlayer.markSpeakerUsed();
                        showArrowGuide(GuideTarget.SPEAKER_BUTTON);
                        showHintIfNeeded();
                    }
                }, true);
            }
        } else if (file.exists()) {
            // Hidden while the sentence plays and shown again on completion together with the "now
            // you try" message.
            elsaMessageLayout.setVisibility(View.INVISIBLE);

            if (inAppReview) {
                highlightPhonemes(getContent().getPhonemes(), true);
                playFile(file, new AudioPlaybackListener() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete() {
                        showSentenceText();
                        elsaMessageLayout.setVisibility(View.VISIBLE);
                        showStageMessage(Stage.USER_TRY);
                        showArrowGuide(GuideTarget.RECORD_BUTTON);
                        showHintIfNeeded();
                    }
                }, true);
            }
        }
    }

    /**
     * Shows the user's nativeness percentage in standard mode only. The text is green and the
     * message line visible only when the stream score type is CORRECT. The fractional part is
     * dropped, so 87.9 shows as "87%".
     */
    private void updateNativenessScore() {
        if (recorderResult != null && !nativeMode) {
            int nativenessPercentage = (int) recorderResult.getNativenessScorePercentageUser();
            scorePercentageText.setText(TextUtils.concat(nativenessPercentage + "%"));

            StreamScoreType streamScoreType = StreamScoreType.fromScore(recorderResult.getStreamScoreTypeUser());
            int textColorId = streamScoreType == StreamScoreType.CORRECT ? R.color.darker_green : R.color.flash_card_exercise_text_color;
            scorePercentageText.setTextColor(ContextCompat.getColor(this, textColorId));

            nativeSpeakerLayout.setVisibility(View.VISIBLE);
            messageText.setVisibility(streamScoreType == StreamScoreType.CORRECT ? View.VISIBLE : View.GONE);
        } else {
            nativeSpeakerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void updateSpeakerButtons() {
        // Three states: reference audio ready shows active icons; audio downloadable but not ready
        // shows gray or inactive icons, and the tap starts the download; no audio hides the
        // speaker. The slow icon appears only when the feature is enabled.
        if (isReferenceAudioReady()) {
            speakerButton.setImageResource(R.drawable.selector_icon_speak_blue);
            speakerButton.setVisibility(View.VISIBLE);
            slowPlaybackIcon.setVisibility(slowPlaybackEnabled ? View.VISIBLE : View.GONE);
            slowPlaybackIcon.setImageResource(R.drawable.snail_slow_playback_icon_selector);
        } else if (audioAvailable) {
            speakerButton.setImageResource(R.drawable.speak_icon_gray_tapped);
            speakerButton.setVisibility(View.VISIBLE);
            slowPlaybackIcon.setImageResource(R.drawable.snail_slow_playback_icon_inactive);
            slowPlaybackIcon.setVisibility(slowPlaybackEnabled ? View.VISIBLE : View.GONE);
        } else {
            speakerButton.setVisibility(View.INVISIBLE);
            slowPlaybackIcon.setVisibility(View.GONE);
        }

        speakerButton.setEnabled(!isRecording() && !audioPlayer.isPlaying());
        slowPlaybackIcon.setEnabled(slowPlaybackEnabled && !isRecording() && !audioPlayer.isPlaying());
    }

    /**
     * All three result icons are reset first, so at most one is visible. With showFeedback false,
     * or a null score, none are.
     */
    private void updateFeedbackIcons(boolean showFeedback, FeedbackScore score) {
        earLayout.setVisibility(showFeedback ? View.VISIBLE : View.INVISIBLE);
        favIcon.setVisibility(showFeedback ? View.VISIBLE : View.INVISIBLE);
        almostCorrectIcon.setVisibility(View.INVISIBLE);
        correctIcon.setVisibility(View.INVISIBLE);
        incorrectIcon.setVisibility(View.INVISIBLE);

        if (showFeedback && score != null) {
            switch (score) {
                case CORRECT:
                    correctIcon.setVisibility(View.VISIBLE);
                    break;
                case ALMOST_CORRECT:
                    almostCorrectIcon.setVisibility(View.VISIBLE);
                    break;
                case INCORRECT:
                    incorrectIcon.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Underlines each phoneme's range and colours it. correct=true forces green everywhere;
     * otherwise the colour follows the score type (NORMAL green, WARNING almost, other red) and
     * NO_SCORE stays uncoloured.
     */
    private void highlightPhonemes(List<Phoneme> phonemes, boolean correct) {
        int sentenceLen = getContent().getSentence().length();
        Spannable textSpan = new SpannableString(getContent().getSentence());

        for (Phoneme phoneme : phonemes) {
            // Phoneme end indices are inclusive, so a valid range needs both ends inside the
            // sentence. Out-of-range phonemes are skipped, not clamped.
            if (phoneme.getStartIndex() < 0 || phoneme.getStartIndex() >= sentenceLen ||
                    phoneme.getEndIndex() < 0 || phoneme.getEndIndex() >= sentenceLen) {
                continue;
            }

            // The +1 turns the inclusive end into the span's exclusive end. Example: indices 3..5
            // cover characters 3, 4 and 5.
            textSpan.setSpan(new UnderlineSpan(), phoneme.getStartIndex(), phoneme.getEndIndex() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (correct) {
                textSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darker_green)), phoneme.getStartIndex(), phoneme.getEndIndex() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (phoneme.getScoreType() != PhonemeScoreType.NO_SCORE) {
                int color = phoneme.getScoreType() == PhonemeScoreType.NORMAL ? getResources().getColor(R.color.darker_green) :
                        phoneme.getScoreType() == PhonemeScoreType.WARNING ? getResources().getColor(R.color.color_speak_almost) : getResources().getColor(R.color.red);
                textSpan.setSpan(new ForegroundColorSpan(color), phoneme.getStartIndex(), phoneme.getEndIndex() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        exerciseText.setText(textSpan);
    }

    /**
     * Standard-mode rendering: underlines each decoded word, then colours the scored phonemes.
     * Without a result the text is left unchanged.
     */
    private void updateExerciseSpans() {
        int sentenceLen = getContent().getSentence().length();
        Spannable textSpan = new SpannableString(getContent().getSentence());

        if (sentenceResult == null) {
            return;
        }

        // User decoded words
        if (recorderResult != null && !sentenceResult.isUndecoded()) {
            for (WordFeedbackResult word : recorderResult.getWordFeedbackResults()) {
                if (!word.isDecoded()) {
                    continue;
                }

                // Word ends are inclusive. An end at or past the sentence length is clamped to the
                // length instead of length+1, which setSpan would reject. Start indices are not
                // checked.
                int endIndex = word.getEndIndex() >= sentenceLen ? sentenceLen : word.getEndIndex() + 1;
                textSpan.setSpan(new UnderlineSpan(), word.getStartIndex(), endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // Phonemes
        List<Phoneme> phonemes = sentenceResult.getScoredPhonemes();
        for (Phoneme p : phonemes) {
            if (p.getStartIndex() < 0 || p.getStartIndex() >= sentenceLen ||
                    p.getEndIndex() < 0 || p.getEndIndex() >= sentenceLen) {
                continue;
            }

            if (p.getScoreType() == PhonemeScoreType.NO_SCORE) {
                continue;
            }

            int color = p.getScoreType() == PhonemeScoreType.NORMAL ? getResources().getColor(R.color.darker_green) :
                    p.getScoreType() == PhonemeScoreType.WARNING ? getResources().getColor(R.color.color_speak_almost) : getResources().getColor(R.color.red);
            textSpan.setSpan(new ForegroundColorSpan(color), p.getStartIndex(), p.getEndIndex() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        exerciseText.setText(textSpan);
    }

    /**
     * Builds a fresh pager for the current exercise. Hint labels are empty strings when the lesson
     * or exercise type hides info.
     */
    private void setupPager() {
        releaseAudio();

        String firstLabel = hideHints ? "" : getInfoText();
        String secondLabel = hideHints ? "" : getExtraInfoText();

        pagerAdapter = new CurriculumPagerAdapter(this, getSupportFragmentManager(), getContent(), basePath,
                getLessonId(), getModuleId(), firstLabel, secondLabel,
                getExerciseType(), getLessonType(), false);
        viewPager.setAdapter(pagerAdapter);

        updateDots(pagerAdapter, 0);
        // Each call adds another listener to the same ViewPager; earlier ones stay attached and
        // still reference their own adapter.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                pagerAdapter.setSelectedPage(position);
                updateDots(pagerAdapter, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    /**
     * Layout has six dots, so the adapter must not report more than six pages or dots[i]
     * overflows. The selected dot turns gray and the attribution follows the selected page.
     */
    private void updateDots(CurriculumPagerAdapter pagerAdapter, int selectedPos) {
        ImageView dot0 = findViewById(R.id.dot_0);
        ImageView dot1 = findViewById(R.id.dot_1);
        ImageView dot2 = findViewById(R.id.dot_2);
        ImageView dot3 = findViewById(R.id.dot_3);
        ImageView dot4 = findViewById(R.id.dot_4);
        ImageView dot5 = findViewById(R.id.dot_5);
        ImageView[] dots = {dot0, dot1, dot2, dot3, dot4, dot5};

        for (ImageView dot : dots) {
            dot.setImageResource(R.drawable.dot_white);
            dot.setVisibility(View.GONE);
        }

        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            dots[i].setVisibility(View.VISIBLE);
        }

        dots[selectedPos].setImageResource(R.drawable.dot_gray);
        ((TextView) findViewById(R.id.tv_attr)).setText(pagerAdapter.getAttribution(selectedPos));
    }

    private void setInfoVisible(boolean isVisible, boolean hideInstantly) {
        setInfoVisible(isVisible, hideInstantly, false);
    }

    /**
     * Slides the info pager in or out over 500 ms, or hides it at once when hideInstantly is set.
     * isAutoShow keeps the automatic display from being tracked as a user opening the panel.
     */
    private void setInfoVisible(boolean isVisible, boolean hideInstantly, final boolean isAutoShow) {
        if (isVisible) {
            if (activityAudioController != null && !isAutoShow) {
                activityAudioController.onInfoOpened();
            }

            a.c.a.a.c_2.b_2 favoriteViewAnimator = a.c.a.a.c_2.a(a.c.a.a.b_2.SlideInUp);
            favoriteViewAnimator.a(500L);
            favoriteViewAnimator.a(new a.e.a.a_2.a_3() {

                @Override
                public void a(a.e.a.a_2 viewAnimator) {
                    viewPagerLayout.bringToFront();
                }

                @Override
                public void b(a.e.a.a_2 viewAnimator) {

                }

                @Override
                public void c(a.e.a.a_2 viewAnimator) {
                    viewPagerLayout.setBackgroundResource(R.drawable.game_viewpager_bg);
                    attributionText.setVisibility(View.VISIBLE);

                    viewPager.setVisibility(View.VISIBLE);
                    dotLayout.setVisibility(View.VISIBLE);
                    handleIcon.setVisibility(View.VISIBLE);
                    // Handle turns 180 degrees when the panel opens and back when it closes.
                    RotationAnimator.rotate(0.0f, 180.0f, handleIcon);
                    viewPagerLayout.setVisibility(View.VISIBLE);
                    viewPagerLayout.bringToFront();
                }
            });

            favoriteViewAnimator.a(viewPagerLayout);
        } else {
            if (!hideInstantly) {
                a.c.a.a.c_2.b_2 favoriteViewAnimator = a.c.a.a.c_2.a(a.c.a.a.b_2.SlideOutUp);
                favoriteViewAnimator.a(500L);
                favoriteViewAnimator.a(new a.e.a.a_2.a_3() {

                    @Override
                    public void a(a.e.a.a_2 viewAnimator) {
                        attributionText.setVisibility(View.GONE);
                        viewPager.setVisibility(View.GONE);
                        dotLayout.setVisibility(View.GONE);
                        viewPagerLayout.setVisibility(View.INVISIBLE);
                        handleIcon.setVisibility(View.GONE);
                    }

                    @Override
                    public void b(a.e.a.a_2 viewAnimator) {

                    }

                    @Override
                    public void c(a.e.a.a_2 viewAnimator) {
                        RotationAnimator.rotate(180.0f, 0.0f, handleIcon);
                    }
                });

                favoriteViewAnimator.a(viewPagerLayout);
            } else {
                attributionText.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                dotLayout.setVisibility(View.GONE);
                // The instant hide keeps the layout visible but transparent, so the handle area is
                // still laid out; the handle itself is hidden.
                viewPagerLayout.setBackgroundResource(R.color.transparent);
                RotationAnimator.rotate(0.0f, 180.0f, handleIcon);
                handleIcon.setVisibility(View.GONE);
                viewPagerLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Calls updateUi first, which hides all guides, so only the requested arrow shows. Offsets are
     * pixel values relative to the target's current size, so a view not yet laid out reports 0 and
     * the arrow starts from the bare offset.
     */
    private void showArrowGuide(GuideTarget target) {
        updateUi();
        int targetHeight;
        float translationStart, translationEnd;

        switch (target) {
            case RECORD_BUTTON:
                targetHeight = recordButton.getHeight();
                translationStart = (float) (-targetHeight - 110);
                translationEnd = (float) (-targetHeight - 10);
                ImageView arrowGuide = (ImageView) findViewById(R.id.arrow_guide_record);
                arrowGuide.setVisibility(View.VISIBLE);
                ViewAnimator.animate(arrowGuide, AnimationProperty.TRANSLATION_Y, translationStart, translationEnd);
                break;
            case SPEAKER_BUTTON:
                targetHeight = speakerButton.getWidth();
                translationStart = (float) (targetHeight + 70);
                translationEnd = (float) targetHeight;
                ImageView arrowGuide2 = (ImageView) findViewById(R.id.arrow_guide_speaker);
                arrowGuide2.setVisibility(View.VISIBLE);
                ViewAnimator.animate(arrowGuide2, AnimationProperty.TRANSLATION_X, translationStart, translationEnd);
                break;
            case SKIP_BUTTON:
                targetHeight = skipButton.getHeight();
                translationStart = (float) (-targetHeight - 120);
                translationEnd = (float) (-targetHeight - 20);
                ImageView arrowGuide3 = (ImageView) findViewById(R.id.arrow_guide_skip);
                arrowGuide3.setVisibility(View.VISIBLE);
                ViewAnimator.animate(arrowGuide3, AnimationProperty.TRANSLATION_Y, translationStart, translationEnd);
                break;
        }
    }

    private void hideArrowGuides() {
        findViewById(R.id.arrow_guide_record).setVisibility(View.GONE);
        findViewById(R.id.arrow_guide_speaker).setVisibility(View.GONE);
        findViewById(R.id.arrow_guide_skip).setVisibility(View.GONE);
    }

    /**
     * Auto-opens the info panel once per exercise, and only when there is some info text. Closing
     * it leaves isInfoShown false, so a later call may open it again.
     */
    public void showHintIfNeeded() {
        if ((!StringHelper.isEmpty(getExtraInfoText()) || !StringHelper.isEmpty(getInfoText())) && !isInfoShown) {
            isInfoShown = true;
            setInfoVisible(isInfoShown, false, true);
        }
    }

    /**
     * Moves to the next exercise, or reloads the same one in review mode where stageIndex never
     * advances. After the last exercise it shows the game result instead. The first call from
     * bindViews takes stageIndex from its start value to the first exercise.
     */
    private void advanceExercise() {
        if (isReviewMode() || !isLastExercise()) {
            if (!isReviewMode()) {
                stageIndex++;
            }

            clearExerciseState();
            pendingStage = null;
            sentenceResult = null;
            recorderResult = null;
            attemptCount = 0;
            incorrectCount = 0;
            tryCount = 0;
            audioFeedback = null;
            // Progress is 1-based: stageIndex 0 shows 1 of getExercises().size().
            gameProgressBar.setProgress(stageIndex + 1);

            if (pagerAdapter != null) {
                pagerAdapter.clear();
            }

            // Content must load before the pager is built, since the pager adapter reads
            // getContent().
            loadExercise(shouldAutoPlay());
            setupPager();
            onExerciseChanged();

            updateUi();
            onExerciseStarted();
        } else {
            gameProgressBar.setProgress(stageIndex + 1);
            hideArrowGuides();
            showGameResult();
        }
    }

    /**
     * Rebuilds the speech bubble from a neutral state on every call, then applies the stage.
     * RECORDING and RECORDER_CHECKING hide the bubble for the dot progress text. The whole layout
     * is hidden when both the message and the score text are empty.
     */
    private void showStageMessage(Stage stage) {
        elsaMessageLayout.setVisibility(View.VISIBLE);

        RelativeLayout messageContainer = findViewById(R.id.message_container);
        messageContainer.setBackgroundResource(R.drawable.advanced_sound_speech_bubble);
        ImageView messageIcon = findViewById(R.id.message_icon);
        messageIcon.setVisibility(View.GONE);
        playHintIcon.setVisibility(View.GONE);
        messageText.setVisibility(View.VISIBLE);

        nativeSpeakerLayout.setVisibility(View.GONE);

        String tryAgainMessage = getString(R.string.now_you_try);
        int errorBubbleResId = R.drawable.advanced_sound_speech_bubble_red;

        switch (stage) {
            case INTRO:
                messageText.setText(getString(R.string.advanced_sound_game_welcome_message));
                break;
            case USER_TRY:
                messageText.setText(tryAgainMessage);
                break;
            case QUESTION:
                String sentence = getContent().getSentence();
                messageText.setText("\"" + sentence + "\"");
                break;
            case NOT_SURE:
                messageContainer.setBackgroundResource(R.drawable.advanced_sound_speech_bubble_red);
                // Relies on recorderResult being set, which holds only after onRecordingResult.
                // Precedence is not decoded, then no speech, then noise; with warnNoSpeech off it
                // is always the noise message.
                int errorMessageResId = warnNoSpeech && !recorderResult.isSentenceDecoded() ?
                        R.string.sentence_not_decoded_error :
                        (warnNoSpeech && !recorderResult.isHasSpeech() ?
                                R.string.elsa_didnt_hear : R.string.background_too_noisy);
                String errorMsg = getResources().getString(errorMessageResId);
                messageText.setText(errorMsg);
                messageIcon.setImageResource(R.drawable.message_not_sure);
                messageIcon.setVisibility(View.VISIBLE);
                break;
            case HINT:
                FeedbackScore score = null;
                if (sentenceResult != null) {
                    score = nativeMode ? sentenceResult.getNativeModeScore() : sentenceResult.getStandardScore();
                }

                // In standard mode the nativeness percentage replaces the message text; native
                // mode shows a hint instead.
                if (!nativeMode) {
                    updateNativenessScore();
                }

                if (score == null) {
                    messageText.setText(tryAgainMessage);
                    break;
                }

                switch (score) {
                    case CORRECT:
                        messageContainer.setBackgroundResource(R.drawable.advanced_sound_speech_bubble_green);
                        messageText.setText(getString(R.string.wow_excellent));
                        messageIcon.setImageResource(R.drawable.message_correct_icon);
                        messageIcon.setVisibility(View.VISIBLE);
                        break;
                    case ALMOST_CORRECT:
                    case INCORRECT:
                        messageContainer.setBackgroundResource(score == FeedbackScore.ALMOST_CORRECT ?
                                R.drawable.advanced_sound_speech_bubble_yellow : errorBubbleResId);
                        messageIcon.setImageResource(R.drawable.message_incorrect_icon);
                        messageIcon.setVisibility(View.VISIBLE);
                        // Incremented each time a non-correct HINT is shown, including re-shows
                        // from the toggle or playback, and passed to getHintFeedback.
                        incorrectCount++;

                        if (nativeMode) {
                            audioFeedback = getHintFeedback(incorrectCount, sentenceResult, playHintIcon, messageText);
                            String englishText = audioFeedback.getMessage();
                            String textToSpeech = audioFeedback.getAudioPath();

                            // Falls back to a generic message when the hint has none. The hint is
                            // tracked as shown only when it has its own message.
                            if (StringHelper.isEmpty(englishText)) {
                                englishText = getString(score == FeedbackScore.ALMOST_CORRECT ?
                                        R.string.almost_not_quite : R.string.please_try_again);
                            } else if (activityAudioController != null && audioFeedback != null && !StringHelper.isEmpty(audioFeedback.getMessage())) {
                                activityAudioController.onHintShown(audioFeedback);
                            }

                            playHintIcon.setVisibility(!StringHelper.isEmpty(textToSpeech) && SpeechStringUtils.isValidPath(textToSpeech) ? View.VISIBLE : View.INVISIBLE);
                            messageText.setText(englishText);
                        } else {
                            // Empty text, together with the percentage text, decides whether the
                            // bubble stays visible at the end.
                            messageText.setText("");
                        }
                        break;
                }
                break;

            case RECORDER_CHECKING:
                TextView dotProgressText = (TextView) findViewById(R.id.dot_progress_text);
                dotProgressText.setText(getString(R.string.lets_see));
                findViewById(R.id.message_container).setVisibility(View.GONE);
                break;
            case RECORDING:
                findViewById(R.id.message_container).setVisibility(View.GONE);
                TextView progressText = (TextView) findViewById(R.id.dot_progress_text);
                progressText.setText(getString(R.string.i_am_listening));
                recorderController.startListening();
                break;
            default:
                messageText.setText(tryAgainMessage);
                break;
        }

        if (stage != Stage.RECORDER_CHECKING && stage != Stage.RECORDING) {
            findViewById(R.id.message_container).setVisibility(View.VISIBLE);
        }

        if (StringHelper.isEmpty(messageText.getText().toString()) && StringHelper.isEmpty(scorePercentageText.getText().toString())) {
            elsaMessageLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Smaller text for longer sentences, with cut-offs at 35, 55, 75 and 95 characters. Example: a
     * 60-character sentence uses the 3-line size.
     */
    private float textSizeFor(int sentenceLen) {
        return (sentenceLen < 35)
                ? getResources().getDimension(R.dimen.advanced_curriculum_exercise_text_size) : ((sentenceLen < 55)
                ? getResources().getDimension(R.dimen.advanced_curriculum_exercise_text_size_2_line) : ((sentenceLen < 75)
                ? getResources().getDimension(R.dimen.advanced_curriculum_exercise_text_size_3_line) : ((sentenceLen < 95)
                ? getResources().getDimension(R.dimen.advanced_curriculum_exercise_text_size_4_line) : getResources().getDimension(R.dimen.advanced_curriculum_exercise_text_size_5_line))));
    }

    /**
     * Re-renders the sentence for the current mode and result: plain text without a result,
     * phoneme colours in native mode, word underlines plus phoneme colours in standard mode.
     */
    final void refreshExerciseText() {
        if (sentenceResult == null) {
            showSentenceText();
        } else if (nativeMode) {
            highlightPhonemes(sentenceResult.getResultPhonemes(), false);
            nativeSpeakerLayout.setVisibility(View.GONE);
        } else {
            updateExerciseSpans();
        }
    }

    /**
     * Plain sentence with its font size set by length. Native mode also underlines the reference
     * phonemes. Nothing changes when content or sentence is empty.
     */
    private void showSentenceText() {
        if (getContent() != null && !StringHelper.isEmpty(getContent().getSentence())) {
            String sentence = getContent().getSentence();
            int sentenceLen = sentence.length();
            SpannableString spanText = new SpannableString(sentence);

            if (nativeMode) {
                List<Phoneme> phonemes = getContent().getPhonemes();
                for (Phoneme p : phonemes) {
                    if (p.getStartIndex() < 0 || p.getStartIndex() >= sentenceLen ||
                            p.getEndIndex() < 0 || p.getEndIndex() >= sentenceLen) {
                        continue;
                    }

                    spanText.setSpan(new UnderlineSpan(), p.getStartIndex(), p.getEndIndex() + 1, 0);
                }
            }

            float fontSize = textSizeFor(sentenceLen);
            exerciseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            exerciseText.setText(spanText);
        }
    }

    @Override
    public String getExtraInfo() {
        return null;
    }

    @Override
    public String getGameName() {
        return "Sound Game V2";
    }

    public void replaySentence() {
        activityAudioController.trackAudio(getContent().getSentence());
        quitGame();
    }

    /**
     * Binds views and listeners, creates the controllers, then loads the first exercise. The
     * controllers must exist before advanceExercise, which ends in updateUi.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindViews(View view) {
        stopAudioView = view.findViewById(R.id.stop_audio);
        stopAudioView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.stop();
                }
                stopAudioView.setVisibility(View.GONE);
                updateUi();
            }
        });

        soundPlayer = new CurriculumAudioPlayer(GlobalContext.get(GlobalContext.PREFS));
        recorderController = new IntonationFeedbackController(this, this, view);

        DotProgressBar progressBar = findViewById(R.id.dot_progress_bar);
        progressBar.setDotColor(R.color.black);
        gameController = new IntonationPresenter(this, activityAudioController, audioPlayer, recorder, recorderController);

        FeatureToggle featureToggle = new FeatureToggle();
        slowPlaybackEnabled = featureToggle.isSlowPlaybackEnabled();

        gameProgressBar = (RoundCornerProgressBar) view.findViewById(R.id.game_progress_bar);
        gameProgressBar.setMax(getExercises().size());
        gameProgressBar.setVisibility(isReviewMode() ? View.INVISIBLE : View.VISIBLE);

        exerciseText = (TextView) view.findViewById(R.id.exercise);
        // Touch is only observed. Returning false lets the TextView keep handling it, and only
        // ACTION_DOWN outside recording and playback is passed on as a character offset.
        exerciseText.setOnTouchListener(new View.OnTouchListener() {

            @SuppressWarnings("SuspiciousNameCombination")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (!isRecording() && !audioPlayer.isPlaying() && event.getAction() == MotionEvent.ACTION_DOWN) {
                    int offset1 = exerciseText.getOffsetForPosition(event.getX(), event.getY());
                    gameController.onTextTouched(offset1, recorderResult,
                            sentenceResult, getContent().getSentence());
                }

                return false;
            }
        });

        messageText = (TextView) view.findViewById(R.id.message);
        messageText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (playHintIcon.getVisibility() == View.VISIBLE) {
                    playHintIcon.performClick();
                }
            }
        });

        elsaMessageLayout = (RelativeLayout) findViewById(R.id.elsa_message_layout);
        favIcon = (ImageView) findViewById(R.id.fav_icon);
        earLayout = (LinearLayout) findViewById(R.id.ear_layout);

        earLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user's last recording is replayed only when the recorder is idle, so the
                // file is not read while being written.
                if (!recorder.isActive()) {
                    hideArrowGuides();
                    File file = new File(FilePaths.VOICE_RECORDER_FILE);
                    if (file.exists()) {
                        activityAudioController.onVoiceRecorderPlayed();
                        playFile(file, null, true);
                    } else {
                        AlertUtils.showMessage(getString(R.string.curriculum_no_voice_recorder));
                    }
                }
            }
        });

        correctIcon = (ImageView) findViewById(R.id.correct_icon);
        almostCorrectIcon = (ImageView) findViewById(R.id.almost_correct_icon);
        incorrectIcon = (ImageView) findViewById(R.id.incorrect_icon);

        scorePercentageText = (TextView) findViewById(R.id.score_percentage);
        nativeSpeakerLayout = (LinearLayout) findViewById(R.id.native_speaker_percentage_layout);
        nativeSpeakerLayout.setVisibility(View.GONE);

        ImageView menuButton = (ImageView) view.findViewById(R.id.menu_bar);
        setupMenuButton(menuButton);
        menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onMenuRequested();
            }
        });

        recordButton = (RecordButton) view.findViewById(R.id.record_button);
        recordButton.setImageResId(R.drawable.game_mic_selector);
        recordButton.setRecorderWavColor(R.color.assessment_recorder_wav_color);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRecordButtonClicked();
            }
        });

        // Long press acts like a tap; returning true stops a click from also firing and toggling
        // twice.
        recordButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onRecordButtonClicked();
                return true;
            }
        });

        skipButton = (ImageView) view.findViewById(R.id.skip_button);
        skipButtonLayout = (RelativeLayout) view.findViewById(R.id.skip_button_layout);
        skipButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!isRecording()) {
                    soundPlayer.markSkipUsed();
                    activityAudioController.onSkip();
                    if (isReviewMode()) {
                        finishGame();
                    } else {
                        advanceExercise();
                    }
                }
            }
        });

        speakerButton = (ImageView) view.findViewById(R.id.speaker_button);
        speakerButton.setOnClickListener(view2 -> {
            playAudio(PlaybackSpeed.NORMAL);
        });

        slowPlaybackIcon = (ImageView) view.findViewById(R.id.slow_playback_icon);
        if (slowPlaybackEnabled) {
            slowPlaybackIcon.setOnClickListener(view2 -> {
                playAudio(PlaybackSpeed.SLOW);
            });
        } else {
            slowPlaybackIcon.setVisibility(View.GONE);
        }

        totalScoreView = (TextView) view.findViewById(R.id.total_score_view);
        totalScoreView.setText("0");

        // The initial mode comes from the toggle's saved state. A change re-renders the text and
        // re-shows the last result message, if any.
        FirasansToggleButton mode = (FirasansToggleButton) findViewById(R.id.toggle_mode);
        nativeMode = mode.getCurrentState();
        activityAudioController.setNativeMode(nativeMode);
        mode.setOnStateChangeListener(new FirasansToggleButton.ToggleStateListener() {
            @Override
            public void onStateChanged(boolean isNativeMode) {
                nativeMode = isNativeMode;
                activityAudioController.setNativeMode(nativeMode);
                refreshExerciseText();

                if (sentenceResult != null && pendingStage != null) {
                    showStageMessage(pendingStage);
                }
            }
        });

        viewPagerLayout = (LinearLayout) findViewById(R.id.view_pager_layout);
        dotLayout = (LinearLayout) findViewById(R.id.ln_dot);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // Keeps up to ten info pages alive, so swiping does not recreate fragments with audio.
        viewPager.setOffscreenPageLimit(10);
        attributionText = (TextView) findViewById(R.id.tv_attr);

        handleIcon = (ImageView) findViewById(R.id.handle);
        handleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isInfoShown = !isInfoShown;
                setInfoVisible(isInfoShown, false);
            }
        });

        moreInfoText = (TextView) findViewById(R.id.more_info);
        moreInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRecording() && !audioPlayer.isPlaying()) {
                    hideArrowGuides();
                    isInfoShown = !isInfoShown;
                    setInfoVisible(isInfoShown, false);
                }
            }
        });

        playHintIcon = (ImageView) findViewById(R.id.play_hint);
        playHintIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playHintAudio();
            }
        });

        // Must be set before advanceExercise, whose setupPager reads it.
        hideHints = new CurriculumHelper().shouldHideInfo(getLessonType(), getExerciseType());
        advanceExercise();
    }

    /**
     * Plays a bundled prompt, stopping any current audio first. A playback error never calls the
     * listener, so the follow-up step does not run.
     */
    private void playPrompt(int resId, final AudioPlaybackListener listener, final boolean isHintShow) {
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }

        audioPlayer.playSound(resId, SoundPlayer.PlaybackSource.ELSA_SOUND, new SoundPlayer.PlaybackListener() {
            @Override
            public void onStart() {
                updateUi();
            }

            @Override
            public void onComplete() {
                if (isHintShow) {
                    updateUi();
                }

                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Plays a file, stopping current audio first. A missing file still completes the listener
     * synchronously, so the flow continues; a playback error does not.
     */
    private void playFile(File file, final AudioPlaybackListener listener, final boolean isHintShow) {
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }

        if (file.exists()) {
            audioPlayer.play(file, new SoundPlayer.PlaybackListener() {
                @Override
                public void onStart() {
                    updateUi();
                }

                @Override
                public void onComplete() {
                    if (isHintShow) {
                        updateUi();
                    }

                    if (listener != null) {
                        listener.onComplete();
                    }
                }

                @Override
                public void onError() {

                }
            });
        } else if (listener != null) {
            listener.onComplete();
        }
    }

    /**
     * Despite the name, this plays the reference sentence audio, not the user's recording. It does
     * nothing while recording.
     */
    private void playUserAudio(boolean showHint, PlaybackSpeed speed) {
        File userAudio = new File(getReferenceAudioFile());
        if (userAudio.exists() && !isRecording()) {
            audioPlayer.playAtSpeed(userAudio, speed, new SentencePlaybackListener(this, showHint));
        }
    }

    /**
     * Static class that holds the screen explicitly. On start it shows the sentence and highlights
     * phonemes in green; on completion it restores the result view and, the first time, plays the
     * "your turn" prompt.
     */
    private static class SentencePlaybackListener implements SoundPlayer.PlaybackListener {
        final AdvancedCurriculumGameScreen screen;

        final boolean showHint;

        SentencePlaybackListener(AdvancedCurriculumGameScreen screen, boolean showHint) {
            this.screen = screen;
            this.showHint = showHint;
        }

        @Override
        public void onStart() {
            screen.updateUi();
            screen.showStageMessage(Stage.QUESTION);
            List<Phoneme> phonemes;
            AdvancedCurriculumGameScreen screen = this.screen;
            // Before any attempt it highlights reference phonemes; after one it highlights the
            // result's phonemes, still all green.
            if (screen.sentenceResult == null) {
                phonemes = screen.getContent().getPhonemes();
            } else {
                phonemes = screen.sentenceResult.getResultPhonemes();
            }

            screen.highlightPhonemes(phonemes, true);
        }

        @Override
        public void onComplete() {
            screen.refreshExerciseText();
            Stage stage;
            if (screen.sentenceResult != null && screen.pendingStage != null) {
                stage = screen.pendingStage;
            } else {
                stage = Stage.USER_TRY;
            }

            screen.showStageMessage(stage);
            // The turn prompt plays until marked done elsewhere; until then every completed
            // playback triggers it.
            if (screen.soundPlayer.isTurnPromptDone()) {
                AdvancedCurriculumGameScreen screen = this.screen;
                if (showHint) {
                    screen.showHintIfNeeded();
                }

                screen.updateUi();
            } else {
                screen.showStageMessage(Stage.USER_TRY);

                // Play the 'press the blue button' prompt
                screen.playPrompt(R.raw.your_turn_press_the_blue_button,
                        new PromptCompleteListener(this), true);
            }

        }

        @Override
        public void onError() {
        }
    }

    /**
     * Finishes the first-time turn prompt: opens the hint if requested, then points at the record
     * button.
     */
    private static class PromptCompleteListener implements AudioPlaybackListener {
        final SentencePlaybackListener listener;

        PromptCompleteListener(SentencePlaybackListener listener) {
            this.listener = listener;
        }

        @Override
        public void onComplete() {
            SentencePlaybackListener playbackListener = this.listener;
            if (playbackListener.showHint) {
                playbackListener.screen.showHintIfNeeded();
            }

            playbackListener.screen.showArrowGuide(GuideTarget.RECORD_BUTTON);
        }

        @Override
        public void onStart() {

        }
    }
}
