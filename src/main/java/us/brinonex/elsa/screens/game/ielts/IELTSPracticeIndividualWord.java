package us.brinonex.elsa.screens.game.ielts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import us.brinonex.elsa.api.content.server.MapUtility;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.game.Game;
import us.brinonex.elsa.score.GameScoreCalculator;
import us.brinonex.elsa.score.ScoreType;
import us.brinonex.elsa.screens.game.helper.GameScreenHelper;
import us.brinonex.elsa.screens.game.helper.UIHelper;
import us.brinonex.elsa.sound.CachedSounds;
import us.brinonex.elsa.sound.MusicHolder;
import us.brinonex.elsa.sound.SoundPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import us.brinonex.elsa.R;
import us.brinonex.elsa.contents.model.Challenge.Description;
import us.brinonex.elsa.api.content.server.model.Exercise;
import us.brinonex.elsa.api.content.server.model.GenericContent;
import us.brinonex.elsa.api.content.server.model.SpeakingContent;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType;
import us.brinonex.elsa.speech.api.model.receiver.SpeechRecorderResult;
import us.brinonex.elsa.api.speech.server.model.receiver.TranscriptArpabet;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.game.GameBaseActivity;
import us.brinonex.elsa.screens.game.base.GameInterface;
import us.brinonex.elsa.screens.game.curriculum.fragment.DefinitionFragment;
import us.brinonex.elsa.screens.game.curriculum.fragment.ExampleFragment;
import us.brinonex.elsa.screens.game.curriculum.fragment.IPAFragment;
import us.brinonex.elsa.screens.game.curriculum.fragment.IllustrationFragment;
import us.brinonex.elsa.screens.game.curriculum.fragment.YoutubeVideoFragment;
import us.brinonex.elsa.screens.game.curriculum.helper.SwipeDetector;
import us.brinonex.elsa.screens.widget.WaveVisualizer.RecordButton;
import us.brinonex.elsa.user.Language;
import us.brinonex.elsa.utils.DotProgressBar;
import us.brinonex.elsa.utils.LocaleHelper;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Practice screen for one word: plays the reference audio, records the learner, colours each
 * phoneme span by score and returns the new score to the caller when closed.
 */
