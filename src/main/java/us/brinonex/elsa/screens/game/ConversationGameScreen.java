package us.brinonex.elsa.screens.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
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
import java.util.List;

import us.brinonex.elsa.R;
import us.brinonex.elsa.audio.AudioPlayer;
import us.brinonex.elsa.audio.AudioResultMapper;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.contents.model.Content;
import us.brinonex.elsa.contents.model.Exercise;
import us.brinonex.elsa.contents.model.PairedContent;
import us.brinonex.elsa.level.HintTracker;
import us.brinonex.elsa.level.LevelCategory;
import us.brinonex.elsa.contents.model.GameContent;
import us.brinonex.elsa.game.GameSession;
import us.brinonex.elsa.api.content.server.model.GenericContent;
import us.brinonex.elsa.score.GameScoreCalculator;
import us.brinonex.elsa.score.ScoreType;
import us.brinonex.elsa.screens.game.controls.ConversationRecorderListener;
import us.brinonex.elsa.screens.game.controls.ConversationViewHelper;
import us.brinonex.elsa.screens.widget.WaveVisualizer.RecordButton;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType;
import us.brinonex.elsa.speech.api.model.receiver.SpeechRecorderResult;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;
import us.brinonex.elsa.utils.FileUtils;
import us.brinonex.elsa.utils.StringUtils;
import us.brinonex.elsa.utils.AlertUtils;

public class ConversationGameScreen extends GameBaseActivity implements GameScreenCallback {

    // Directory to save audios
    private static final String audioDirPath = FileUtils.getConversationRecorderDirectory().getAbsolutePath();

    // Hint Tracker
    private HintTracker hintTracker;

    private PopUpHandler popupHelper;

    // Pair content
    private List<PairedContent> pairedContents;

    // Popups
    private List<PopupWindow> popupWindows = new ArrayList<>();

    // Sub views
    private ConversationViewHelper viewHelper;

    // Handles recording of the user's answers
    private ConversationRecorderListener recorderListener;

    // Index of the current question
    private int currentIndex = -1;

    // Total score view
    private TextView totalScoreView;

    // Question and answer views
    private TextView questionView, answerView;

    // Layout with question and answer views
    private LinearLayout questionAnswerLayout, questionLayout, answerLayout;

    // Icons
    private ImageView questionerIcon, userIcon;

    // Buttons
    private ImageView menuButton, playButton, skipButton;
    private RecordButton recordButton;
    private TextView showResultButton;

    // Progress
    private RoundCornerProgressBar progressBar;

    // Finished attempts on the current question; from the second one on, each also counts as a retry
    private int finishedAttemptCount = 0;

    // Number of retries
    private int retryCount = 0;

    // Already Paused?
    private boolean isPaused = false;
    private boolean isStopped = false;

    // Is currently in replay mode?
    private boolean isPlayMode = false;

    private boolean isComplete = false;
    private boolean isAnswerCorrect = false;

    @Override
    protected String getScreenName() {
        return "Elsa Conversation Game Screen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_conversation_screen);
        initViews(findViewById(android.R.id.content));
    }

