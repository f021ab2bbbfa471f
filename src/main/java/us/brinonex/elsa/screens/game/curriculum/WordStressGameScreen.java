package us.brinonex.elsa.screens.game.curriculum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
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

import core.common.app.analytics.Analytics;
import us.brinonex.elsa.analytics.AnalyticsEvent;
import core.common.app.config.AppConstants;
import core.common.app.game.ExerciseType;
import core.common.app.game.GameConfig;
import core.common.app.prefs.PreferenceManager;
import core.common.app.prefs.progress.ProgressState;
import core.common.app.scoring.AnswerScore;
import core.common.app.scoring.GameResult;
import core.common.app.sound.AudioPlayer;
import core.common.app.sound.ScoreSoundMapper;
import core.common.app.sound.SoundCache;
import core.common.app.ui.game.HandPointerTutorial;
import core.common.app.ui.game.NoiseChecker;
import core.common.app.ui.game.WordItem;
import core.common.app.ui.game.play.GameEventLogger;
import core.common.app.ui.game.play.HintOverlay;
import core.common.app.ui.game.play.PlaybackController;
import core.common.app.ui.game.play.audio.AudioKind;
import core.common.app.ui.game.play.feedback.model.WordFeedback;
import core.common.app.ui.guide.AnimationProperty;
import core.common.app.ui.guide.HandGuideAnimator;
import core.common.app.ui.helper.AudioCallback;
import core.common.app.ui.helper.BookmarkHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.clubserver.server.model.StudySet;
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
import us.brinonex.elsa.fonts.FiraSansMediumTextView;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.game.GameBaseActivity;
import us.brinonex.elsa.screens.game.base.GameContract;
import us.brinonex.elsa.screens.game.base.GameScreenTags;
import us.brinonex.elsa.screens.game.curriculum.adapter.CurriculumPagerAdapter;
import us.brinonex.elsa.screens.game.curriculum.helper.FlipAnimator;
import us.brinonex.elsa.screens.game.curriculum.helper.GameLayoutHelper;
import us.brinonex.elsa.screens.game.curriculum.helper.SwipeGestureListener;
import us.brinonex.elsa.screens.widget.FirasansToggleButton;
import us.brinonex.elsa.screens.widget.WaveVisualizer.RecordButton;
import us.brinonex.elsa.utils.AppStorage;
import us.brinonex.elsa.utils.ClickGuard;
import us.brinonex.elsa.utils.CollectionUtils;
import us.brinonex.elsa.utils.DotProgressBar;
import us.brinonex.elsa.utils.MessageToaster;
import us.brinonex.elsa.utils.StringUtils;

public class WordStressGameScreen extends GameBaseActivity implements GameContract {
    private TextView contentView;
    private FiraSansMediumTextView contentViewAdvanced;
    private ImageView playContentView;

    private boolean flagLimitRed = false;
    private boolean flagCleanupLabel = false; // Show/hide "underline" text and big font

    // Bottom view
    private RelativeLayout layoutCircleProgress;
    private TextView tvPercent;
    private TextView tvNative;
    private ProgressBar circularProgressBar;
    // Result
    private LinearLayout resultLayout;
    private TextView typeGame;
    private TextView tvResultYouSaid;
    private TextView tvResultCorrectSound;

    // Speaker hand guide
    private ImageView circleBgSpeaker;
    private ImageView handGuideSpeaker;
    // Play hint
    private TextView hintsView;
    private ImageView playHintsView;
    private ImageView circleBgPlayHint;
    private ImageView handGuidePlayHint;
    private TextView txtMoreDetails;
    private View stopPlayHint;
    // Record button
    private RecordButton recordButton;
    private ImageView circleBgRecord;
    private ImageView handGuideRecord;
    // Play button
    private ImageView playButton;
    private ImageView circleBgEar;
    private ImageView handGuideEar;
    // Skip button
    private ImageView menuBar;
    private ImageView skipButton,skipButtonHand,skipButtonBlueBackground;
    private ImageView excellentCorrectFeedback;
    private LinearLayout skipButtonLayout;
    private TextView skipText;
    private ImageView favButton;
    private TextView tapToReadHint;

    // View pager
    private TextView attrText;
    private RoundCornerProgressBar gameProgressBar;
    private LinearLayout exerciseLayout, dotLayout, contentLayout;
    private ViewPager viewPager;
    private ImageView handle;
    private boolean viewPagerOpen;
    private CurriculumPagerAdapter pagerAdapter;

    // Studyset related
    private LinearLayout addedStudySetLayout;
    private TextView addedStudySetText;

    // Others
    private AnswerScore scoreResult;
    private GameResult gameResult;
    private SpeechRecorderResult speechResult;
    private PreferenceManager session;
    private ProgressState progressState;
    private int attemptCount = 1;
    private int incorrectCount = 0;
    private int retryCount = 0;
    private BookmarkHelper bookmarkHelper;
    private PlaybackController playbackController;
    private boolean paused = false;
    private HintOverlay hintOverlay;
    private boolean hintPlaying;

    private final List<ImageView> charCorrectViews = new ArrayList<>();
    private final List<ImageView> charYouSaidViews = new ArrayList<>();

    private boolean detailedMode = true;
    private boolean skipLabels = false;

    @Override
    protected void resumeGame() {
        onResume();
    }

    @Override
    public void onContentUpdated() {
    }

