package us.brinonex.elsa.screens.game.listening;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.analytics.ServerRequestEventTracker;
import us.brinonex.elsa.sound.SoundPlayer;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.game.FinishedGameData;
import lib.app.core.game.QuestionInfo;
import us.brinonex.elsa.game.QuestionType;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.user.UserProfile;
import us.brinonex.elsa.score.GlobalScoreHandler;
import us.brinonex.elsa.screens.helper.UserStateHandler;
import lib.app.core.ui.game.question.LessonAudioLoader;
import lib.app.core.ui.game.question.ModuleUpdateListener;
import lib.app.core.ui.game.question.QuestionEventLogger;
import us.brinonex.elsa.prefs.helper.LessonTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import us.brinonex.elsa.R;
import us.brinonex.elsa.api.content.server.model.Exercise;
import us.brinonex.elsa.api.content.server.model.LessonData;
import us.brinonex.elsa.api.content.server.model.ListeningContent;
import us.brinonex.elsa.api.content.server.model.ListeningContentItem;
import us.brinonex.elsa.api.user.server.model.post.LessonScore;
import us.brinonex.elsa.api.user.server.model.post.Scores;
import us.brinonex.elsa.api.user.server.model.receive.lesson.ServerComputedScore;
import us.brinonex.elsa.api.user.server.model.receive.lesson.SkillScore;
import us.brinonex.elsa.content.holder.ContentHolder;
import us.brinonex.elsa.content.holder.LessonModule;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.helper.LessonSessionHandler;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.screens.game.result.GameReportScreen;
import us.brinonex.elsa.screens.helper.CoachHelper;
import us.brinonex.elsa.screens.home.program.ProgramBoard;
import us.brinonex.elsa.screens.home.program.ProgramManager;
import us.brinonex.elsa.screens.widget.FlipAnimation;
import us.brinonex.elsa.utils.DateUtils;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.ViewUtils;
import us.brinonex.elsa.utils.CustomProgressDialog;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Listening game: for each exercise the user picks which of two options matches
 * the played audio (or the shown word).
 */
public class ListeningGameActivityScreen extends ScreenBase implements FlipAnimation.FlipListener {

    private LessonData lessonData;
    private List<Exercise> exercises;
    private String lessonDbId;
    private String themeId;
    private String parentModuleId;
    private int questionIndex;
    int score;
    private LessonAudioLoader contentDownloader;

    private SoundPlayer audioPlayer;

    private TextView checkButton;
    private RelativeLayout pauseButton;
    private boolean isInputEnabled = true;

    private RelativeLayout optionOneFlipLayout;
    private RelativeLayout optionOneFace;
    private ImageView rightWrongIconOne;
    private LinearLayout optionOneBackFace;

    private RelativeLayout optionTwoFlipLayout;
    private RelativeLayout optionTwoFace;
    private ImageView rightWrongIconTwo;
    private LinearLayout optionTwoBackFace;

    private int currentOption;
    private int pendingOption;
    private Map<Integer, Boolean> answerResults;
    private AnalyticsTracker analyticsTracker;


    private RelativeLayout firstScreenLayout;
    private RelativeLayout secondScreenLayout;
    private ArrayList<ImageView> dots;
    private String resourcePath;
    private boolean isFromCoach;
    String lessonId;
    String moduleId;
    String minProgramId;
    private boolean isFromInitiative;
    private List<Scores> scoresList;

    private String difficultyLevel = "";

    ProgramManager programFlow;

    private RelativeLayout excellentOppsLayout;
    private TextView descriptionView;


    private TextView continueButton;
    private TextView scoreView;
    private int highestScore;
    private String level;
    private int tryCount;
    private String percentage;
    private String recommendedBy = "";
    boolean fromPlanet = false;
    boolean showResultScreen = true;

