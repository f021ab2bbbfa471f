package us.brinonex.elsa.screens.summary;

import android.app.Activity;
import android.os.Bundle;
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

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.brinonex.elsa.R;
import us.brinonex.elsa.audio.AudioPlayer;
import us.brinonex.elsa.audio.AudioResultMapper;
import us.brinonex.elsa.config.AppPaths;
import us.brinonex.elsa.contents.model.Challenge.Challenge;
import us.brinonex.elsa.contents.model.Challenge.Description;
import us.brinonex.elsa.contents.model.Exercise;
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
import us.brinonex.elsa.screens.game.controls.GameCardView;
import us.brinonex.elsa.screens.widget.FlipAnimation;
import us.brinonex.elsa.screens.widget.WaveVisualizer.RecordButton;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType;
import us.brinonex.elsa.speech.api.model.receiver.SpeechRecorderResult;
import us.brinonex.elsa.speech.api.model.receiver.WordScoreType;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;
import us.brinonex.elsa.user.UserSession;
import us.brinonex.elsa.utils.LanguageFlags;
import us.brinonex.elsa.utils.ToastUtils;

/**
 * Retry screen for a single flip-card challenge chosen from the summary. It records, scores and
 * replays one exercise without moving to the next.
 */
public class SummaryFlipCardRetryScreen extends GameBaseActivity implements GameScreenCallback {

    private GameCardView cardView;
    // The id of the current challenge
    private int exerciseId = -1;
    private List<Challenge> challenges;
    /**
     * Starts at 1 and grows after each speech result. Hints appear only once it exceeds 1, that is
     * after the first scored attempt.
     */
    private int attemptCount = 1;
    private ConversationRecorder flipController;
    private RecordButton recordButton;
    private ImageView playButton;
    private TextView scoreView;
    private TextView contentView;
    private TextView hintsView;
    /**
     * Set in onStop and cleared in onResume. UI updates from late playback callbacks are skipped
     * while it is true.
     */
    private boolean paused = false;
    private String gameTypeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameTypeName = GameType.WORD_ART.getGameType();

        ContentSource cs = gameState.getContentSource();
        // The lesson contents are cast unchecked to Challenge. A null list sends onCreate down the
        // failure branch.
        challenges = (cs.getLesson().getContents() != null) ? (List<Challenge>) cs.getLesson().getContents() : null;

        // The exercise to start from
        exerciseId = getIntent().getIntExtra("exercise.id.key", -1);

