package us.brinonex.elsa.screens.word.a.day;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.brinonex.elsa.R;
import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.contents.model.Challenge.Challenge;
import us.brinonex.elsa.contents.model.Challenge.Description;
import us.brinonex.elsa.api.content.server.model.GenericContent;
import us.brinonex.elsa.contents.model.WordADayContent;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType;
import us.brinonex.elsa.speech.api.model.receiver.SpeechRecorderResult;
import us.brinonex.elsa.api.speech.server.model.receiver.TranscriptArpabet;
import us.brinonex.elsa.speech.api.model.receiver.WordScoreType;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.content.holder.LessonModule;
import us.brinonex.elsa.data.ChallengeProvider;
import us.brinonex.elsa.game.Game;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.game.QuestionType;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.score.ScoreFormatter;
import us.brinonex.elsa.score.GameScoreCalculator;
import us.brinonex.elsa.score.ScoreType;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.game.base.GameInterface;
import us.brinonex.elsa.screens.game.helper.GameScreenHelper;
import us.brinonex.elsa.screens.game.helper.GameSummaryTracker;
import us.brinonex.elsa.screens.game.helper.RecorderHelper;
import us.brinonex.elsa.screens.game.helper.UIHelper;
import us.brinonex.elsa.screens.home.HomeScreenActivity;
import us.brinonex.elsa.screens.widget.FlipAnimation;
import us.brinonex.elsa.screens.widget.WaveVisualizer.RecordButton;
import us.brinonex.elsa.sound.MusicHolder;
import us.brinonex.elsa.sound.SoundPlayer;
import us.brinonex.elsa.user.Language;
import us.brinonex.elsa.user.AccountHelper;
import us.brinonex.elsa.utils.FileUtils;
import us.brinonex.elsa.utils.NetworkUtils;
import us.brinonex.elsa.utils.DateUtils;
import us.brinonex.elsa.utils.AlertUtils;

public class WordADayGameScreen extends ScreenBase implements GameInterface {
    private WordADayPresenter presenter;