    /**
     * After 600 ms, hides the feedback banner, flips both cards to the back face showing word,
     * transcription and image, and makes the cards tappable again. The continue button appears
     * only when a flip finishes, in onFlipFinished.
     */
    private void revealOptions() {
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                excellentOppsLayout.setVisibility(View.GONE);
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(getResources().getString(R.string.notice_the_diff));
                scoreView.setText(String.valueOf(score));
                flipToSecondFace(R.id.option_1_flip_layout, R.id.option_one_primary_face, R.id.option_one_secondary_face);
                flipToSecondFace(R.id.option_2_flip_layout, R.id.option_two_primary_face, R.id.option_two_secondary_face);
                optionOneFlipLayout.setClickable(true);
                optionTwoFlipLayout.setClickable(true);
            }
        }, 600);
    }

    private Exercise currentExercise() {
        return exercises.get(questionIndex);
    }

    private ListeningContent currentContent() {
        return currentExercise().getListeningContent();
    }

    /**
     * Each exercise is expected to carry exactly two items; index 0 is option one and index 1 is
     * option two.
     */
    private ListeningContentItem optionOneItem() {
        return currentContent().getItems().get(0);
    }

    private ListeningContentItem optionTwoItem() {
        return currentContent().getItems().get(1);
    }

    /**
     * The game type is read per exercise, so one lesson can mix audio-to-text and text-to-audio
     * questions.
     */
    private GameType gameType() {
        return GameType.from(currentExercise().getGameType());
    }

    /**
     * Must run after isFromCoach and isFromInitiative are read. Coach mode without a stored
     * progress gives "", initiative mode always gives the fixed value, and otherwise the intent
     * extra is used, which may be null.
     */
    private String resolveRecommender() {
        if (isFromCoach) {
            Preference currentProgress = GlobalContext.get(GlobalContext.PREFS);
            return currentProgress != null ? "recommender" : "";
        } else if (isFromInitiative) {
            return "D0D7";
        } else {
            return getIntent().getStringExtra("recommended.by");
        }
    }

    @SuppressLint("UseSparseArrays")
    private void loadLesson() {
        String lesson = GlobalContext.get(GlobalContext.LESSON_DATA_HOLDER);

        int onBoardingGameId = getIntent().getIntExtra("is.onboarding.game.order.id", -1);
        boolean isOnboardingGame = onBoardingGameId != -1;

        lessonData = GsonFactory.get().fromJson(lesson, LessonData.class);
        // Without lesson data nothing below can run, so the screen closes right away.
        if (lessonData == null) {
            // This should not happen. Show generic error and close the screen.
            AlertUtils.showToast(getString(R.string.game_fail_to_start_lesson));
            finish();
            return;
        }
        this.difficultyLevel = lessonData.getDifficultyLevel() != null ? lessonData.getDifficultyLevel() : "";

        lessonDbId = lessonData.getId();
        parentModuleId = lessonData.getParentModule();

        exercises = lessonData.getExercises();
        // Onboarding games use the given path as is; others are placed under the content root. The
        // trailing "/" lets the relative audio and image paths be appended directly.
        resourcePath = (isOnboardingGame ? "" : AppDirectoryPath.APP_MODULES_DIRECTORY_PATH + "/") + getIntent().getStringExtra("resource.path") + "/";
        // Starts at -1 because showQuestion increments it before use, so the first question shown
        // is index 0.
        questionIndex = -1;
        score = 0;
        tryCount = 0;
        highestScore = 0;
        answerResults = new HashMap<>();

        audioPlayer = new SoundPlayer(this);
        firstScreenLayout = (RelativeLayout) findViewById(R.id.first_screen_layout);
        secondScreenLayout = (RelativeLayout) findViewById(R.id.second_screen_layout);
        pauseButton = (RelativeLayout) findViewById(R.id.pause_button);
        scoreView = (TextView) findViewById(R.id.score);
        dots = new ArrayList<>();
        LinearLayout dotsIndicator = (LinearLayout) findViewById(R.id.ll_dot_indicator);
        // One indicator dot per exercise, in exercise order, so dots.get(questionIndex) always
        // matches the current question.
        for (int i = 0; i < exercises.size(); i++) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams imageParam =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 16 px gap goes before every dot except the first.
            if (i != 0) {
                imageParam.setMargins(16, 0, 0, 0);
            }
            imageView.setLayoutParams(imageParam);
            imageView.setImageResource(R.drawable.blank_dot_bg);
            dotsIndicator.addView(imageView);
            dots.add(imageView);
        }
        scoresList = new ArrayList<>();

        // Show the first question.
        advanceOrSubmit();

        // A download still pending for this lesson is resumed in the background; its completion is
        // ignored.
        if (!StringUtils.isNullOrEmpty(contentDownloader.getPendingDownload(lessonId))) {
            contentDownloader.resumeDownload(lessonId, () -> {});
        }
    }

    // Returns true if the user profile has a name set.
    private boolean hasProfileName() {
        UserProfile userProfile = GlobalContext.get(GlobalContext.PREFS).getUserProfile();
        return userProfile != null && !StringUtils.isNullOrEmpty(userProfile.getUsername());
    }

    private void submitResults() {
        // The dialog cannot be cancelled, so the user waits until ScoreCallback dismisses it.
        final CustomProgressDialog loadingDialog = AlertUtils.getCustomProgressDialog(ListeningGameActivityScreen.this, showResultScreen ? getString(R.string.calculating_score) : getString(R.string.loading));
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        ContentHolder contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);

        // If no content holder is present, both hints count as unused and the module type is "".
        boolean goldHintUsed = contentHolder != null && contentHolder.isGoldHintUsed(moduleId);
        boolean silverHintUsed = contentHolder != null && contentHolder.isSilverHintUsed(moduleId);
        String completionDate = DateUtils.formatDate(System.currentTimeMillis());
        String moduleType = contentHolder != null ? contentHolder.getModuleType(moduleId) : "";
        // True only for an initiative game played without a profile name; otherwise null rather
        // than false.
        Boolean completeProfileViaGame = isFromInitiative && !hasProfileName() ? true : null;
        // Counts as coach-recommended only when the recommender equals the literal "recommender".
        boolean coachRecommendedGame = isFromCoach && StringUtils.equals(recommendedBy, "recommender");
        
        LessonScore beeLessonScore = new LessonScore(scoresList, moduleId, lessonData.getParentModule(), lessonId, lessonData.getId(), themeId, moduleType, gameType().getGameType(), getElapsedTime(), goldHintUsed, silverHintUsed, completionDate, completeProfileViaGame, DateUtils.getTimeZone(), coachRecommendedGame, null);
        final ServerRequestEventTracker mResultsData = new ServerRequestEventTracker("POST", "lesson/results");
        mResultsData.onStart(false);

        Call<ServerComputedScore> call = UserServerClientConfig.getUserServerInterface().postLessonResults(beeLessonScore);
        // Runs asynchronously; ScoreCallback shows the result, or the retry dialog on failure.
        call.enqueue(new ScoreCallback(this, mResultsData, loadingDialog));
    }

    // Moves to the next question, or submits the results when at the end.
    private void advanceOrSubmit() {
        // With 3 exercises, indexes 0 and 1 lead to the next question; at index 2 the results are
        // submitted.
        if (questionIndex < exercises.size() - 1) {
            showQuestion();
        } else {
            submitResults();
            // Hiding continue prevents a second tap from submitting again while the request runs.
            continueButton.setVisibility(View.GONE);
        }
    }

    // Colors the back faces of the two option cards according to the answer.
    private void showAnswerFeedback() {
        // pendingOption is set only by showAnswer, after an answer has been checked.
        if (pendingOption == 1) {
            if (optionOneItem().getIndex() == currentContent().getCorrectIndex()) {
                answerResults.put(questionIndex, true);
                optionOneBackFace.setBackgroundResource(R.drawable.correct_answer_box);
                optionTwoBackFace.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                optionOneBackFace.setBackgroundResource(R.drawable.wrong_answer_box);
                optionTwoBackFace.setBackgroundColor(getResources().getColor(R.color.white));
            }
        } else if (pendingOption == 2) {
            if (optionTwoItem().getIndex() == currentContent().getCorrectIndex()) {
                optionTwoBackFace.setBackgroundResource(R.drawable.correct_answer_box);
                optionOneBackFace.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                optionTwoBackFace.setBackgroundResource(R.drawable.wrong_answer_box);
                optionOneBackFace.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back never exits directly; the user must confirm in the dialog.
        confirmQuit();
        SoundPlayer player = this.audioPlayer;
        if (player != null) {
            player.onStop();
        }
    }

    private void confirmQuit() {
        AlertUtils.showYesNoDialog(ListeningGameActivityScreen.this, getResources().getString(R.string.test_quit_confirmation_title), getResources().getString(R.string.test_quit_confirmation_description), new AlertUtils.YesNoCallBack() {
            @Override
            public void onYesButtonPress() {

                if (analyticsTracker != null) {
                    // Uses the current question's two options, so questionIndex must point at a
                    // shown exercise.
                    String spokenWord = "Option 1 : " + optionOneItem().getSentence() + ", Option 2 : " + optionTwoItem().getSentence();
                    trackQuestionPlayed(spokenWord, QuestionType.NORMAL_QUESTION.toString(), gameType().getGameType(), "Quit");
                    trackQuit(spokenWord);
                }
                // Quitting logs the question as "Quit" before leaving.
                LessonSessionHandler.quitAndShowNextScreen(ListeningGameActivityScreen.this, isFromCoach);
            }

            @Override
            public void onNoButtonPress() {
                // Do nothing
            }
        });
    }

    // Shows the first screen for the next exercise; tapping the center plays its audio
    // and then shows the two options.
    private void showQuestion() {
        // Advances questionIndex and resets the per-question try count and highest score.
        resetForNextQuestion();
        firstScreenLayout.setVisibility(View.VISIBLE);
        secondScreenLayout.setVisibility(View.GONE);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmQuit();
            }
        });
        FrameLayout centerLayout = (FrameLayout) findViewById(R.id.center_layout);
        ImageView speakerButton = (ImageView) findViewById(R.id.speaker_button_1);
        TextView wordView = (TextView) findViewById(R.id.word);
        // Audio-to-text shows only the speaker; text-to-audio shows the correct sentence instead,
        // or "" if it is missing.
        if (gameType() == GameType.LISTEN_AUDIO2TEXT) {
            speakerButton.setVisibility(View.VISIBLE);
            wordView.setVisibility(View.GONE);
        } else {
            speakerButton.setVisibility(View.INVISIBLE);
            wordView.setText(currentContent() != null && currentContent().getCorrectListeningContent() != null
                    && !StringUtils.isNullOrEmpty(currentContent().getCorrectListeningContent().getSentence())
                    ? currentContent().getCorrectListeningContent().getSentence() : "");
            wordView.setVisibility(View.VISIBLE);
        }
        // The white dot marks the current question; onAnswerChecked turns it green or red.
        dots.get(questionIndex).setImageResource(R.drawable.white_dot_bg);
        scoreView.setText(String.valueOf(score));
        centerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps during playback are ignored, so the options screen is opened once per
                // completed playback.
                if (!audioPlayer.isPlaying()) {
                    String audioPath = currentContent() != null && currentContent().getCorrectListeningContent() != null
                            && !StringUtils.isNullOrEmpty(currentContent().getCorrectListeningContent().getAudioPath())
                            ? currentContent().getCorrectListeningContent().getAudioPath() : "";
                    File file = new File(resourcePath + audioPath);
                    // If the audio file is missing, the tap does nothing and the options screen is
                    // never reached.
                    if (file.exists()) {
                        audioPlayer.playSound(file, new SoundPlayer.SoundPlayerCallback() {
                            @Override
                            public void onFinished() {
                                showOptions();
                            }

                            @Override
                            public void onStart() {}

                            @Override
                            public void onUpdate() {}
                        });
                    }
                }
            }
        });
    }

    private void resetForNextQuestion() {
        questionIndex++;
        tryCount = 0;
        highestScore = 0;
    }

    // Shows the second screen with the two option cards of the current exercise.
    private void showOptions() {
        firstScreenLayout.setVisibility(View.GONE);
        secondScreenLayout.setVisibility(View.VISIBLE);
        // 0 means nothing is selected; the check button handles only 1 and 2.
        currentOption = 0;
        final FrameLayout wordLayout = (FrameLayout) findViewById(R.id.word_layout);
        wordLayout.setVisibility(View.VISIBLE);
        ImageView speakerButton = (ImageView) findViewById(R.id.speaker_button);
        TextView wordButton = (TextView) findViewById(R.id.word_button);
        descriptionView = (TextView) findViewById(R.id.description);
        TextView optionOneText = (TextView) findViewById(R.id.option_one);
        TextView optionTwoText = (TextView) findViewById(R.id.option_two);
        ImageView soundOptionOne = (ImageView) findViewById(R.id.sound_option_1);
        ImageView soundOptionTwo = (ImageView) findViewById(R.id.sound_option_2);
        rightWrongIconOne = (ImageView) findViewById(R.id.right_wrong_icon_1);
        rightWrongIconTwo = (ImageView) findViewById(R.id.right_wrong_icon_2);
        rightWrongIconOne.setVisibility(View.GONE);
        rightWrongIconTwo.setVisibility(View.GONE);
        if (gameType() == GameType.LISTEN_AUDIO2TEXT) {
            speakerButton.setVisibility(View.VISIBLE);
            wordButton.setVisibility(View.GONE);
            descriptionView.setText(getResources().getString(R.string.which_word_did_you_hear));
            optionOneText.setVisibility(View.VISIBLE);
            optionTwoText.setVisibility(View.VISIBLE);
            soundOptionOne.setVisibility(View.GONE);
            soundOptionTwo.setVisibility(View.GONE);
        } else {
            speakerButton.setVisibility(View.GONE);
            wordButton.setText(currentContent() != null && currentContent().getCorrectListeningContent() != null
                    && !StringUtils.isNullOrEmpty(currentContent().getCorrectListeningContent().getSentence())
                    ? currentContent().getCorrectListeningContent().getSentence() : "");
            wordButton.setVisibility(View.VISIBLE);
            descriptionView.setText(getResources().getString(R.string.which_sound_is_correct));
            optionOneText.setVisibility(View.GONE);
            optionTwoText.setVisibility(View.GONE);
            soundOptionOne.setVisibility(View.VISIBLE);
            soundOptionTwo.setVisibility(View.VISIBLE);
        }
        optionOneFace = (RelativeLayout) findViewById(R.id.option_one_primary_face);
        optionTwoFace = (RelativeLayout) findViewById(R.id.option_two_primary_face);
        optionOneFace.setVisibility(View.VISIBLE);
        optionOneFace.setBackgroundResource(R.color.white);
        optionTwoFace.setVisibility(View.VISIBLE);
        optionTwoFace.setBackgroundResource(R.color.white);
        optionOneBackFace = (LinearLayout) findViewById(R.id.option_one_secondary_face);
        optionOneBackFace.setVisibility(View.GONE);
        optionTwoBackFace = (LinearLayout) findViewById(R.id.option_two_secondary_face);
        optionTwoBackFace.setVisibility(View.GONE);
        checkButton = (TextView) findViewById(R.id.check_button);
        checkButton.setVisibility(View.GONE);
        continueButton = (TextView) findViewById(R.id.continue_button);
        continueButton.setVisibility(View.GONE);
        descriptionView.setVisibility(View.VISIBLE);
        excellentOppsLayout = (RelativeLayout) findViewById(R.id.excellent_opps_layout);
        excellentOppsLayout.setVisibility(View.GONE);
        final ImageView feedbackImage = (ImageView) findViewById(R.id.excellent_opps_feedback);
        final TextView pointsView = (TextView) findViewById(R.id.points);
        optionOneFlipLayout = (RelativeLayout) findViewById(R.id.option_1_flip_layout);
        optionTwoFlipLayout = (RelativeLayout) findViewById(R.id.option_2_flip_layout);
        optionOneText.setText(optionOneItem().getSentence());
        optionTwoText.setText(optionTwoItem().getSentence());
        ((TextView) findViewById(R.id.word_1)).setText(optionOneItem().getSentence());
        ((TextView) findViewById(R.id.transcription_1)).setText(optionOneItem().getTranscription());
        File imageOne = new File(resourcePath + optionOneItem().getImagePath());
        if (imageOne.exists()) {
            loadOptionImage((ImageView) findViewById(R.id.word_image_1), imageOne);
        }
        ((TextView) findViewById(R.id.word_2)).setText(optionTwoItem().getSentence());
        ((TextView) findViewById(R.id.transcription_2)).setText(optionTwoItem().getTranscription());
        File imageTwo = new File(resourcePath + optionTwoItem().getImagePath());
        if (imageTwo.exists()) {
            loadOptionImage((ImageView) findViewById(R.id.word_image_2), imageTwo);
        }
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                advanceOrSubmit();
            }
        });
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Card clicks stay disabled until revealOptions re-enables them after its delay,
                // so the choice cannot change while feedback plays.
                checkButton.setVisibility(View.GONE);
                excellentOppsLayout.setVisibility(View.VISIBLE);
                rightWrongIconOne.setVisibility(View.VISIBLE);
                rightWrongIconTwo.setVisibility(View.VISIBLE);
                wordLayout.setVisibility(View.INVISIBLE);
                descriptionView.setVisibility(View.INVISIBLE);
                optionOneFlipLayout.setClickable(false);
                optionTwoFlipLayout.setClickable(false);
                if (currentOption == 1) {
                    if (optionOneItem().getIndex() == currentContent().getCorrectIndex()) {
                        answerResults.put(questionIndex, true);
                        // Each correct answer is worth a fixed 200 points; showResult assumes this
                        // when it computes the maximum score.
                        score = score + 200;
                        pointsView.setText(TextUtils.concat("+200"));
                        addScore(200);
                        rightWrongIconTwo.setVisibility(View.GONE);
                        rightWrongIconOne.setBackgroundResource(R.drawable.correct_check_mark_bg);
                        optionOneFace.setBackgroundResource(R.drawable.correct_answer_box);
                        feedbackImage.setImageDrawable(getResources().getDrawable(R.drawable.excellent_feedback_bg));
                        onAnswerChecked(false, 200, optionOneFace);
                    } else {
                        // The result is recorded before onAnswerChecked, which reads it to color
                        // the dot.
                        answerResults.put(questionIndex, false);
                        optionOneFace.setBackgroundResource(R.drawable.wrong_answer_box);
                        rightWrongIconTwo.setVisibility(View.GONE);
                        rightWrongIconOne.setBackgroundResource(R.drawable.wrong_check_mark_bg);
                        feedbackImage.setImageDrawable(getResources().getDrawable(R.drawable.oops_feedback_bg));
                        // A wrong answer still adds a 0-point entry, so every checked exercise is
                        // reported.
                        addScore(0);
                        pointsView.setText("");
                        onAnswerChecked(true, 0, optionOneFace);
                    }
                } else if (currentOption == 2) {
                    if (optionTwoItem().getIndex() == currentContent().getCorrectIndex()) {
                        answerResults.put(questionIndex, true);
                        score = score + 200;
                        pointsView.setText(TextUtils.concat("+200"));
                        addScore(200);
                        rightWrongIconOne.setVisibility(View.GONE);
                        rightWrongIconTwo.setBackgroundResource(R.drawable.correct_check_mark_bg);
                        optionTwoFace.setBackgroundResource(R.drawable.correct_answer_box);
                        feedbackImage.setImageDrawable(getResources().getDrawable(R.drawable.excellent_feedback_bg));
                        onAnswerChecked(false, 200, optionTwoFace);
                    } else {
                        answerResults.put(questionIndex, false);
                        rightWrongIconOne.setVisibility(View.GONE);
                        rightWrongIconTwo.setBackgroundResource(R.drawable.wrong_check_mark_bg);
                        optionTwoFace.setBackgroundResource(R.drawable.wrong_answer_box);
                        feedbackImage.setImageDrawable(getResources().getDrawable(R.drawable.oops_feedback_bg));
                        pointsView.setText("");
                        addScore(0);
                        onAnswerChecked(true, 0, optionTwoFace);
                    }
                }
            }
        });
        wordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!audioPlayer.isPlaying()) {
                    String audioPath = currentContent() != null && currentContent().getCorrectListeningContent() != null
                            && !StringUtils.isNullOrEmpty(currentContent().getCorrectListeningContent().getAudioPath())
                            ? currentContent().getCorrectListeningContent().getAudioPath() : "";
                    File file = new File(resourcePath + audioPath);
                    if (file.exists()) {
                        audioPlayer.playSound(file, null);
                    }
                }
            }
        });
        // Replaying the prompt is allowed only in audio-to-text mode, where the word is not shown.
        wordLayout.setClickable(gameType() == GameType.LISTEN_AUDIO2TEXT);
        optionOneFlipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input is normally blocked while an option clip plays, but tapping the other card
                // is always allowed and switches the selection.
                if (isInputEnabled || currentOption == 2) {
                    currentOption = 1;
                    if (gameType() == GameType.LISTEN_TEXT2AUDIO) {
                        // Stops the previous clip so two option clips never overlap.
                        audioPlayer.onStop();
                        // currentOption is already changed here. If the file is missing, the card
                        // is not highlighted and the check button stays hidden.
                        File audioFile = new File(resourcePath + optionOneItem().getAudioPath());
                        if (audioFile.exists()) {
                            audioPlayer.playSound(audioFile, new SoundPlayer.SoundPlayerCallback() {
                                @Override
                                public void onFinished() {
                                    isInputEnabled = true;
                                    showAnswerFeedback();
                                }

                                @Override
                                public void onStart() {
                                    // The card is selected only when its clip actually starts
                                    // playing.
                                    selectOption(true);
                                    isInputEnabled = false;
                                }

                                @Override
                                public void onUpdate() {}
                            });
                        }
                    } else {
                        selectOption(true);
                    }
                }
            }
        });
        optionTwoFlipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isInputEnabled || currentOption == 1) {
                    currentOption = 2;
                    if (gameType() == GameType.LISTEN_TEXT2AUDIO) {
                        audioPlayer.onStop();
                        File audioFile = new File(resourcePath + optionTwoItem().getAudioPath());
                        if (audioFile.exists()) {
                            audioPlayer.playSound(audioFile, new SoundPlayer.SoundPlayerCallback() {
                                @Override
                                public void onFinished() {
                                    isInputEnabled = true;
                                    showAnswerFeedback();
                                }

                                @Override
                                public void onStart() {
                                    selectOption(false);
                                    isInputEnabled = false;
                                }

                                @Override
                                public void onUpdate() {}
                            });
                        }
                    } else {
                        selectOption(false);
                    }
                }
            }
        });
    }

    /**
     * Retry posts the results again with a new dialog. Declining shows the result without server
     * data, using the local score.
     */
    protected void onScoreFailure() {
        AlertUtils.showYesNoDialog(this, getString(R.string.failed_calculating_score), getString(R.string.fetch_retry), new AlertUtils.YesNoCallBack() {
            @Override
            public void onYesButtonPress() {
                submitResults();
            }

            @Override
            public void onNoButtonPress() {
                showResult(null);
            }
        });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_listening_game_screen);
        Preference userSession = GlobalContext.get(GlobalContext.PREFS);
        contentDownloader = new LessonAudioLoader(this);
        programFlow = ProgramManager.Companion.getInstance(this);
        if (userSession != null) {
            // Records LISTEN_AUDIO2TEXT as the last game type whatever the exercises' types are.
            userSession.updateLastPlayedGameType(GameType.LISTEN_AUDIO2TEXT.getGameType());
        }
        fromPlanet = getIntent().getBooleanExtra("is.from.planet", false);
        lessonId = getIntent().getStringExtra("lesson.id.key");
        moduleId = getIntent().getStringExtra("module.id.key");
        themeId = getIntent().getStringExtra("theme.id.key");
        percentage = getIntent().getStringExtra("percentage");
        level = getIntent().getStringExtra("level");
        isFromCoach = getIntent().getBooleanExtra("is.from.coach", false);
        isFromInitiative = getIntent().getBooleanExtra("is.from.d0.initiative", false);
        minProgramId = getIntent().getStringExtra("min.program.id");
        getIntent().getBooleanExtra("is.challenge.lesson", false);
        analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        // Resolved before level-start tracking, which reports it.
        recommendedBy = resolveRecommender();
        showResultScreen = getIntent().getBooleanExtra("show.game.result.screen", true);
        if (analyticsTracker != null) {
            analyticsTracker.recordLevelStartEvent(moduleId, lessonId, percentage, level, recommendedBy);
        }
        // Must follow reading the intent extras, since loading uses lessonId and the resource
        // path.
        loadLesson();
        if (!isMediaAccessPermissionsGranted()) {
            requestMediaAccessPermissions(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SoundPlayer player = this.audioPlayer;
        if (player != null) {
            player.onStop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        RelativeLayout faceOne = optionOneFace;
        // Both faces visible with a result icon shown means the answer was already checked. In
        // that case the post-check state is restored so the user can continue. The icons are set
        // in the same method as the faces, so they are non-null here.
        if (faceOne != null && optionTwoFace != null && faceOne.getVisibility() == View.VISIBLE
                && optionTwoFace.getVisibility() == View.VISIBLE
                && (rightWrongIconOne.getVisibility() == View.VISIBLE || rightWrongIconTwo.getVisibility() == View.VISIBLE)) {
            continueButton.setVisibility(View.VISIBLE);
            excellentOppsLayout.setVisibility(View.GONE);
            scoreView.setText(String.valueOf(score));
            optionOneFlipLayout.setClickable(true);
            optionTwoFlipLayout.setClickable(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        SoundPlayer player = this.audioPlayer;
        if (player != null) {
            player.onStop();
        }
        LessonAudioLoader loader = contentDownloader;
        if (loader != null) {
            loader.release();
        }
    }

    private int currentExerciseId() {
        // Returns -1 once the index is past the last exercise; addScore then records nothing.
        return questionIndex < exercises.size() ? exercises.get(questionIndex).getId() : -1;
    }

    @Override
    public void onFlipFinished() {
        continueButton.setVisibility(View.VISIBLE);
    }

    // Highlights the chosen option card and shows the check button if the answer is not checked yet.
    private void selectOption(boolean isOptionOne) {
        // The chosen card's front gets the highlight color and the other card's front goes white.
        optionOneFace.setBackgroundResource(isOptionOne ? R.color.option_click_bg : R.color.white);
        optionTwoFace.setBackgroundResource(isOptionOne ? R.color.white : R.color.option_click_bg);
        if (!answerResults.containsKey(questionIndex)) {
            checkButton.setVisibility(View.VISIBLE);
        }
        (isOptionOne ? optionOneBackFace : optionTwoBackFace).getBackground();
        // The chosen card's back face is highlighted. The other back face shows a correct or wrong
        // box when pendingOption differs from currentOption, and white otherwise.
        optionOneBackFace.setBackgroundResource(isOptionOne ? R.color.option_click_bg
                : pendingOption != currentOption
                ? optionOneItem().getIndex() == currentContent().getCorrectIndex() ? R.drawable.correct_answer_box
                : R.drawable.wrong_answer_box : R.color.white);
        optionTwoBackFace.setBackgroundResource(isOptionOne
                ? pendingOption != currentOption
                ? optionTwoItem().getIndex() == currentContent().getCorrectIndex() ? R.drawable.correct_answer_box
                : R.drawable.wrong_answer_box : R.color.white
                : R.color.option_click_bg);
    }

    private void addScore(int points) {
        int exerciseId = currentExerciseId();
        if (exerciseId != -1) {
            List<Scores> list = scoresList;
            if (list != null) {
                // Each entry reports the points earned out of a maximum of 200 for that exercise
                // id.
                list.add(new Scores(Integer.valueOf(exerciseId), Integer.valueOf(points), Integer.valueOf(200), null, null, null,
                        null, null, null, null, null, null, null, null, null, null, null, null, null));
            }
        }
    }

    /**
     * Reveal is scheduled first; the back faces are colored right away using the new
     * pendingOption.
     */
    private void showAnswer(int option) {
        revealOptions();
        this.pendingOption = option;
        showAnswerFeedback();
    }

    private void loadOptionImage(ImageView view, File file) {
        // A missing file leaves the image view unchanged; otherwise the placeholder is used while
        // loading.
        if (file.exists()) {
            ViewUtils.loadImage(this, view, Uri.parse("file://" + file.getAbsolutePath()), R.drawable.question_mark_tapped);
        }
    }

    private void trackQuit(String question) {
        if (analyticsTracker != null) {
            Map map = new HashMap<>();
            map.put("Module Id", moduleId);
            map.put("Level Id", lessonId);
            map.put("Game Type", gameType().getGameType());
            map.put("Question Id", questionIndex);
            map.put("Number Of Try", 1);
            map.put("Question In Progress", question);
            // An empty or null recommender is reported as "none".
            map.put("Recommended By", !StringUtils.isNullOrEmpty(recommendedBy) ? recommendedBy : "None".toLowerCase(Locale.ROOT));
            analyticsTracker.recordEventWithParams(AnalyticsEvent.LEVEL_QUIT, map);
        }
    }

    // Logs the checked answer, updates the dot indicator and plays the result sound.
    private void onAnswerChecked(final boolean isWrong, int points, final RelativeLayout optionFace) {
        // tryCount and highestScore feed the "Number Of Try" and "Highest Score" analytics fields
        // until the next question resets them.
        tryCount++;
        highestScore = points;
        int orderId = getIntent().getIntExtra("order.id.key", -1);
        String moduleType = GlobalContext.get(GlobalContext.CONTENT_HOLDER) != null ? GlobalContext.get(GlobalContext.CONTENT_HOLDER).getModuleType(moduleId) : "";
        QuestionInfo questionInfo = new QuestionInfo(moduleId, lessonId, themeId, orderId, gameType(), QuestionType.NORMAL_QUESTION, "", null, parentModuleId, lessonDbId, moduleType);
        String question = "Option 1 : " + optionOneItem().getSentence() + ", Option 2 : " + optionTwoItem().getSentence();
        trackQuestionPlayed(question, questionInfo.getQuestionType().toString(), questionInfo.getGameType().getGameType(), "Forward");
        new QuestionEventLogger(questionInfo).log(question, points, questionIndex);
        int soundRes = isWrong ? R.raw.incorrect_answer : R.raw.correct_answer;
        // answerResults must hold an entry for questionIndex, which the check handler puts just
        // before this call.
        dots.get(questionIndex).setImageResource(answerResults.get(Integer.valueOf(questionIndex)).booleanValue() ? R.drawable.green_dot_bg
                : R.drawable.red_dot_bg);
        // Stops any option clip so the result sound plays on its own.
        audioPlayer.onStop();
        if (!audioPlayer.isPlaying()) {
            audioPlayer.playSound(soundRes, SoundPlayer.SoundType.SYSTEM_SOUND, new SoundPlayer.SoundPlayerCallback() {
                @Override
                public void onFinished() {
                    // Reveal, back-face coloring and re-enabling input all wait for the result
                    // sound to finish.
                    revealOptions();
                    showAnswer(currentOption);
                    isInputEnabled = true;
                }

                @Override
                public void onStart() {
                    if (isWrong) {
                        // Only wrong answers shake the chosen card.
                        YoYo.with(Techniques.Shake).playOn(optionFace);
                    }
                }

                @Override
                public void onUpdate() {}
            });
        }
    }

    private void flipToSecondFace(int layoutId, int frontFaceId, int backFaceId) {
        View flipLayout = findViewById(layoutId);
        View frontFace = findViewById(frontFaceId);
        View backFace = findViewById(backFaceId);
        FlipAnimation flipAnimation = new FlipAnimation(frontFace, backFace, this);
        // If the front face is already hidden, the animation runs in reverse, so it flips back
        // toward the front.
        if (frontFace.getVisibility() == View.GONE) {
            flipAnimation.reverse();
        }
        flipLayout.startAnimation(flipAnimation);
    }

    void finishIfAlive(CustomProgressDialog loadingDialog) {
        try {
            // Dismisses only while the screen is open and the dialog is still showing. An
            // IllegalStateException from dismissing is printed, not rethrown.
            if (!isActivityClosed() && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    // Stores the lesson result and opens the score screen (or just closes this one).
    void showResult(ServerComputedScore serverScore) {
        // Every server figure falls back to null when the response, its group, or the lesson value
        // is absent.
        Float epsUser = serverScore != null && serverScore.getEpsUser() != null && serverScore.getEpsUser().getLesson() != null
                ? serverScore.getEpsUser().getLesson() : null;
        Float nsLesson = serverScore != null && serverScore.getNsLesson() != null && serverScore.getNsLesson().getLesson() != null
                ? serverScore.getNsLesson().getLesson() : null;
        Float onsUser = serverScore != null && serverScore.getOnsUser() != null && serverScore.getOnsUser().getLesson() != null
                ? serverScore.getOnsUser().getLesson() : null;
        Float wssTarget = serverScore != null && serverScore.getWssTarget() != null && serverScore.getWssTarget().getLesson() != null
                ? serverScore.getWssTarget().getLesson() : null;
        Float sisLesson = serverScore != null && serverScore.getSis() != null && serverScore.getSis().getLesson() != null
                ? serverScore.getSis().getLesson() : null;
        Float lisLesson = serverScore != null && serverScore.getLis() != null && serverScore.getLis().getLesson() != null
                ? serverScore.getLis().getLesson() : null;
        Float flsLesson = serverScore != null && serverScore.getFls() != null && serverScore.getFls().getLesson() != null
                ? serverScore.getFls().getLesson() : null;
        int stars;
        if (serverScore != null) {
            stars = serverScore.getStars();
        } else {
            stars = 0;
        }
        int maxScore = exercises.size() * 200;
        // Integer division happens before the float conversion. With 3 exercises, maxScore is 600,
        // so a score of 200 gives 33, not 33.33, and 600 gives 100.
        float scorePercent = this.score * 100 / maxScore;
        int orderId = getIntent().getIntExtra("order.id.key", -1);
        FinishedGameData resultInfo = new FinishedGameData(moduleId, lessonId, gameType(), new ArrayList<>(), this.score, scorePercent, -1.0F,
                difficultyLevel, orderId, stars, epsUser, nsLesson, onsUser, wssTarget, sisLesson, lisLesson, flsLesson);
        GlobalContext.bind(GlobalContext.FINISHED_GAME_DATA, resultInfo);
        int lessonsTotal;
        int lessonsCompleted;
        if (isFromCoach) {
            CoachHelper coachProgress = new CoachHelper(GlobalContext.get(GlobalContext.PREFS));
            coachProgress.onLessonPlayed(lessonId, moduleId, stars);
            lessonsCompleted = coachProgress.getLessonsPlayedCount();
            lessonsTotal = coachProgress.getDailyLesson();
        } else {
            // -1 marks lesson counts as not applicable outside coach mode.
            lessonsCompleted = -1;
            lessonsTotal = -1;
        }
        if (analyticsTracker != null) {
            boolean isFromExplore = getIntent().getBooleanExtra("is.from.explore", false);
            analyticsTracker.recordLevelEndEvent(moduleId, lessonId, serverScore, recommendedBy, lessonsTotal, lessonsCompleted);
        }
        LessonSessionHandler screenNavigator = GlobalContext.get(GlobalContext.LESSON_SESSION_HANDLER);
        if (screenNavigator != null) {
            screenNavigator.onLessonFinished(lessonId, moduleId, gameType().toString());
        }
        Intent intent = new Intent(this, GameReportScreen.class);
        intent.putExtra("is.from.coach", isFromCoach);
        intent.putExtra("is.from.d0.initiative", isFromInitiative);
        // Onboarding results carry onboarding extras and skip the local save and skill update.
        if (moduleId.equals(LessonModule.ONBOARDING.getModule())) {
            intent.putExtra("is.onboarding.game.order.id", getIntent().getIntExtra("is.onboarding.game.order.id", -1));
            intent.putExtra("user.native.language", getIntent().getStringExtra("user.native.language"));
        } else {
            Preference userSession = GlobalContext.get(GlobalContext.PREFS);
            ContentHolder contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
            if (userSession != null && contentHolder != null) {
                GlobalScoreHandler skillScoreStore = new GlobalScoreHandler();
                if (!StringUtils.isNullOrEmpty(themeId)) {
                    userSession.updateLastPlayedThemeId(themeId);
                }
                String programId = getIntent().getStringExtra("min.program.id");
                // Without a program id and without a local lesson record, the screen closes here.
                // The result screen, completion refresh and module listener are all skipped.
                if (StringUtils.isNullOrEmpty(programId) && contentHolder.getLessonFromId(moduleId, lessonId) == null) {
                    finish();
                    return;
                }
                intent.putExtra("prev.skill.score", skillScoreStore.getSkillScoreByModuleId(moduleId));
                intent.putExtra("min.program.id", programId);
                // Saved before the server skill scores update, with 0.0F in the third float slot.
                contentHolder.onLessonFinished(resourcePath, moduleId, lessonId, this.score, scorePercent, 0.0F, getElapsedTime(), stars, fromPlanet, isFromInitiative, isFromCoach);
                if (serverScore != null) {
                    float onsGlobal;
                    // Any missing global score is stored as 0.0F.
                    if (serverScore.getOns() != null && serverScore.getOns().getGlobal() != null) {
                        onsGlobal = serverScore.getOns().getGlobal();
                    } else {
                        onsGlobal = 0.0F;
                    }
                    float wssGlobal = serverScore.getWss() != null && serverScore.getWss().getGlobal() != null
                            ? serverScore.getWss().getGlobal().floatValue() : 0.0F;
                    float sisGlobal = serverScore.getSis() != null && serverScore.getSis().getGlobal() != null
                            ? serverScore.getSis().getGlobal().floatValue() : 0.0F;
                    float flsGlobal = serverScore.getFls() != null && serverScore.getFls().getGlobal() != null
                            ? serverScore.getFls().getGlobal().floatValue() : 0.0F;
                    float lisGlobal = serverScore.getLis() != null && serverScore.getLis().getGlobal() != null
                            ? serverScore.getLis().getGlobal().floatValue() : 0.0F;
                    float eps = serverScore.getEps();
                    float ielts = serverScore.getIelts();
                    HashMap<String, SkillScore> skillsScores = serverScore.getSkillsScores();
                    // A missing skills map is passed as empty, never null.
                    HashMap<String, SkillScore> skillScoreMap = skillsScores == null ? new HashMap<>() : skillsScores;
                    skillScoreStore.onLessonFinished(Float.valueOf(onsGlobal), onsGlobal, wssGlobal, sisGlobal, flsGlobal, lisGlobal, eps, ielts,
                            serverScore.isBootstrap(), skillScoreMap);
                }
                // A non-empty program id selects the program variant of the save.
                new UserStateHandler(this, userSession).updateLessonInfo(this.score, !StringUtils.isNullOrEmpty(programId));
            }
        }
        LessonTracker.onLessonFinished(lessonId, moduleId, resourcePath, getElapsedTime());
        // When the result screen is off, the module listener is told the lesson finished instead.
        if (showResultScreen) {
            startActivity(intent);
            finish();
        } else {
            ModuleUpdateListener moduleUpdateListener = GlobalContext.get(GlobalContext.MODULE_UPDATE_LISTENER);
            if (moduleUpdateListener != null) {
                moduleUpdateListener.onLessonFinished(lessonId, moduleId);
            }
            finish();
        }
    }

    private void trackQuestionPlayed(String question, String questionType, String gameType, String nextAction) {
        if (analyticsTracker != null) {
            Map map = new HashMap<>();
            map.put("Module Id", moduleId);
            map.put("Level Id", lessonId);
            map.put("Question", question);
            map.put("Question Id", questionIndex);
            map.put("Question Type", questionType);
            map.put("Game Type", gameType);
            map.put("Native Speaker Play Count", 1);
            map.put("Highest Score", highestScore);
            map.put("Number Of Try", tryCount);
            map.put("Next Action", nextAction);
            map.put("Recommended By", !StringUtils.isNullOrEmpty(recommendedBy) ? recommendedBy : "None".toLowerCase(Locale.ROOT));
            // Program Board games also report the board's day and lesson when they are set.
            if (StringUtils.equals(recommendedBy, "Program Board")) {
                ProgramBoard.ProgramBoardInfo boardInfo = GlobalContext.get(GlobalContext.PROGRAM_BOARD_INFO);
                if (boardInfo != null) {
                    if (boardInfo.getDay() != null) {
                        map.put("Day", boardInfo.getDay());
                    }
                    if (boardInfo.getLesson() != null) {
                        map.put("Lesson", boardInfo.getLesson());
                    }
                }
            }
            analyticsTracker.recordEventWithParams(AnalyticsEvent.QUESTION_PLAYED, map);
        }
    }

    @Override
    public String getScreenName() {
        return "Elsa Listening Game Screen";
    }

}