        // Every later call to currentChallenge() indexes challenges with exerciseId. This bounds
        // check is the only guard, so the layout is set up only when it passes.
        if (challenges != null && exerciseId >= 0 && exerciseId < challenges.size()
                && currentChallenge() != null) {
            setContentView(R.layout.activity_game_flip_card_screen);
            setupViews(findViewById(android.R.id.content));
        } else {
            ToastUtils.showLongToast("Failed to retry. Please try again");
            finish();
        }
    }

    // Binds the UI elements to the variables and sets up the methods which respond user actions
    private void setupViews(View v) {
        cardView = new ExerciseListener(this, v);
        flipController = new ConversationRecorder(this, feedbackPlayer, levelCompletionChecker, cardView);

        RelativeLayout primaryFace = (RelativeLayout) findViewById(R.id.primary_face);
        primaryFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping is blocked while recording or once the level is complete, so the card
                // face cannot change under an active attempt.
                if (!levelCompletionChecker.isRecording() && !levelCompletionChecker.isCompleted()) {
                    flipCard();
                }
            }
        });

        scoreView = (TextView) v.findViewById(R.id.total_score_view);
        contentView = (TextView) findViewById(R.id.content_view);

        hintsView = (TextView) findViewById(R.id.hints_view);
        hintsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hint path holds an integer resource id as text. An empty string means no
                // hint audio, and a non-numeric value would make Integer.valueOf throw.
                if (!feedbackPlayer.isPlaying() && !currentChallenge().getAudioGlobalHintPath().isEmpty()) {
                    int resId = Integer.valueOf(currentChallenge().getAudioGlobalHintPath());
                    feedbackPlayer.play(resId, new AudioPlayer.PlaybackCallback() {
                        @Override
                        public void onPlaybackStarted() {
                            SummaryFlipCardRetryScreen.this.updateControls();
                        }

                        @Override
                        public void onPlaybackPrepared() {
                        }

                        @Override
                        public void onPlaybackFinished() {
                            SummaryFlipCardRetryScreen.this.updateControls();
                        }
                    });
                }
            }
        });

        LinearLayout exerciseLayout = (LinearLayout) findViewById(R.id.exercise_layout);
        exerciseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!levelCompletionChecker.isRecording() && !feedbackPlayer.isPlaying()
                        && !levelCompletionChecker.isCompleted()) {
                    // The reference audio path is also parsed as a resource id, with no empty
                    // check here, unlike the hint path.
                    gameController.onReferencePlayed();

                    String audioPath = currentChallenge().getAudioRefPath();
                    int resId = Integer.valueOf(audioPath);
                    feedbackPlayer.play(resId, new AudioPlayer.PlaybackCallback() {
                        @Override
                        public void onPlaybackPrepared() {
                        }

                        @Override
                        public void onPlaybackStarted() {
                            updateControls();
                            // Marks every phoneme or stress marker green while the reference
                            // plays, since isCorrect is true. highlightSentence restores plain
                            // underlines when it ends.
                            highlightScores(currentChallenge().getPhonemes(), currentChallenge().getStressMarkers(), true);
                        }

                        @Override
                        public void onPlaybackFinished() {
                            highlightSentence();
                            updateControls();
                        }
                    });

                }
            }
        });

        final RelativeLayout secondaryFace = (RelativeLayout) findViewById(R.id.secondary_face);
        secondaryFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!levelCompletionChecker.isRecording() && !levelCompletionChecker.isCompleted()) {
                    flipCard();
                }
            }
        });

        View secondaryRelativeView = findViewById(R.id.secondary_relative_view);
        secondaryRelativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards taps on the inner view so the whole back face flips the card.
                secondaryFace.performClick();
            }
        });

        // Set progress bar
        RoundCornerProgressBar progressBar = (RoundCornerProgressBar) findViewById(R.id.game_progress_bar);
        progressBar.setMax(challenges.size());

        ImageView menuBar = (ImageView) v.findViewById(R.id.menu_bar);
        // Both listeners below go on the same menu_bar view. The later one replaces this, so a tap
        // calls finish().
        menuBar.setImageDrawable(getResources().getDrawable(R.drawable.close_icon_selector));
        menuBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAndExit();
            }
        });

        recordButton = (RecordButton) v.findViewById(R.id.record_button);
        recordButton.initialize();
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sentence = currentChallenge().getSentence();
                // One button toggles recording. A second tap stops it only if a stop is not
                // already in progress, and the button stays disabled until the state callback
                // re-enables it.
                if (!levelCompletionChecker.isRecording()) {
                    prepareRecording();
                    flipController.startRecording(sentence);
                } else if (!levelCompletionChecker.isCompleted() && !levelCompletionChecker.isStopping()) {
                    flipController.stopRecording(sentence);
                    recordButton.setEnabled(false);
                }
            }
        });

        playButton = (ImageView) v.findViewById(R.id.play_button);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!levelCompletionChecker.isRecording() && !feedbackPlayer.isPlaying()) {
                    // Playback uses the single shared recording file, so it replays the latest
                    // attempt.
                    File file = new File(AppPaths.VOICE_RECORDING_PATH);
                    if (file.exists()) {
                        gameController.onRecordingPlayback();
                        highlightSentence();
                        feedbackPlayer.play(file, new AudioPlayer.PlaybackCallback() {
                            @Override
                            public void onPlaybackPrepared() {
                            }

                            @Override
                            public void onPlaybackStarted() {
                                // Skips UI work when playback starts or ends after the activity
                                // has stopped.
                                if (!paused) {
                                    updateControls();
                                    playButton.setImageResource(R.drawable.wordaday_profile_icon_active);
                                }
                            }

                            @Override
                            public void onPlaybackFinished() {
                                if (!paused) {
                                    updateControls();
                                }
                            }
                        });
                    } else {
                        ToastUtils.showShortToast("No voice recorded");
                    }
                }
            }
        });

        ImageView backButton = (ImageView) findViewById(R.id.menu_bar);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView skipButton = (ImageView) v.findViewById(R.id.skip_button);
        // Skip is hidden because this screen retries only one exercise.
        skipButton.setVisibility(View.GONE);

        populateExercise();
    }

    private void prepareRecording() {
        // Reset the button states
        hintsView.setVisibility(View.INVISIBLE);
        // Recording always happens on the front face, so the card is flipped back if the back face
        // is showing.
        if (findViewById(R.id.secondary_face).getVisibility() == View.VISIBLE) {
            flipCard();
        }
        playButton.setEnabled(false);
        highlightSentence();
    }

    private void stopAndExit() {
        flipController.cancel(true);
        feedbackPlayer.stop();
    }

    // Populates the exercise related elements on the screen
    private void populateExercise() {
        highlightSentence();
        // Resets the card to the front face before filling in the exercise text.
        if (findViewById(R.id.secondary_face).getVisibility() == View.VISIBLE) {
            flipCard();
        }

        ((TextView) findViewById(R.id.exercise_)).setText(currentChallenge().getSentence());
        ((TextView) findViewById(R.id.exercise_pronounce)).setText(Html.fromHtml(currentChallenge().getTranscription()));

        LinearLayout localizedPronunciationLayout = (LinearLayout) findViewById(R.id.localized_description_layout);
        // Cleared first so that repeated population does not stack duplicate description rows.
        localizedPronunciationLayout.removeAllViews();

        LayoutInflater lInflater = LayoutInflater.from(SummaryFlipCardRetryScreen.this);
        LinearLayout.LayoutParams layoutParams1
                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.setMargins(0, 0, 0, 10);

        //Loop through to see available pronunciations in various languages
        for (Description description : currentChallenge().getDescription()) {
            View layout = lInflater.inflate(R.layout.localized_pronunciation_layout,
                    (ViewGroup) localizedPronunciationLayout.getParent(), false);

            ImageView flag = (ImageView) layout.findViewById(R.id.country_flag);
            // Descriptions whose language has no known flag are dropped entirely.
            if (LanguageFlags.FLAGS.containsKey(description.getLang())) {
                String descLang = description.getLang();
                //Set the country flag depending on the language
                flag.setImageResource(LanguageFlags.FLAGS.get(descLang));

                TextView textView = (TextView) layout.findViewById(R.id.description);
                textView.setTextColor(getResources().getColor(R.color.black));
                textView.setText(Html.fromHtml(description.getText()));

                // The "Vn" description is shown only when the user has a language preference. All
                // other known languages are always shown.
                if (descLang.equals("Vn")) {
                    //Check if there is language preference
                    if (UserSession.hasLanguagePreference()) {
                        localizedPronunciationLayout.addView(layout, layoutParams1);
                    }
                } else {
                    localizedPronunciationLayout.addView(layout, layoutParams1);
                }
            }
        }

        levelCompletionChecker.reset();
        // To update the component states
        updateControls();
    }

    private void showScore(SpeechRecorderResult result) {
        // The score is truncated, not rounded, before "%" is added. For example, 87.9 becomes
        // "87%".
        scoreView.setText(String.valueOf((int) result.getNativeScorePercentage() + "%"));
    }

    private void updateHintState() {
        if (!paused) {
            // Despite the name, this holds the recording state. Hints are hidden while recording
            // or before any scored attempt.
            boolean completed = levelCompletionChecker.isRecording();
            hintsView.setVisibility(completed || attemptCount <= 1 ? View.GONE : View.VISIBLE);
            hintsView.setText(attemptCount == 1 ? "" : currentChallenge().getGlobalHint());

            if (!completed) {
                cardView.resetCard();
            }
        }
    }

    private void highlightSentence() {
        contentView.setText(currentChallenge().getSentence(), TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable) contentView.getText();
        UnderlineSpan underlineSpan;
        switch (gameState.getGameType()) {
            case WORD_ART:
                for (Phoneme phoneme : currentChallenge().getPhonemes()) {
                    underlineSpan = new UnderlineSpan();
                    // Phoneme end indices are inclusive, hence the +1 for the exclusive span end.
                    // For example, indices 2..4 cover characters 2, 3 and 4.
                    spannable.setSpan(underlineSpan, phoneme.getStartIndex(), phoneme.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                break;
            case WORD_STRESS:
            case SENTENCE_STRESS:
                RelativeSizeSpan relativeSizeSpan;
                for (WordStressMarker marker : currentChallenge().getStressMarkers()) {
                    relativeSizeSpan = new RelativeSizeSpan(1.5f);
                    spannable.setSpan(relativeSizeSpan, marker.getStartIndex(), marker.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                break;
            default:
                break;
        }
    }

    private void highlightScores(List<Phoneme> phonemeList, List<WordStressMarker> markerList, boolean isCorrect) {
        contentView.setText(currentChallenge().getSentence(), TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable) contentView.getText();
        UnderlineSpan underlineSpan;
        ForegroundColorSpan colorSpan;
        switch (gameState.getGameType()) {
            case WORD_ART:
                for (Phoneme phoneme : phonemeList) {
                    if (isCorrect) {
                        colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.darker_green));
                        spannable.setSpan(colorSpan, phoneme.getStartIndex(), phoneme.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (phoneme.getScoreType() != PhonemeScoreType.NO_SCORE) {
                        int color = phoneme.getScoreType() == PhonemeScoreType.NORMAL ?
                                getResources().getColor(R.color.darker_green) :
                                getResources().getColor(phoneme.getScoreType().getColor());
                        colorSpan = new ForegroundColorSpan(color);
                        spannable.setSpan(colorSpan, phoneme.getStartIndex(), phoneme.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    underlineSpan = new UnderlineSpan();
                    spannable.setSpan(underlineSpan, phoneme.getStartIndex(), phoneme.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                break;
            case WORD_STRESS:
            case SENTENCE_STRESS:
                RelativeSizeSpan relativeSizeSpan;
                for (WordStressMarker marker : markerList) {
                    int startIndex = marker.getStartIndex();
                    int endIndex = marker.getEndIndex() + 1;

                    // Only markers that match an expected stress position are enlarged. Colouring
                    // still applies to every marker passed in.
                    if (isSameStressMarker(marker)) {
                        relativeSizeSpan = new RelativeSizeSpan(1.5f);
                        spannable.setSpan(relativeSizeSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    if (isCorrect) {
                        colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.darker_green));
                        spannable.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (marker.getWordScoreType()  != WordScoreType.NO_SCORE) {
                        int color = marker.getWordScoreType() == WordScoreType.NORMAL ?
                                getResources().getColor(R.color.darker_green) :
                                getResources().getColor(marker.getWordScoreType().getColor());
                        colorSpan = new ForegroundColorSpan(color);
                        spannable.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                break;
            default:
                break;
        }
    }

    // Finds if the specified marker is same as the one expected to be marked to the user
    private boolean isSameStressMarker(WordStressMarker expectedMarkObject) {
        for (WordStressMarker markObject : currentChallenge().getStressMarkers()) {
            if (markObject.getWordStartIndex() == expectedMarkObject.getWordStartIndex()
                    && markObject.getWordEndIndex() == expectedMarkObject.getWordEndIndex()
                    && markObject.getStartIndex() == expectedMarkObject.getStartIndex()
                    && markObject.getEndIndex() == expectedMarkObject.getEndIndex()) {
                return true;
            }
        }

        return false;
    }

    // Returns the current challenge of this game
    private Challenge currentChallenge() {
        // Throws if exerciseId is out of range. onCreate guarantees a valid index before any view
        // is set up.
        return challenges.get(exerciseId);
    }

    // Flips the card UI components which make the card looks like flipping
    private void flipCard() {
        View flipLayout = findViewById(R.id.flip_layout);
        View primaryFace = findViewById(R.id.primary_face);
        View secondaryFace = findViewById(R.id.secondary_face);
        FlipAnimation flipAnimation = new FlipAnimation(primaryFace, secondaryFace);
        // When the front face is hidden, the animation is reversed so the card flips back to it.
        if (primaryFace.getVisibility() == View.GONE) {
            flipAnimation.reverse();
        }
        flipLayout.startAnimation(flipAnimation);
    }

    @Override
    protected String getScreenName() {
        return "Elsa Euro Cup Game Screen";
    }

    @Override
    public boolean shouldShowLastExercise() {
        return false;
    }

    @Override
    public int getExerciseId() {
        return exerciseId;
    }

    @Override
    public void updateControls() {
        if (!paused) {
            updateHintState();
            boolean busy = isBusy();
            boolean playing = feedbackPlayer.isPlaying();
            // Recording is disabled only during feedback playback. Replay is disabled while busy
            // or playing.
            recordButton.setEnabled(!playing);
            recordButton.setVisibility(levelCompletionChecker.isCompleted() ? View.GONE : View.VISIBLE);
            playButton.setImageResource(R.drawable.wordaday_profile_icon_selector);
            playButton.setEnabled(!busy && !playing);
        }
    }

    private boolean isBusy() {
        return levelCompletionChecker.isRecording() || levelCompletionChecker.isCompleted();
    }

    @Override
    public void onRecordingCancelled() {}

    @Override
    public void onRecorderStateChanged() {
        updateControls();
    }

    @Override
    public void onRecordingStarted() {}

    @Override
    public GameSession getGameSession() {
        return gameState;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onRecordingFailed() {}

    @Override
    public void onSpeechResult(final SpeechRecorderResult result) {
        // Highlights are applied before scoring so the user sees per-phoneme or per-word colours
        // while the feedback sound plays.
        applyResultHighlights(result);
        // Incremented before the callbacks call updateControls, so hints become visible from the
        // second attempt on.
        attemptCount += 1;
        gameController.onSpeechResultReceived();

        // Calculate the score and audio to play
        Exercise exercise = new Exercise(currentChallenge().getSentence(), currentChallenge().getGlobalHint(),
                currentChallenge().getStressMarkers(), currentChallenge().getPhonemes());
        ScoreCalculator scoreCalculator = new ScoreCalculator(exercise, gameState.getGameType(), result);

        processSpeechResult(exerciseId,
                currentChallenge().getSentence(),
                scoreCalculator.getResultDetails(),
                result.getNativeScorePercentage());

        final ScoreResult scoreResult = scoreCalculator.getScoreResult();
        feedbackPlayer.play(AudioResultMapper.getFeedbackSound(scoreResult), new AudioPlayer.PlaybackCallback() {
            @Override
            public void onPlaybackStarted() {
            }

            @Override
            public void onPlaybackPrepared() {
            }

            @Override
            public void onPlaybackFinished() {
                // Show the score
                showScore(result);
                // Every branch calls updateControls so the buttons unlock after feedback. CORRECT
                // also shows a fixed message, and lower scores warn when packets were lost.
                switch (scoreResult) {
                    case CORRECT:
                        updateControls();
                        hintsView.setText("Hey you are already green, you can move on now!");
                        hintsView.setVisibility(View.VISIBLE);
                        break;
                    case INCORRECT:
                    case ALMOST_CORRECT:
                        updateControls();
                        // Show toast if there has been a drop in network
                        if (result.getLostPackets() >= 1) {
                            ToastUtils.showShortToast(getString(R.string.network_connection_alert));
                        }
                        break;
                    default:
                        updateControls();
                }
            }
        });

        trackExerciseResult(exerciseId,
                currentChallenge().getSentence(),
                currentChallenge().getAudioRefPath(),
                scoreResult.getScoreType(),
                scoreCalculator.getPhonemeFeedback(),
                scoreCalculator.getStressFeedback(),
                (int) result.getNativeScorePercentage());
    }

    private void applyResultHighlights(SpeechRecorderResult result) {
        switch (gameState.getGameType()) {
            case WORD_ART:
                PhonemeAligner aligner = new PhonemeAligner(result.getPhonemes(), currentChallenge().getPhonemes());
                List<Phoneme> shiftedPhonemes = aligner.align();
                // Recorded phonemes are first aligned to the expected ones so the highlight
                // indices match the sentence text.
                highlightScores(shiftedPhonemes, new ArrayList<WordStressMarker>(), false);
                break;
            case WORD_STRESS:
            case SENTENCE_STRESS:
                List<WordStressMarker> markObjectList = ScoreCalculator.mapStressMarkers(result.getWordStressMarkers(),
                        currentChallenge().getStressMarkers(), gameState.getGameType(), true);
                highlightScores(new ArrayList<Phoneme>(), markObjectList, false);
                break;
            default:
                break;
        }

    }


    // Methods from (base) Activity/events -------------------------------------------------

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        updateControls();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The guard makes cancellation happen once per pause cycle. The screen then always
        // finishes, so a retry never resumes from the background.
        if (!paused) {
            paused = true;
            flipController.cancel(false);
        }
        finish();
    }
}