public class IELTSPracticeIndividualWord extends GameBaseActivity implements GameInterface, View.OnClickListener, ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private TextView attrView;
    private LinearLayout dotLayout;
    private ImageView handle;
    private LinearLayout contentLayout;
    private RecordButton recordButton;
    private ImageView playButton;
    private TextView moreDetailsView;
    private TextView contentView;
    private SpeakingContent speakingContent;
    private GameScreenHelper recordingManager;
    private UIHelper feedbackController;
    private SpeechRecorderResult lastResult;
    private int totalScore;
    private TextView totalScoreView;
    private TextView hintsView;
    private View hintsLayout;
    private ImageView excellentFeedbackIcon;
    private final List<String> pages = new ArrayList<>();
    private String basePath;
    private LinearLayout skipButtonLayout;
    private ImageView skipButton;
    private Gson gson;
    private Integer youSaidSoundId;
    private Integer correctSoundId;
    private ImageView greenPlayIcon;
    private ImageView redPlayIcon;
    private TextView youSaidView;
    private TextView correctSoundView;
    private View resultLayout;
    private boolean isStopped = false;
    private int questionIndex = 0;
    private int exerciseId = 0;
    private View exerciseLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_ielts_practice_individual_word_screen);
        bindViews();
        initData();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        totalScoreView = findViewById(R.id.total_score_view);
        findViewById(R.id.bt_close).setOnClickListener(this);
        hintsLayout = findViewById(R.id.hints_layout);
        hintsLayout.setOnClickListener(this);
        hintsView = findViewById(R.id.hints_view);
        excellentFeedbackIcon = findViewById(R.id.iv_excellent_correct_feedback);
        DotProgressBar dotProgressBar = findViewById(R.id.dot_progress_bar);
        dotProgressBar.setDotColor(R.color.black);

        contentView = findViewById(R.id.content_view);
        exerciseLayout = findViewById(R.id.exercise_layout);
        exerciseLayout.setOnClickListener(this);

        correctSoundView = findViewById(R.id.tv_result_correct_sound);
        youSaidView = findViewById(R.id.tv_result_you_said);
        resultLayout = findViewById(R.id.ln_result);
        redPlayIcon = findViewById(R.id.iv_play_icon_red);
        greenPlayIcon = findViewById(R.id.play_icon_green);
        findViewById(R.id.layout_you_said).setOnClickListener(this);
        findViewById(R.id.layout_correct_sound).setOnClickListener(this);

        contentLayout = findViewById(R.id.ln_content);
        viewPager = findViewById(R.id.view_pager);
        // A limit of 10 is above the number of page kinds the adapter can add, so every page
        // fragment stays alive and is not rebuilt while swiping.
        viewPager.setOffscreenPageLimit(10);
        viewPager.addOnPageChangeListener(this);
        attrView = findViewById(R.id.tv_attr);
        dotLayout = findViewById(R.id.ln_dot);
        handle = findViewById(R.id.handle);
        handle.setOnClickListener(this);
        moreDetailsView = findViewById(R.id.txtMoreDetails);
        moreDetailsView.setOnClickListener(this);

        recordButton = findViewById(R.id.record_button);
        recordButton.setImageResId(R.drawable.game_mic_selector);
        recordButton.setRecorderWavColor(R.color.mic_recorder_green_wav_color);
        recordButton.setOnClickListener(this);
        // A long press goes the same way as a tap and returns true, so the click listener does not
        // fire a second time after it.
        recordButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                onRecordClick();
                return true;
            }
        });

        playButton = findViewById(R.id.play_button);
        playButton.setOnClickListener(this);

        skipButtonLayout = findViewById(R.id.skip_button_layout);
        skipButton = findViewById(R.id.skip_button);
        skipButtonLayout.setOnClickListener(this);

        RelativeLayout gestureLayout = findViewById(R.id.gesture_layout);
        SwipeDetector swipeGestureListener = new SwipeDetector(this);
        gestureLayout.setOnTouchListener(swipeGestureListener);
        swipeGestureListener.setSwipeListener(new SwipeDetector.OnSwipeListener() {
            @Override
            public void onSwipeLeft() {
            }

            @Override
            public void onSwipeRight() {
            }

            @Override
            public void onSwipeTop() {
                slideInBottomSheet();
            }

            @Override
            public void onSwipeBottom() {
                slideOutBottomSheet();
            }
        });
    }

    private void initData() {
        gson = new Gson();
        Intent intent = getIntent();
        // -1 marks a missing extra; getExerciseId and getQuestionIndex report it as 0.
        exerciseId = intent.getIntExtra("reference.exercise.id", -1);
        questionIndex = intent.getIntExtra("question.index.key", -1);
        speakingContent = findSpeakingContent(exerciseId);
        feedbackController = new UIHelper(this, this, findViewById(android.R.id.content));
        recordingManager = new GameScreenHelper(this, summaryTracker, player, recorderHelper, feedbackController);

        totalScore = intent.getIntExtra("highlight.word.score", 0);
        totalScoreView.setText(String.valueOf(totalScore));

        // The trailing separator lets relative audio, hint and image paths be appended directly to
        // basePath.
        basePath = AppDirectoryPath.APP_MODULES_DIRECTORY_PATH + File.separator + intent.getStringExtra("resource.path") + File.separator;

        // The excellent icon and the hint button are exclusive: a score equal to the maximum shows
        // the icon and hides the hints.
        excellentFeedbackIcon.setVisibility(totalScore == maxScore() ? View.VISIBLE : View.GONE);

        hintsLayout.setVisibility(totalScore == maxScore() ? View.GONE : View.VISIBLE);

        hintsView.setText(StringUtils.isNullOrEmpty(speakingContent.getGlobalHint()) ? "" : speakingContent.getGlobalHint());

        int[] scoreOfPhonemesArray = intent.getIntArrayExtra("score.of.phonemes.inside.link.array");
        // Score i is paired with phoneme i, so the colours are applied only when the array has
        // exactly one entry per phoneme; otherwise the sentence keeps its plain text.
        if (scoreOfPhonemesArray != null && scoreOfPhonemesArray.length == speakingContent.getPhonemes().size()) {
            colorSentenceByScores(scoreOfPhonemesArray);
        }
        // Update phoneme feedback
        String phonemeFeedback = intent.getStringExtra("ielts.phoneme.feedback");
        // A missing extra gives a null list, which showPhonemeFeedback handles by hiding the
        // result row.
        List<Phoneme> phonemeList = gson.fromJson(phonemeFeedback, new TypeToken<List<Phoneme>>() {
        }.getType());
        showPhonemeFeedback(phonemeList);

        PracticePagesAdapter adapter = new PracticePagesAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // The dots are drawn after the adapter is built because the adapter constructor is what
        // fills pages.
        updateDots(pages.size(), 0);
        summaryTracker.onNextQuestionShown(speakingContent != null ? speakingContent.getSentence() : "");
    }

    /**
     * Returns the speaking content of the first exercise whose id matches, or null when the
     * config, lesson or exercise list is missing or nothing matches.
     */
    private SpeakingContent findSpeakingContent(int id) {
        Game gameConfig = this.currentGame;
        if (gameConfig == null || gameConfig.getGameData() == null
                || gameConfig.getGameData().getExercises() == null) {
            return null;
        }

        for (Exercise exercise : gameConfig.getGameData().getExercises()) {
            if (exercise.getId() == id) {
                return exercise.getSpeakingContent();
            }
        }

        return null;
    }

    /**
     * The maximum is every phoneme at the NORMAL score; for example five phonemes give five times
     * NORMAL's score.
     */
    private int maxScore() {
        return speakingContent.getPhonemes().size() * PhonemeScoreType.NORMAL.getScore();
    }

    @Override
    public void onPageSelected(int position) {
        updateDots(pages.size(), position);
    }

    /**
     * Six dot views exist; every dot is reset to white and hidden, then at most the first dotCount
     * are shown and only the selected one, when it has a dot, is drawn gray.
     */
    private void updateDots(int dotCount, int currentDot) {
        ImageView dot_0 = findViewById(R.id.dot_0);
        ImageView dot_1 = findViewById(R.id.dot_1);
        ImageView dot_2 = findViewById(R.id.dot_2);
        ImageView dot_3 = findViewById(R.id.dot_3);
        ImageView dot_4 = findViewById(R.id.dot_4);
        ImageView dot_5 = findViewById(R.id.dot_5);
        ImageView[] imageViews = new ImageView[]{dot_0, dot_1, dot_2, dot_3, dot_4, dot_5};

        // Reset
        for (ImageView image : imageViews) {
            image.setImageResource(R.drawable.dot_white);
            image.setVisibility(View.GONE);
        }

        // Set active dots
        for (int index = 0; index < Math.min(dotCount, imageViews.length); index++) {
            imageViews[index].setVisibility(View.VISIBLE);
        }
        if (currentDot < imageViews.length) {
            imageViews[currentDot].setImageResource(R.drawable.dot_gray);
        }
        TextView tvAttr = findViewById(R.id.tv_attr);
        tvAttr.setText(getPageTitle(currentDot));
    }

    /**
     * Returns null for an index outside pages or an unknown page name, which leaves the title text
     * empty.
     */
    private String getPageTitle(int index) {
        if (index >= 0 && index < pages.size()) {
            switch (pages.get(index)) {
                case "PAGE_VIDEO": {
                    return getString(R.string.video_tutorial);
                }
                // The localized video uses the same title as the plain video.
                case "PAGE_VIDEO_I18N": {
                    return getString(R.string.video_tutorial);
                }
                case "PAGE_TRANSCRIPT": {
                    return getString(R.string.test_ipa);
                }
                case "PAGE_DESCRIPTION_EN":
                case "PAGE_DESCRIPTION_MOTHER_TONGUE": {
                    return getString(R.string.test_definition);
                }
                case "PAGE_ILLUSTRATION": {
                    return getString(R.string.test_illustration);
                }
                case "PAGE_EXAMPLE": {
                    return getString(R.string.test_example);
                }
            }
        }
        return null;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exercise_layout: {
                playExerciseAudio();
                break;
            }
            case R.id.layout_correct_sound: {
                playCorrectSound();
                break;
            }
            case R.id.layout_you_said: {
                playYouSaidSound();
                break;
            }
            case R.id.bt_close:{
                onBackPressed();
                break;
            }
            case R.id.handle: {
                slideOutBottomSheet();
                break;
            }
            case R.id.txtMoreDetails: {
                slideInBottomSheet();
                break;
            }
            case R.id.record_button: {
                onRecordClick();
                break;
            }
            case R.id.play_button: {
                playVoiceRecorder();
                break;
            }
            case R.id.hints_layout: {
                playHintAudio();
                break;
            }
            case R.id.skip_button_layout: {
                onBackPressed();
                break;
            }
        }
    }

    private void slideInBottomSheet() {
        // Returns early when the sheet is already open, so a second swipe up or tap does not
        // replay the animation or report details shown again.
        if (viewPager.getVisibility() == View.VISIBLE) {
            return;
        }
        if(summaryTracker != null) {
            summaryTracker.onMoreButtonPress();
        }

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_in_bottom);
        contentLayout.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The exercise block is moved above the content at the start of the animation so
                // it does not overlap the sheet as it slides in.
                RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                par.addRule(RelativeLayout.ABOVE, R.id.ln_content);
                par.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                exerciseLayout.setLayoutParams(par);
                setExpandedState(true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void slideOutBottomSheet() {
        // Returns early when the sheet is already closed; prepareResult calls this on every record
        // tap.
        if (viewPager.getVisibility() == View.GONE) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_out_bottom);
        contentLayout.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The layout is restored only when the slide-out ends, so the pager stays visible
                // while it animates away.
                RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                par.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                exerciseLayout.setLayoutParams(par);
                setExpandedState(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Expanded shows the pager, title, dots and handle and hides the more-details link; collapsed
     * is the exact opposite, and the pager visibility is what the slide methods test.
     */
    private void setExpandedState(boolean expanded) {
        contentLayout.setBackgroundResource(expanded ? R.color.blue_view_pager : R.color.transparent);
        attrView.setVisibility(expanded ? View.VISIBLE : View.GONE);
        handle.setVisibility(expanded ? View.VISIBLE : View.GONE);
        viewPager.setVisibility(expanded ? View.VISIBLE : View.GONE);
        dotLayout.setVisibility(expanded ? View.VISIBLE : View.GONE);
        moreDetailsView.setVisibility(expanded ? View.GONE : View.VISIBLE);
    }

    @Override
    public void updateButtonVisibility() {
        // After onStop no recorder callback may touch the views; onResume clears the flag.
        if (isStopped) {
            return;
        }

        boolean isRecording = isRecorderActive();
        if (!isRecording) {
            feedbackController.hideDotProgress();
        }
        recordButton.setImageRes(isRecording ? R.drawable.game_mic_recording_selector : R.drawable.game_mic_selector);
    }

    private void playVoiceRecorder() {
        // Playback of the user's recording is refused while recording, so the file being written
        // is never played.
        if (recorderHelper.isRecording()) {
            return;
        }

        summaryTracker.onUserPlaybackButtonPress();
        // Only one recording file is kept, at a fixed path, so this always plays the latest
        // attempt.
        File file = new File(AppDirectoryPath.USER_PRACTICE_SPEECH_PATH);
        if (file.exists()) {
            player.playSound(file, new SoundPlayer.SoundPlayerCallback() {
                @Override
                public void onStart() {
                    disableControls();
                }

                @Override
                public void onUpdate() {
                }

                @Override
                public void onFinished() {
                    enableControls();
                }
            });
        } else {
            AlertUtils.showToast(getString(R.string.curriculum_no_voice_recorder));
        }
    }

    private void playHintAudio() {
        if (!player.isPlaying()) {
            File hintAudioFile = new File(getHintAudioPath());
            if (hintAudioFile.exists()) {
                player.playSound(hintAudioFile, new SoundPlayer.SoundPlayerCallback() {
                    @Override
                    public void onStart() {
                        disableControls();
                    }

                    @Override
                    public void onUpdate() {
                    }

                    @Override
                    public void onFinished() {
                        enableControls();
                    }
                });
            } else {
                AlertUtils.showToast("Audio file not found");
            }
        }
    }

    private void playExerciseAudio() {
        // Refused while recording or processing, so the reference audio does not mix into the
        // microphone input.
        if (recorderHelper.isRecording() || recorderHelper.isProcessing()) {
            return;
        }
        summaryTracker.onNativeSpeakerPlayButtonPress();

        //play audio
        File file = new File(getAudioPath());
        if (file.exists()) {
            player.playSound(file, new SoundPlayer.SoundPlayerCallback() {
                @Override
                public void onStart() {
                    // The sentence turns green for the length of the reference audio and goes back
                    // to the default colours when it finishes.
                    highlightSentenceGreen();
                    disableControls();
                }

                @Override
                public void onUpdate() {
                }

                @Override
                public void onFinished() {
                    resetSentenceColors();
                    enableControls();
                }
            });
        } else {
            AlertUtils.showToast("missing this file in json data");
        }
    }

    /**
     * Each tap toggles: the first starts recording, the next one stops it, unless a stop or
     * processing is already in progress, in which case the tap only resets the screen.
     */
    private void onRecordClick() {
        // The screen is reset before either branch so old colours, hints and the open sheet are
        // cleared for the new attempt.
        prepareResult();
        String sentence = speakingContent.getSentence();
        if (!recorderHelper.isRecording()) {
            recordingManager.startRecording(sentence);
        } else if (!recorderHelper.isProcessing() && !recorderHelper.isStopping()) {
            recordingManager.stopRecording(sentence);
            // The record button stays disabled until onRecordingFinished or showResult enables the
            // controls again.
            recordButton.setEnabled(false);
        }
    }

    @Override
    public int getExerciseId() {
        return exerciseId == -1 ? 0 : exerciseId;
    }

    @Override
    public int currentExerciseIndex() {
        return questionIndex == -1 ? 0 : questionIndex;
    }

    @Override
    public Game currentGame() {
        return currentGame;
    }

    @Override
    public void onStartShowingDotProgress() {
    }

    /**
     * The layout_correct_sound click plays youSaidSoundId, which showPhonemeFeedback fills from
     * the first half of the error key, the expected sound.
     */
    private void playCorrectSound() {
        if (youSaidSoundId == null) {
            return;
        }
        if (recorderHelper.isRecording() || recorderHelper.isProcessing()) {
            return;
        }

        player.playSound(youSaidSoundId, SoundPlayer.SoundType.ELSA_SOUND, new SoundPlayer.SoundPlayerCallback() {
            @Override
            public void onStart() {
                disableControls();
            }

            @Override
            public void onFinished() {
                enableControls();
            }

            @Override
            public void onUpdate() {

            }
        });
    }

    /**
     * The layout_you_said click plays correctSoundId, which showPhonemeFeedback fills from the
     * second half of the error key, what the user said.
     */
    private void playYouSaidSound() {
        if (correctSoundId == null) {
            return;
        }
        if (recorderHelper.isRecording() || recorderHelper.isProcessing()) {
            return;
        }

        player.playSound(correctSoundId, SoundPlayer.SoundType.ELSA_SOUND, new SoundPlayer.SoundPlayerCallback() {
            @Override
            public void onStart() {
                disableControls();
            }

            @Override
            public void onFinished() {
                enableControls();
            }

            @Override
            public void onUpdate() {

            }
        });
    }

    /**
     * Order matters: the result is kept for sendResult, scored, stored in history, then the sound,
     * colours, total, controls and phoneme feedback are updated before the result is logged.
     */
    @Override
    public void onStreamFinished(SpeechRecorderResult speechRecorderResult) {
        lastResult = speechRecorderResult;
        String transcript = speakingContent.getSentence();
        GenericContent content = new GenericContent(transcript, speakingContent.getStressMarkers(), speakingContent.getPhonemes());
        GameScoreCalculator gameResult = new GameScoreCalculator(content, currentGame.getGameType(), speechRecorderResult, summaryTracker);
        ScoreType answerScore = gameResult.getScoreType();
        updateResultEntry(recordingManager.getStreamId(speakingContent.getSentence()), 0, transcript, gameResult);
        playFeedbackSound(answerScore);
        colorSentenceByScore(gameResult.getScoredPhonemes());
        updateTotalScore(gameResult.getScoredPhonemes());
        showResult(answerScore);
        // Only recorded phonemes lying on the same character range as an expected phoneme are kept
        // for feedback.
        List<Phoneme> phonemes = matchPhonemes(speakingContent.getPhonemes(), speechRecorderResult.getPhonemes());
        showPhonemeFeedback(phonemes);
        String currentWord = speakingContent.getSentence();
        summaryTracker.onStreamFinished(recordingManager.getStreamInitInfo(currentWord), currentWord, gameResult, speechRecorderResult,
                recordingManager.getAverageUploadSpeed());
    }

    private void showResult(ScoreType answerScore) {
        feedbackController.hideDotProgress();
        playButton.setVisibility(View.VISIBLE);
        skipButtonLayout.setVisibility(View.VISIBLE);
        enableControls();
        // A CORRECT answer shows the excellent icon and hides the hints; any other answer does the
        // reverse.
        hintsLayout.setVisibility(answerScore == ScoreType.CORRECT ? View.GONE : View.VISIBLE);
        excellentFeedbackIcon.setVisibility(answerScore == ScoreType.CORRECT ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows feedback for the first phoneme whose arpabet and display errors both split on " - "
     * into two parts; null entries and entries without that only hide the row, and the loop stops
     * at the first usable one.
     */
    private void showPhonemeFeedback(List<Phoneme> phonemes) {
        if (phonemes == null || phonemes.isEmpty()) {
            resultLayout.setVisibility(View.GONE);
            return;
        } else {
            for (Phoneme phoneme : phonemes) {
                if(phoneme == null || phoneme.getErrorTypeArpabet().split(" - ").length < 2
                        || phoneme.getErrorType().split(" - ").length < 2) {
                    resultLayout.setVisibility(View.GONE);
                    continue;
                }

                resultLayout.setVisibility(View.VISIBLE);
                // Error strings have the form "expected - said": index 0 is the correct sound and
                // index 1 what the user said; both strings need the " - " separator or index 1
                // does not exist.
                String[] arpabet = phoneme.getErrorType().split(" - ");
                String youSaid = arpabet[1];
                String correctSound = arpabet[0];
                youSaidView.setText(StringUtils.isNullOrEmpty(youSaid) ? "" : "/" + youSaid + "/");
                correctSoundView.setText(StringUtils.isNullOrEmpty(correctSound) ? "" : "/" + correctSound + "/");
                String[] downloadKeys = phoneme.getErrorTypeArpabet().split(" - ");
                String downloadYouSaidKey = "" + downloadKeys[1];
                String downloadCorrectKey = "" + downloadKeys[0];
                // The "said" key is stored in correctSoundId and the "expected" key in
                // youSaidSoundId; the play methods are paired to match this.
                correctSoundId = lookupSoundId(downloadYouSaidKey);
                youSaidSoundId = lookupSoundId(downloadCorrectKey);
                // A play icon is shown only when its sound was found in the cache; INVISIBLE keeps
                // its space in the layout.
                redPlayIcon.setVisibility(correctSoundId != null ? View.VISIBLE : View.INVISIBLE);
                greenPlayIcon.setVisibility(youSaidSoundId != null ? View.VISIBLE : View.INVISIBLE);
                // WARNING uses the yellow colour and icon, ERROR the red ones; other score types
                // leave the last colours in place.
                if (phoneme.getScoreType() == PhonemeScoreType.WARNING) {
                    youSaidView.setTextColor(ContextCompat.getColor(this, R.color.color_speak_almost));
                    redPlayIcon.setImageResource(R.drawable.selector_icon_speak_yellow);
                } else if (phoneme.getScoreType() == PhonemeScoreType.ERROR) {
                    youSaidView.setTextColor(ContextCompat.getColor(this, R.color.red));
                    redPlayIcon.setImageResource(R.drawable.speak_icon_red);
                }
                break;
            }
        }
    }

    /**
     * Returns null when the key is not in the sound cache, which hides the play icon and makes its
     * click do nothing.
     */
    private Integer lookupSoundId(String key) {
        if (CachedSounds.getArpabetSoundMapList().containsKey(key)) {
            return CachedSounds.getArpabetSoundMapList().get(key);
        } else {
            return null;
        }
    }

    /**
     * Enabling also resets the mic image to idle, so a finished recording never leaves the
     * recording image shown.
     */
    private void enableControls() {
        recordButton.setImageRes(R.drawable.game_mic_selector);
        recordButton.setEnabled(true);
        playButton.setEnabled(true);
        skipButtonLayout.setEnabled(true);
        skipButton.setEnabled(true);
    }

    private void disableControls() {
        recordButton.setEnabled(false);
        playButton.setEnabled(false);
        skipButtonLayout.setEnabled(false);
        skipButton.setEnabled(false);
    }

    /**
     * Keeps recorded phonemes whose start and end index both equal those of an expected phoneme,
     * in recorded order; a recorded phoneme equal to two expected ones is added twice, and an
     * empty recorded list gives an empty result.
     */
    private List<Phoneme> matchPhonemes(List<Phoneme> originalPhonemes, List<Phoneme> recordedPhonemes) {
        List<Phoneme> filteredList = new ArrayList<>();
        for (int indexFirst = 0; indexFirst < recordedPhonemes.size(); indexFirst++) {
            for (int indexSecond = 0; indexSecond < originalPhonemes.size(); indexSecond++) {
                if ((recordedPhonemes.get(indexFirst).getEndIndex() == originalPhonemes.get(indexSecond).getEndIndex())
                        && (recordedPhonemes.get(indexFirst).getStartIndex() == originalPhonemes.get(indexSecond).getStartIndex())) {
                    filteredList.add(recordedPhonemes.get(indexFirst));
                }
            }
        }
        return filteredList;
    }

    @Override
    public List<TranscriptArpabet> currentTranscript() {
        return speakingContent == null ? null : speakingContent.getTranscriptionArpabet();
    }

    @Override
    public String getRefAudioUrl() {
        return null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (player.isPlaying()) {
            player.onStop();
        }

        // The recording is cancelled only once per stop; isStopped also makes updateRecordingState
        // ignore later callbacks.
        if (!isStopped) {
            isStopped = true;
            recordingManager.cancelRecording(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isStopped = false;
    }

    protected void onReleaseResources() {
        // Do nothing
    }

    /**
     * Re-enables the controls however recording ended; returning false leaves the default handling
     * in place.
     */
    @Override
    public boolean onTimeOut(boolean success) {
        feedbackController.hideDotProgress();
        enableControls();
        return false;
    }

    @Override
    public void resumeLevel() {
    }

    @Override
    public void onStreamFailed(boolean isDialogShowing) {
        feedbackController.hideDotProgress();
        enableControls();
    }

    @Override
    public void quitLevel() {
        onBackPressed();
    }

    @Override
    public void restartLevel() {
        prepareResult();
    }

    @Override
    public boolean isScreenStopped() {
        return isStopped;
    }

    protected String getHintAudioPath() {
        return basePath + speakingContent.getAudioGlobalHintPath();
    }

    private void playFeedbackSound(ScoreType answerScore) {
        player.playSound(MusicHolder.getRandomScoreMusic(answerScore), SoundPlayer.SoundType.SYSTEM_SOUND, new SoundPlayer.SoundPlayerCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onUpdate() {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Phoneme indices are inclusive, while span ends are exclusive, hence the +1; for example
     * start 2 and end 4 span characters [2, 5).
     */
    private void colorSentenceByScore(List<Phoneme> phonemeList) {
        SpannableString WordToSpan = new SpannableString(speakingContent.getSentence());
        for (Phoneme phoneme : phonemeList) {
            WordToSpan.setSpan(new UnderlineSpan(), phoneme.getStartIndex(), (phoneme.getEndIndex() + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Every phoneme is underlined, but only NORMAL, WARNING and ERROR get a colour; any
            // other type stays underlined in the default colour.
            if (phoneme.getScoreType() == PhonemeScoreType.NORMAL) {
                WordToSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, PhonemeScoreType.NORMAL.getColor())), phoneme.getStartIndex(), (phoneme.getEndIndex() + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (phoneme.getScoreType() == PhonemeScoreType.WARNING) {
                WordToSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, PhonemeScoreType.WARNING.getColor())), phoneme.getStartIndex(), (phoneme.getEndIndex() + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (phoneme.getScoreType() == PhonemeScoreType.ERROR) {
                WordToSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, PhonemeScoreType.ERROR.getColor())), phoneme.getStartIndex(), (phoneme.getEndIndex() + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        contentView.setText(WordToSpan);
    }

    /**
     * Colors the sentence from per-phoneme scores passed in with the intent.
     */
    private void colorSentenceByScores(int[] scoreArray) {
        SpannableString WordToSpan = new SpannableString(speakingContent.getSentence());
        for (int i = 0; i < speakingContent.getPhonemes().size(); i++) {
            Phoneme phoneme = speakingContent.getPhonemes().get(i);
            WordToSpan.setSpan(new UnderlineSpan(), phoneme.getStartIndex(), (phoneme.getEndIndex() + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Scores are matched by equality to each type's score; a value equal to none of them
            // leaves that phoneme only underlined.
            if(scoreArray[i] == PhonemeScoreType.NORMAL.getScore()) {
                WordToSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, PhonemeScoreType.NORMAL.getColor())), phoneme.getStartIndex(), (phoneme.getEndIndex() + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if(scoreArray[i] == PhonemeScoreType.WARNING.getScore()) {
                WordToSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, PhonemeScoreType.WARNING.getColor())), phoneme.getStartIndex(), (phoneme.getEndIndex() + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if(scoreArray[i] == PhonemeScoreType.ERROR.getScore()) {
                WordToSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, PhonemeScoreType.ERROR.getColor())), phoneme.getStartIndex(), (phoneme.getEndIndex() + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        contentView.setText(WordToSpan);
    }

    /**
     * The total is rebuilt from scratch on each result; phonemes with no score type add nothing.
     */
    private void updateTotalScore(List<Phoneme> phonemeList) {
        totalScore = 0;
        for (Phoneme phoneme : phonemeList) {
            if (phoneme.getScoreType() != null) {
                totalScore += phoneme.getScoreType().getScore();
            }
        }
        totalScoreView.setText(String.valueOf(totalScore));
    }

    private void highlightSentenceGreen() {
        SpannableString WordToSpan = new SpannableString(speakingContent.getSentence());
        for (Phoneme phoneme : speakingContent.getPhonemes()) {
            WordToSpan.setSpan(new UnderlineSpan(), phoneme.getStartIndex(), (phoneme.getEndIndex() + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            WordToSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.darker_green)), phoneme.getStartIndex(), (phoneme.getEndIndex() + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        contentView.setText(WordToSpan);
    }

    private void resetSentenceColors() {
        SpannableString WordToSpan = new SpannableString(speakingContent.getSentence());
        for (Phoneme phoneme : speakingContent.getPhonemes()) {
            WordToSpan.setSpan(new UnderlineSpan(), phoneme.getStartIndex(), (phoneme.getEndIndex() + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            WordToSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.text_dark_white_selector)), phoneme.getStartIndex(), (phoneme.getEndIndex() + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        contentView.setText(WordToSpan);
    }

    /**
     * Collapses the sheet, hides old feedback and locks playback and skip so nothing can be played
     * or skipped while a new attempt starts.
     */
    private void prepareResult() {
        slideOutBottomSheet();
        excellentFeedbackIcon.setVisibility(View.GONE);
        hintsLayout.setVisibility(View.GONE);
        playButton.setEnabled(false);
        skipButtonLayout.setEnabled(false);
        skipButton.setEnabled(false);
        resetSentenceColors();
    }

    protected String getParentScreenName() {
        return "Elsa IELTS Game Screen";
    }

    @Override
    public String getAudioPath() {
        return basePath + speakingContent.getAudioPath();
    }

    @Override
    public String getScreenName() {
        return "Elsa IELTS Practice Individual Word Screen";
    }

    @Override
    public List<WordStressMarker> getDefaultStressMarkers() {
        return null;
    }

    @Override
    public List<Phoneme> getDefaultPhonemes() {
        return null;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * The result must be set before super.onBackPressed finishes the activity, or the caller does
     * not receive it.
     */
    @Override
    public void onBackPressed() {
        summaryTracker.onQuitLevel(speakingContent != null ? speakingContent.getSentence() : "");
        sendResult();
        super.onBackPressed();
    }

    private void sendResult() {
        // Gson turns a null result, when nothing was recorded, into the text "null".
        String json = gson.toJson(lastResult);
        Intent intent = new Intent();
        intent.putExtra("highlight.word.score", totalScore);
        // The previous score is the one this screen was opened with, or -1 when it was opened
        // without one.
        intent.putExtra("highlight.word.prev.score", getIntent().getIntExtra("highlight.word.score", -1));
        intent.putExtra("ielts.individual.practice.result", json);

        setResult(RESULT_OK, intent);
    }

    /**
     * Builds the info pages in a fixed order and writes their kinds into the outer pages list,
     * which it clears first; page titles and dots read that same list.
     */
    private class PracticePagesAdapter extends FragmentStatePagerAdapter {
        private String transcript = "";
        private String englishDescription = "";
        private String motherTongueDescription = "";
        private String languageCode = "";
        private String illustrationPath = "";
        private String illustrationFileName = "";
        private String videoPath = "";
        private String videoI18nPath = "";

        public PracticePagesAdapter(FragmentManager fm) {
            super(fm);
            pages.clear();

            videoPath = getVideoPath();
            videoI18nPath = getVideoI18nPath();
            if(!StringUtils.isNullOrEmpty(videoI18nPath)) {
                pages.add("PAGE_VIDEO_I18N");
            }

            // The plain video is added only when present and different from the localized one, so
            // the same video is never shown twice.
            if (!(StringUtils.isNullOrEmpty(videoPath) || videoPath.equals(videoI18nPath))) {
                pages.add("PAGE_VIDEO");
            }

            // IPA
            transcript = speakingContent.getTranscription();
            if (!StringUtils.isNullOrEmpty(transcript)) {
                pages.add("PAGE_TRANSCRIPT");
            }

            // Definitions from the localized description map
            String enDescription = speakingContent.getDescriptionI18n(Language.ENGLISH.getLanguageCode(), false);
            // A non-null English entry in the localized map selects the map path; otherwise the
            // older description list is used.
            if (enDescription != null) {
                if (!StringUtils.isNullOrEmpty(enDescription)) {
                    englishDescription = enDescription;
                    pages.add("PAGE_DESCRIPTION_EN");
                }
                // Resolving the mother tongue also sets languageCode for the description fragment.
                motherTongueDescription = getLocalizedDescription(speakingContent.getDescriptionI18n());
                if (!StringUtils.isNullOrEmpty(motherTongueDescription)) {
                    pages.add("PAGE_DESCRIPTION_MOTHER_TONGUE");
                }
                // Definitions from the description list
            } else {
                List<Description> descriptionList = speakingContent.getDescription();
                if (descriptionList != null && !descriptionList.isEmpty()) {
                    // Language tags are compared case-insensitively; a mother-tongue entry counts
                    // only when the profile, app or device language matches it.
                    for (Description definition : descriptionList) {
                        if (definition.getLang().equalsIgnoreCase("En")) {
                            englishDescription = definition.getText();
                            if (!StringUtils.isNullOrEmpty(englishDescription)) {
                                pages.add("PAGE_DESCRIPTION_EN");
                            }
                        } else if (definition.getLang().equalsIgnoreCase("Vn")) {
                            if (GlobalContext.get(GlobalContext.PREFS).getUserProfile().getNativeLanguage().equalsIgnoreCase(Language.VIETNAMESE.getLanguage())
                                    || LocaleHelper.getLanguage(IELTSPracticeIndividualWord.this).equalsIgnoreCase(Language.VIETNAMESE.getLanguageCode())
                                    || LocaleHelper.getDeviceLanguage().equalsIgnoreCase(Language.VIETNAMESE.getLanguageCode())) {
                                motherTongueDescription = definition.getText();
                                languageCode = "vi";
                                if (!StringUtils.isNullOrEmpty(motherTongueDescription)) {
                                    pages.add("PAGE_DESCRIPTION_MOTHER_TONGUE");
                                }
                            }
                        } else if (definition.getLang().equalsIgnoreCase("ja")) {
                            if (GlobalContext.get(GlobalContext.PREFS).getUserProfile().getNativeLanguage().equalsIgnoreCase(Language.JAPANESE.getLanguage())
                                    || LocaleHelper.getLanguage(IELTSPracticeIndividualWord.this).equalsIgnoreCase(Language.JAPANESE.getLanguageCode())
                                    || LocaleHelper.getDeviceLanguage().equalsIgnoreCase(Language.JAPANESE.getLanguageCode())) {
                                motherTongueDescription = definition.getText();
                                languageCode = "ja";
                                if (!StringUtils.isNullOrEmpty(motherTongueDescription)) {
                                    pages.add("PAGE_DESCRIPTION_MOTHER_TONGUE");
                                }
                            }
                        }
                    }
                }
            }

            // Image
            illustrationPath = speakingContent.getImagePath();
            if (!StringUtils.isNullOrEmpty(illustrationPath)) {
                pages.add("PAGE_ILLUSTRATION");
            }

            // Example
            if (!StringUtils.isNullOrEmpty(speakingContent.getExample())) {
                pages.add("PAGE_EXAMPLE");
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Page names are translated to fixed fragment slots.
            String pageName = pages.get(position);
            int currentPage = -1;
            switch (pageName) {
                case "PAGE_TRANSCRIPT": {
                    currentPage = 0;
                    break;
                }
                case "PAGE_DESCRIPTION_EN": {
                    currentPage = 1;
                    break;
                }
                case "PAGE_DESCRIPTION_MOTHER_TONGUE": {
                    currentPage = 2;
                    break;
                }
                case "PAGE_ILLUSTRATION": {
                    currentPage = 3;
                    break;
                }
                case "PAGE_EXAMPLE": {
                    currentPage = 4;
                    break;
                }
                case "PAGE_VIDEO": {
                    currentPage = 5;
                    break;
                }
                case "PAGE_VIDEO_I18N": {
                    currentPage = 6;
                    break;
                }
            }

            switch (currentPage) {
                case 0: {
                    return IPAFragment.newInstance(transcript);
                }
                case 1: {
                    return DefinitionFragment.newInstance(englishDescription, "en");
                }
                case 2: {
                    return DefinitionFragment.newInstance(motherTongueDescription, languageCode);
                }
                case 3: {
                    return IllustrationFragment.newInstance(basePath + illustrationPath, illustrationFileName);
                }
                case 4: {
                    return ExampleFragment.newInstance(speakingContent.getExample());
                }
                case 5: {
                    return YoutubeVideoFragment.newInstance(videoPath, getModuleId(), getLessonId(),
                            speakingContent.getSentence(), false, position, false, false);
                }
                case 6: {
                    return YoutubeVideoFragment.newInstance(videoI18nPath, getModuleId(), getLessonId(),
                            speakingContent.getSentence(), true, position, false, false);
                }
                default: {
                    return null;
                }
            }
        }

        /**
         * Returns the description in the language chosen by the resolver, or "" when no language
         * is chosen or its text is empty, and leaves that choice in languageCode.
         */
        private String getLocalizedDescription(Map<String, String> descriptionMap) {
            String description = "";
            languageCode = MapUtility.getDescriptionLanguage(descriptionMap, IELTSPracticeIndividualWord.this);
            if (!StringUtils.isNullOrEmpty(languageCode)) {
                description = speakingContent.getDescriptionI18n(languageCode, false);
            }
            if (StringUtils.isNullOrEmpty(description)) {
                description = "";
            }
            return description;
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }
}