    @Override
    public void onRecordFocusChanged(boolean isFocusRecord) {

    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    @Override
    public String getSourceTag() {
        return null;
    }

    @Override
    protected void refreshSpeakerButton() {
        // Speaker
        playContentView.setEnabled(!isRecorderBusy() && !audioPlayer.isPlaying());
        playContentView.setImageResource(R.drawable.selector_icon_speak_blue);

        // Fav
        favButton.setEnabled(!isRecorderBusy() && !audioPlayer.isPlaying());

        if (hasReferenceAudio()) {
            playContentView.setVisibility(View.VISIBLE);
        } else if (canDownloadReference) {
            playContentView.setImageResource(R.drawable.speak_icon_gray_tapped);
            playContentView.setVisibility(View.VISIBLE);
        } else {
            playContentView.setVisibility(View.INVISIBLE);
        }
    }

    public void onExitConfirmed() {
        eventLogger.logExit(getCurrentContent().getSentence());
        exitGame();
    }

    public void showSentenceDetails() {
        if (StringUtils.isNullOrEmpty(getExplanationVideoUrl()) && StringUtils.isNullOrEmpty(getExplanationText()))
            return;

        if (!viewPagerOpen) {
            viewPagerOpen = true;
            animatePager(viewPagerOpen, false, true);
        }
    }

    private void initStudySetViews() {
        // Studyset related
        addedStudySetLayout = (LinearLayout) findViewById(R.id.ll_added_to_study_set);
        addedStudySetText = (TextView) findViewById(R.id.tv_added_study_set);
    }

    /**
     * This request code must match the one used when the study set picker is opened. The selected
     * set is always cleared afterwards, so a stale selection can't leak into a later result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the study set selection
        if (requestCode == 2580) {
            if (resultCode == Activity.RESULT_OK && bookmarkHelper != null) {
                bookmarkHelper.refresh();

                // Get the selected study set
                StudySet selectedStudySet = GlobalContext.get(GlobalContext.SELECTED_STUDY_SET);
                if (selectedStudySet != null
                        && !StringUtils.isNullOrEmpty(selectedStudySet.getId())
                        && bookmarkHelper.getStudySetData() != null
                        && bookmarkHelper.getStudySetData().getStudySet() != null) {

                    if (bookmarkHelper.getBookmarkData() != null && bookmarkHelper.getBookmarkData().getStudySetIds() != null) {
                        // Add to the list
                        bookmarkHelper.getBookmarkData().getStudySetIds().add(selectedStudySet.getId());

                        // Merge lists
                        if (selectedStudySet.getStudySetIds() != null) {
                            selectedStudySet.getStudySetIds().addAll(bookmarkHelper.getBookmarkData().getStudySetIds());
                        }
                    }

                    // The new set goes first in the list.
                    bookmarkHelper.getStudySetData().getStudySet().add(0, selectedStudySet);

                    if (bookmarkHelper.getBookmarkData() != null
                            && bookmarkHelper.getBookmarkData().getStudySetIds() != null
                            && bookmarkHelper.getBookmarkData().getStudySetIds().contains(selectedStudySet.getId())) {
                        bookmarkHelper.logEvent(AnalyticsEvent.EXERCISE_SCREEN_CUSTOM_LIST_POPUP_ACTION, "Finish");
                        String message = StringUtils.isNullOrEmpty(selectedStudySet.getName()) ?
                                getString(R.string.added_to_your_study_set) :
                                getString(R.string.added_to, "\"" + selectedStudySet.getName() + "\"");
                        showStudySetMessage(message);
                    }
                }
            }

            // Reset study set
            GlobalContext.bind(GlobalContext.SELECTED_STUDY_SET, null);
        }
    }

    @Override
    public void onBackPressed() {
        onExitRequested();
    }

    /**
     * When there is no game config, setup stops before setContentView. onResume and onStop check
     * the same condition, so their view code never runs against missing views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getGameConfig() == null) {
            return;
        }

        setContentView(R.layout.activity_game_curriculum_screen);

        initStudySetViews();

        // Get preferences
        session = GlobalContext.get(GlobalContext.PREFS);

        // Set current game type
        if (session != null) {
            session.setCurrentGameType((isWordStressGame() ? ExerciseType.WORD_STRESS : ExerciseType.PRONUNCIATION).getGameType());
        }

        // Stress games always use detailed mode. Pronunciation reads the saved preference.
        detailedMode = isWordStressGame() || session.isPronunciationDetailedMode();
        progressState = GlobalContext.<PreferenceManager>get(GlobalContext.PREFS).getProgressState();

        // Initiate the view
        View view = findViewById(android.R.id.content);
        initViews(view);

        // Bookmark
        initBookmarkButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Reset study set
        GlobalContext.bind(GlobalContext.SELECTED_STUDY_SET, null);
        GlobalContext.bind(GlobalContext.SCREEN_EXTRA, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getGameConfig() == null) {
            return;
        }

        paused = false;
        updateControls();

        if (playbackController != null) {
            playbackController.onResume();
        }
    }

    /**
     * paused makes sure the controller is stopped only once per stop. The playback callbacks check
     * it to avoid touching the UI in the background.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (getGameConfig() == null) {
            return;
        }

        if (!paused) {
            paused = true;
            playbackController.onStop();
        }
    }

    /*******************
     * EVENTS HANDLERS *
     *******************/

    private void onExitRequested() {
        playbackController.stopAll(true);
        audioPlayer.stop();
        stopAdapterAudio();

        if (isReviewMode()) {
            exitReviewMode();
        } else {
            showExitDialog(new MessageToaster.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    onExitConfirmed();
                }

                @Override
                public void onCancel() {
                    updateControls();
                }
            });
        }
    }

    private void stopAdapterAudio() {
        if (pagerAdapter != null && pagerAdapter.getFirstPage() != null) {
            pagerAdapter.getFirstPage().stopAudio();
        }

        if (pagerAdapter != null && pagerAdapter.getSecondPage() != null) {
            pagerAdapter.getSecondPage().stopAudio();
        }
    }

    /**
     * Marks the speaker guide as seen even when the file is missing and nothing plays.
     */
    @Override
    protected void playReferenceAudio() {
        progressState.setSpeakerGuideShown(true);
        session.saveProgressState(progressState);

        hideGuideViews();
        hintPlaying = false;
        eventLogger.logReplay();

        File audioFile = new File(getReferenceAudioPath());

        if(audioFile.exists())
            playReferenceFile(audioFile);
    }

    /**
     * Does nothing while audio plays or when the hint has no audio path. A missing file is
     * downloaded first, and a failed download resets hintPlaying.
     */
    private void onPlayHintClicked() {
        if (audioPlayer.isPlaying())
            return;

        if (currentHint == null || StringUtils.isNullOrEmpty(currentHint.getAudioPath()))
            return;

        progressState.setHintGuideShown(true);
        session.saveProgressState(progressState);

        ((LinearLayout) findViewById(R.id.hints_layout)).setClipChildren(true);
        ((RelativeLayout) findViewById(R.id.gesture_layout)).setClipChildren(true);
        hideGuideViews();

        hintPlaying = true;
        File audioFile = new File(currentHint.getAudioPath());

        if (audioFile.exists()) {
            playHintFile(audioFile);
        } else {
            downloadHintAudio(currentHint.getAudioId(),
                    currentHint.getAudioUrl(false),
                    currentHint.isAutoHint() ? AudioKind.AUDIO_AUTO_HINT : AudioKind.AUDIO_HINT,
                    getHintDownloadDir(),
                    new AudioCallback() {
                        @Override
                        public void onSuccess() {
                            playHintFile(new File(getHintAudioPath()));
                        }

                        @Override
                        public void onFailure() {
                            hintPlaying = false;
                            updateControls();
                        }
                    });
        }
    }

    /**
     * Tapping starts a recording when idle and stops it when recording. A tap during processing or
     * stopping does nothing. The button is disabled after a stop to block a double stop.
     */
    private void onRecordButtonClicked() {
        ((RelativeLayout) findViewById(R.id.layout_record_button)).setClipChildren(false);
        ((RelativeLayout) findViewById(R.id.bottom_nav_layout)).setClipChildren(false);
        hideGuideViews();
        stopAdapterAudio();

        // The tag may be null if no pointer was set yet. In that case no progress is saved.
        String tag = (String) recordButton.getTag(R.id.record_button);

        if (tag != null) {
            if (tag.equals("mic_pointer_1")) {
                progressState.setMicPointer1Shown(true);
            } else if (tag.equals("mic_pointer_2")) {
                progressState.setMicPointer2Shown(true);
            }
            session.saveProgressState(progressState);
        }

        String text = getCurrentContent().getSentence();

        if (!recorder.isRecording()) {
            resetResultState();
            playbackController.startRecording(text);
        } else if (!recorder.isProcessing() && !recorder.isStopping()) {
            playbackController.stopRecording(text);

            recordButton.setEnabled(false);
        }

        if (viewPagerOpen) {
            viewPagerOpen = false;
            togglePager(viewPagerOpen, false);
        }
    }

    /**
     * Clears the last attempt before recording: the score circle, the result panel, highlights and
     * both result objects.
     */
    private void resetResultState() {
        updateHintViews();
        layoutCircleProgress.setVisibility(View.GONE);
        tapToReadHint.setVisibility(View.GONE);
        playButton.setEnabled(false);
        refreshContent(true, true);
        gameResult = null;
        speechResult = null;
        clearRecordingState();
    }

    /**
     * The tag records which mic tutorial is being shown, so that onRecordButtonClicked marks the
     * right one as seen. The reference audio path uses pointer 1 and the recording playback path
     * uses pointer 2.
     */
    private void updateRecordPointer(boolean isScoreAnimationPlayed){
        recordButton.setTag(R.id.record_button, isScoreAnimationPlayed ? "mic_pointer_1" : "mic_pointer_2");

        if (!progressState.isMicPointer1Shown() || !progressState.isMicPointer2Shown()) {
            ((RelativeLayout) findViewById(R.id.layout_record_button)).setClipChildren(false);
            ((RelativeLayout) findViewById(R.id.bottom_nav_layout)).setClipChildren(false);

            // The guide runs after layout, because it needs the measured width of circleBgRecord.
            circleBgRecord.post(new Runnable() {
                @Override
                public void run() {
                    float heightToMove = getResources().getDimension(R.dimen.translation_distance_of_hand_guide_record_button);
                    float labelWidth = circleBgRecord.getWidth();
                    HandGuideAnimator.animate(circleBgRecord, handGuideRecord, AnimationProperty.TRANSLATION_X, heightToMove, labelWidth);

                    int message = gameConfig.getExerciseType() == ExerciseType.PRONUNCIATION ?
                            R.string.hand_pointer_record_sound_game_message :
                            R.string.hand_pointer_record_stress_game_message;

                    HandPointerTutorial tutorial = new HandPointerTutorial(WordStressGameScreen.this);
                    tutorial.show(recordButton, message);
                }
            });
        }
    }

    private void showStudySetMessage(String message) {
        addedStudySetText.setText(message);
        addedStudySetLayout.setVisibility(View.VISIBLE);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (addedStudySetLayout != null) {
                addedStudySetLayout.setVisibility(View.GONE);
            }
        }, 2000L);
    }

    /**
     * ClickGuard and the busy checks block bookmarking during recording or playback. A bookmark
     * needs a valid current index and a non-empty sentence.
     */
    private void initBookmarkButton() {
        // Bookmark
        favButton.setOnClickListener(v -> {
            if (!ClickGuard.canClick(true) || isRecorderBusy() || audioPlayer.isPlaying())
                return;

            if (currentIndex != -1 && getCurrentContent() != null && !StringUtils.isNullOrEmpty(getCurrentContent().getSentence())) {
                bookmarkHelper.toggleBookmark(bookmarkHelper, getCurrentContent().getSentence(), true, new BookmarkCallback(this));
            } else {
                MessageToaster.showLongMessage(getString(R.string.something_went_wrong));
            }

            // Analytics
            logButtonClick("Bookmark");
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(View view) {
        layoutCircleProgress = (RelativeLayout) findViewById(R.id.layout_circle_progress);
        tvPercent = (TextView) findViewById(R.id.tvPercent);
        tvNative = (TextView) findViewById(R.id.tv_native);
        circularProgressBar = (ProgressBar) findViewById(R.id.circularProgressbar);
        resultLayout = (LinearLayout) findViewById(R.id.ln_result);

        // Firebase remote config
        FirebaseRemoteConfig firebaseRemoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        // Without remote config, both flags stay false, the toggle stays hidden and the logo is
        // shown.
        if(firebaseRemoteConfig != null) {
            flagLimitRed = firebaseRemoteConfig.getBoolean("flag_limit_red");
            flagCleanupLabel = firebaseRemoteConfig.getBoolean("flag_cleanup_label");

            if (gameConfig.getExerciseType() == ExerciseType.PRONUNCIATION) {
                eventLogger.setDetailedMode(detailedMode);

                // Setup toggle button
                FirasansToggleButton toggleButton = (FirasansToggleButton) findViewById(R.id.toggle_mode);
                toggleButton.setVisibility(View.VISIBLE);

                // Switching modes rebuilds every view that depends on the mode. An existing result
                // is re-coloured rather than reset.
                toggleButton.setOnStateChangeListener(new FirasansToggleButton.OnStateChangeListener() {
                    @Override
                    public void onStateChanged(boolean detailedMode) {
                        WordStressGameScreen.this.detailedMode = detailedMode;
                        eventLogger.setDetailedMode(detailedMode);

                        if (!viewPagerOpen) {
                            updateHintViews();
                        }

                        if (detailedMode && scoreResult != null && scoreResult == AnswerScore.CORRECT) {
                            excellentCorrectFeedback.setVisibility(View.VISIBLE);
                        } else {
                            excellentCorrectFeedback.setVisibility(View.GONE);
                        }

                        if (speechResult != null && !viewPagerOpen) {
                            updateNativenessScore();
                        }

                        showResultDetails(true, speechResult);
                        contentView.setVisibility(detailedMode ? View.VISIBLE : View.GONE);
                        contentViewAdvanced.setVisibility(detailedMode ? View.GONE : View.VISIBLE);

                        if (gameResult != null) {
                            updateContentHighlight();
                        } else {
                            refreshContent(true, true);
                        }

                        progressState.setModeToggleUsed(true);
                        session.saveProgressState(progressState);

                        hideGuideViews();
                        trackHintShown();
                    }
                });
            }
        } else {
            // Show the logo
            ImageView imageView = (ImageView) findViewById(R.id.iv_logo);
            imageView.setVisibility(View.VISIBLE);
        }
        logScreenEvent();

        // Initiate hint handler
        hintOverlay = new HintOverlay(this, view);

        // Initiate playback controller
        playbackController = new PlaybackController(this, eventLogger, audioPlayer, recorder, hintOverlay);

        bookmarkHelper = new BookmarkHelper(this, !StringUtils.isNullOrEmpty(playbackController.getContract().getGameConfig().getGameType()) ? playbackController.getContract().getGameConfig().getGameType() : "");

        gameConfig.initialize();

        // Game related
        attrText = (TextView) findViewById(R.id.tv_attr);
        dotLayout = (LinearLayout) findViewById(R.id.ln_dot);
        contentLayout = (LinearLayout) findViewById(R.id.ln_content);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // A high offscreen limit keeps every page alive, so page audio can be stopped through
        // stopAdapterAudio.
        viewPager.setOffscreenPageLimit(10);

        // Progress bar
        ((DotProgressBar) findViewById(R.id.dot_progress_bar)).setDotColor(R.color.black);

        typeGame = (TextView) view.findViewById(R.id.type_game);
        exerciseLayout = (LinearLayout) findViewById(R.id.exercise_layout);

        // Game content..
        contentView = (TextView) findViewById(R.id.content_view);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasReferenceAudio()) {
                    if (recorder.isRecording() || recorder.isProcessing())
                        return;

                    playReferenceAudio();
                } else if (canDownloadReference) {
                    downloadReferenceAudio(getReferenceAudioUrl(), getReferenceDownloadPath(false), AudioKind.AUDIO_REFERENCE, "", new AudioCallback() {
                        @Override
                        public void onSuccess() {
                            playReferenceAudio();
                        }

                        @Override
                        public void onFailure() {

                        }
                    }, true);
                }
            }
        });
        playContentView = (ImageView) findViewById(R.id.play_content_view);
        playContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentView.performClick();
            }
        });
        contentViewAdvanced = (FiraSansMediumTextView) findViewById(R.id.content_view_advanced);
        // On a tap in the advanced view, the character offset is mapped to a word and that word's
        // audio is played. Returning false lets the view keep handling the touch.
        contentViewAdvanced.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    String text = getCurrentContent().getSentence();

                    int index = contentViewAdvanced.getOffsetForPosition(event.getX(), event.getY());
                    playbackController.playWordAt(index, speechResult, gameResult, text, getReferenceAudioPath(), AppConstants.WORD_AUDIO_DIRECTORY,null);
                }

                return false;
            }
        });
        contentView.setVisibility(detailedMode ? View.VISIBLE : View.GONE);
        contentViewAdvanced.setVisibility(detailedMode ? View.GONE : View.VISIBLE);

        circleBgSpeaker = (ImageView) findViewById(R.id.circle_bg_speaker);
        handGuideSpeaker = (ImageView) findViewById(R.id.hand_guide_speaker);

        tvResultYouSaid = (TextView) findViewById(R.id.tv_result_you_said);
        tvResultCorrectSound = (TextView) findViewById(R.id.tv_result_correct_sound);
        txtMoreDetails = (TextView) findViewById(R.id.txtMoreDetails);
        tapToReadHint = (TextView) findViewById(R.id.tap_to_read_hint);

        // Play hint
        playHintsView = (ImageView) findViewById(R.id.play_hints_view);
        playHintsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayHintClicked();
            }
        });

        hintsView = (TextView) findViewById(R.id.hints_view);
        hintsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hint text opens hint audio unless it is a tutorial hint, which is not
                // clickable while the cleanup flag is off.
                if (flagCleanupLabel
                        || (!hintsView.getText().toString().equalsIgnoreCase(getResources().getString(R.string.tut_underlined_hint))
                        && !hintsView.getText().toString().equalsIgnoreCase(getResources().getString(R.string.tut_big_font_hint)))) {
                    if (playHintsView.getVisibility() == View.VISIBLE) {
                        onPlayHintClicked();
                    }
                }
            }
        });

        circleBgPlayHint = (ImageView) findViewById(R.id.circle_bg_play_hint);
        handGuidePlayHint = (ImageView) findViewById(R.id.hand_guide_play_hint);

        // Stop play hint..
        stopPlayHint = (View) findViewById(R.id.stop_play_hint);
        stopPlayHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioPlayer.stop();

                // The state is updated only if the stop took effect. The text is reset only when
                // reference audio, not a hint, was interrupted.
                if (!audioPlayer.isPlaying()) {
                    updateControls();
                    stopPlayHint.setVisibility(View.GONE);

                    if (!hintPlaying)
                        refreshContent(false, false);
                }
            }
        });

        // EXCELLENT_CORRECT
        excellentCorrectFeedback = (ImageView) findViewById(R.id.iv_excellent_correct_feedback);

        gameProgressBar = (RoundCornerProgressBar) findViewById(R.id.game_progress_bar);

        if (!isReviewMode()) {
            gameProgressBar.setMax(getContentList().size());
        } else {
            setupReviewProgress(gameProgressBar, null);
        }

        menuBar = (ImageView) view.findViewById(R.id.menu_bar);
        setupMenuButton(menuBar);
        menuBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onExitRequested();
            }
        });

        circleBgRecord = (ImageView) view.findViewById(R.id.circle_bg_record);
        handGuideRecord = (ImageView) view.findViewById(R.id.hand_guide_record);

        recordButton = (RecordButton) view.findViewById(R.id.record_button);
        recordButton.setImageResId(R.drawable.game_mic_selector);
        recordButton.setRecorderWavColor(R.color.mic_recorder_green_wav_color);

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRecordButtonClicked();
            }
        });

        recordButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onRecordButtonClicked();
                return true;
            }
        });

        circleBgEar = (ImageView) view.findViewById(R.id.circle_bg_ear);
        handGuideEar = (ImageView) view.findViewById(R.id.hand_guide_ear);

        // Play to hear your pronunciation
        playButton = (ImageView) view.findViewById(R.id.play_button);
        playButton.setVisibility(View.GONE);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder.isRecording()) {
                    return;
                }

                progressState.setEarGuideShown(true);
                session.saveProgressState(progressState);

                hideGuideViews();

                File path = new File(AppConstants.RECORDED_AUDIO_PATH);
                if(path.exists()) {
                    eventLogger.logPlayRecording();

                    refreshContent(false, false);

                    audioPlayer.playFile(path, new AudioPlayer.PlaybackListener() {
                        @Override
                        public void onComplete() {
                            if (paused){
                                return;
                            }
                            updateControls();
                            updateRecordPointer(false);
                        }

                        @Override
                        public void onUpdate() {

                        }

                        @Override
                        public void onStart() {
                            if (paused){
                                return;
                            }

                            updateControls();
                            playButton.setImageResource(R.drawable.ear_icon_inactive);
                        }
                    });
                } else {
                    MessageToaster.showMessage(getString(R.string.curriculum_no_voice_recorder));
                }
            }
        });

        skipButtonHand = (ImageView) findViewById(R.id.skip_button_hand);
        skipButtonBlueBackground = (ImageView) findViewById(R.id.skip_button_blue_background);

        skipButton = (ImageView) view.findViewById(R.id.skip_button);
        skipButtonLayout = (LinearLayout) view.findViewById(R.id.skip_button_layout);

        favButton = (ImageView) view.findViewById(R.id.fav_button);
        skipText = (TextView) view.findViewById(R.id.skip_text);
        skipText.setVisibility(View.INVISIBLE);
        skipButtonLayout.setVisibility(View.INVISIBLE);

        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isReviewMode()) {
                    skipReviewQuestion();
                } else {
                    skipButtonLayout.performClick();
                }
            }
        });

        skipButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isReviewMode()) {
                    skipReviewQuestion();
                } else {
                    ((FrameLayout) findViewById(R.id.layout_hand)).setClipChildren(true);
                    ((LinearLayout) findViewById(R.id.layout_skip_button)).setClipChildren(true);
                    hideGuideViews();

                    progressState.setSkipGuideShown(true);
                    session.saveProgressState(progressState);

                    eventLogger.logSkip();
                    refreshAfterResult();
                }
            }
        });

        skipLabels = new GameLayoutHelper().shouldHideLabels(getTopicId(), getLevelId());
        refreshAfterResult();

        handle = (ImageView) findViewById(R.id.handle);
        // With no explanation at all, the pager is closed instantly so it never appears.
        if (StringUtils.isNullOrEmpty(getExplanationVideoUrl()) && StringUtils.isNullOrEmpty(getExplanationText())) {
            togglePager(viewPagerOpen, true);
        }

        handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPagerOpen = !viewPagerOpen;
                togglePager(viewPagerOpen, false);
            }
        });

        txtMoreDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPagerOpen = !viewPagerOpen;
                togglePager(viewPagerOpen, false);
            }
        });

        RelativeLayout gestureLayout = (RelativeLayout) findViewById(R.id.gesture_layout);
        SwipeGestureListener gestureListener = new SwipeGestureListener(this);
        gestureLayout.setOnTouchListener(gestureListener);
        gestureListener.setSwipeCallback(new SwipeGestureListener.SwipeCallback() {
            @Override
            public void onSwipeDown() {
                if (viewPager.getVisibility() == View.VISIBLE) {
                    viewPagerOpen = false;
                    togglePager(viewPagerOpen, false);
                }
            }

            @Override
            public void onSwipeLeft() {
            }

            @Override
            public void onSwipeUp() {
                if (viewPager.getVisibility() != View.VISIBLE) {
                    viewPagerOpen = true;
                    togglePager(viewPagerOpen, false);
                }
            }

            @Override
            public void onSwipeRight() {

            }
        });

        // List of YOU SAID and CORRECT SOUND
        charCorrectViews.add((ImageView) findViewById(R.id.char_correct_0));
        charCorrectViews.add((ImageView) findViewById(R.id.char_correct_1));
        charCorrectViews.add((ImageView) findViewById(R.id.char_correct_2));
        charCorrectViews.add((ImageView) findViewById(R.id.char_correct_3));
        charCorrectViews.add((ImageView) findViewById(R.id.char_correct_4));
        charCorrectViews.add((ImageView) findViewById(R.id.char_correct_5));
        charCorrectViews.add((ImageView) findViewById(R.id.char_correct_6));
        charCorrectViews.add((ImageView) findViewById(R.id.char_correct_7));
        charCorrectViews.add((ImageView) findViewById(R.id.char_correct_8));
        charCorrectViews.add((ImageView) findViewById(R.id.char_correct_9));

        charYouSaidViews.add((ImageView) findViewById(R.id.char_you_said_0));
        charYouSaidViews.add((ImageView) findViewById(R.id.char_you_said_1));
        charYouSaidViews.add((ImageView) findViewById(R.id.char_you_said_2));
        charYouSaidViews.add((ImageView) findViewById(R.id.char_you_said_3));
        charYouSaidViews.add((ImageView) findViewById(R.id.char_you_said_4));
        charYouSaidViews.add((ImageView) findViewById(R.id.char_you_said_5));
        charYouSaidViews.add((ImageView) findViewById(R.id.char_you_said_6));
        charYouSaidViews.add((ImageView) findViewById(R.id.char_you_said_7));
        charYouSaidViews.add((ImageView) findViewById(R.id.char_you_said_8));
        charYouSaidViews.add((ImageView) findViewById(R.id.char_you_said_9));

        if(!flagCleanupLabel) {
            animateSpeakerHandGuide();
        }
    }

    private void animateSpeakerHandGuide() {
        if(!progressState.isSpeakerGuideShown() && hasReferenceAudio()) {
            float distance = getResources().getDimension(R.dimen.size_circle_bg_play_sound);
            HandGuideAnimator.animate(circleBgSpeaker, handGuideSpeaker, AnimationProperty.TRANSLATION_X, distance, 0);
        }
    }

    private void animateEarHandGuide() {
        if(!progressState.isEarGuideShown()) {
            float heightToMove = getResources().getDimension(R.dimen.translation_distance_of_hand_guide_ear_button);
            HandGuideAnimator.animate(circleBgEar, handGuideEar, AnimationProperty.TRANSLATION_Y, heightToMove, 0);
        }
    }

    private void animateSkipHandGuide() {
        if(!progressState.isSkipGuideShown()) {
            ((FrameLayout) findViewById(R.id.layout_hand)).setClipChildren(false);
            ((LinearLayout) findViewById(R.id.layout_skip_button)).setClipChildren(false);
            ((RelativeLayout) findViewById(R.id.bottom_nav_layout)).setClipChildren(false);
            ((RelativeLayout) findViewById(R.id.main_layout)).setClipChildren(false);

            // The negative values move the guide upward.
            float heightToMove = -getResources().getDimension(R.dimen.translation_distance_of_hand_guide_skip_button);
            float circleSize = -getResources().getDimension(R.dimen.circle_background_size_of_skip_button);

            HandGuideAnimator.animate(skipButtonBlueBackground, skipButtonHand, AnimationProperty.TRANSLATION_Y, heightToMove, circleSize);
        }
    }

    private void animatePlayHintHandGuide() {
        if(!progressState.isHintGuideShown()){
            ((LinearLayout) findViewById(R.id.hints_layout)).setClipChildren(false);
            ((RelativeLayout) findViewById(R.id.gesture_layout)).setClipChildren(false);

            float centersOfCircle = getResources().getDimension(R.dimen.translation_distance_of_hand_guide_play_hint_button);
            float circleSize = getResources().getDimension(R.dimen.size_circle_bg_play_sound);
            HandGuideAnimator.animate(circleBgPlayHint, handGuidePlayHint, AnimationProperty.TRANSLATION_Y, centersOfCircle, circleSize);
        }
    }

    private void hideGuideViews(){
        // Hide hand guide
        handGuideRecord.setVisibility(View.INVISIBLE);
        circleBgRecord.setVisibility(View.INVISIBLE);
        circleBgSpeaker.setVisibility(View.INVISIBLE);
        handGuideSpeaker.setVisibility(View.INVISIBLE);
        circleBgEar.setVisibility(View.GONE);
        handGuideEar.setVisibility(View.GONE);
        skipButtonHand.setVisibility(View.GONE);
        skipButtonBlueBackground.setVisibility(View.GONE);
        circleBgPlayHint.setVisibility(View.GONE);
        handGuidePlayHint.setVisibility(View.GONE);
    }

    /**
     * An attempt the scorer could not decode. Hints, the result panel and the nativeness score are
     * all hidden for it.
     */
    private boolean isCurrentAttemptInvalid() {
        return gameResult != null && gameResult.isNotDecoded();
    }

    /**
     * Called after a skip and once during setup to show the first question. On the last non-review
     * question it fills the progress bar and finishes the game instead of advancing.
     */
    private void refreshAfterResult() {
        skipButtonLayout.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.GONE);
        layoutCircleProgress.setVisibility(View.GONE);

        refreshSpeakerButton();

        if (!isReviewMode() && isLastQuestion()) {
            // Progress is 1-based. Example: currentIndex 4 of 5 shows 5/5.
            gameProgressBar.setProgress(currentIndex + 1);
            finishGame();
        } else {
            if (flagCleanupLabel) {
                tapToReadHint.setVisibility(View.VISIBLE);
            }

            moveToNextWord();

            if (!isReviewMode()) {
                gameProgressBar.setProgress(currentIndex + 1);
            }

            onQuestionShown();
        }
    }

    /**
     * Resets per-question state and advances currentIndex. Review mode never increments the index,
     * because the review flow picks the question itself.
     */
    private void moveToNextWord() {
        if (!isReviewMode() && (!canMoveToNext() || isLastQuestion()))
            return;

        // Stop the playing audio
        if (audioPlayer != null)
            audioPlayer.stop();
        speechResult = null;

        if (pagerAdapter != null) {
            pagerAdapter.clear();
        }

        gameResult = null;
        attemptCount = 1;
        incorrectCount = 0;
        retryCount = 0;
        // Each new question starts at attemptCount 1 and INCORRECT. While attemptCount is 1, the
        // ear and skip buttons stay hidden and the first hint text is used.
        scoreResult = AnswerScore.INCORRECT;

        if (!isReviewMode()) {
            currentIndex++;
        }
        showQuestion();
        resetQuestionState();
        setupViewPager();

        if (viewPagerOpen) {
            viewPagerOpen = false;
            togglePager(viewPagerOpen, false);
        }

        onQuestionChanged();
    }

    /**
     * Recomputes the hint row. Nothing changes while paused. Hints are hidden after a correct
     * answer, after an undecoded attempt, and in simple mode.
     */
    private void updateHintViews() {
        if (paused) {
            return;
        }

        boolean isRecording = recorder.isRecording();
        boolean isIncorrect = isCurrentAttemptInvalid();

        if (!isIncorrect && scoreResult != AnswerScore.CORRECT && detailedMode) {
            currentHint = buildHint(incorrectCount, gameResult, playHintsView, hintsView);
            String hint = currentHint.getHintText();
            String audioPath = currentHint.getAudioPath();

            hintsView.setVisibility(isRecording ? View.GONE : View.VISIBLE);
            // On the first attempt with the cleanup flag off, a fixed tutorial hint is shown. With
            // the flag on, the first attempt shows no text. Later attempts show the built hint.
            hintsView.setText(flagCleanupLabel ? (attemptCount == 1 ? "" : hint) : (attemptCount == 1 ? getResources().getString(R.string.tut_big_font_hint) : hint));

            if (hintsView.getText().equals("") || StringUtils.isNullOrEmpty(audioPath) || !AppStorage.fileExists(audioPath)) {
                playHintsView.setVisibility(View.GONE);
            } else {
                // The play-hint icon is only offered when the hint audio file exists on disk, and
                // never while recording. When the cleanup flag is off, it is also hidden on the
                // tutorial hint texts.
                playHintsView.setVisibility(flagCleanupLabel ? (isRecording ? View.GONE : View.VISIBLE) : (hintsView.getText().equals(getResources().getString(R.string.tut_big_font_hint)) || hintsView.getText().equals(getResources().getString(R.string.tut_underlined_hint)) || isRecording ? View.GONE : View.VISIBLE));
            }
        } else {
            hintsView.setVisibility(View.GONE);
            playHintsView.setVisibility(View.GONE);
        }

        // The overlay is refreshed only while not recording.
        if (!isRecording) {
            hintOverlay.refresh();
        }
    }

    /**
     * A hint is logged only when it is actually visible and has text.
     */
    private void trackHintShown() {
        if (hintsView.getVisibility() == View.VISIBLE && eventLogger != null) {
            if (currentHint != null && !StringUtils.isNullOrEmpty(currentHint.getHintText())) {
                eventLogger.logHintShown(currentHint);
            }
        }
    }

    /**
     * Returns the bundled sample id for an arpabet symbol, or null when SoundCache has none.
     */
    private Integer getSoundResId(String symbol) {
        if (SoundCache.getSounds().containsKey(symbol))
            return (Integer) SoundCache.getSounds().get(symbol);

        return null;
    }

    private void logScreenEvent() {
        Analytics analytics = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);

        // Analytics
        if (analytics != null) {
            HashMap<String, String> hashMap = new HashMap<>();
            analytics.logScreen(hashMap);
        }
    }

    /**
     * Only PRONUNCIATION shows the percentage circle, and only in simple mode with a decoded
     * result. With flagLimitRed set, an incorrect stream score hides the circle instead of showing
     * a low percentage.
     */
    private void updateNativenessScore() {
        switch (gameConfig.getExerciseType()) {
            case PRONUNCIATION:
                if (isCurrentAttemptInvalid() || detailedMode) {
                    layoutCircleProgress.setVisibility(View.GONE);
                    return;
                }

                if (this.speechResult == null) {
                    layoutCircleProgress.setVisibility(View.GONE);
                    return;
                }

                // The user percentage is truncated to an int. For example, 72.9 shows as 72% and
                // sets the progress to 72.
                int percent = (int) this.speechResult.getNativenessScorePercentageUser();

                // Firebase remote config
                if (flagLimitRed && StreamScoreType.isIncorrect(speechResult.getStreamScoreType())) {
                    layoutCircleProgress.setVisibility(View.GONE);
                    return;
                }

                layoutCircleProgress.setVisibility(View.VISIBLE);
                tvPercent.setText(TextUtils.concat(String.valueOf(percent) + "%"));
                circularProgressBar.setProgress(percent);

                int color = getScoreColorRes(this.speechResult.getStreamScoreTypeUser(), false);
                tvPercent.setTextColor(ContextCompat.getColor(this, color));
                tvNative.setTextColor(ContextCompat.getColor(this, color));
                break;
        }
    }

    /**
     * Re-colours the prompt from the last result. Detailed pronunciation colours contentView,
     * simple pronunciation colours the advanced view, and the stress games colour stress markers.
     */
    private void updateContentHighlight() {
        if (gameResult == null) {
            return;
        }

        switch (gameConfig.getExerciseType()) {
            case PRONUNCIATION:
                if (detailedMode) {
                    if (gameResult != null) {
                        highlightContent(gameResult.getPhonemeResults(), new ArrayList<>(), false);
                    }
                    break;
                }
                highlightAdvancedContent(false);
                break;
            case WORD_STRESS:
            case SENTENCE_STRESS:
                if (gameResult != null) {
                    highlightContent(new ArrayList<>(), gameResult.getStressResults(), false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Prepares the screen for the current question. The recorder is reset before updateControls so
     * the controls read an idle state. The adapter is rebuilt from scratch. When skipLabels is
     * set, the explanation text and video are passed as empty strings.
     */
    private void setupViewPager() {
        refreshContent(true, true);
        refreshNavigationBar();
        recorder.reset();
        updateControls();

        skipText.setVisibility(View.INVISIBLE);

        prepareQuestionViews();

        // Set the view page adapter
        pagerAdapter = new CurriculumPagerAdapter(this, getSupportFragmentManager(), getCurrentContent(), curriculumData, getLessonId(), getModuleId(), skipLabels ? "" : getExplanationText(), skipLabels ? "" : getExplanationVideoUrl(), getLevelId(), getTopicId(), true);
        viewPager.setAdapter(pagerAdapter);

        // Set first attr page
        updatePageDots(pagerAdapter, 0);

        // A new listener is added on each question while the same ViewPager is kept, so listeners
        // from earlier questions remain registered alongside this one.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                pagerAdapter.selectPage(i);
                updatePageDots(pagerAdapter, i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * The layout holds six dots. Each call resets all of them, then shows one per adapter page and
     * greys the selected one. An adapter with more than six pages, or a selectedPage of six or
     * more, would index past the array.
     */
    private void updatePageDots(final CurriculumPagerAdapter pagerAdapter, int selectedPage) {
        ImageView[] dotImages = new ImageView[6];
        dotImages[0] = (ImageView) findViewById(R.id.dot_0);
        dotImages[1] = (ImageView) findViewById(R.id.dot_1);
        dotImages[2] = (ImageView) findViewById(R.id.dot_2);
        dotImages[3] = (ImageView) findViewById(R.id.dot_3);
        dotImages[4] = (ImageView) findViewById(R.id.dot_4);
        dotImages[5] = (ImageView) findViewById(R.id.dot_5);

        for (ImageView dotImage : dotImages) {
            dotImage.setImageResource(R.drawable.dot_white);
            dotImage.setVisibility(View.GONE);
        }

        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            dotImages[i].setVisibility(View.VISIBLE);
        }

        // Select the selected checked
        dotImages[selectedPage].setImageResource(R.drawable.dot_gray);

        TextView attrText = (TextView) findViewById(R.id.tv_attr);
        // The attribution line follows the selected page.
        attrText.setText(pagerAdapter.getPageAttribution(selectedPage));
    }

    /**
     * Animates the pager open or closed. showWithoutAnimation only matters when closing.
     */
    private void togglePager(boolean show, boolean showWithoutAnimation) {
        animatePager(show, showWithoutAnimation, false);
    }

    /**
     * isForNoDetailedModeSentence suppresses the "open details" event when the pager is opened
     * from showSentenceDetails rather than by the user.
     */
    private void animatePager(boolean show, boolean showWithoutAnimation, boolean isForNoDetailedModeSentence) {
        if (show) {
            if (eventLogger != null && !isForNoDetailedModeSentence) {
                eventLogger.logOpenDetails();
            }
            final Animation slideInBottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_bottom);
            contentLayout.startAnimation(slideInBottom);
            slideInBottom.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // While the pager is open, the exercise block is pinned above the content area
                    // so the two don't overlap.
                    if (exerciseLayout.getVisibility() == View.VISIBLE) {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.ABOVE, R.id.ln_content);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                        exerciseLayout.setLayoutParams(layoutParams);
                    }

                    // Set background
                    contentLayout.setBackgroundResource(R.drawable.game_viewpager_bg);

                    // Show the user information about the content of the view pager
                    attrText.setVisibility(View.VISIBLE);

                    // Show the pager and dot
                    viewPager.setVisibility(View.VISIBLE);
                    dotLayout.setVisibility(View.VISIBLE);

                    // flip the handle
                    handle.setVisibility(View.VISIBLE);
                    FlipAnimator.rotate(0, 180, handle);

                    // Hide more details
                    txtMoreDetails.setVisibility(View.GONE);

                    // Hide hint
                    if (detailedMode) {
                        hintsView.setVisibility(View.INVISIBLE);
                        playHintsView.setVisibility(View.INVISIBLE);
                        handGuidePlayHint.setVisibility(View.INVISIBLE);
                        circleBgPlayHint.setVisibility(View.INVISIBLE);
                    } else {
                        // Hide bottom view
                        layoutCircleProgress.setVisibility(View.INVISIBLE);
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
            // The animated close restores the hints and the score circle in onAnimationEnd. The
            // instant close used during setup does neither.
            if (!showWithoutAnimation) {
                final Animation slideOutBottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_bottom);
                contentLayout.startAnimation(slideOutBottom);
                slideOutBottom.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Hide the information about the content of the view pager
                        attrText.setVisibility(View.GONE);

                        // Hide the pager and dot
                        viewPager.setVisibility(View.GONE);
                        dotLayout.setVisibility(View.GONE);

                        // Background
                        contentLayout.setBackgroundResource(R.color.transparent);

                        // Hide the handle
                        handle.setVisibility(View.GONE);
                        txtMoreDetails.setVisibility(View.VISIBLE);

                        // The exercise block is re-centred, undoing the ABOVE rule added when the
                        // pager opened.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                        exerciseLayout.setLayoutParams(layoutParams);

                        // Show hint
                        updateHintViews();

                        // Bottom view
                        if (detailedMode) {
                            if (playHintsView != null && playHintsView.getVisibility() == View.VISIBLE) {
                                animatePlayHintHandGuide();
                            }
                        } else {
                            if (speechResult != null) {
                                updateNativenessScore();
                            }
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            } else {
                // Hide the information about the content of the view pager
                attrText.setVisibility(View.GONE);

                // Hide the pager and dot
                viewPager.setVisibility(View.GONE);
                dotLayout.setVisibility(View.GONE);

                // Background
                contentLayout.setBackgroundResource(R.color.transparent);

                // flip the handle
                FlipAnimator.rotate(180, 0, handle);
                handle.setVisibility(View.GONE);

                // Show more details
                txtMoreDetails.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the "you said / correct" panel after a scored attempt. It stays hidden when the
     * attempt was not decoded, when animate is false, outside detailed mode, or when there is no
     * speech result. refreshContent calls it with false to hide it.
     */
    private void showResultDetails(boolean animate, SpeechRecorderResult speechResult) {
        if (isCurrentAttemptInvalid() || !animate || !detailedMode || speechResult == null) {
            resultLayout.setVisibility(View.INVISIBLE);
            return;
        }

        resultLayout.setVisibility(View.VISIBLE);

        LinearLayout youSaidStress = (LinearLayout) findViewById(R.id.result_you_said_stress);
        LinearLayout correctStress = (LinearLayout) findViewById(R.id.result_correct_stress);
        LinearLayout youSaidSound = (LinearLayout) findViewById(R.id.result_you_said_sound);
        LinearLayout correctSound = (LinearLayout) findViewById(R.id.result_correct_sound);
        RelativeLayout layoutYouSaid = findViewById(R.id.layout_you_said);
        RelativeLayout layoutCorrectSound = findViewById(R.id.layout_correct_sound);

        switch (gameConfig.getExerciseType()) {
            case PRONUNCIATION:
                // RESULT
                typeGame.setText(getResources().getText(R.string.word_sound));
                youSaidStress.setVisibility(View.GONE);
                correctStress.setVisibility(View.GONE);

                List<Phoneme> results = gameResult == null ? new ArrayList<Phoneme>() : gameResult.getErrorPhonemes();

                // The sound comparison is only shown when exactly one phoneme is in error. Zero or
                // several errors hide the panel.
                if (results.size() <= 1 && !results.isEmpty()) {
                    String youSaid = "";
                    String correctSounds = "";

                    for (final Phoneme score : results) {
                        // Only errors whose arpabet type contains "-" can be split into a pair.
                        // Any other error hides the panel.
                        if (score.getErrorTypeArpabet().contains("-")
                                && score.getErrorType().split(" - ").length > 1
                                && score.getErrorTypeArpabet().split(" - ").length > 1) {
                            // ERROR TYPE
                            String[] errorType = score.getErrorType().split(" - ");
                            String youSaidError = errorType[1];
                            String correctError = errorType[0];

                            youSaid += youSaidError;
                            correctSounds += correctError;

                            tvResultYouSaid.setText(!StringUtils.isNullOrEmpty(youSaid) ? "/" + youSaid + "/" : "");
                            tvResultCorrectSound.setText(!StringUtils.isNullOrEmpty(correctSounds) ? "/" + correctSounds + "/" : "");

                            // ERROR TYPE ARPABET
                            final ImageView playRed = (ImageView) findViewById(R.id.iv_play_icon_red);
                            final ImageView playGreen = (ImageView) findViewById(R.id.play_icon_green);

                            String[] errorTypeArpabet = score.getErrorTypeArpabet().split(" - ");
                            String youSaidArpabet = "" + errorTypeArpabet[1];
                            String correctSoundArpabet = "" + errorTypeArpabet[0];

                            // A play icon is shown only when SoundCache holds a sample for that
                            // arpabet symbol. Otherwise it stays INVISIBLE and its click does
                            // nothing.
                            final Integer youSaidResId = getSoundResId(youSaidArpabet);
                            final Integer correctResId = getSoundResId(correctSoundArpabet);
                            playRed.setVisibility(youSaidResId != null ? View.VISIBLE : View.INVISIBLE);
                            playGreen.setVisibility(correctResId != null ? View.VISIBLE : View.INVISIBLE);

                            // Tapping anywhere in a row forwards the tap to that row's play icon,
                            // so the row and the icon share the same recording and playback guard.
                            layoutYouSaid.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    playRed.performClick();
                                }
                            });

                            layoutCorrectSound.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    playGreen.performClick();
                                }
                            });

                            // Play button(red)
                            playRed.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (youSaidResId != null) {
                                        // Playback is refused while recording or processing, so
                                        // the sample can't be captured into the attempt.
                                        if (recorder.isRecording() || recorder.isProcessing()) {
                                            return;
                                        }

                                        audioPlayer.playResource(youSaidResId, AudioPlayer.SoundType.ELSA_SOUND, new AudioPlayer.PlaybackListener() {
                                            @Override
                                            public void onComplete() {
                                                updateControls();
                                            }

                                            @Override
                                            public void onUpdate() {

                                            }

                                            @Override
                                            public void onStart() {
                                                updateControls();
                                            }
                                        });
                                    }
                                }
                            });

                            // Play button(green)
                            playGreen.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (correctResId != null) {
                                        if (recorder.isRecording() || recorder.isProcessing()) {
                                            return;
                                        }

                                        audioPlayer.playResource(correctResId, AudioPlayer.SoundType.ELSA_SOUND, new AudioPlayer.PlaybackListener() {
                                            @Override
                                            public void onComplete() {
                                                updateControls();
                                            }

                                            @Override
                                            public void onUpdate() {

                                            }

                                            @Override
                                            public void onStart() {
                                                updateControls();
                                            }
                                        });
                                    }
                                }
                            });

                            // An ALMOST_CORRECT score shows what was said in the "almost" colour.
                            // Any other score shows it in red.
                            if (scoreResult == AnswerScore.ALMOST_CORRECT) {
                                tvResultYouSaid.setTextColor(ContextCompat.getColor(this, R.color.color_speak_almost));
                                playRed.setImageResource(R.drawable.play_icon_yellow);
                            } else {
                                tvResultYouSaid.setTextColor(ContextCompat.getColor(this, R.color.red));
                                playRed.setImageResource(R.drawable.play_icon_red);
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
                // RESULT
                typeGame.setText(getResources().getText(R.string.word_stress));
                correctSound.setVisibility(View.GONE);
                youSaidSound.setVisibility(View.GONE);

                List<WordStressMarker> list = new ArrayList<>();
                List<WordStressMarker> defaultStress = getCurrentContent().getStressMarkers();

                // Spoken markers are only compared when the stream score is not incorrect.
                // Otherwise the list stays empty and the panel is hidden below.
                if (!StreamScoreType.isIncorrect(speechResult.getStreamScoreType())) {
                    list = filterStressMarkers(defaultStress, speechResult.getWordStressMarkers());
                }

                if (!StreamScoreType.isIncorrect(speechResult.getStreamScoreType()) && !list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        // There are only 10 bar views per row (char_*_0 to char_*_9), so markers
                        // past index 9 are dropped to stay inside the list bounds.
                        if (i < 10) {
                            String type = list.get(i).getScoreType().getScore();

                            // YOU SAID
                            if (type.equalsIgnoreCase(StressMarkerScoreType.HIGH.toString())) {
                                // A HIGH marker draws a stressed red bar and a LOW marker draws an
                                // unstressed red bar. Any other score type leaves that slot
                                // unchanged.
                                showBar(R.drawable.stress_bar_red, charYouSaidViews.get(i));
                            } else if (type.equalsIgnoreCase(StressMarkerScoreType.LOW.toString())) {
                                showBar(R.drawable.untress_bar_red, charYouSaidViews.get(i));
                            }
                        }
                    }

                    // CORRECT WORD
                    List<Integer> bars = buildCorrectStressBars(defaultStress, list);

                    if (!bars.isEmpty()) {
                        for (int j = 0; j < bars.size(); j++) {
                            if (j < 10) {
                                showBar(bars.get(j), charCorrectViews.get(j));
                            }
                        }
                    }
                } else {
                    // The images are cleared so old bars don't reappear the next time the panel is
                    // shown.
                    for (ImageView view : charYouSaidViews) {
                        view.setImageResource(0);
                    }

                    resultLayout.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    /**
     * Returns true when the marker lies in the same word, by matching word start and end, and its
     * syllable range falls inside an expected stressed range.
     */
    private boolean containsStress(List<WordStressMarker> defaultStress, WordStressMarker item) {
        for (final WordStressMarker stress : defaultStress) {
            if (item.getWordStartIndex() == stress.getWordStartIndex()
                    && item.getWordEndIndex() == stress.getWordEndIndex()
                    && item.getStartIndex() >= stress.getStartIndex()
                    && item.getEndIndex() <= stress.getEndIndex()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Keeps the spoken markers whose word range sits inside some expected marker's word range. It
     * loops over the expected markers first, so a spoken marker that matches several expected ones
     * is added once for each match.
     */
    private List<WordStressMarker> filterStressMarkers(List<WordStressMarker> defaultStress, List<WordStressMarker> list) {
        List<WordStressMarker> temp = new ArrayList<>();
        for (int i = 0; i < defaultStress.size(); i++) {
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).getWordStartIndex() >= defaultStress.get(i).getWordStartIndex()
                        && list.get(j).getWordEndIndex() <= defaultStress.get(i).getWordEndIndex()) {
                    temp.add(list.get(j));
                }
            }
        }

        return temp;
    }

    private void showBar(int soundResId, ImageView charView) {
        charView.setVisibility(View.VISIBLE);
        charView.setImageResource(soundResId);
    }

    /**
     * Builds the expected bar for each spoken marker: green stressed when it matches an expected
     * stress, otherwise green unstressed.
     */
    private List<Integer> buildCorrectStressBars(List<WordStressMarker> defaultStress, List<WordStressMarker> list) {
        List<Integer> result = new ArrayList<>();

        for (WordStressMarker marker : list) {
            if (containsStress(defaultStress, marker)) {
                result.add(R.drawable.stress_bar_green);
            } else {
                result.add(R.drawable.unstress_bar_green);
            }
        }

        return result;
    }

    /**
     * During playback the prompt shows the expected sounds or stress in green. On completion the
     * last result's colours are restored and the mic pointer is shown.
     */
    private void playReferenceFile(File file) {
        if (file.exists()) {
            audioPlayer.playFile(file, new AudioPlayer.PlaybackListener() {
                @Override
                public void onComplete() {
                    updateContentHighlight();
                    refreshContent(false, false);
                    updateControls();
                    updateRecordPointer(true);
                }

                @Override
                public void onStart() {
                    updateControls();
                    if (detailedMode) {
                        highlightContent(getCurrentContent().getPhonemes(), getCurrentContent().getStressMarkers(), true);
                    } else {
                        highlightAdvancedContent(true);
                    }
                }

                @Override
                public void onUpdate() {
                }
            });
        }
    }

    /**
     * After a hint plays, the ear guide is offered.
     */
    private void playHintFile(File file) {
        if (file.exists()) {
            if (eventLogger != null) {
                eventLogger.logHintPlayed(currentHint != null && currentHint.isAutoHint());
            }
            audioPlayer.playFile(file, new AudioPlayer.PlaybackListener() {
                @Override
                public void onComplete() {
                    updateControls();
                    animateEarHandGuide();
                }

                @Override
                public void onStart() {
                    updateControls();
                }

                @Override
                public void onUpdate() {
                }
            });
        }
    }

    /**
     * Resets the prompt before a new attempt or question. hideFeedback clears the excellent badge
     * and the result panel. resetText rebuilds the sentence spans from the expected content, which
     * drops any score colouring. Nothing happens when there is no current content or its sentence
     * is empty.
     */
    private void refreshContent(boolean hideFeedback, boolean resetText) {
        if (hideFeedback) {
            excellentCorrectFeedback.setVisibility(View.GONE);
            showResultDetails(false, null);
        }

        if (getCurrentContent() != null && !StringUtils.isNullOrEmpty(getCurrentContent().getSentence())) {
            // The text size is picked by sentence length. For example, 10 characters uses
            // game_content_size, 20 uses size_content_2_line, and 40 uses size_content_3_line.
            // Exactly 15 still counts as short and exactly 35 still counts as two-line, because
            // both tests are strict.
            int length = getCurrentContent().getSentence().length();
            Resources resources = getResources();
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    length > 35 ? resources.getDimension(R.dimen.size_content_3_line)
                    : length > 15 ? resources.getDimension(R.dimen.size_content_2_line)
                    : resources.getDimension(R.dimen.game_content_size));
            // This uses the same thresholds as contentView, so both modes show the sentence at the
            // same size when the toggle switches between them.
            contentViewAdvanced.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    length > 35 ? getResources().getDimension(R.dimen.size_content_3_line)
                    : length > 15 ? getResources().getDimension(R.dimen.size_content_2_line)
                    : getResources().getDimension(R.dimen.game_content_size));

            switch (gameConfig.getExerciseType()) {
                case PRONUNCIATION:
                    if (resetText) {
                        String sentence = getCurrentContent().getSentence();
                        SpannableString content = new SpannableString(sentence);
                        // Phoneme indices are inclusive. The span end is endIndex + 1 because
                        // Spannable ends are exclusive. Example: start 2, end 4 underlines
                        // characters 2 to 4. A phoneme with either index outside [0, length) is
                        // skipped, so it can't throw.
                        for (Phoneme phone : getCurrentContent().getPhonemes()) {
                            if (phone.getStartIndex() >= 0 && phone.getStartIndex() < length &&
                                    phone.getEndIndex() >= 0 && phone.getEndIndex() < length) {
                                content.setSpan(new UnderlineSpan(), phone.getStartIndex(), phone.getEndIndex() + 1, 0);
                            }
                        }
                        contentView.setText(content);
                        contentViewAdvanced.setText(sentence);
                        tvResultYouSaid.setText("");
                        tvResultCorrectSound.setText("");
                    }
                    break;
                case WORD_STRESS:
                case SENTENCE_STRESS:
                    // In the stress games the advanced view is always hidden, whatever the
                    // detailed-mode toggle says.
                    contentView.setVisibility(View.VISIBLE);
                    contentViewAdvanced.setVisibility(View.GONE);
                    List<WordStressMarker> markers = getCurrentContent().getStressMarkers();
                    if (resetText) {
                        applyDefaultStress(markers);
                    }
                    // The 20 stress bar views are hidden here so bars from a previous attempt
                    // don't stay visible on a fresh sentence.
                    if (resetText) {
                        for (ImageView charView : charCorrectViews) {
                            charView.setVisibility(View.GONE);
                        }
                        for (ImageView charView : charYouSaidViews) {
                            charView.setVisibility(View.GONE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Marks each expected stressed syllable as 1.5x, black and bold. An empty or null list leaves
     * the text untouched.
     */
    private void applyDefaultStress(List<WordStressMarker> markers) {
        if (markers == null || markers.size() <= 0) {
            return;
        }

        SpannableString content = new SpannableString(getCurrentContent().getSentence());

        for (WordStressMarker stress : markers) {
            int startIndex = 0;
            int endIndex;
            try {
                startIndex = stress.getStartIndex();
                // The marker end is inclusive, so one is added to get the exclusive span end. If
                // reading the indices throws, the end falls back to 0.
                endIndex = stress.getEndIndex() + 1;
            } catch (Exception e) {
                e.printStackTrace();
                endIndex = 0;
            }

            // Only the end is checked against the sentence length. A marker whose end goes past
            // the text is skipped.
            if (endIndex <= content.length()) {
                content.setSpan(new RelativeSizeSpan(1.5f), startIndex, endIndex, 0);
                content.setSpan(new ForegroundColorSpan(Color.BLACK), startIndex, endIndex, 0);
                content.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        contentView.setText(content);
    }

    /**
     * Like applyDefaultStress, but it colours by outcome. isDefault gives uniform green, as used
     * while the reference audio plays. Otherwise the colour comes from the marker's decision:
     * CORRECT is green, WARNING is the "almost" colour, and any other value is red. A marker with
     * no decision stays enlarged and bold but is not recoloured.
     */
    private void applyStressResult(List<WordStressMarker> markers, boolean isDefault) {
        if (CollectionUtils.isNullOrEmpty(markers)) {
            return;
        }

        SpannableString content = new SpannableString(getCurrentContent().getSentence());

        for (WordStressMarker stress : markers) {
            int startIndex = 0;
            int endIndex;
            try {
                startIndex = stress.getStartIndex();
                endIndex = stress.getEndIndex() + 1;
            } catch (Exception e) {
                e.printStackTrace();
                endIndex = 0;
            }

            if (endIndex <= content.length()) {
                content.setSpan(new RelativeSizeSpan(1.5f), startIndex, endIndex, 0);

                if (isDefault) {
                    content.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darker_green)), startIndex, endIndex, 0);
                } else {
                    DecisionScoreType decisionScoreType = stress.getDecisionScoreType();
                    if (decisionScoreType != null) { // For stress colors
                        int scoreColor = decisionScoreType == DecisionScoreType.CORRECT ?
                                getResources().getColor(R.color.darker_green) :
                                (decisionScoreType == DecisionScoreType.WARNING ?
                                        getResources().getColor(R.color.color_speak_almost) :
                                        getResources().getColor(R.color.red));

                        content.setSpan(new ForegroundColorSpan(scoreColor), startIndex, endIndex, 0);
                    }
                }

                content.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        contentView.setText(content);
    }

    /**
     * Applies per-sound or per-stress colouring to contentView, depending on the exercise type.
     * The PRONUNCIATION branch ignores markers and the stress branches ignore phonemes, so callers
     * pass an empty list for the unused one.
     */
    private void highlightContent(List<Phoneme> phonemes, List<WordStressMarker> markers, boolean isDefault) {
        int length = getCurrentContent().getSentence().length();

        switch (gameConfig.getExerciseType()) {
            case PRONUNCIATION:
                // for sound underline
                Spannable spannable = new SpannableString(getCurrentContent().getSentence());

                for (Phoneme phone : phonemes) {
                    if (phone.getStartIndex() >= 0 && phone.getStartIndex() < length &&
                            phone.getEndIndex() >= 0 && phone.getEndIndex() < length) {
                        spannable.setSpan(new UnderlineSpan(), phone.getStartIndex(), phone.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        if (isDefault) {
                            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darker_green)), phone.getStartIndex(), phone.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            // NO_SCORE phonemes keep the underline but get no colour. NORMAL is
                            // green, WARNING is the "almost" colour, and anything else is red.
                            if (phone.getScoreType() != PhonemeScoreType.NO_SCORE) { // For sound colors
                                int scoreColor = phone.getScoreType() == PhonemeScoreType.NORMAL ?
                                        getResources().getColor(R.color.darker_green) :
                                        (phone.getScoreType() == PhonemeScoreType.WARNING ?
                                                getResources().getColor(R.color.color_speak_almost) :
                                                getResources().getColor(R.color.red));

                                spannable.setSpan(new ForegroundColorSpan(scoreColor), phone.getStartIndex(), phone.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                }

                contentView.setText(spannable);
                break;
            case WORD_STRESS:
            case SENTENCE_STRESS:
                applyStressResult(markers, isDefault);
                break;
        }
    }

    /**
     * Fills the non-detailed view. When isDefault is set, every expected sound is underlined in
     * green. Otherwise decoded words are underlined and the scored phonemes are coloured. Without
     * a gameResult this returns before setText, so the previous text stays.
     */
    private void highlightAdvancedContent(boolean isDefault) {
        int length = getCurrentContent().getSentence().length();
        Spannable spannable = new SpannableString(getCurrentContent().getSentence());

        if (isDefault) {
            // For sound underline
            for (Phoneme phone : getCurrentContent().getPhonemes()) {
                if (phone.getStartIndex() >= 0 && phone.getStartIndex() < length &&
                        phone.getEndIndex() >= 0 && phone.getEndIndex() < length) {
                    spannable.setSpan(new UnderlineSpan(), phone.getStartIndex(), phone.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darker_green)), phone.getStartIndex(), phone.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } else {
            if (gameResult == null) {
                return;
            }

            if (speechResult != null) {
                for (WordFeedbackResult fedBack : speechResult.getWordFeedbackResults()) {
                    if (fedBack.isDecoded()) {
                        // Word end indices are inclusive and are clamped to the sentence. Example:
                        // length 10 with end 12 gives 10, and end 5 gives 6.
                        int endIndex = (fedBack.getEndIndex() >= length) ? length : (fedBack.getEndIndex() + 1);
                        spannable.setSpan(new UnderlineSpan(), fedBack.getStartIndex(), endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            // Phonemes outside the sentence, or with NO_SCORE, are skipped. The colour mapping
            // matches highlightContent.
            for (Phoneme score : gameResult.getScoredPhonemes()) {
                if (score.getStartIndex() < 0 || score.getStartIndex() >= length ||
                        score.getEndIndex() < 0 || score.getEndIndex() >= length ||
                        score.getScoreType() == PhonemeScoreType.NO_SCORE)
                    continue;

                int scoreColor = score.getScoreType() == PhonemeScoreType.NORMAL ?
                        getResources().getColor(R.color.darker_green) :
                        (score.getScoreType() == PhonemeScoreType.WARNING ?
                                getResources().getColor(R.color.color_speak_almost) :
                                getResources().getColor(R.color.red));

                spannable.setSpan(new ForegroundColorSpan(scoreColor), score.getStartIndex(), score.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        contentViewAdvanced.setText(spannable);
    }

    /**********
     * UTILS *
     **********/

    @Override
    public void updateControls() {
        // Every control is derived from three things: recording, playback and attemptCount.
        // Nothing changes while paused.
        if (paused) {
            return;
        }

        updateHintViews();

        boolean isRecording = isRecorderBusy();
        boolean isPlaying = audioPlayer.isPlaying();

        recordButton.setImageRes(isRecording ? R.drawable.game_mic_recording_selector : R.drawable.game_mic_selector);
        recordButton.setEnabled(!isPlaying);
        recordButton.setVisibility(recorder.isProcessing() ? View.GONE : View.VISIBLE);

        refreshSpeakerButton();

        // The ear and skip buttons appear only after at least one attempt. Skip also waits until
        // nothing is recording or playing.
        playButton.setVisibility(!isRecording && attemptCount > 1 ? View.VISIBLE : View.INVISIBLE);
        playButton.setImageResource(R.drawable.game_ear_selector);
        playButton.setEnabled(!isRecording && !isPlaying);

        skipButtonLayout.setVisibility(!isRecording && !isPlaying && attemptCount > 1 ? View.VISIBLE : View.INVISIBLE);
        skipButtonLayout.setEnabled(!isRecording && !isPlaying && attemptCount > 1);
        skipButton.setEnabled(!isRecording && !isPlaying && attemptCount > 1);
        skipText.setEnabled(!isRecording && !isPlaying && attemptCount > 1);

        stopPlayHint.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public int getLessonPosition() {
        return getPositionInLesson();
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public GameConfig getGameConfig() {
        return gameConfig;
    }

    @Override
    public String getScreenName() {
        return "Elsa Curriculum Game Screen";
    }

    @Override
    protected String getScreenTag() {
        return GameScreenTags.getCurriculumTag();
    }

    @Override
    public List<TranscriptArpabet> getTranscriptArpabet() {
        return getCurrentContent().getTranscriptionArpabet();
    }

    @Override
    public List<WordStressMarker> getStressMarkers() {
        // Only WORD_STRESS supplies stress markers here. Other types get an empty list.
        return (exerciseType == ExerciseType.WORD_STRESS && getCurrentContent() != null) ? getCurrentContent().getStressMarkers() : new ArrayList<WordStressMarker>();
    }

    @Override
    public List<Phoneme> getExpectedPhonemes() {
        return (exerciseType == ExerciseType.PRONUNCIATION) ? getCurrentContent().getPhonemes() : new ArrayList<Phoneme>();
    }

    // Call back from the result of recording audio..
    @Override
    public void onSpeechResult(SpeechRecorderResult result) {
        speechResult = result;
        // attemptCount goes up before any early return. After the first recording it exceeds 1,
        // which enables the ear and skip buttons.
        attemptCount += 1;
        gameResult = new GameResult(new GenericContent(getCurrentContent().getSentence(), getCurrentContent().getStressMarkers(), getCurrentContent().getPhonemes()),
                gameConfig.getExerciseType(),
                speechResult,
                exerciseType.isPronunciationExercise() ? eventLogger : null);

        Boolean isNoisy;
        // isNoisy is false or true for pronunciation and null for other games, so the logger can
        // tell "not checked" from "quiet".
        if (gameConfig.getExerciseType() == ExerciseType.PRONUNCIATION) {
            isNoisy = false;
            if (gameResult.isNotDecoded()) {
                MessageToaster.showMessage(getResources().getString(result.isSentenceDecoded() ? R.string.elsa_didnt_hear : R.string.sentence_not_decoded_error));
            } else if (NoiseChecker.isTooNoisy(result.getSnr(), gameResult.getDetailedScore())) {
                isNoisy = true;
                MessageToaster.showMessage(getResources().getString(R.string.background_too_noisy));
            }
        } else {
            // An undecoded word-stress attempt stops here. It plays the incorrect sound and resets
            // the text, and it is neither scored, saved nor logged.
            if (gameConfig.getExerciseType() == ExerciseType.WORD_STRESS && gameResult.isNotDecoded()) {
                MessageToaster.showMessage(getResources().getString(result.isSentenceDecoded() ? R.string.elsa_didnt_hear : R.string.sentence_not_decoded_error));
                playScoreSound(AnswerScore.INCORRECT);
                refreshContent(true, true);

                return;
            }
            isNoisy = null;
        }

        // Set the score
        scoreResult = detailedMode ? gameResult.getDetailedScore() : gameResult.getSimpleScore();

        // incorrectCount feeds buildHint, so each non-correct attempt can move to a further hint.
        if (scoreResult != AnswerScore.CORRECT) {
            incorrectCount += 1;
        }

        // Show the word feedback
        showWordFeedback(playbackController.getWordData(getCurrentContent().getSentence()), currentIndex, getCurrentContent().getSentence(), gameResult);

        // Update the hint..
        updateHintViews();

        trackHintShown();

        // Update the content highlight
        updateContentHighlight();

        // Update the nativeness score
        updateNativenessScore();

        // Play the sound
        playScoreSound(scoreResult);

        String text = getCurrentContent().getSentence();
        WordFeedback feedback = playbackController.getWordFeedback(text);
        saveWordResult(feedback != null ? feedback.getScoreDetails() : null, currentIndex, getCurrentContent().getSentence(), scoreResult.getScoreType(), gameResult.getStressResults(), gameResult.getScoredPhonemes(), gameResult.getResultDetails());

        // Log the speech result
        eventLogger.logSpeechResult(feedback, text, gameResult, speechResult, playbackController.getRecordingInfo(), isNoisy);
    }

    /**
     * A manual attempt builds a result with no speech data and always counts as incorrect.
     * Otherwise it is a retry: only the second and later retries add an attempt, so a single retry
     * does not unlock skip.
     */
    @Override
    public boolean handleAttempt(boolean manualClicked) {
        if (manualClicked) {
            gameResult = new GameResult(new GenericContent(getCurrentContent().getSentence(), getCurrentContent().getStressMarkers(), getCurrentContent().getPhonemes()), gameConfig.getExerciseType());
            attemptCount += 1;
            incorrectCount += 1;

            // Update the result
            showWordFeedback(playbackController.getWordData(getCurrentContent().getSentence()), currentIndex, getCurrentContent().getSentence(), gameResult);
            this.scoreResult = gameResult.getDetailedScore();

            // Update the hint..
            updateHintViews();

            trackHintShown();

            // Update the content highlight
            updateContentHighlight();

            // Play the sound
            playScoreSound(gameResult.getDetailedScore());

            String sentence = getCurrentContent().getSentence();
            WordFeedback feedback = playbackController.getWordFeedback(sentence);
            // Manual results save the expected phonemes and empty details, since there is no
            // recognised audio.
            saveWordResult(feedback != null ? feedback.getScoreDetails() : null, currentIndex, getCurrentContent().getSentence(), scoreResult.getScoreType(), gameResult.getStressResults(), gameResult.getPhonemeResults(), gameResult.getEmptyResultDetails());

            // Log the result
            eventLogger.logManualResult(playbackController.getWordFeedback(sentence), sentence, gameResult, playbackController.getRecordingInfo());

            return true;
        }

        retryCount += 1;

        if (retryCount >= 2) {
            attemptCount += 1;
        }

        updateControls();
        return false;
    }

    /**
     * The result UI is finished only after the score sound completes, so the ear button, hints and
     * panel appear after the sound.
     */
    private void playScoreSound(AnswerScore score) {
        audioPlayer.playSound(ScoreSoundMapper.getSoundFor(score), AudioPlayer.SoundType.SYSTEM_SOUND, new AudioPlayer.PlaybackListener() {
            @Override
            public void onComplete() {
                refreshNavigationBar();
                updateControls();

                playButton.setVisibility(View.VISIBLE);
                if (score != null) {
                    switch (score) {
                        case CORRECT:
                            if (!isReviewMode()) {
                                animateSkipHandGuide();
                            }

                            excellentCorrectFeedback.setVisibility(detailedMode ? View.VISIBLE : View.GONE);
                            break;
                        case ALMOST_CORRECT:
                        case INCORRECT:
                            PreferenceManager preferenceManager = GlobalContext.get(GlobalContext.PREFS);
                            if (!isSkipHidden() && !preferenceManager.isMoveOnMessageShown()) {
                                // The move-on prompt is shown once per install, and only from the
                                // fourth attempt. Example: attemptCount 4 means three recorded
                                // attempts on this question.
                                if (attemptCount >= 4) {
                                    skipText.setVisibility(View.VISIBLE);
                                    MessageToaster.showLongMessage(getString(R.string.move_on_description));
                                    preferenceManager.setMoveOnMessageShown(true);
                                }
                            }

                            // Show the play hint hand guide
                            if (playHintsView.getVisibility() == View.VISIBLE) {
                                animatePlayHintHandGuide();
                            }

                            // A result that arrived with lost packets also warns about the
                            // connection.
                            if (speechResult != null && speechResult.getLostPackets() >= 1) {
                                MessageToaster.showMessage(getString(R.string.network_connection_alert));
                            }

                            showResultDetails(true, speechResult);
                            break;
                    }
                }
            }

            @Override
            public void onUpdate() {

            }

            @Override
            public void onStart() {

            }
        });
    }
}