    private TextView infoView;
    private ImageView playButton;
    private ImageView scoreButton;
    private LinearLayout scoreLayout;
    private TextView hintsView;
    private TextView scoreView;
    private TextView contentView;
    private RecordButton recordButton;
    // Media directory path for the challenge's day.
    private String mediaDirectory = "";
    // Media player (for playing reference audio)
    private SoundPlayer soundPlayer;
    // Speech recorder
    private RecorderHelper recorder;
    // Post recorder activity (reference and user audio comparison feedback etc..)
    private GameSummaryTracker feedbackHelper;
    // Game view helper
    private UIHelper viewHelper;
    private GameScreenHelper gameController;
    // Analytics.
    private AnalyticsTracker analytics;
    // Score for each try.
    private final Map<Integer, ScoreType> scoresByAttempt = new HashMap<>();
    // Number of tries taken.
    private int attemptCount = 0;
    // Count how many time listen to audio.
    private int listenCount = 0;
    // Number of times play the user's sound.
    private int playCount = 0;
    private boolean paused = false;
    // Whether the challenge is solved.
    private boolean solved = false;
    // Holds game config.
    private Game gameConfig;
    // Challenge to play.
    private Challenge challenge;
    // Best score among all tries.
    private float bestScore = 0;
    private boolean resultShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fresco must be initialized before setContentView inflates the layout, because the layout
        // holds a SimpleDraweeView that needs Fresco to be ready when it is created.
        Fresco.initialize(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_a_day_game_screen);
        // Get analytics.
        analytics = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);

        // Get data from activity call.
        String challengeJsonValue = getIntent().getStringExtra("word.a.day.challenge.holder.key");
        WordADayContent wordADayContent = (WordADayContent) GsonFactory.get().fromJson(challengeJsonValue, new TypeToken<WordADayContent>() {
        }.getType());

        // Missing or unreadable intent data sends the user home before any view is bound. The
        // return stops the rest of setup from running on a null challenge.
        if ((wordADayContent == null) || (wordADayContent.getChallenge() == null)) {
            // If challenge is null, redirect to Home screen.
            AlertUtils.showToast(getString(R.string.failed_create_game));
            goToHome();
            return;
        }

        challenge = wordADayContent.getChallenge();
        // Game config.
        gameConfig = new Game(LessonModule.CHALLENGE.getModule(), "", null,
                -1, GameType.from(wordADayContent.getGameType()), QuestionType.NORMAL_QUESTION, null, null, -1, -1, null);
        // Media directory path for the specific day.
        mediaDirectory = FileUtils.getWordADirectoryPath(wordADayContent.getDate()) + "/";

        // Initialize the media player to play challenge media files
        soundPlayer = new SoundPlayer(this);
        // Recorder to record the user audio
        recorder = new RecorderHelper();
        // View helper which takes care of click events, volume, navigations on the views etc.
        viewHelper = new UIHelper(this, findViewById(android.R.id.content));
        // Helper class who will provide the speech recognition result feedback
        feedbackHelper = new GameSummaryTracker(gameConfig);
        // Take care of user click events, recording etc..
        gameController = new GameScreenHelper(this, feedbackHelper, soundPlayer, recorder, viewHelper);

        //Info text view.
        infoView = (TextView) findViewById(R.id.info_view);

        //Close button.
        ImageView closeButton = (ImageView) findViewById(R.id.close_icon);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to do, if the screen is disabled.
                if (presenter.isScreenDisabled()) {
                    return;
                }

                confirmQuit();
            }
        });

        //"Listen" button.
        playButton = (ImageView) findViewById(R.id.play_button);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to do, if the screen is disabled.
                if (presenter.isScreenDisabled()) {
                    return;
                }

                if (recorder.isRecording() || soundPlayer.isPlaying()) {
                    return;
                }
                File soundFile = new File(AppDirectoryPath.USER_PRACTICE_SPEECH_PATH);
                // The user recording is stored at one fixed path, so the file can still be there
                // from an earlier session even when there has been no try yet on this screen.
                if (soundFile.exists()) {
                    //To avoid confusion (as there may be some stress/pronunciation highlights in the user recordings),
                    //make sure there are no highlights before playing the audio.
                    updateSentenceSpans();
                    playCount++;
                    soundPlayer.playSound(soundFile, new SoundPlayer.SoundPlayerCallback() {
                        @Override
                        public void onStart() {
                            // Playback callbacks can arrive after onStop, so view updates are
                            // skipped while the screen is paused.
                            if (paused) {
                                return;
                            }
                            updateViews();
                            playButton.setImageResource(R.drawable.wordaday_profile_icon_active);
                        }

                        @Override
                        public void onUpdate() {

                        }

                        @Override
                        public void onFinished() {
                            if (paused) {
                                return;
                            }
                            updateViews();
                        }
                    });
                } else {
                    AlertUtils.showShortToast("No voice recorded");
                }
            }
        });

        //"Record" button.
        recordButton = (RecordButton) findViewById(R.id.record_button);
        recordButton.setImageResId(R.drawable.wordaday_mic_selector);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to do, if the screen is disabled.
                if (presenter.isScreenDisabled()) {
                    return;
                }

                // With no network the click is ignored, because scoring needs the backend.
                if (!NetworkUtils.isNetworkAvailable(false)) {
                    return;
                }

                // One button both starts and stops recording. Clicks while the result is being
                // processed or the recorder is stopping are ignored, and the button stays disabled
                // until updateViews runs again.
                if (!isRecorderBusy()) {
                    prepareRecording();
                    gameController.startRecording(challenge.getSentence());
                } else if (recorder.isProcessing() || recorder.isStopping()) {
                    return;
                } else {
                    gameController.stopRecording(challenge.getSentence());
                    //Disable the recorder button until the backend response is returned.
                    recordButton.setEnabled(false);
                }
            }
        });

        final RelativeLayout primaryLayout = (RelativeLayout) findViewById(R.id.primary_face);
        primaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to do, if the screen is disabled.
                if (presenter.isScreenDisabled()) {
                    return;
                }

                // The card cannot flip while the user is recording or the result is processing, so
                // the recording face stays visible.
                if (recorder.isRecording() || recorder.isProcessing()) {
                    return;
                }

                flipCard();
            }
        });

        // Content view.
        contentView = (TextView) findViewById(R.id.content_view);
        // Hints view.
        hintsView = (TextView) findViewById(R.id.hints_view);
        hintsView.setText(challenge.getGlobalHint());

        //Exercise layout.
        LinearLayout exerciseLayout = (LinearLayout) findViewById(R.id.exercise_layout);
        exerciseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to do, if the screen is disabled.
                if (presenter.isScreenDisabled()) {
                    return;
                }

                if (recorder.isRecording() || recorder.isProcessing()) {
                    return;
                }

                playReferenceAudio();
            }
        });

        // To flip back the card.
        final RelativeLayout secondaryLayout = (RelativeLayout) findViewById(R.id.secondary_face);
        secondaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to do, if the screen is disabled.
                if (presenter.isScreenDisabled()) {
                    return;
                }

                // The back face only blocks flipping during recording, while the front face also
                // blocks it during processing.
                if (recorder.isRecording()) {
                    return;
                }

                flipCard();
            }
        });

        findViewById(R.id.secondary_relative_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks on the inner view are passed on to the secondary face so the same checks
                // apply.
                secondaryLayout.performClick();
            }
        });

        //Challenge content view.
        TextView exercise = (TextView) findViewById(R.id.exercise_);
        exercise.setText(challenge.getSentence());

        //Phonetic description.
        TextView pronounce = (TextView) findViewById(R.id.exercise_pronounce);
        pronounce.setText(Html.fromHtml(challenge.getTranscription()));

        //Localized descriptions view.
        LinearLayout localizedLayout = (LinearLayout) findViewById(R.id.localized_description_layout);
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 10);
        //Add all the localized descriptions.
        for (Description description : challenge.getDescription()) {
            View localizedView = inflater.inflate(R.layout.localized_pronunciation_layout, (ViewGroup) localizedLayout.getParent(), false);
            ImageView countryFlag = (ImageView) localizedView.findViewById(R.id.country_flag);
            // Languages with an unknown code are skipped. Vietnamese descriptions are shown only
            // to Vietnamese users, and every other known language is always shown.
            if (!Language.containsCode(description.getLang())) {
                continue;
            }

            // Show country flag.
            String langCode = description.getLang();
            countryFlag.setImageResource(Language.getFlagByCode(langCode));
            TextView localizedDescription = (TextView) localizedView.findViewById(R.id.description);
            localizedDescription.setText(Html.fromHtml(description.getText()));
            if (langCode.equalsIgnoreCase(Language.VIETNAMESE.getLanguageCode())) {
                if (AccountHelper.isVnTranslationEnabled()) {
                    localizedLayout.addView(localizedView, layoutParams);
                }
            } else {
                localizedLayout.addView(localizedView, layoutParams);
            }
        }

        //Example view.
        TextView example = (TextView) findViewById(R.id.example);
        example.setText(challenge.getExample());

        //Illustration.
        RelativeLayout illustratorLayout = (RelativeLayout) findViewById(R.id.exercise_illustrator);
        File imagePath = new File(mediaDirectory + challenge.getImagePath());
        if (imagePath.exists()) {
            Uri uri = Uri.parse("file://" + imagePath.getAbsolutePath());
            SimpleDraweeView draweeView = (SimpleDraweeView) findViewById(R.id.word_illustrator);
            draweeView.setImageURI(uri);
        } else {
            //Hide the illustrator, if no image is found.
            illustratorLayout.setVisibility(View.GONE);
        }

        // Initialize score layout.
        scoreLayout = (LinearLayout) findViewById(R.id.score_layout);
        scoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to do, if the screen is disabled.
                if (presenter.isScreenDisabled() || resultShown) {
                    return;
                }
                
                // Avoid multiple click event handling.
                resultShown = true;
                finishGame(false);
            }
        });

        // Score view.
        scoreView = (TextView) findViewById(R.id.score_view);
        // Score button.
        scoreButton = (ImageView) findViewById(R.id.score_button);

        // Show audio spans on the "sentence"
        updateSentenceSpans();
        // Clear the old temp files..
        FileUtils.clearDirectory(AppDirectoryPath.TEMP_DIRECTORY);
        // Presenter tells whether the screen is disabled.
        presenter = new WordADayPresenter(findViewById(R.id.main_layout), String.valueOf(contentView.getText()));
        presenter.start();
    }

    // Returns info text, that corresponds to the challenge's game type.
    private String getInfoText() {
        switch (gameConfig.getGameType()) {
            case WORD_STRESS:
                return getString(R.string.word_stress_info_text);
            case SENTENCE_STRESS:
                return getString(R.string.sentence_stress_info_text);
            default:
                return getString(R.string.word_art_info_text);
        }
    }

    // Run a few things before recording.
    private void prepareRecording() {
        hintsView.setVisibility(View.INVISIBLE);
        infoView.setVisibility(View.INVISIBLE);

        //Flip the card to show the front-view (just in case user is browsing definition & grammar).
        if (findViewById(R.id.secondary_face).getVisibility() == View.VISIBLE) {
            flipCard();
        }

        //Disable "Listen button".
        playButton.setEnabled(false);

        //Avoid any highlights before recording.
        updateSentenceSpans();
    }

    // Show audio spans on the "sentence".
    private void updateSentenceSpans() {
        // Setting the text again as SPANNABLE removes every span added before, so each call starts
        // from the plain sentence.
        contentView.setText(challenge.getSentence(), TextView.BufferType.SPANNABLE);
        Spannable span = (Spannable) contentView.getText();

        switch (gameConfig.getGameType()) {
            case PRONUNCIATION:
                //Underline all the phonemes to pronounce.
                for (Phoneme phoneme : challenge.getPhonemes()) {
                    // Phoneme and marker end indexes are inclusive, so one is added to get the
                    // exclusive end that setSpan expects. For example, indexes 2 to 4 cover
                    // characters 2, 3 and 4.
                    span.setSpan(new UnderlineSpan(), phoneme.getStartIndex(),
                            phoneme.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                break;
            case WORD_STRESS:
            case SENTENCE_STRESS:
                //Show all word listing indicating which part of the word needs to be stressed.
                for (WordStressMarker marker : challenge.getStressMarkers()) {
                    span.setSpan(new RelativeSizeSpan(1.75f), marker.getStartIndex(),
                            marker.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                break;
            default:
                break;
        }
    }

    // Play reference audio.
    private void playReferenceAudio() {
        //Do not play, if voice recorder is on or if audio player is on.
        if (recorder.isRecording() || soundPlayer.isPlaying()) {
            return;
        }

        // A listen is counted even when the reference file is missing and nothing plays.
        listenCount++;
        File soundFile = new File(mediaDirectory + challenge.getAudioRefPath());

        if (soundFile.exists()) {
            soundPlayer.playSound(soundFile, new SoundPlayer.SoundPlayerCallback() {
                @Override
                public void onStart() {
                    // Highlight the sentence as the reference sound.
                    updateViews();
                    // The reference audio highlights every target phoneme or marker in green while
                    // it plays, and onEnd puts back the plain spans.
                    highlightSentence(challenge.getPhonemes(), challenge.getStressMarkers(), true);
                }

                @Override
                public void onUpdate() {

                }

                @Override
                public void onFinished() {
                    //This method will remove existing SPAN from the phoneme.
                    updateSentenceSpans();
                    updateViews();
                }
            });
        }
    }

    // Highlight the sentence with bold and underline
    private void highlightSentence(List<Phoneme> phonemes, List<WordStressMarker> wordStressMarkers, boolean isReferenceSound) {
        contentView.setText(challenge.getSentence(), TextView.BufferType.SPANNABLE);
        Spannable span = (Spannable) contentView.getText();
        int startIndex, endIndex;

        switch (gameConfig.getGameType()) {
            case PRONUNCIATION:
                //Show all phoneme listing indicating correct pronounce.
                for (Phoneme phoneme : phonemes) {
                    if (isReferenceSound) {
                        // Set span for display reference sound.
                        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green)),
                                phoneme.getStartIndex(), phoneme.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (phoneme.getScoreType() != null && phoneme.getScoreType() != PhonemeScoreType.NO_SCORE) {
                        // Phonemes marked NO_SCORE get no colour, but they are still underlined
                        // below.
                        span.setSpan(new ForegroundColorSpan(getResources().getColor(phoneme.getScoreType().getColor())),
                                phoneme.getStartIndex(), phoneme.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    span.setSpan(new UnderlineSpan(), phoneme.getStartIndex(), phoneme.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                break;
            case WORD_STRESS:
            case SENTENCE_STRESS:
                //Show all word listing indicating the stressed part of the sentence.
                for (WordStressMarker marker : wordStressMarkers) {
                    startIndex = marker.getStartIndex();
                    endIndex = marker.getEndIndex() + 1;

                    //To make it bold, check the marker is part of the correct marker array.
                    if (isMatchingMarker(marker)) {
                        span.setSpan(new RelativeSizeSpan(1.75f), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    //Reference sound is highlighted in green, a result by its word score.
                    if (isReferenceSound) {
                        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if ((marker.getWordScoreType() != null) && (marker.getWordScoreType() != WordScoreType.NO_SCORE)) {
                        span.setSpan(new ForegroundColorSpan(getResources().getColor(marker.getWordScoreType().getColor())), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Check, the "stress marker" is part of the correct marker array.
     *
     * @param currentMarker : determine whether the current marker is a correct one or not.
     */
    private boolean isMatchingMarker(WordStressMarker currentMarker) {
        // The four ranges are compared one field at a time, and a marker matches only when all
        // four are equal.
        for (WordStressMarker correctMarker : challenge.getStressMarkers()) {
            if (correctMarker.getWordStartIndex() != currentMarker.getWordStartIndex()) {
                continue;
            }

            if (correctMarker.getWordEndIndex() != currentMarker.getWordEndIndex()) {
                continue;
            }

            if (correctMarker.getStartIndex() != currentMarker.getStartIndex()) {
                continue;
            }

            if (correctMarker.getEndIndex() != currentMarker.getEndIndex()) {
                continue;
            }

            return true;
        }

        return false;
    }

    // Return the status that whether the recorder is busy.
    private boolean isRecorderBusy() {
        return recorder.isRecording() || recorder.isProcessing();
    }

    // Method to flip the card.
    private void flipCard() {
        View frontLayout = findViewById(R.id.flip_layout);
        View primaryLayout = findViewById(R.id.primary_face);
        View secondaryLayout = findViewById(R.id.secondary_face);
        FlipAnimation flipAnimation = new FlipAnimation(primaryLayout, secondaryLayout, null);

        // The flip is reversed when the front face is already hidden, so each call switches
        // between the two faces.
        if (primaryLayout.getVisibility() == View.GONE) {
            flipAnimation.reverse();
        }

        frontLayout.startAnimation(flipAnimation);
    }

    @Override
    public void onStreamFinished(final SpeechRecorderResult recorderResult) {
        // The try counter goes up before the score is stored, so scoresByAttempt keys start at 1.
        attemptCount++;
        GameScoreCalculator scoreResult = new GameScoreCalculator(new GenericContent(challenge.getSentence(),
                challenge.getGlobalHint(), challenge.getStressMarkers(), challenge.getPhonemes()),
                gameConfig.getGameType(), recorderResult, feedbackHelper);

        highlightResult(scoreResult.getResultPhonemes(), scoreResult.getResultStressMarkers());

        final ScoreType scoreType = scoreResult.getScoreType();
        scoresByAttempt.put(attemptCount, scoreType);
        // The score sound plays first. Best score, solved state and the end of the game are only
        // updated once it ends, so they wait for the sound to finish.
        soundPlayer.playSound(MusicHolder.getRandomScoreMusic(scoreType), SoundPlayer.SoundType.SYSTEM_SOUND, new SoundPlayer.SoundPlayerCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onUpdate() {

            }

            @Override
            public void onFinished() {
                //Try to find the best score for each try (region compatible score).
                float currentScore = recorderResult.getNativeScorePercentage();
                if ((gameConfig.getGameType() == GameType.WORD_STRESS) || (gameConfig.getGameType() == GameType.SENTENCE_STRESS)) {
                    // For stress games the score is the mean of the native score and a pass/fail
                    // part worth 100 or 0. For example, a native score of 60 on a CORRECT try
                    // gives (60+100)/2 = 80, and on an incorrect try it gives 30.
                    float wordStressScore = (scoreType == ScoreType.CORRECT) ? 100 : 0;
                    currentScore = (currentScore + wordStressScore) / 2;
                }

                // Every try we have to check if that is the better score than before.
                if (currentScore > bestScore) {
                    bestScore = currentScore;
                }

                // A correct try ends the attempts, but the game itself is not finished here.
                // updateViews turns on the score layout, and the user taps it to go to the finish
                // screen.
                if (scoreType == ScoreType.CORRECT) {
                    //If score is correct, it's done.
                    solved = true;
                    updateViews();
                    return;
                }

                //Check if we have a remaining try left.
                int tryLeft = remainingTries();
                // Once the third failed try is scored, the game finishes on its own, with a short
                // delay so the banner and hearts can update first.
                if (tryLeft <= 0) {
                    //All tries are over.
                    updateHearts();
                    finishGame(true);
                } else {
                    //Show feedback for incorrect tries.
                    updateViews();
                }
            }
        });

        // Show test score alert dialog.
        feedbackHelper.onStreamFinished(gameController.getStreamInitInfo(challenge.getSentence()),
                challenge.getSentence(), scoreResult, recorderResult, gameController.getAverageUploadSpeed());
    }

    // Go to home screen.
    private void goToHome() {
        // Navigate to home screen
        Intent intent = new Intent(this, HomeScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    // Navigate to finish screen.
    private void finishGame(boolean shouldDelay) {
        updateBanner();

        // Get challenge result.
        final WordADayChallengeResult result = calculateResult();

        // Update challenge result in the content/history.
        ChallengeProvider challengeProvider = GlobalContext.get(GlobalContext.CHALLENGE_PROVIDER);
        if (challengeProvider != null) {
            WordADayChallengeHolder currentHolder = challengeProvider.getWordADayPrefs().getChallengeHolder();
            // The challenge holder is marked finished and saved before the history is written,
            // whatever the result.
            currentHolder.onFinished();
            // Update current challenge holder status.
            challengeProvider.getWordADayPrefs().saveChallengeHolder(currentHolder);

            List<WordADayHistoryItem> historyItems = challengeProvider.getWordADayPrefs().getHistory();
            // The history entry counts as completed only when the result is FINISHED, not
            // PARTIALLY_FINISHED.
            WordADayHistoryItem currentItem = new WordADayHistoryItem(challenge.getSentence(),
                    currentHolder.getDay(), result == WordADayChallengeResult.FINISHED);
            // History keeps one entry per word. Replaying a word overwrites its earlier entry
            // instead of adding a duplicate.
            int index = findHistoryIndex(historyItems, currentItem);
            if (index != -1) {
                historyItems.set(index, currentItem);
            } else {
                historyItems.add(currentItem);
            }

            //Update the challenge history list.
            challengeProvider.getWordADayPrefs().saveHistory(historyItems);

            // Record the challenge result.
            GlobalContext.get(GlobalContext.WORD_A_DAY_STATS).addResult(result);
        }


        String formattedScore = ScoreFormatter.getRoundedStringPercent(bestScore);
        // Create an intent to navigate to finish activity screen.
        final Intent resultIntent = new Intent(WordADayGameScreen.this, WordADayGameFinishedScreen.class);
        resultIntent.putExtra("word.a.day.challenge.result.key", result.toString());
        // ScoreFormatter gives "-" when there is no usable score, and that is sent as "0%".
        resultIntent.putExtra("native.speaker.percentage.key", (formattedScore.equals("-")) ? "0%" : formattedScore);

        // The navigation is skipped if the screen stopped before the delay ran out, so the finish
        // screen never opens over another app. In that case this game screen is not finished
        // either.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!paused) {
                    //Navigate to result screen.
                    startActivity(resultIntent);
                    //Finish the game screen to avoid back press navigation.
                    finish();
                }
            }
        }, ((shouldDelay) ? 75 : 0));

        // Log analytics event.
        if (analytics != null) {
            int sessionCount = (GlobalContext.get(GlobalContext.WORD_A_DAY_STATS) != null) ? GlobalContext.get(GlobalContext.WORD_A_DAY_STATS).getSessionCount() : 0;
            analytics.recordWordADayGamePlayed(challenge.getSentence(), gameConfig.getGameType().getGameType(), DateUtils.formatDate(System.currentTimeMillis()), solved, result.getStarsAchieved(), sessionCount, attemptCount, listenCount, playCount, bestScore);
        }
    }

    // Calculate challenge result.
    private WordADayChallengeResult calculateResult() {
        // If any of try pass -> PASS or PARTIAL
        if (scoresByAttempt.containsValue(ScoreType.CORRECT)) {
            //Stars calculation based on achieved score percentage.
            return (bestScore < 70) ? WordADayChallengeResult.PARTIALLY_FINISHED : WordADayChallengeResult.FINISHED;
        }

        // Else if any of try almost correct -> PARTIAL or FAIL
        if (scoresByAttempt.containsValue(ScoreType.ALMOST_CORRECT)) {
            //Stars calculation based on achieved score percentage (< 40% native score get "0 Star", else "1 Star")
            return (bestScore < 40) ? WordADayChallengeResult.FAILED : WordADayChallengeResult.PARTIALLY_FINISHED;
        }

        // If there are no tries, or only incorrect ones, the result is FAILED.
        return WordADayChallengeResult.FAILED;
    }

    // Disable the screen & shows confirmation dialog to quit or not to quit.
    private void confirmQuit() {
        // Recording and playback are stopped before the dialog opens. Cancel only refreshes the
        // views and does not start them again.
        gameController.cancelRecording(true);
        soundPlayer.onStop();
        // Show confirmation dialog and handle the action.
        AlertUtils.showYesNoDialog(this, getResources().getString(R.string.quit_confirmation_title_today_challenge),
                getResources().getString(R.string.quit_confirmation_description),
                new AlertUtils.YesNoCallBack() {
                    @Override
                    public void onYesButtonPress() {
                        goToHome();
                        if (analytics != null) {
                            analytics.recordEvent(AnalyticsEvent.WORD_A_DAY_CANCEL_BUTTON_PRESS);
                        }
                    }

                    @Override
                    public void onNoButtonPress() {
                        updateViews();
                    }
                });
    }

    // Highlight the result.
    private void highlightResult(List<Phoneme> resultPhonemes, List<WordStressMarker> resultWordMarkers) {
        switch (gameConfig.getGameType()) {
            case PRONUNCIATION:
                // Each game type passes an empty list for the kind of highlight it does not use,
                // so highlightSentence never loops over the other kind.
                highlightSentence(resultPhonemes, new ArrayList<WordStressMarker>(), false);
                break;
            case WORD_STRESS:
            case SENTENCE_STRESS:
                highlightSentence(new ArrayList<Phoneme>(), resultWordMarkers, false);
                break;
            default:
                break;
        }
    }

    // Enabling all the buttons.
    public void updateViews() {
        boolean recBusy = isRecorderBusy();
        boolean playerBusy = soundPlayer.isPlaying();

        // Enabling all the buttons.
        recordButton.setEnabled((!solved) && (!playerBusy));
        playButton.setImageResource(R.drawable.wordaday_profile_icon_selector);
        playButton.setEnabled((!recBusy) && (!playerBusy));
        // Hints stay hidden until the first try, after the challenge is solved, and while
        // recording.
        hintsView.setVisibility((solved || recBusy || (attemptCount == 0)) ? View.INVISIBLE : View.VISIBLE);

        //Enable the "Done" button, if the user is able to solve the current challenge.
        scoreLayout.setEnabled(solved);
        scoreView.setEnabled(solved);
        scoreButton.setEnabled(solved);

        // Text
        updateBanner();
        // Tries
        updateHearts();
    }

    // Update heart icon (tries).
    private void updateHearts() {
        //Do not update if the user is solved the challenge.
        if (solved) {
            return;
        }

        int triesLeft = remainingTries();
        findViewById(R.id.heart_icon_1).setVisibility((triesLeft >= 1) ? View.VISIBLE : View.GONE);
        findViewById(R.id.heart_icon_2).setVisibility((triesLeft >= 2) ? View.VISIBLE : View.GONE);
        findViewById(R.id.heart_icon_3).setVisibility((triesLeft >= 3) ? View.VISIBLE : View.GONE);
    }

    // Update Infoview banner.
    private void updateBanner() {
        String infoText;
        if (solved) {
            // Show user "good job" message when the challenge is correct.
            infoText = getString(R.string.excellent_job);
            infoView.setTextColor(getResources().getColor(R.color.black));
            infoView.setBackgroundResource(R.drawable.wordaday_banner_good_job);
        } else if (attemptCount == 0) {
            //Show default text if there is no recording yet.
            infoText = getInfoText();
        } else {
            // Find the number of tries left.
            int remainingTries = remainingTries();

            // Show user # of tries they are left.
            if (remainingTries == 2) {
                infoText = getString(R.string.two_try_left);
            } else if (remainingTries == 1) {
                infoText = getString(R.string.one_try_left);
            } else {
                infoText = getString(R.string.zero_try_left);
            }
        }

        infoView.setText(infoText);
        // The banner is hidden while the presenter disables the screen or the recorder is busy.
        infoView.setVisibility((presenter.isScreenDisabled() || isRecorderBusy()) ? View.INVISIBLE : View.VISIBLE);

        //Hide the tooltip popup as well.
        if (!isRecorderBusy()) {
            viewHelper.hideDotProgress();
        }
    }

    // Number of tries left (three tries per game).
    private int remainingTries() {
        // Each game allows three tries, and the result never goes below zero. For example,
        // attemptCount 1 gives 2 tries left, and attemptCount 4 gives 0 rather than -1.
        return ((3 <= attemptCount) ? 0 : (3 - attemptCount));
    }

    public boolean handlePopup(boolean showPopup) {
        return false;
    }

    public boolean isPaused() {
        return paused;
    }

    public void startCountdown() {
    }

    public void stopCountdown() {
    }

    public int getTimeLimit() {
        return -1;
    }

    @Override
    public List<TranscriptArpabet> currentTranscript() {
        return challenge.getTranscriptArpabet();
    }

    @Override
    public String getScreenName() {
        return "Acme Word A Day Game Screen";
    }

    public void onTourClaimed() {
    }

    @Override
    public void updateButtonVisibility() {
        updateViews();
    }

    @Override
    public boolean onTimeOut(boolean evenIfStreamInProgress) {
        return false;
    }

    @Override
    public void onStartShowingDotProgress() {
    }

    @Override
    public void onStreamFailed(boolean isDialogShowing) {
        updateViews();
    }

    @Override
    public int currentExerciseIndex() {
        return 0;
    }

    @Override
    public List<Phoneme> getDefaultPhonemes() {
        return challenge.getPhonemes();
    }

    @Override
    public List<WordStressMarker> getDefaultStressMarkers() {
        return challenge.getStressMarkers();
    }

    @Override
    public String getRefAudioUrl() {
        return null;
    }

    @Override
    public void quitLevel() {
        confirmQuit();
    }

    @Override
    public void restartLevel() {
    }

    @Override
    public void resumeLevel() {
        updateViews();
    }

    @Override
    public boolean isScreenStopped() {
        return paused;
    }

    @Override
    public int getExerciseId() {
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        updateViews();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The paused flag keeps this from running twice, and onResume clears it.
        if (!paused) {
            soundPlayer.onStop();
            paused = true;
            // Recording is cancelled with false here, while confirmQuit passes true.
            gameController.onActivityStop();
        }
    }

    @Override
    public Game currentGame() {
        return gameConfig;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onBackPressed() {
        // Close current challenge screen.
        confirmQuit();
    }

    // Finds the index of the history item for the same word, or -1.
    private int findHistoryIndex(List<WordADayHistoryItem> dayList, WordADayHistoryItem challengeHistoryItem) {
        // Items are matched by word text only, using equals, so the match is case-sensitive. This
        // returns the first index found.
        for (WordADayHistoryItem challengeHistory : dayList) {
            if (challengeHistoryItem.getWord().equals(challengeHistory.getWord())) {
                return dayList.indexOf(challengeHistory);
            }
        }

        return -1;
    }

}
