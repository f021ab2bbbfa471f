package us.brinonex.elsa.screens.game.conversation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.brinonex.elsa.R;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.api.content.server.MapUtility;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.game.Game;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.prefs.model.HandPointerTracker;
import us.brinonex.elsa.score.GameScoreCalculator;
import us.brinonex.elsa.score.ScoreType;
import us.brinonex.elsa.screens.game.FeedbackInfo;
import us.brinonex.elsa.screens.game.FeedbackMode;
import us.brinonex.elsa.screens.game.PopUpHandler;
import us.brinonex.elsa.screens.game.helper.ConvoUIHelper;
import us.brinonex.elsa.screens.game.helper.GameScreenHelper;
import us.brinonex.elsa.screens.game.helper.server.handler.StreamInitInfo;
import us.brinonex.elsa.screens.handpointer.GuidelineController;
import us.brinonex.elsa.screens.handpointer.TranslationType;
import us.brinonex.elsa.sound.MusicHolder;
import us.brinonex.elsa.sound.SoundPlayer;
import us.brinonex.elsa.tutorial.GameTutorialTracker;
import us.brinonex.elsa.contents.model.Challenge.Description;
import us.brinonex.elsa.api.content.server.model.GenericContent;
import us.brinonex.elsa.api.content.server.model.SpeakingContent;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType;
import us.brinonex.elsa.speech.api.model.receiver.SpeechRecorderResult;
import us.brinonex.elsa.api.speech.server.model.receiver.TranscriptArpabet;
import us.brinonex.elsa.api.speech.server.model.receiver.WordFeedbackResult;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;
import us.brinonex.elsa.fonts.FiraSansRegularTextView;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.game.GameBaseActivity;
import us.brinonex.elsa.screens.game.base.GameInterface;
import us.brinonex.elsa.screens.game.curriculum.helper.ImageHelper;
import us.brinonex.elsa.screens.widget.FirasansToggleButton;
import us.brinonex.elsa.screens.widget.WaveVisualizer.RecordButton;
import us.brinonex.elsa.screens.helper.SuccessFailureCallback;
import us.brinonex.elsa.user.Language;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.DotProgressBar;
import us.brinonex.elsa.utils.FileUtils;
import us.brinonex.elsa.utils.LocaleHelper;
import us.brinonex.elsa.utils.StringUtils;
import us.brinonex.elsa.utils.ViewUtils;

public class ConversationGameScreen extends GameBaseActivity implements GameInterface {
    private Preference preferenceManager;
    private HandPointerTracker progressState;
    private static final String AUDIO_DIR = FileUtils.getConversationRecorderDirectory().getAbsolutePath();

    private LinearLayout layoutHint;
    private ImageView playHint;
    private TextView hintText;

    private RelativeLayout bottomNavLayout;
    private LinearLayout questionLayout;
    private LinearLayout answerLayout;
    private ImageView favIcon;
    private ImageView playQuestion;
    private TextView answerText;
    private FiraSansRegularTextView answerAdvancedText;
    private ImageView playAnswer;

    private TextView questionText;

    private GameScreenHelper playbackController;
    private ConvoUIHelper overlayController;
    private GameTutorialTracker hintTracker;

    private PopUpHandler handPointerTutorial;
    private final List<PopupWindow> popupWindows = new ArrayList<>();

    private ImageView menuBar;
    private RecordButton recordButton;
    private ImageView skipButton;
    private ImageView skipButtonBlueBackground;
    private ImageView skipButtonHand;
    private LinearLayout skipButtonLayout;

    private ImageView playButton;
    private View stopAudio;

    private TextView rankingResult;
    private RoundCornerProgressBar progressBar;

    private int failCount = 0;
    private int attemptCount = 0;
    private int missCount = 0;
    private SpeechRecorderResult recorderResult;
    private GameScoreCalculator gameResult;
    private ScoreType answerScore;

    private ImageView starsTop;
    private ImageView starsBottom;

    private boolean isStopped = false;
    private boolean isTransitioning = false;
    private boolean isNextPending = false;

    private boolean isSimpleMode = true;

    private String iconUrl;
    private ImageView questionerIcon;

    private TextView translationText;
    private TextView translationTitle;
    private RelativeLayout lnContent;
    private ImageView handle;
    private boolean isTranslationShown = false;
    private boolean isAlreadyGreen = false;