    private void initViews(View rootView) {
        hintTracker = new HintTracker();
        popupHelper = new PopUpHandler(this);

        viewHelper = new ConversationViewHelper(this, rootView, hintTracker);
        recorderListener = new ConversationRecorderListener(this, feedbackPlayer, levelCompletionChecker, viewHelper);

        // Get content pack
        GameContent contentSource = gameState.getContent();
        // The conditional yields the same value either way, so null contents stay null. Methods
        // here that size or index pairedContents then fail.
        pairedContents = contentSource.getContents() != null ? (List<PairedContent>) contentSource.getContents() : null;

        totalScoreView = (TextView) rootView.findViewById(R.id.total_score_view);
        showResultButton = (TextView) rootView.findViewById(R.id.show_result_button);
        showResultButton.setVisibility(View.GONE);
        showResultButton.setText(isConversationMode() ? "Next" : "HOW DID I DO?");
        showResultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isConversationMode()) {
                    hintTracker.resetHints(getCategory(), getLevelId());
                }
                endGame();
            }
        });

        questionAnswerLayout = (LinearLayout) rootView.findViewById(R.id.question_answer_layout);
        questionLayout = (LinearLayout) rootView.findViewById(R.id.question_layout);
        answerLayout = (LinearLayout) rootView.findViewById(R.id.answer_layout);

        questionAnswerLayout.setVisibility(View.INVISIBLE);

        questionerIcon = (ImageView) rootView.findViewById(R.id.questioner_icon);
        questionView = (TextView) rootView.findViewById(R.id.question);

        userIcon = (ImageView) rootView.findViewById(R.id.user_icon);
        answerView = (TextView) rootView.findViewById(R.id.answer);

        // When user clicks on the answer view
        answerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPlayMode && !isRecording() && !feedbackPlayer.isPlaying()) {
                    dismissPopups();

                    gameController.onAnswerPlayed();

                    feedbackPlayer.play(pairedContents.get(currentIndex).getAnswer().getAudioResId(), new AudioPlayer.PlaybackListener() {
                        @Override
                        public void onStart() {
                            refreshViews();
                            highlightPhonemes(pairedContents.get(currentIndex).getAnswer().getExercise().getPhonemes(), true);
                        }

                        @Override
                        public void onError() {

                        }

                        @Override
                        public void onFinish() {
                            refreshViews();
                            updateAnswerText();
                        }
                    });
                }
            }
        });

        progressBar = (RoundCornerProgressBar) findViewById(R.id.game_progress_bar);
        progressBar.setVisibility(View.INVISIBLE);
        // The maximum matches how far progress can advance. In conversation mode the middle pairs
        // are skipped, so with 6 pairs the indices reached are 0, 1 and 5, and the maximum is size
        // - 3 = 3. Otherwise it is the last index, size - 1.
        progressBar.setMax(isConversationMode() ? pairedContents.size() - 3 : pairedContents.size() - 1);

        menuButton = (ImageView) rootView.findViewById(R.id.menu_bar);
        menuButton.setVisibility(isConversationMode() ? View.GONE : View.VISIBLE);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenu();
            }
        });

        // Set click listener on 'Mic' button
        recordButton = (RecordButton) rootView.findViewById(R.id.record_button);

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get the phrase
                String phraseStr = getCurrentExercise() != null ? getCurrentExercise().getSentence() : "";

                // There is no sentence when currentIndex is -1 or the pair has no answer. In that
                // case a tap neither starts nor stops recording.
                if (StringUtils.isEmpty(phraseStr)) {
                    AlertUtils.showToast("Recorder not ready. Please try again");
                } else if (!isRecording()) {
                    // Set answer Text view
                    updateAnswerText();
                    // Dismiss any visible popups
                    dismissPopups();

                    recorderListener.startRecording(phraseStr);
                    refreshViews();
                } else if (!levelCompletionChecker.isProcessing() && !levelCompletionChecker.isUploading()) {
                    recorderListener.stopRecording(phraseStr);
                    // The button stays disabled until refreshViews runs again after the result's
                    // feedback audio.
                    recordButton.setEnabled(false);
                }
            }
        });

        playButton = (ImageView) rootView.findViewById(R.id.play_button);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!levelCompletionChecker.isRecording() && !feedbackPlayer.isPlaying()) {
                    dismissPopups();
                    updateAnswerText();
                    // The file name is keyed only by the pair index. A new recording for the same
                    // pair replaces what this button plays back.
                    File file = new File(audioDirPath + "/pair_" + currentIndex + ".wav");
                    if (file.exists()) {
                        gameController.onAttemptPlayed();
                        feedbackPlayer.play(file, new AudioPlayer.PlaybackListener() {
                            @Override
                            public void onError() {

                            }

                            @Override
                            public void onStart() {
                                if (!isPaused) {
                                    refreshViews();
                                    playButton.setImageResource(getCategory() == LevelCategory.EURO_CUP ?
                                            R.drawable.wordaday_profile_icon_active : R.drawable.default_profile_icon_active);
                                }
                            }

                            @Override
                            public void onFinish() {
                                if (!isPaused) {
                                    refreshViews();
                                }
                            }
                        });
                    } else {
                        AlertUtils.showToast("No voice recorded");
                    }
                }
            }
        });

        skipButton = (ImageView) rootView.findViewById(R.id.skip_button);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopups();

                gameController.onSkip();

                if (isLastQuestion()) {
                    endGame();
                } else {
                    showNextQuestion();
                }
            }
        });

        if (getCategory() == LevelCategory.EURO_CUP) {
            recordButton.setImageResource(R.drawable.wordaday_mic_selector);
            recordButton.applyEuroCupStyle();

            menuButton.setImageResource(R.drawable.flipcard_game_option_icon_selector);
            playButton.setImageResource(R.drawable.wordaday_profile_icon_selector);
            skipButton.setImageResource(R.drawable.wordaday_next_icon_selector);

            RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.main_layout);
            rootLayout.setBackgroundResource(R.drawable.flipcard_game_bg);

            ImageView logo = (ImageView) findViewById(R.id.elsa_logo);
            logo.setImageResource(R.drawable.elsa_logo_text);
        }

        // This local shadows the field of the same name. The field is set inside startPlayMode or
        // startConversation, not here.
        boolean isPlayMode = getIntent().getBooleanExtra("is.convo.game.play.selected", false);

        if (isPlayMode) {
            startPlayMode();
        } else {
            startConversation();
        }
    }

    // Update total score view
    protected void updateScoreView() {
        totalScoreView.setText(String.valueOf(getScore2()));
    }

    private void showNextHint() {
        // Don't show the next hint while recording or while audio is playing
        if (!levelCompletionChecker.isRecording() && !feedbackPlayer.isPlaying()) {
            // Hints are shown one at a time in the order 0, 4, 2, 3, one per call, and each is
            // recorded so it is not shown again for this category and level. Only the first two
            // close the existing popups first.
            if (!hintTracker.isHintShown(getCategory(), getLevelId(), 0)) {
                dismissPopups();
                popupWindows.add(popupHelper.showHintPopup(getActivity().getString(R.string.mic_popup_hint), recordButton, 0));
                hintTracker.markHintShown(getCategory(), getLevelId(), 0);
            } else if (!hintTracker.isHintShown(getCategory(), getLevelId(), 4)) {
                dismissPopups();
                popupWindows.add(popupHelper.showHintPopup(getActivity().getString(R.string.native_speaker_popup_hint), answerView, 4));
                hintTracker.markHintShown(getCategory(), getLevelId(), 4);
            } else if (!hintTracker.isHintShown(getCategory(), getLevelId(), 2)) {
                popupWindows.add(popupHelper.showHintPopup(getActivity().getString(R.string.user_icon_popup_hint), playButton, 2));
                hintTracker.markHintShown(getCategory(), getLevelId(), 2);
            } else if (!hintTracker.isHintShown(getCategory(), getLevelId(), 3)) {
                popupWindows.add(popupHelper.showHintPopup(getActivity().getString(R.string.skip_popup_hint), skipButton, 3));
                hintTracker.markHintShown(getCategory(), getLevelId(), 3);
            }
        }
    }

    private void startConversation() {
        questionerIcon.setImageResource(R.drawable.conv_chat_male_icon_selector);
        userIcon.setImageResource(R.drawable.conv_chat_female_icon_selector);
        // Within this class, isPlayMode true means the scripted playback of both sides is running.
        // It makes the record, skip and play buttons invisible, and the answer-view click is
        // ignored.
        isPlayMode = true;
        updateHint();

        // The delay lets the screen settle first. The pause and hint checks run when the Runnable
        // fires, so a pause or a visible hint in that second cancels the start.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isPaused && !viewHelper.isHintShowing()) {
                    showNextPlayQuestion();
                }
            }
        }, 1000);

        refreshViews();
    }

    private void showPreviousQuestion() {
        // Stepping back one and then calling "next" replays the current pair. At -1 nothing is
        // decremented, so this starts at pair 0.
        if (currentIndex != -1) {
            currentIndex--;
        }

        showNextQuestion();
    }

    private void showPreviousPlayQuestion() {
        if (currentIndex != -1) {
            currentIndex--;
        }

        showNextPlayQuestion();
    }

    private void showNextPlayQuestion() {
        // In conversation mode only pairs 0 and 1 play in order; after index 1 the walk jumps so
        // that the increment below lands on the last pair (size - 1). With 6 pairs: 0, 1, then
        // currentIndex becomes 4 and the recursive call advances it to 5.
        if (isConversationMode() && currentIndex == 1) {
            // Jump to the last pair
            currentIndex = pairedContents.size() - 2;
            showNextPlayQuestion();
        } else {
            currentIndex++;
            final boolean isLast = isLastQuestion();

            // Animate paired question and answer
            Animation animFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            animFadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    questionAnswerLayout.setVisibility(View.VISIBLE);
                }
            });

            questionAnswerLayout.startAnimation(animFadeIn);

            final PairedContent pairedContent = pairedContents.get(currentIndex);
            questionView.setText(pairedContent.getQuestion().getExercise().getSentence());
            updateAnswerText();

            answerLayout.setVisibility(isLast ? View.GONE : View.VISIBLE);

            setLayoutEnabled(questionLayout, true);
            setLayoutEnabled(answerLayout, false);

            // Play both sentences of the current pair
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // All three checks run again when the delayed task fires. If the player is
                    // still busy, this pair is not played at all and the walk stops here.
                    if (!isPaused && !viewHelper.isHintShowing() && !feedbackPlayer.isPlaying()) {
                        // After playing the answer, fade out and move on to the next pair
                        final AudioPlayer.PlaybackListener answerPlaybackListener = new AudioPlayer.PlaybackListener() {
                            @Override
                            public void onError() {

                            }

                            @Override
                            public void onStart() {
                                updateHint();
                            }

                            @Override
                            public void onFinish() {
                                Animation animFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                                animFadeOut.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        showNextPlayQuestion();
                                    }
                                });

                                questionAnswerLayout.startAnimation(animFadeOut);
                            }
                        };

                        // After playing the question, enable the answer layout and play the answer
                        AudioPlayer.PlaybackListener questionPlaybackListener = new AudioPlayer.PlaybackListener() {
                            @Override
                            public void onError() {

                            }

                            @Override
                            public void onStart() {
                                updateHint();
                            }

                            @Override
                            public void onFinish() {
                                if (!isPaused && !viewHelper.isHintShowing()) {
                                    setLayoutEnabled(questionLayout, false);
                                    setLayoutEnabled(answerLayout, true);

                                    // On the last pair there is no answer to play. Instead the
                                    // layout fades out and the game switches to the user's own
                                    // turn through startPlayMode.
                                    if (isLastQuestion()) {
                                        Animation animFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                                        questionAnswerLayout.startAnimation(animFadeOut);

                                        animFadeOut.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                // If the screen was paused during the fade, the
                                                // switch to play mode is dropped. onResume only
                                                // refreshes views and does not restart it.
                                                if (!isPaused) {
                                                    questionAnswerLayout.setVisibility(View.INVISIBLE);
                                                    startPlayMode();
                                                }
                                            }
                                        });

                                        // This is cleared right away, before the fade ends, so
                                        // that button state and hints already treat the game as
                                        // the user's turn.
                                        isPlayMode = false;
                                    } else {
                                        playAudioDelayed(pairedContent.getAnswer().getAudioResId(), answerPlaybackListener);
                                    }
                                }
                            }
                        };

                        // Play the question first
                        playAudioDelayed(pairedContent.getQuestion().getAudioResId(), questionPlaybackListener);
                    }
                }
            }, 500);
        }
    }

    private void startPlayMode() {
        questionerIcon.setImageResource(getCategory() == LevelCategory.EURO_CUP ?
                R.drawable.conv_chat_elsa_icon_selector : R.drawable.conv_chat_male_icon_selector);
        userIcon.setImageResource(R.drawable.conv_chat_netral_icon_selector);

        isPlayMode = false;

        // Buttons stay disabled until a question has played. refreshViews re-enables them based on
        // playback and recording state.
        recordButton.setEnabled(false);
        playButton.setEnabled(false);
        skipButton.setEnabled(false);

        updateHint();

        if (!isConversationMode()) {
            viewHelper.showMessage("Okay now you try");
        }

        // The index is reset so that showNextQuestion's increment starts the user's turn at pair
        // 0.
        currentIndex = -1;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isPaused && !viewHelper.isHintShowing()) {
                    showNextQuestion();
                }
            }
        }, 1000);
    }

    /**
     * Show next question. On the last question the answer layout is hidden.
     */
    private void showNextQuestion() {
        // Same jump as in the play walk: after index 1 the index is set to size - 2 so the
        // recursive call's increment lands on the last pair. With 6 pairs the questions shown are
        // 0, 1 and 5.
        if (isConversationMode() && currentIndex == 1) {
            // Jump to the last pair
            currentIndex = pairedContents.size() - 2;
            showNextQuestion();
        } else {
            currentIndex++;
            // This is reset for each question so that "second attempt counts as a retry" applies
            // per question, not across the whole game.
            finishedAttemptCount = 0;
            // The count starts at 1, not 0, so that refreshViews enables skip (retryCount > 1)
            // only after at least one more attempt is counted. An attempt is counted either by
            // onSpeechResult or by the second and later onAttemptFinished calls.
            retryCount = 1;
            boolean isLast = isLastQuestion();

            // get next question
            final PairedContent content = pairedContents.get(currentIndex);
            questionView.setText(content.getQuestion().getExercise().getSentence());

            updateAnswerText();
            answerLayout.setVisibility(isLast ? View.GONE : View.VISIBLE);

            Animation animFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            animFadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    questionAnswerLayout.setVisibility(View.VISIBLE);
                }
            });

            questionAnswerLayout.startAnimation(animFadeIn);

            // Only the question is enabled until it has been played
            setLayoutEnabled(questionLayout, true);
            setLayoutEnabled(answerLayout, false);

            // After the question has played, enable the answer and start recording
            AudioPlayer.PlaybackListener playbackListener = new AudioPlayer.PlaybackListener() {
                @Override
                public void onError() {
                }

                @Override
                public void onStart() {
                    refreshViews();
                }

                @Override
                public void onFinish() {
                    if (!isPaused && !viewHelper.isHintShowing()) {
                        setLayoutEnabled(questionLayout, false);
                        setLayoutEnabled(answerLayout, true);

                        // The last pair has no answer to record. The game is marked complete so
                        // that refreshViews shows the result button and hides record, skip and
                        // play.
                        if (isLastQuestion()) {
                            // Show 'How did I do?' Button
                            isComplete = true;
                            refreshViews();
                        } else {
                            // Record user's answer && check score automatically
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isPaused && !viewHelper.isHintShowing()) {
                                        // This starts recording automatically by reusing the mic
                                        // button's click path, including its empty-sentence check.
                                        recordButton.performClick();
                                    }
                                }
                            }, 300);
                        }
                    }
                }
            };

            // Play question's native audio
            playAudioDelayed(content.getQuestion().getAudioResId(), playbackListener);
        }

        // Set progress
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(currentIndex);
    }

    @Override
    public void onSpeechResult(final SpeechRecorderResult result) {
        // This is a warning only. Scoring, upload and feedback still go ahead for a result with no
        // scored phonemes.
        if (hasNoScoredPhonemes(result.getPhonemes())) {
            AlertUtils.showToast("ELSA couldn't hear you well enough. Could you try again?");
        }

        // Reset before scoring so the "already green" hint only appears once the feedback for a
        // correct result has finished.
        isAnswerCorrect = false;
        // Every speech result counts toward retries, whether or not it scores as correct.
        retryCount++;

        gameController.onRecordingFinished();

        GameScoreCalculator scoreCalculator = new GameScoreCalculator(new GenericContent(getCurrentExercise().getSentence(),
                getCurrentExercise().getStressMarkers(), getCurrentExercise().getPhonemes()), gameState.getGameType(), result);
        final ScoreType scoreResult = scoreCalculator.getScoreType();

        String audioFileName = audioDirPath + "/pair_" + currentIndex + ".wav";
        levelCompletionChecker.getUploader().upload(new File(AppDirectoryPath.RECORDING_CACHE_PATH), audioFileName, result.getLastPacketIndexProcessed());
        List<Phoneme> phonemesFromAppServer = scoreCalculator.getDefaultPhonemesWithSpeechResults();

        // The attempt is stored with the engine only when processSpeechResult returns true. The
        // score view and highlights update either way.
        if (processSpeechResult(currentIndex, getCurrentExercise().getSentence(), scoreCalculator.getTotalScore(), result.getNativeScorePercentage())) {
            submitAttempt(phonemesFromAppServer, audioFileName);
        }

        updateScoreView();
        viewHelper.resetHighlights();
        underlinePhonemes(phonemesFromAppServer);

        feedbackPlayer.play(AudioResultMapper.getAudioResId(scoreResult), new AudioPlayer.PlaybackListener() {
            @Override
            public void onError() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                if (!isPaused) {
                    if (scoreResult == ScoreType.CORRECT) {
                        isAnswerCorrect = true;
                        refreshViews();
                        showNextHint();
                    } else {
                        refreshViews();
                        // When nothing was scored, the hint sequence does not advance, so the user
                        // sees the "couldn't hear you" toast instead of a new popup.
                        if (!hasNoScoredPhonemes(result.getPhonemes())) {
                            showNextHint();
                        }

                        // Any lost packet shows a network warning, but only for results that are
                        // not correct.
                        if (result.getLostPackets() >= 1) {
                            AlertUtils.showToast(getString(R.string.network_connection_alert));
                        }
                    }
                }
            }
        });

        uploadRecording(currentIndex, getCurrentExercise().getSentence(),
                String.valueOf(pairedContents.get(currentIndex).getAnswer().getAudioResId()),
                scoreResult.getScoreType(), new ArrayList<WordStressMarker>(), scoreCalculator.getResultPhonemes(),
                (int) result.getNativeScorePercentage());
    }

    private void underlinePhonemes(List<Phoneme> phonemes) {
        highlightPhonemes(phonemes, false);
    }

    /**
     * Spans cover the phoneme range inclusively, so the end is incremented. A phoneme at 2..4 gets
     * spans on 2 up to 5 exclusive. With isCorrect true every phoneme turns green. Otherwise
     * NO_SCORE phonemes are only underlined, and the others take the color of their score type.
     */
    private void highlightPhonemes(List<Phoneme> phonemes, boolean isCorrect) {
        // Color the phoneme
        Spannable spannableTxt = (Spannable) answerView.getText();

        for (Phoneme phoneme : phonemes) {
            if (isCorrect) {
                spannableTxt.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green)),
                        phoneme.getStartIndex(), phoneme.getEndIndex() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (phoneme.getScoreType() != null && phoneme.getScoreType() != PhonemeScoreType.NO_SCORE) {
                spannableTxt.setSpan(new ForegroundColorSpan(getResources().getColor(phoneme.getScoreType().getColor())),
                        phoneme.getStartIndex(), phoneme.getEndIndex() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Underline the phoneme
            spannableTxt.setSpan(new UnderlineSpan(),
                    phoneme.getStartIndex(), phoneme.getEndIndex() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * An answer is pending only on a real, non-last pair. Only then is getCurrentExercise non-null
     * and its hint used.
     */
    private boolean isAnswerPending() {
        return currentIndex != -1 && !isLastQuestion();
    }

    private void updateAnswerText() {
        // Both before the first question and on the last pair there is no answer, so the text is
        // cleared and no spans are set.
        if (isLastQuestion() || currentIndex == -1) {
            answerView.setText("");
            return;
        }

        // Show text with underline
        answerView.setText(pairedContents.get(currentIndex).getAnswer().getExercise().getSentence(), TextView.BufferType.SPANNABLE);

        // Underline the text
        Spannable spannableTxt = (Spannable) answerView.getText();

        for (Phoneme phoneme : getCurrentExercise().getPhonemes()) {
            spannableTxt.setSpan(new UnderlineSpan(),
                    phoneme.getStartIndex(), phoneme.getEndIndex() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private boolean hasNoScoredPhonemes(List<Phoneme> phonemes) {
        if (phonemes == null || phonemes.isEmpty()) {
            return true;
        }

        for (Phoneme phoneme : phonemes) {
            if (phoneme.getScoreType() != PhonemeScoreType.NO_SCORE) {
                return false;
            }
        }

        return true;
    }

    private void submitAttempt(List<Phoneme> phonemesFromAppServer, String audioFileName) {
        ConversationGameEngine engine = getConversationEngine();
        Content question = pairedContents.get(currentIndex).getQuestion();
        Content answer = pairedContents.get(currentIndex).getAnswer();
        engine.recordAttempt(question.getExercise().getSentence(), question.getAudioResId(), answer.getExercise().getSentence(), phonemesFromAppServer, audioFileName);
    }

    /**
     * Any audio still playing is stopped so the new clip replaces it. If the screen is paused when
     * the delay ends, the clip is skipped.
     */
    private void playAudioDelayed(final int audioResId, final AudioPlayer.PlaybackListener listener) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isPaused) {
                    if (feedbackPlayer.isPlaying()) {
                        feedbackPlayer.stop();
                    }

                    feedbackPlayer.play(audioResId, listener);
                }
            }
        }, 500);
    }

    /**
     * Only direct children are toggled. The layout itself and any deeper descendants keep their
     * state.
     */
    private void setLayoutEnabled(LinearLayout layout, boolean enabled) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            layout.getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * Launch menu
     */
    private void openMenu() {
        dismissPopups();
        // The listener is set active while the menu is open, and audio is stopped so nothing plays
        // behind it.
        recorderListener.setActive(true);

        feedbackPlayer.stop();

        viewHelper.launchMenu(menuButton);
    }

    @Override
    public void onRetry() {
        // Going back to -1 makes the next call's increment restart at pair 0 in whichever mode is
        // running.
        resetGame();
        isComplete = false;
        currentIndex = -1;

        if (isPlayMode) {
            showNextPlayQuestion();
        } else {
            showNextQuestion();
        }
    }

    @Override
    public void onPrevious() {
        if (isPlayMode) {
            showPreviousPlayQuestion();
        } else {
            showPreviousQuestion();
        }
    }

    @Override
    public void exitScreen() {
        // In play mode nothing is reported on exit. Otherwise the exit is reported only when there
        // is a current exercise.
        if (!isPlayMode && getCurrentExercise() != null) {
            gameController.onExit(getCurrentExercise().getSentence());
        }

        finish();
    }

    @Override
    public void onAttemptFinished() {
        finishedAttemptCount++;
        // The first finished attempt on a question is not a retry. Every later one is, and each
        // adds to retryCount.
        if (finishedAttemptCount >= 2) {
            retryCount++;
        }
        refreshViews();
    }

    @Override
    public Exercise getRecordingExercise() {
        return getCurrentExercise();
    }

    private Exercise getCurrentExercise() {
        return currentIndex != -1
                ? (pairedContents.get(currentIndex).getAnswer() == null ? null : pairedContents.get(currentIndex).getAnswer().getExercise())
                : null;
    }

    private void updateHint() {
        if (!isPaused) {
            viewHelper.updateHint(isPlayMode,
                    isRecording(),
                    feedbackPlayer.isPlaying(),
                    retryCount,
                    currentIndex,
                    isAnswerPending() ? (isAnswerCorrect ? "Hey you are already green, you can move on now!" : getCurrentExercise().getHint()) : "");
        }
    }

    @Override
    public void refreshViews() {
        // While paused, no view state changes. onResume calls this again after clearing the flag.
        if (!isPaused) {
            updateHint();

            boolean playbackInProgress = feedbackPlayer.isPlaying();

            recordButton.setVisibility(isComplete || isPlayMode ? View.INVISIBLE : View.VISIBLE);
            // Recording is never enabled on the last pair, which has no answer to record.
            recordButton.setEnabled(!isLastQuestion() && !playbackInProgress);

            skipButton.setVisibility(isComplete || isPlayMode ? View.INVISIBLE : View.VISIBLE);
            skipButton.setEnabled(!isRecording() && !feedbackPlayer.isPlaying() && retryCount > 1);

            playButton.setEnabled(!isRecording() && !feedbackPlayer.isPlaying());
            playButton.setVisibility(isComplete || isPlayMode ? View.INVISIBLE : View.VISIBLE);
            playButton.setImageResource(getCategory() == LevelCategory.EURO_CUP ?
                    R.drawable.wordaday_profile_icon_selector : R.drawable.default_profile_icon_selector);

            totalScoreView.setVisibility(isPlayMode || isConversationMode() ? View.INVISIBLE : View.VISIBLE);
            showResultButton.setVisibility(isComplete ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private boolean isLastQuestion() {
        return currentIndex == pairedContents.size() - 1;
    }

    public boolean isRecording() {
        return levelCompletionChecker.isRecording() || levelCompletionChecker.isProcessing();
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public boolean isPaused() {
        return isPaused;
    }

    @Override
    public GameSession getScoreManager() {
        return gameState;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onStop() {
        super.onStop();

        // onBackPressed in conversation mode also calls this directly, so the guard keeps the
        // cleanup from running twice.
        if (!isStopped) {
            isStopped = true;
            isPaused = true;
            recorderListener.setActive(false);
            dismissPopups();
        }
    }

    private void dismissPopups() {
        for (PopupWindow popupWindow : popupWindows) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

        popupWindows.clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isPaused) {
            isPaused = false;
            isStopped = false;
            refreshViews();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the flag is set here. Popups and the recorder listener are handled in onStop.
        isPaused = true;
    }

    @Override
    public void onBackPressed() {
        if (isConversationMode()) {
            super.onBackPressed();
            // Pause handling runs right after leaving, so pending delayed steps see isPaused and
            // stop.
            onStop();
        } else {
            openMenu();
        }
    }

    private boolean isConversationMode() {
        return recorderListener.isConversationMode();
    }
}