    /**
     * Moves to the next sentence and plays its question and then its model answer, without
     * resetting attempt counters. This is used after a result and after a transitional restart.
     */
    private void advanceSentence() {
        // In demo mode the run jumps from the second sentence straight to the last one. Setting
        // the index to size - 2 and recursing lets the else branch add one. With 10 contents,
        // index 1 becomes 8, and the recursive call moves it to 9, the last entry.
        if (isOnBoardingGame() && currentQuestionIndex == 1) {
            currentQuestionIndex = getExercises().size() - 2;
            advanceSentence();
        } else {
            // This is the transition path used after a completed sentence. Unlike nextSentence it
            // does not reset failCount, attemptCount, missCount or the result, and it does not
            // hide the answer layout.
            currentQuestionIndex++;
            questionText.setText(getQuestionContent().getSentence());
            showSentenceText();
            setChildrenEnabled(questionLayout, true);
            setChildrenEnabled(answerLayout, false);
            // The 500 ms delay gives the screen time to show the new sentence. Inside, every step
            // checks isStopped, the overlay and the player again, so no audio starts if the screen
            // stopped or another sound started in the meantime.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isStopped && !overlayController.isScreenInPausedMode() && !player.isPlaying()) {
                        // This listener is for the model answer, which is played automatically
                        // after the question. It refreshes the hint when playback starts and moves
                        // on to the next sentence when it ends.
                        SoundPlayer.SoundPlayerCallback answerListener = new SoundPlayer.SoundPlayerCallback() {
                            @Override
                            public void onStart() {
                                refreshHint();
                            }

                            @Override
                            public void onFinished() {
                                startNextAfterDelay();
                            }

                            @Override
                            public void onUpdate() {

                            }
                        };

                        SoundPlayer.SoundPlayerCallback questionListener = new SoundPlayer.SoundPlayerCallback() {
                            @Override
                            public void onFinished() {
                                answerLayout.setVisibility(View.VISIBLE);
                                bottomNavLayout.setVisibility(View.VISIBLE);

                                // Both layouts are made visible before this check, so even when
                                // the screen has stopped or an overlay is up, the answer row is
                                // still revealed.
                                if (!isStopped && !overlayController.isScreenInPausedMode()) {
                                    setChildrenEnabled(questionLayout, false);
                                    setChildrenEnabled(answerLayout, true);

                                    // On the last sentence the transition ends here and no answer
                                    // audio plays. For every other sentence, isTransitioning stays
                                    // true while the answer plays.
                                    if (isLastQuestionShowing()) {
                                        isTransitioning = false;
                                    } else {
                                        playSentenceAudio(getRecordFilePath(), answerListener);
                                    }
                                }
                            }

                            @Override
                            public void onStart() {
                                refreshHint();
                            }

                            @Override
                            public void onUpdate() {
                            }
                        };

                        playSentenceAudio(getQuestionAudioPath(), questionListener);
                    }
                }
            }, 500);
        }
    }

    /**
     * At most one tutorial popup is shown per call, in a fixed order: mic (0), native speaker (4),
     * user voice (2), skip (3). Each is marked as shown for this module and lesson, so it appears
     * only once. Only the first two dismiss earlier popups first.
     */
    private void showHintPopups() {
        // Popups are never placed while recording or playing, so they cannot cover the controls
        // the user is busy with.
        if (!recorderHelper.isBusy() && !player.isPlaying()) {
            if (!hintTracker.isHintShown(getModuleId(), getLessonId(), 0)) {
                dismissPopups();
                popupWindows.add(handPointerTutorial.showHintPopup(getActivity().getString(R.string.mic_popup_hint), recordButton, 0));
                hintTracker.onHintShown(getModuleId(), getLessonId(), 0);
            } else if (!hintTracker.isHintShown(getModuleId(), getLessonId(), 4)) {
                dismissPopups();
                popupWindows.add(handPointerTutorial.showHintPopup(getActivity().getString(R.string.native_speaker_popup_hint), answerText, 4));
                hintTracker.onHintShown(getModuleId(), getLessonId(), 4);
            } else if (!hintTracker.isHintShown(getModuleId(), getLessonId(), 2)) {
                popupWindows.add(handPointerTutorial.showHintPopup(getActivity().getString(R.string.user_icon_popup_hint), playButton, 2));
                hintTracker.onHintShown(getModuleId(), getLessonId(), 2);
            } else if (!hintTracker.isHintShown(getModuleId(), getLessonId(), 3)) {
                popupWindows.add(handPointerTutorial.showHintPopup(getActivity().getString(R.string.skip_popup_hint), skipButton, 3));
                hintTracker.onHintShown(getModuleId(), getLessonId(), 3);
            }
        }
    }

    /**
     * Every popup added to the list is dismissed and the list is emptied, so it only holds popups
     * that are still shown.
     */
    private void dismissPopups() {
        for (PopupWindow popup : popupWindows) {
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
        }
        popupWindows.clear();
    }

    /**
     * The guide never appears in a single exercise and stops for good once the skip button has
     * been used, which marks the skip pointer shown.
     */
    private void animateSkipHand() {
        if (isFromWordBank()) {
            return;
        }

        if (!progressState.isPointerGameScreenSkipShown()) {
            // Negative offsets move the hand upward and to the left of the skip button.
            float translationY = -getResources()
                    .getDimension(R.dimen.translation_distance_of_hand_guide_skip_button);

            float translationX = -getResources().getDimension(R.dimen.circle_background_size_of_skip_button);

            GuidelineController.doTranslationAnimation(skipButtonBlueBackground, skipButtonHand, TranslationType.TRANSLATION_Y,
                    translationY, translationX);
        }
    }

    private String getRecordFilePath() {
        return AppDirectoryPath.APP_MODULES_DIRECTORY_PATH + "/" + getModuleId() + "/" + getLessonId() + "/" + getContent().getAudioPath();
    }

    @SuppressLint("StringFormatInvalid")
    private String getAdvancedPercentText() {
        // The percentage is truncated, not rounded, so 87.9 is shown as 87.
        int per = (int) gameResult.getOverallScorePercentageUser();
        return getResources().getString(R.string.advanced_native_percentage, String.valueOf(per));
    }

    private String getQuestionAudioPath() {
        return AppDirectoryPath.APP_MODULES_DIRECTORY_PATH + "/" + getModuleId() + "/" + getLessonId() + "/" + getQuestionContent().getAudioPath();
    }

    /**
     * The translation comes from the localized description map if one exists. Otherwise it comes
     * from the legacy list, where a Vietnamese, Japanese or Hindi entry is used when the user's
     * native language, the app language or the device language matches. When several entries
     * match, the last one in the list wins. If nothing matches, the result is an empty string and
     * never null.
     */
    private String getTranslationText() {

        SpeakingContent speakingContent = getContent();
        String translationText = "";

        if (speakingContent != null) {
            if (getContent().getDescriptionI18n() != null && !getContent().getDescriptionI18n().isEmpty()) {
                translationText = getDescription(getContent().getDescriptionI18n());
            } else if (getContent().getDescription() != null && !getContent().getDescription().isEmpty()) {
                List<Description> description = getContent().getDescription();
                if (description != null && !description.isEmpty()) {
                    for (Description desc : description) {
                        // desc.getLang() is dereferenced directly, so every legacy description
                        // entry needs a language.
                        if (desc.getLang().equalsIgnoreCase("Vn")) {
                            if (GlobalContext.get(GlobalContext.PREFS).getUserProfile().getNativeLanguage().equalsIgnoreCase(Language.VIETNAMESE.getLanguage()) ||
                                    LocaleHelper.getLanguage(this).equalsIgnoreCase(Language.VIETNAMESE.getLanguageCode()) ||
                                    LocaleHelper.getDeviceLanguage().equalsIgnoreCase(Language.VIETNAMESE.getLanguageCode())) {

                                translationText = desc.getText();
                            }
                        } else if (desc.getLang().equalsIgnoreCase("ja")) {
                            if (GlobalContext.get(GlobalContext.PREFS).getUserProfile().getNativeLanguage().equalsIgnoreCase(Language.JAPANESE.getLanguage()) ||
                                    LocaleHelper.getLanguage(this).equalsIgnoreCase(Language.JAPANESE.getLanguageCode()) ||
                                    LocaleHelper.getDeviceLanguage().equalsIgnoreCase(Language.JAPANESE.getLanguageCode())) {

                                translationText = desc.getText();
                            }
                        } else if (desc.getLang().equalsIgnoreCase("hi")) {
                            if (GlobalContext.get(GlobalContext.PREFS).getUserProfile().getNativeLanguage().equalsIgnoreCase(Language.HINDI.getLanguage()) ||
                                    LocaleHelper.getLanguage(this).equalsIgnoreCase(Language.HINDI.getLanguageCode()) ||
                                    LocaleHelper.getDeviceLanguage().equalsIgnoreCase(Language.HINDI.getLanguageCode())) {

                                translationText = desc.getText();
                            }
                        }
                    }
                }
            }
        }

        return translationText;
    }

    private void hideSkipHand() {
        skipButtonBlueBackground.setVisibility(View.INVISIBLE);
        skipButtonHand.setVisibility(View.INVISIBLE);
    }

    /**
     * Index -1 (no sentence started) and the last sentence are both treated as inactive, so no
     * overlay hint text appears for them.
     */
    private boolean isSentenceActive() {
        return currentQuestionIndex != -1 && !isLastQuestionShowing();
    }

    /**
     * With no answer sentence there is nothing to score, so recording is refused with a message.
     */
    private void onRecordClick() {
        String plainText = getContent() != null ? getContent().getSentence() : "";
        if (StringUtils.isNullOrEmpty(plainText)) {
            AlertUtils.showToast(getString(R.string.recorder_not_ready));
            return;
        }

        // Reset recording stuff
        if (!isRecording()) {
            playButton.setEnabled(false);
            rankingResult.setVisibility(View.INVISIBLE);
            layoutHint.setVisibility(View.INVISIBLE);
            favIcon.setVisibility(View.GONE);
            showSentenceText();
            dismissPopups();

            gameResult = null;
            recorderResult = null;

            clearFeedbackCheck();
            playbackController.startRecording(plainText);
            // An open translation panel is closed when recording starts, with the title shown
            // again afterwards.
            if (isTranslationShown) {
                toggleTranslation(true);
            }
            updateButtonVisibility();
        } else if (!recorderHelper.isStarting() && !recorderHelper.isStopping()) {
            playbackController.stopRecording(plainText);
            recordButton.setEnabled(false);
        }
    }

    /**
     * Any recording is cancelled and playback stopped before the quit dialog appears. Whether
     * audio was playing is captured before stopping, so the question audio can be replayed if the
     * user cancels.
     */
    private void onMenuClick() {
        playbackController.cancelRecording(true);
        stopAudio.setVisibility(View.GONE);
        boolean isQuestion = player.isPlaying();
        player.onStop();
        if (isFromWordBank()) {
            closeScreen();
        } else {
            showQuitLevelDialog(new AlertUtils.YesNoCallBack() {
                @Override
                public void onYesButtonPress() {
                    quitLevel();
                }

                @Override
                public void onNoButtonPress() {
                    if (isQuestion) {
                        playQuestionAudio();
                    }
                }
            });
        }
    }

    /**
     * A tap while busy acts as "stop", restoring the plain underlined sentence. Otherwise the
     * model answer plays, with the sentence coloured green during playback.
     */
    private void playAnswerRecording() {
        if (isTransitioning || isRecording() || player.isPlaying()) {
            player.onStop();
            updateButtonVisibility();
            showSentenceText();
            return;
        }

        dismissPopups();
        summaryTracker.onNativeSpeakerPlayButtonPress();
        File audioFile = new File(getRecordFilePath());
        if (audioFile.exists()) {
            player.playSound(audioFile, new SoundPlayer.SoundPlayerCallback() {
                @Override
                public void onFinished() {
                    // After playback the scored colouring comes back if a result exists, otherwise
                    // the plain sentence.
                    stopAudio.setVisibility(View.GONE);
                    updateButtonVisibility();
                    if (gameResult != null) {
                        showPhonemeResult(gameResult.getScoredPhonemes());
                        updateResultText();
                    } else {
                        showSentenceText();
                    }
                }

                @Override
                public void onStart() {
                    updateButtonVisibility();
                    stopAudio.setVisibility(View.VISIBLE);
                    if (isSimpleMode) {
                        colorAnswerText(getContent().getPhonemes(), true);
                    } else {
                        colorAdvancedAnswer(true);
                    }
                }

                @Override
                public void onUpdate() {
                }
            });
        }
    }

    /**
     * Plays the current hint word's audio only when nothing else is playing and the file exists
     * locally. Each of these cases returns silently.
     */
    private void playHintAudio() {
        if (player.isPlaying()) return;

        FeedbackInfo word = feedbackInfo;
        if (word == null || StringUtils.isNullOrEmpty(word.getFeedbackAudioFilePath())) return;

        File file = new File(feedbackInfo.getFeedbackAudioFilePath());
        if (!file.exists()) return;

        if (summaryTracker != null) {
            summaryTracker.onHintPlayButtonPress(feedbackInfo.isAutoHint());
        }

        player.playSound(file, new SoundPlayer.SoundPlayerCallback() {
            @Override
            public void onFinished() {
                stopAudio.setVisibility(View.GONE);
                updateButtonVisibility();
            }

            @Override
            public void onStart() {
                stopAudio.setVisibility(View.VISIBLE);
                updateButtonVisibility();
            }

            @Override
            public void onUpdate() {
            }
        });
    }

    /**
     * The text is expected in lines of the form "label: value". The part before the first colon of
     * the first line and of the second line is shown in bold. For "Word: go\nMeaning: đi", "Word"
     * and "Meaning" are bold.
     */
    private void showTranslationText() {
        if (translationText == null || translationTitle == null) return;

        String text = getTranslationText();

        if (!StringUtils.isNullOrEmpty(text)) {
            SpannableString spannable = new SpannableString(text);

            int firstColon = text.indexOf(":");
            // With no newline, indexOf returns -1, so this becomes 0 and the second search finds
            // the first colon again. The same first label is then bolded twice.
            int secondStart = text.indexOf("\n") + 1;
            int secondColon = text.indexOf(":", secondStart);

            if (firstColon > -1 && firstColon < text.length()) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, firstColon, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (secondColon > -1 && secondColon < text.length() && secondStart < text.length()) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), secondStart, secondColon, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            translationText.setText(spannable);
            translationTitle.setVisibility(View.VISIBLE);
        } else {
            // With no translation, the title is hidden so the panel cannot be opened onto empty
            // text.
            translationTitle.setVisibility(View.GONE);
        }
    }

    /**
     * At index -1 or with an empty answer sentence both views are cleared. Otherwise the sentence
     * is shown with every phoneme range underlined and no colouring.
     */
    private void showSentenceText() {
        if (currentQuestionIndex == -1 || StringUtils.isNullOrEmpty(getContent().getSentence())) {
            answerText.setText("");
            answerAdvancedText.setText("");
            return;
        }

        answerText.setText(getContent().getSentence(), TextView.BufferType.SPANNABLE);
        answerAdvancedText.setText(getContent().getSentence(), TextView.BufferType.SPANNABLE);

        Spannable spanText = (Spannable) answerText.getText();
        int contentLength = getContent().getSentence().length();

        for (Phoneme phoneme : getContent().getPhonemes()) {
            // Phoneme indexes are inclusive and must fall inside the sentence. Ranges that fall
            // outside are skipped rather than risking an out-of-bounds span.
            if (phoneme.getStartIndex() >= 0 && phoneme.getStartIndex() < contentLength &&
                    phoneme.getEndIndex() >= 0 && phoneme.getEndIndex() < contentLength) {
                // The end is incremented because span ends are exclusive. A phoneme from 2 to 4
                // covers characters 2, 3 and 4 with the span [2, 5).
                spanText.setSpan(new UnderlineSpan(), phoneme.getStartIndex(),
                        phoneme.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * If the index is -1 it stays -1, so advanceSentence moves to 0. Otherwise it returns to the
     * same index.
     */
    private void previousSentence() {
        if (currentQuestionIndex != -1) {
            currentQuestionIndex--;
        }
        advanceSentence();
    }

    /**
     * The same step back as previousSentence, but followed by a full restart of that sentence.
     */
    private void goBackSentence() {
        if (currentQuestionIndex != -1) {
            currentQuestionIndex--;
        }
        nextSentence();
    }

    /**
     * Starts a sentence from scratch: it resets all per-sentence counters and state, hides
     * everything except the question, and plays the question audio. The answer row appears from
     * playQuestionAudio's completion.
     */
    private void nextSentence() {
        // This uses the same demo jump as advanceSentence. With 10 contents, index 1 becomes 8 and
        // then the recursive call advances it to 9.
        boolean isBeforeLastSentence = isOnBoardingGame() && currentQuestionIndex == 1;
        if (isBeforeLastSentence) {
            currentQuestionIndex = getExercises().size() - 2;
            nextSentence();
        } else {
            // Setting this before anything else stops onResume from restarting the sentence while
            // a transition is already under way.
            isNextPending = true;

            // A single exercise always stays on its one index, so only multi-sentence games
            // advance.
            if (!isFromWordBank()) {
                currentQuestionIndex++;
            }

            onNextQuestionShown();
            failCount = 0;
            // Starting at 1 rather than 0 makes the hint text visible at once (refreshHint hides
            // it only at 0). It also means a single recorded attempt is enough to enable skip.
            attemptCount = 1;
            missCount = 0;
            gameResult = null;
            recorderResult = null;
            answerScore = ScoreType.INCORRECT;

            favIcon.setVisibility(View.GONE);
            questionLayout.setVisibility(View.INVISIBLE);
            answerLayout.setVisibility(View.GONE);
            bottomNavLayout.setVisibility(View.INVISIBLE);
            skipButtonLayout.setVisibility(View.INVISIBLE);
            rankingResult.setVisibility(View.INVISIBLE);
            layoutHint.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.INVISIBLE);
            hintText.setText("");
            translationTitle.setVisibility(View.INVISIBLE);
            translationText.setText("");
            playHint.setVisibility(View.INVISIBLE);
            questionText.setText(getQuestionContent().getSentence());
            showSentenceText();
            loadQuestionerIcon();

            setChildrenEnabled(questionLayout, true);
            setChildrenEnabled(answerLayout, false);

            playQuestionAudio();

            autoDownloadNextRefFile();
        }
        // The progress value is the index + 1, so the first sentence (index 0) shows 1. In demo
        // mode the maximum was reduced in initViews to match the skipped sentences.
        progressBar.setVisibility(isFromWordBank() ? View.INVISIBLE : View.VISIBLE);
        progressBar.setProgress(currentQuestionIndex + 1);
    }

    /**
     * Both star images fade and scale from 0 to full size over 500 ms. 800 ms after the set ends
     * they are hidden and the ranking and favourite icon are revealed.
     */
    private void showStarAnimation() {
        float scaleSize = 1f;
        starsTop.setVisibility(View.VISIBLE);
        starsBottom.setVisibility(View.VISIBLE);

        ObjectAnimator animatorTopAlpha = ObjectAnimator.ofFloat(starsTop, View.ALPHA, 0, 1);
        animatorTopAlpha.setDuration(500);
        ObjectAnimator animatorBottomAlpha = ObjectAnimator.ofFloat(starsBottom, View.ALPHA, 0, 1);
        animatorBottomAlpha.setDuration(500);

        ObjectAnimator animatorTopScaleX = ObjectAnimator.ofFloat(starsTop, View.SCALE_X, 0, scaleSize);
        ObjectAnimator animatorTopScaleY = ObjectAnimator.ofFloat(starsTop, View.SCALE_Y, 0, scaleSize);
        ObjectAnimator animatorBottomScaleX = ObjectAnimator.ofFloat(starsBottom, View.SCALE_X, 0, scaleSize);
        ObjectAnimator animatorBottomScaleY = ObjectAnimator.ofFloat(starsBottom, View.SCALE_Y, 0, scaleSize);

        animatorTopScaleX.setDuration(500);
        animatorTopScaleY.setDuration(500);
        animatorBottomScaleX.setDuration(500);
        animatorBottomScaleY.setDuration(500);

        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        starsTop.setVisibility(View.INVISIBLE);
                        starsBottom.setVisibility(View.INVISIBLE);

                        rankingResult.setVisibility(View.VISIBLE);
                        updateButtonVisibility();
                        activateFavButton(favIcon, gameResult, playbackController, false);
                    }
                }, 800);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

        });
        scaleDown.playTogether(animatorTopAlpha, animatorBottomAlpha,
                animatorTopScaleX, animatorTopScaleY, animatorBottomScaleX, animatorBottomScaleY);

        scaleDown.start();
    }

    /**
     * This is the entry path when play was not selected. isTransitioning is set before the hint
     * refresh and updateButtonVisibility, so the record button is hidden during the one second before
     * advanceSentence.
     */
    private void startNextAfterDelay() {
        isTransitioning = true;

        refreshHint();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isStopped && !overlayController.isScreenInPausedMode()) {
                    advanceSentence();
                }
            }
        }, 1000);

        // Refresh buttons, etc.
        updateButtonVisibility();
    }

    /**
     * When the question ends, a sentence with an answer opens the answer row and starts recording
     * automatically. A sentence without an answer moves on by itself, or finishes the game on the
     * last one.
     */
    private void playQuestionAudio() {
        SoundPlayer.SoundPlayerCallback listener = new SoundPlayer.SoundPlayerCallback() {
            @Override
            public void onFinished() {
                if (!isStopped && !overlayController.isScreenInPausedMode()) {
                    if (!StringUtils.isNullOrEmpty(getContent().getSentence())) {
                        answerLayout.setVisibility(View.VISIBLE);
                        bottomNavLayout.setVisibility(View.VISIBLE);

                        setChildrenEnabled(questionLayout, false);
                        setChildrenEnabled(answerLayout, true);

                        showTranslationText();

                        updateButtonVisibility();
                        // performClick goes through onRecordClick, so the empty-sentence guard and
                        // the recording reset still apply.
                        recordButton.performClick();
                    } else if (isLastQuestionShowing()) {
                        finishGame();
                    } else {
                        nextSentence();
                    }
                }
            }

            @Override
            public void onStart() {
                questionLayout.setVisibility(View.VISIBLE);
                updateButtonVisibility();
            }

            @Override
            public void onUpdate() {
            }
        };

        playSentenceAudio(getQuestionAudioPath(), listener);
    }

    /**
     * This is the entry path when play was selected. It locks the buttons, shows the "okay now you
     * try" overlay unless in demo mode, and starts the first sentence after one second.
     */
    private void showOkayNowTryThenNext() {
        isNextPending = true;
        isTransitioning = false;

        recordButton.setEnabled(false);
        playButton.setEnabled(false);

        refreshHint();

        if (!isOnBoardingGame()) {
            overlayController.setInfoText(getString(R.string.okay_now_you_try));
        }

        // -1 is the "no sentence yet" marker. nextSentence increments it to 0, so a multi-sentence
        // game starts from its first sentence. A single exercise keeps its index.
        if (!isFromWordBank()) {
            currentQuestionIndex = -1;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed start is dropped if the screen stopped or an overlay is still
                // showing. onResume then restarts only when no next step is pending.
                if (!isStopped && !overlayController.isScreenInPausedMode()) {
                    nextSentence();
                }
            }
        }, 1000);
    }

    private void sendHintFeedback() {
        if (layoutHint.getVisibility() != View.VISIBLE || summaryTracker == null) return;
        FeedbackInfo item = feedbackInfo;
        if (item == null || StringUtils.isNullOrEmpty(item.getFeedback())) return;

        summaryTracker.onHintShown(feedbackInfo);
    }

    /**
     * Both the stored score and a result are required. The advanced mode uses the advanced score
     * and shows the native percentage instead of a verbal rating.
     */
    private void updateResultText() {
        if (answerScore == null || gameResult == null) return;

        String resultTxt = getAdvancedPercentText();
        ScoreType score = isSimpleMode ? answerScore : gameResult.getStreamScoreTypeUser();

        if (score == null) return;

        // An unrecognised attempt shows neither ranking nor hint. The hint is also hidden after a
        // correct answer and in advanced mode.
        rankingResult.setVisibility(gameResult.isShowErrorNotice() ? View.INVISIBLE : View.VISIBLE);
        layoutHint.setVisibility((gameResult.isShowErrorNotice() || score == ScoreType.CORRECT || !isSimpleMode)
                ? View.INVISIBLE : View.VISIBLE);

        switch (score) {
            case CORRECT:
                rankingResult.setText(isSimpleMode ? getString(R.string.excellent) : resultTxt);
                rankingResult.setTextColor(getResources().getColor(R.color.darker_green));
                break;
            case INCORRECT:
                rankingResult.setText(isSimpleMode ? getString(R.string.not_quite) : resultTxt);
                rankingResult.setTextColor(getResources().getColor(R.color.red));
                break;
            case ALMOST_CORRECT:
                rankingResult.setText(isSimpleMode ? getString(R.string.almost_there) : resultTxt);
                rankingResult.setTextColor(getResources().getColor(R.color.color_speak_almost_dark));
                break;
        }
    }

    /**
     * Every call picks the hint from the current miss count and result. The overlay only gets hint
     * text for an active sentence that is not the last one. After a green result it gets the
     * "already green" message instead of the hint.
     */
    private void refreshHint() {
        if (isStopped) return;

        feedbackInfo = getFeedbackInfo(missCount, gameResult, playHint, hintText);

        overlayController.updateInfoViews(isTransitioning, isRecording(), player.isPlaying(), attemptCount, currentQuestionIndex,
                isSentenceActive() ? (isAlreadyGreen ? "Hey you are already green, you can move on now!" : feedbackInfo.getFeedback()) :
                        "");

        hintText.setText(feedbackInfo.getFeedback());
        // The hint text is hidden until at least one attempt has been counted.
        hintText.setVisibility(attemptCount == 0 ? View.INVISIBLE : View.VISIBLE);

        // The play-hint icon appears only when the hint is visible, non-empty, and its audio file
        // is present on disk.
        boolean shouldShowPlayHint = hintText.getVisibility() != View.INVISIBLE &&
                !StringUtils.isNullOrEmpty(feedbackInfo.getFeedback()) &&
                !StringUtils.isNullOrEmpty(feedbackInfo.getFeedbackAudioFilePath()) &&
                FileUtils.isFileExists(feedbackInfo.getFeedbackAudioFilePath());

        playHint.setVisibility(shouldShowPlayHint ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * If the question content is missing, an empty icon ID is resolved. An empty URL falls back to
     * the bundled coach image.
     */
    private void loadQuestionerIcon() {

        String avatar = "";

        if (getQuestionContent() != null) {
            avatar = getQuestionContent().getImageLink();
        }

        iconUrl = avatar;

        if (!StringUtils.isNullOrEmpty(iconUrl)) {
            ViewUtils.loadImage(this, questionerIcon, Uri.parse(iconUrl),
                    R.drawable.convo_chat_netral_icon_disabled);
        } else {
            questionerIcon.setImageResource(R.drawable.coach);
        }
    }

    private void trackScreenOpened() {
        AnalyticsTracker analytics = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        if (analytics != null) {
            analytics.updateUserProperties(new HashMap<>());
        }
    }


    //#################################################
    //######### GameInterface implementation ##########
    //#################################################
    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public String getScreenName() {
        return "Elsa Conversation Game Screen";
    }

    @Override
    public String getScreenIdentifier() {
        return isSimpleMode ? FeedbackMode.REGULAR.toString() : FeedbackMode.ADVANCED.toString();
    }

    /**
     * This is the single place that derives button states from recording, playback and transition
     * flags. Callers invoke it after every state change, and it does nothing while stopped.
     */
    @Override
    public void updateButtonVisibility() {
        if (isStopped) return;

        refreshHint();
        boolean isQuestion = player.isPlaying();
        String plainText = getContent() != null ? getContent().getSentence() : null;

        recordButton.setImageRes(isRecording() ? R.drawable.game_mic_recording_selector : R.drawable.game_mic_selector);
        // Hidden during transitions and for sentences with no answer text. Disabled while any
        // audio plays, so recording cannot overlap with playback.
        recordButton.setVisibility(StringUtils.isNullOrEmpty(plainText) || isTransitioning ? View.INVISIBLE : View.VISIBLE);
        recordButton.setEnabled(!StringUtils.isNullOrEmpty(plainText) && !isQuestion);

        // Skip needs more than one counted attempt and no recording or playback in progress.
        skipButtonLayout.setEnabled(!isRecording() && !player.isPlaying() && attemptCount > 1);
        skipButton.setEnabled(!isRecording() && !player.isPlaying() && attemptCount > 1);
        skipButtonLayout.setVisibility(isFromWordBank() ? View.INVISIBLE : View.VISIBLE);

        playButton.setEnabled(!isRecording() && !player.isPlaying());
        playButton.setImageResource(R.drawable.game_ear_selector);
        playAnswer.setEnabled(!isRecording() && !player.isPlaying());

        translationTitle.setEnabled(!isRecording());
        totalScoreView.setVisibility(isTransitioning || isOnBoardingGame() ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public String getRefAudioUrl() {
        return getContent().getAudioLink();
    }

    @Override
    public int currentExerciseIndex() {
        return currentQuestionIndex;
    }

    @Override
    public List<TranscriptArpabet> currentTranscript() {
        return getContent().getTranscriptionArpabet();
    }

    @Override
    public List<WordStressMarker> getDefaultStressMarkers() {
        return getContent().getStressMarkers();
    }

    @Override
    public List<Phoneme> getDefaultPhonemes() {
        return getContent().getPhonemes();
    }

    @Override
    public Game currentGame() {
        return currentGame;
    }

    public int getGameScore() {
        return gameHandler.getTotalScore();
    }

    @Override
    public boolean isScreenStopped() {
        return isStopped;
    }

    @Override
    public int getExerciseId() {
        return currentExerciseId(currentQuestionIndex);
    }

    @Override
    public void resumeLevel() {
        updateButtonVisibility();
    }

    /**
     * Only a failure on the final try is scored. It produces an ALMOST_CORRECT-level result, built
     * from the content with no recorder result, and the method returns true. Earlier failures only
     * count misses: attemptCount rises once failCount reaches 2, so two failed recognitions count
     * as one attempt.
     */
    @Override
    public boolean onTimeOut(boolean isLastSentence) {
        // missCount feeds getFeedbackInfo, so every failure, scored or not, can change the hint
        // that is shown.
        missCount++;

        if (isLastSentence) {
            attemptCount++;
            gameResult = new GameScoreCalculator(new GenericContent(getContent().getSentence(), getContent().getStressMarkers(), getContent().getPhonemes()), currentGame.getGameType());
            answerScore = gameResult.getScoreType();

            // The copy is stored under a name keyed by the sentence index, such as pair_3.wav for
            // index 3. The play (ear) button reads that same name, so replaying the user's voice
            // always uses the latest attempt for the current index.
            String recordedFilePath = AUDIO_DIR + "/pair_" + currentQuestionIndex + ".wav";
            FileUtils.copyAudioFile(AppDirectoryPath.USER_PRACTICE_SPEECH_PATH, recordedFilePath);

            if (updateResultEntry(playbackController.getStreamId(getContent().getSentence()), currentQuestionIndex,
                    getContent().getSentence(), gameResult)) {
                trackScore(gameResult.getScoredPhonemes(), gameResult.getFullPhonemesWithResult(), recordedFilePath,
                        answerScore, ScoreType.ALMOST_CORRECT, gameResult.getOverallScorePercentageUser());
            }

            updateScoreView();
            refreshHint();
            updateResultText();
            sendHintFeedback();

            overlayController.hideDotProgress();
            showPhonemeResult(gameResult.getScoredPhonemes());

            // The sound and the advanced score passed to trackScore are fixed at ALMOST_CORRECT
            // here, whatever answerScore the content-only calculator produced.
            playScoreSound(ScoreType.ALMOST_CORRECT);

            String sentence = getContent().getSentence();
            StreamInitInfo feedback = playbackController.getStreamInitInfo(sentence);

            saveLearnedWordToWordBank(feedback != null ? feedback.getStreamId() : null, currentQuestionIndex,
                    getContent().getSentence(), answerScore.getScoreType(),
                    new ArrayList<>(), gameResult.getScoredPhonemes(), (int) gameResult.getOverallScorePercentageUser());

            summaryTracker.onTimeOut(feedback, sentence, gameResult, playbackController.getAverageUploadSpeed());

            return true;
        } else {
            failCount++;
            // From the second failure onward every further failure adds an attempt. After the
            // attempt count has passed 1, the skip button becomes enabled in updateButtonVisibility.
            if (failCount >= 2) {
                attemptCount++;
            }

            updateButtonVisibility();
            return false;
        }
    }

    /**
     * Nothing is drawn until a result exists. The mode decides which of the two answer views is
     * recoloured.
     */
    private void showPhonemeResult(List<Phoneme> phonemeList) {
        if (gameResult == null) return;

        if (isSimpleMode) {
            colorAnswerText(phonemeList);
        } else {
            colorAdvancedAnswer(false);
        }
    }

    private void startGame(boolean shouldRetry) {
        if (shouldRetry) {
            showOkayNowTryThenNext();
        } else {
            startNextAfterDelay();
        }
    }

    /**
     * A tap while busy stops playback instead of queueing. The 400 ms delay is checked against
     * isStopped before playback starts.
     */
    private void replayAudio(String audioPath) {
        if (player.isPlaying() || isRecording()) {
            player.onStop();
            updateButtonVisibility();
            showSentenceText();
            return;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isStopped) {
                    return;
                }

                File audioFile = new File(audioPath);
                if (audioFile.exists()) {
                    player.playSound(audioFile, new SoundPlayer.SoundPlayerCallback() {
                        @Override
                        public void onFinished() {
                            stopAudio.setVisibility(View.GONE);
                            updateButtonVisibility();
                            if (gameResult != null) {
                                showPhonemeResult(gameResult.getScoredPhonemes());
                                updateResultText();
                            } else {
                                showSentenceText();
                            }
                        }

                        @Override
                        public void onStart() {
                            stopAudio.setVisibility(View.VISIBLE);
                            updateButtonVisibility();
                        }

                        @Override
                        public void onUpdate() {
                        }
                    });
                }
            }
        }, 400);
    }

    /**
     * The order matters here. The result and counters are set first, then the recording is copied
     * and tracked, then the hint and result text are refreshed from the new gameResult, and only
     * after that is the score sound played. The sound's completion callback relies on
     * isAlreadyGreen having just been reset.
     */
    @Override
    public void onStreamFinished(SpeechRecorderResult result) {
        recorderResult = result;
        // The flag is cleared before every new result, so the "already green" overlay text only
        // applies after the latest attempt was CORRECT.
        isAlreadyGreen = false;
        // attemptCount starts at 1 for each sentence (see nextSentence), so the first recording
        // makes it 2, which enables skip in updateButtonVisibility.
        attemptCount++;

        gameResult = new GameScoreCalculator(new GenericContent(getContent().getSentence(),
                getContent().getStressMarkers(), getContent().getPhonemes()), currentGame.getGameType(), result, summaryTracker);

        answerScore = gameResult.getScoreType();

        // Anything but CORRECT, including ALMOST_CORRECT, counts as a miss and advances the hint
        // escalation.
        if (answerScore != ScoreType.CORRECT) {
            missCount++;
        }

        String recordedFilePath = AUDIO_DIR + "/pair_" + currentQuestionIndex + ".wav";
        FileUtils.copyAudioFile(AppDirectoryPath.USER_PRACTICE_SPEECH_PATH, recordedFilePath);

        if (updateResultEntry(playbackController.getStreamId(getContent().getSentence()), currentQuestionIndex,
                getContent().getSentence(), gameResult)) {
            trackScore(gameResult.getScoredPhonemes(), gameResult.getFullPhonemesWithResult(), recordedFilePath,
                    answerScore, gameResult.getStreamScoreTypeUser(), gameResult.getOverallScorePercentageUser());
        }

        updateScoreView();
        refreshHint();
        updateResultText();
        sendHintFeedback();

        overlayController.hideDotProgress();
        showPhonemeResult(gameResult.getScoredPhonemes());

        // The sound follows the mode that is visible: the simple score in simple mode, the
        // advanced score otherwise. The "already green" state therefore depends on the mode that
        // was active when the result arrived.
        playScoreSound(isSimpleMode ? answerScore : gameResult.getStreamScoreTypeUser());

        String sentence = getContent().getSentence();
        StreamInitInfo feedback = playbackController.getStreamInitInfo(sentence);

        saveLearnedWordToWordBank(feedback != null ? feedback.getStreamId() : null, currentQuestionIndex,
                getContent().getSentence(), answerScore.getScoreType(),
                new ArrayList<>(), gameResult.getScoredPhonemes(), gameResult.getOverallScorePercentageUser());

        summaryTracker.onStreamFinished(playbackController.getStreamInitInfo(sentence), sentence, gameResult,
                result, playbackController.getAverageUploadSpeed());
    }

    private void playScoreSound(ScoreType answerScore) {
        SoundPlayer.SoundPlayerCallback listener = new SoundPlayer.SoundPlayerCallback() {
            @Override
            public void onFinished() {
                if (isStopped) return;
                // A CORRECT score plays the star animation and marks the sentence green. The
                // ranking text and favourite icon then appear after the animation rather than
                // straight away.
                if (answerScore == ScoreType.CORRECT) {
                    showStarAnimation();
                    isAlreadyGreen = true;
                } else {
                    updateButtonVisibility();
                    activateFavButton(favIcon, gameResult, playbackController, false);

                    // Lost packets point to a network problem during recording, so a connection
                    // alert is shown alongside a non-correct result.
                    if (recorderResult != null && recorderResult.getLostPackets() >= 1) {
                        AlertUtils.showToast(getString(R.string.network_connection_alert));
                    }
                }
                showHintPopups();
                skipButtonLayout.setVisibility(isFromWordBank() ? View.INVISIBLE : View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                animateSkipHand();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onUpdate() {
            }
        };

        player.playSound(MusicHolder.getRandomScoreMusic(answerScore), SoundPlayer.SoundType.SYSTEM_SOUND, listener);
    }

    @Override
    protected void onReloadExercise() {
        restartLevel();
    }

    @Override
    public void quitLevel() {
        if (!isTransitioning && getContent() != null) {
            summaryTracker.onQuitLevel(getContent().getSentence());
        }
        closeScreen();
    }

    /**
     * While a transition is running, stepping back one index and calling advanceSentence, which
     * adds one, replays the same sentence without resetting counters. Otherwise nextSentence
     * restarts the same index with fresh counters. Both rely on the index being -1 or the current
     * sentence.
     */
    @Override
    public void restartLevel() {
        if (isTransitioning) {
            previousSentence();
        } else {
            goBackSentence();
        }
    }

    @Override
    public void onBackPressed() {
        // In demo mode onStop is called directly so playback and popups stop at once. Its
        // isStopped guard makes the later system call a no-op.
        if (isOnBoardingGame()) {
            super.onBackPressed();
            onStop();
        } else {
            onMenuClick();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a game configuration the screen sets up no views. onResume and onStop make the
        // same check, so they never touch fields that were not initialised.
        if (currentGame() == null) {
            return;
        }

        setContentView(R.layout.activity_game_conversation_screen);

        preferenceManager = GlobalContext.get(GlobalContext.PREFS);
        if (preferenceManager != null) {
            preferenceManager.updateLastPlayedGameType(GameType.CONVERSATION.getGameType());
        }

        // This line dereferences preferenceManager without the null check used just above.
        isSimpleMode = preferenceManager.isRegularFeedbackMode();
        progressState = GlobalContext.get(GlobalContext.PREFS).getHandPointerTracker();

        initViews((View) this.findViewById(android.R.id.content));
    }

    @Override
    public void onResume() {
        super.onResume();

        if (currentGame() == null) {
            return;
        }

        // updateButtonVisibility and refreshHint return early while stopped, so the screen state is
        // rebuilt once here after the flag is cleared.
        if (isStopped) {
            isStopped = false;
            updateButtonVisibility();
        }

        if (playbackController != null) {
            playbackController.onResume();
        }

        // A sentence restarts on resume only when the answer row was never revealed and no next
        // step was queued. This covers the case where onStop cleared isNextPending before a
        // delayed start could run.
        if (isMediaAccessPermissionsGranted() && answerLayout != null &&
                answerLayout.getVisibility() != View.VISIBLE && !isNextPending) {
            restartLevel();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (currentGame() == null) {
            return;
        }

        // Entered only once per stop, so a second call (as from onBackPressed in demo mode) does
        // nothing. Clearing isNextPending lets onResume restart an interrupted sentence.
        if (!isStopped) {
            isStopped = true;
            isNextPending = false;
            playbackController.onStop();
            dismissPopups();
        }
    }

    /**
     * The shown state is flipped before animating, so the animation always follows the new state.
     * When closing, the argument decides whether the translation title comes back.
     */
    private void toggleTranslation(boolean shouldFlip) {
        isTranslationShown = !isTranslationShown;
        animateTranslation(isTranslationShown, shouldFlip);
    }

    /**
     * Builds the advanced view. During model playback every phoneme is green and underlined. After
     * a result, decoded words are underlined and phonemes are coloured by score: NORMAL green,
     * WARNING amber, anything else red, with NO_SCORE left uncoloured.
     */
    private void colorAdvancedAnswer(boolean showNativeSpeaker) {
        int contentLength = getContent().getSentence().length();
        Spannable spanText = new SpannableString(getContent().getSentence());

        if (showNativeSpeaker) {
            for (Phoneme phoneme : getContent().getPhonemes()) {
                if (phoneme.getStartIndex() >= 0 && phoneme.getStartIndex() < contentLength &&
                        phoneme.getEndIndex() >= 0 && phoneme.getEndIndex() < contentLength) {
                    spanText.setSpan(new ForegroundColorSpan(getResources()
                                    .getColor(R.color.darker_green)), phoneme.getStartIndex(),
                            phoneme.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanText.setSpan(new UnderlineSpan(), phoneme.getStartIndex(),
                            phoneme.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } else {
            if (gameResult == null) return;

            if (recorderResult != null && !gameResult.isShowErrorNotice()) {
                for (WordFeedbackResult wordFeedbackResult : recorderResult.getWordFeedbackResults()) {
                    if (wordFeedbackResult.isDecoded()) {
                        // Word ends are clamped to the sentence length. In a 10-character
                        // sentence, an end of 12 gives 10 rather than 13. Start indexes are not
                        // checked.
                        int adjustedEnd = wordFeedbackResult.getEndIndex() >= contentLength
                                ? contentLength
                                : wordFeedbackResult.getEndIndex() + 1;
                        spanText.setSpan(new UnderlineSpan(), wordFeedbackResult.getStartIndex(),
                                adjustedEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            for (Phoneme phoneme : gameResult.getFullPhonemesWithResult()) {
                if (phoneme.getStartIndex() >= 0 && phoneme.getStartIndex() < contentLength &&
                        phoneme.getEndIndex() >= 0 && phoneme.getEndIndex() < contentLength) {
                    if (phoneme.getScoreType() != PhonemeScoreType.NO_SCORE) {
                        int color = (phoneme.getScoreType() == PhonemeScoreType.NORMAL)
                                ? getResources().getColor(R.color.darker_green)
                                : ((phoneme.getScoreType() == PhonemeScoreType.WARNING)
                                ? getResources().getColor(R.color.color_speak_almost_dark)
                                : getResources().getColor(R.color.red));
                        spanText.setSpan(new ForegroundColorSpan(color), phoneme.getStartIndex(),
                                phoneme.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }

        answerAdvancedText.setText(spanText);
    }

    private void colorAnswerText(List<Phoneme> phonemeList) {
        colorAnswerText(phonemeList, false);
    }

    /**
     * In the simple view phonemes use their score type's colour, or all green during model
     * playback. Every in-range phoneme is underlined. A null score type leaves the phoneme
     * uncoloured but still underlined.
     */
    private void colorAnswerText(List<Phoneme> phonemeList, boolean showNativeSpeaker) {
        // With no answer content the length is 0, so no phoneme passes the range check and the
        // text is cleared.
        int contentLength = getContent() != null ? getContent().getSentence().length() : 0;
        Spannable spanText = new SpannableString(getContent() != null ? getContent().getSentence() : "");

        for (Phoneme phoneme : phonemeList) {
            if (phoneme.getStartIndex() >= 0 && phoneme.getStartIndex() < contentLength &&
                    phoneme.getEndIndex() >= 0 && phoneme.getEndIndex() < contentLength) {
                if (showNativeSpeaker) {
                    spanText.setSpan(new ForegroundColorSpan(getResources()
                                    .getColor(R.color.darker_green)), phoneme.getStartIndex(),
                            phoneme.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (phoneme.getScoreType() != null &&
                        phoneme.getScoreType() != PhonemeScoreType.NO_SCORE) {
                    spanText.setSpan(new ForegroundColorSpan(getResources()
                                    .getColor(phoneme.getScoreType().getColor())),
                            phoneme.getStartIndex(), phoneme.getEndIndex() + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                spanText.setSpan(new UnderlineSpan(), phoneme.getStartIndex(),
                        phoneme.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        answerText.setText(spanText);
    }

    @Override
    public void onStreamFailed(boolean isFinished) {
        // Intentionally left blank
    }

    @Override
    public void onStartShowingDotProgress() {
    }

    private void trackScore(List<Phoneme> expected, List<Phoneme> actual,
                            String userAudioFilePath, ScoreType result,
                            ScoreType adjustedResult, double accuracy) {
        ConvoGameHandler tracker = gameHandler instanceof ConvoGameHandler ? (ConvoGameHandler) gameHandler : null;
        if (tracker != null) {
            tracker.updateResultEntry(getQuestionContent().getSentence(), getQuestionAudioPath(),
                    getContent().getSentence(), getRecordFilePath(), expected, actual, null,
                    userAudioFilePath, result, adjustedResult, accuracy, iconUrl);
        }
    }

    /**
     * Playback is always delayed by 500 ms and replaces any current audio. If the file is missing,
     * the listener's onFinished is called directly, so the conversation still moves forward
     * without audio.
     */
    private void playSentenceAudio(String audioPath, SoundPlayer.SoundPlayerCallback listener) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isStopped) {
                    return;
                }
                if (player.isPlaying()) {
                    player.onStop();
                }
                File audioFile = new File(audioPath);
                if (audioFile.exists()) {
                    player.playSound(audioFile, listener);
                } else {
                    questionLayout.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        listener.onFinished();
                    }
                }
            }
        }, 500);
    }

    /**
     * Only direct children are affected. Nested views keep their own enabled state.
     */
    private void setChildrenEnabled(LinearLayout layout, boolean enabled) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            layout.getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * The panel becomes visible when the slide-in starts and is removed only when the slide-out
     * ends, so it stays on screen through the whole animation.
     */
    private void animateTranslation(boolean show, boolean showTitle) {
        if (show) {
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_bottom);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    lnContent.setVisibility(View.VISIBLE);
                    ImageHelper.rotateImageView(0.0f, 180.0f, handle);
                    translationTitle.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            lnContent.startAnimation(animation);
        } else {
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_bottom);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    lnContent.setVisibility(View.GONE);
                    translationTitle.setVisibility(showTitle ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            lnContent.startAnimation(animation);
        }
    }

    private void initViews(View view) {
        hintTracker = new GameTutorialTracker();
        handPointerTutorial = new PopUpHandler(this);
        overlayController = new ConvoUIHelper(this, this, view, hintTracker, false);
        playbackController = new GameScreenHelper(this, summaryTracker, player, recorderHelper, overlayController);

        // The mode toggle is shown and wired only when the remote-config service is available.
        // Otherwise the mode loaded from preferences stays fixed.
        com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        if (remoteConfig != null) {
            remoteConfig.getBoolean("flag_limit_red");
            summaryTracker.switchFeedbackMode(isSimpleMode);
            FirasansToggleButton toggleButton = (FirasansToggleButton) findViewById(R.id.toggle_mode);
            toggleButton.setVisibility(View.VISIBLE);
            toggleButton.setOnStateChangeListener(new FirasansToggleButton.OnStateChangeListener() {
                @Override
                public void onStateChanged(boolean isChecked) {
                    isSimpleMode = isChecked;
                    summaryTracker.switchFeedbackMode(isSimpleMode);
                    refreshHint();
                    answerText.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    answerAdvancedText.setVisibility(!isChecked ? View.VISIBLE : View.GONE);
                    // Outside simple mode the hint is always hidden. In simple mode it appears
                    // only once a result exists.
                    layoutHint.setVisibility(!isChecked || gameResult == null ? View.INVISIBLE : View.VISIBLE);
                    if (gameResult != null) {
                        showPhonemeResult(gameResult.getScoredPhonemes());
                    } else {
                        showSentenceText();
                    }
                    updateResultText();
                    progressState.setPointerSwitchModeShown(true);
                    preferenceManager.updateHandPointerTracker(progressState);
                    hideSkipHand();
                    sendHintFeedback();
                }
            });
        }
        trackScreenOpened();

        stopAudio = findViewById(R.id.stop_audio);
        stopAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.onStop();
                }
                stopAudio.setVisibility(View.GONE);
                updateButtonVisibility();
            }
        });

        questionerIcon = (ImageView) findViewById(R.id.questioner_icon);
        ((DotProgressBar) findViewById(R.id.dot_progress_bar)).setDotColor(R.color.black);
        totalScoreView = (TextView) view.findViewById(R.id.total_score_view);
        bottomNavLayout = (RelativeLayout) view.findViewById(R.id.bottom_nav_layout);
        layoutHint = (LinearLayout) view.findViewById(R.id.layout_hint);

        playHint = (ImageView) view.findViewById(R.id.play_hint);
        playHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playHintAudio();
            }
        });

        hintText = (TextView) view.findViewById(R.id.tv_hint);
        hintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playHint.getVisibility() == View.VISIBLE) {
                    playHintAudio();
                }
            }
        });

        starsTop = (ImageView) view.findViewById(R.id.stars_top);
        starsBottom = (ImageView) view.findViewById(R.id.stars_bottom);
        questionLayout = (LinearLayout) view.findViewById(R.id.question_layout);
        answerLayout = (LinearLayout) view.findViewById(R.id.answer_layout);
        favIcon = (ImageView) view.findViewById(R.id.fav_icon);

        playQuestion = (ImageView) view.findViewById(R.id.play_question);
        playQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The question can be replayed only after the bottom navigation is visible, which
                // is once the question has first finished.
                if (bottomNavLayout.getVisibility() == View.VISIBLE) {
                    replayAudio(getQuestionAudioPath());
                }
            }
        });

        questionText = (TextView) view.findViewById(R.id.question);
        questionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playQuestion.performClick();
            }
        });

        LinearLayout earLayout = (LinearLayout) findViewById(R.id.ear_layout);

        playButton = (ImageView) view.findViewById(R.id.play_button);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!recorderHelper.isBusy() && !player.isPlaying()) {
                    dismissPopups();
                    // This reads the copy written on each result for the current index. If no
                    // attempt has been scored yet, the message is shown instead.
                    File voiceFile = new File(AUDIO_DIR + "/pair_" + currentQuestionIndex + ".wav");
                    if (voiceFile.exists()) {
                        summaryTracker.onUserPlaybackButtonPress();
                        player.playSound(voiceFile, new SoundPlayer.SoundPlayerCallback() {
                            @Override
                            public void onFinished() {
                                if (isStopped) {
                                    return;
                                }
                                stopAudio.setVisibility(View.GONE);
                                updateButtonVisibility();
                                if (gameResult != null) {
                                    showPhonemeResult(gameResult.getScoredPhonemes());
                                    updateResultText();
                                } else {
                                    showSentenceText();
                                }
                            }

                            @Override
                            public void onStart() {
                                if (isStopped) {
                                    return;
                                }
                                stopAudio.setVisibility(View.VISIBLE);
                                updateButtonVisibility();
                                playButton.setImageResource(R.drawable.ear_icon_inactive);
                            }

                            @Override
                            public void onUpdate() {
                            }
                        });
                    } else {
                        AlertUtils.showToast("No voice recorded");
                    }
                }
            }
        });

        rankingResult = (TextView) findViewById(R.id.tv_ranking_result);

        answerText = (TextView) view.findViewById(R.id.answer);
        answerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAnswer.performClick();
            }
        });

        answerAdvancedText = (FiraSansRegularTextView) view.findViewById(R.id.answer_advanced);
        answerAdvancedText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                // Only the touch-down offset is passed on. Returning false leaves the event to the
                // view, so other touch handling is not consumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int offset = answerAdvancedText.getOffsetForPosition(event.getX(), event.getY());
                    playbackController.onTextTapped(offset, recorderResult, gameResult,
                            getContent().getSentence(), getAudioPath(), "", null);
                }
                return false;
            }
        });
        answerText.setVisibility(isSimpleMode ? View.VISIBLE : View.GONE);
        answerAdvancedText.setVisibility(isSimpleMode ? View.GONE : View.VISIBLE);

        playAnswer = (ImageView) view.findViewById(R.id.play_answer);
        playAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAnswerRecording();
            }
        });

        progressBar = (RoundCornerProgressBar) findViewById(R.id.game_progress_bar);
        progressBar.setVisibility(View.INVISIBLE);
        // In demo mode three sentences are skipped by the jump from index 1, so the maximum
        // shrinks. With 10 contents it becomes 7.
        progressBar.setMax(isOnBoardingGame() ? getExercises().size() - 3 : getExercises().size());

        menuBar = (ImageView) view.findViewById(R.id.menu_bar);
        changeCloseIconToBackArrow(menuBar);
        menuBar.setVisibility(!isOnBoardingGame() ? View.VISIBLE : View.GONE);
        menuBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuClick();
            }
        });

        recordButton = (RecordButton) view.findViewById(R.id.record_button);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRecordClick();
            }
        });
        // A long press does the same as a tap and consumes the event.
        recordButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onRecordClick();
                return true;
            }
        });

        skipButtonBlueBackground = (ImageView) view.findViewById(R.id.skip_button_blue_background);
        skipButtonHand = (ImageView) view.findViewById(R.id.skip_button_hand);
        skipButton = (ImageView) view.findViewById(R.id.skip_button);
        skipButtonLayout = (LinearLayout) view.findViewById(R.id.skip_button_layout);
        // Skipping marks the guide as seen for good, closes the translation, and either closes a
        // single exercise or moves on, ending the game after the last sentence.
        skipButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSkipHand();
                progressState.setPointerGameScreenSkipShown(true);
                preferenceManager.updateHandPointerTracker(progressState);
                dismissPopups();
                if (isTranslationShown) {
                    toggleTranslation(false);
                }
                if (isFromWordBank()) {
                    closeScreen();
                } else {
                    summaryTracker.onSkipButtonPress();
                    if (isLastQuestionShowing()) {
                        finishGame();
                    } else {
                        nextSentence();
                    }
                }
            }
        });
        recordButton.setImageResId(R.drawable.game_mic_selector);
        recordButton.setRecorderWavColor(R.color.mic_recorder_green_wav_color);

        translationTitle = (TextView) view.findViewById(R.id.translation_button_title);
        lnContent = (RelativeLayout) view.findViewById(R.id.ln_content);
        LinearLayout titleLayout = (LinearLayout) view.findViewById(R.id.title_layout);
        handle = (ImageView) view.findViewById(R.id.handle);
        translationText = (TextView) view.findViewById(R.id.translation);
        isTranslationShown = false;
        translationTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                summaryTracker.onTranslationPlayed();
                toggleTranslation(true);
            }
        });
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTranslation(true);
            }
        });

        // The extra picks the entry path: true goes through "okay now you try" from index -1,
        // false through the timed transition.
        boolean playSelected = getIntent().getBooleanExtra("is.convo.game.play.selected", false);
        if (isMediaAccessPermissionsGranted()) {
            startGame(playSelected);
        } else {
            // The game starts whether media access is granted or not. Only the tracked outcome differs.
            requestMediaAccessPermissions(new ScreenBase.PermissionsListener() {
                @Override
                public void onPermissionsGranted() {
                    startGame(playSelected);
                    summaryTracker.trackPermissionsRequestedEvent("OK", null, null);
                }

                @Override
                public void onPermissionsRejected() {
                    startGame(playSelected);
                    summaryTracker.trackPermissionsRequestedEvent("Error", Boolean.valueOf(isMediaAccessPermissionsGranted()), Boolean.valueOf(isMicrophonePermissionGranted()));
                }
            });
        }
    }

    /**
     * Returns an empty string when no language can be resolved or the lookup yields nothing.
     * Callers never get null.
     */
    private String getDescription(Map<String, String> descriptionI18n) {
        String detailedLang = MapUtility.getDescriptionLanguage(descriptionI18n, ConversationGameScreen.this);
        String translatedText = "";

        if (!StringUtils.isNullOrEmpty(detailedLang)) {
            translatedText = getContent().getDescriptionI18n(detailedLang, false);
        }

        if (StringUtils.isNullOrEmpty(translatedText)) {
            translatedText = "";
        }

        return translatedText;
    }

}
