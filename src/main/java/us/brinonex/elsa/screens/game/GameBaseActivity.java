package us.brinonex.elsa.screens.game;

import android.os.AsyncTask;
import android.os.Bundle;

import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.content.server.model.LessonData;
import us.brinonex.elsa.api.content.server.model.SpeakingContent;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.content.holder.ContentHolder;
import us.brinonex.elsa.content.holder.LessonModule;
import us.brinonex.elsa.content.holder.LocalLesson;
import us.brinonex.elsa.contents.model.Challenge.Description;
import us.brinonex.elsa.contents.model.Content;
import us.brinonex.elsa.api.content.server.MapUtility;
import us.brinonex.elsa.api.content.server.model.Exercise;
import us.brinonex.elsa.game.Game;
import us.brinonex.elsa.game.QuestionType;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.learning.LearningEngine;
import us.brinonex.elsa.score.GameScoreCalculator;
import us.brinonex.elsa.score.ScoreType;
import us.brinonex.elsa.screens.game.base.GameHandler;
import us.brinonex.elsa.screens.game.conversation.ConvoGameHandler;
import us.brinonex.elsa.screens.game.helper.FeedbackGenHelper;
import us.brinonex.elsa.screens.game.helper.FileDLHelper;
import us.brinonex.elsa.screens.game.helper.GameScreenHelper;
import us.brinonex.elsa.screens.game.helper.GameSummaryTracker;
import us.brinonex.elsa.screens.game.helper.RecorderHelper;
import us.brinonex.elsa.screens.helper.SuccessFailureCallback;
import us.brinonex.elsa.sound.SoundPlayer;
import us.brinonex.elsa.user.Language;
import us.brinonex.elsa.user.UserProfile;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.ListUtils;
import us.brinonex.elsa.utils.StringUtils;

import us.brinonex.elsa.api.ApiManager;
import us.brinonex.elsa.audio.AudioPlayer;
import us.brinonex.elsa.global.AppInitializer;
import us.brinonex.elsa.level.Level;
import us.brinonex.elsa.level.LevelCategory;
import us.brinonex.elsa.game.GameBuilder;
import us.brinonex.elsa.game.GameSession;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.game.controls.GameController;
import us.brinonex.elsa.screens.game.controls.GameState;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;
import us.brinonex.elsa.utils.FileUtils;

/**
 * Game activity base.
 */
public abstract class GameBaseActivity extends ScreenBase {

    protected GameSession gameState;
    protected GameEngine gameEngine;
    protected AudioPlayer feedbackPlayer; // For generating sound feedback
    protected GameState levelCompletionChecker;
    protected GameController gameController;

    protected Game currentGame;
    protected GameType gameType;
    protected GameHandler gameHandler;
    protected GameSummaryTracker summaryTracker;
    protected SoundPlayer player;
    protected RecorderHelper recorderHelper;
    protected FeedbackGenHelper feedbackGenHelper;
    protected FeedbackInfo feedbackInfo;
    protected FileDLHelper fileDLHelper;
    protected int currentQuestionIndex = -1;
    protected String resourcePath;
    protected TextView totalScoreView;
    protected boolean flagLazyLoadingSpeakerVisibility = true;
    private boolean showingDotProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentGame = loadCurrentGame();
        if (currentGame != null) {
            setUpLessonGame();
            // A word-bank game opens on the question that the word bank sends, which the screen's first step advances to.
            if (isFromWordBank()) {
                currentQuestionIndex = getIntent().getIntExtra("word.bank.question.index", 0) - 1;
            }
            return;
        }

        // Rebuilds the globals when the process was restarted and they are empty; everything below
        // reads the level manager from them.
        if(GlobalContext.get(GlobalContext.LEVEL_MANAGER) == null) {
            AppInitializer.initialize(this);
        }

        gameState = GlobalContext.get(GlobalContext.GAME_SESSION);

        // For the activity, should start new game?
        if (gameState == null || gameState.getContent() == null) {
            // Missing extras give level id 0 and a null category string; if the manager has no
            // such level, getLevel's result is dereferenced right away.
            int levelId = getIntent().getIntExtra("level.id.key", 0);
            LevelCategory levelCategory = LevelCategory.fromCategory(getIntent().getStringExtra("level.category.key"));
            Level level = GlobalContext.get(GlobalContext.LEVEL_MANAGER).getLevel(levelCategory, levelId);
            gameState = new GameBuilder(level.getLevelId(), level.getLevelCategory(), level.getGameType()).build();
            GlobalContext.bind(GlobalContext.GAME_SESSION, gameState);
        }

        // Save statistics
        GlobalContext.get(GlobalContext.GAME_STATS).recordGameStart(gameState.getLevelCategory(), gameState.getLevelId(), System.currentTimeMillis());

        // Conversation games get their own engine subclass; every other type uses the plain
        // GameEngine.
        gameEngine = gameState.getGameType() == GameType.CONVERSATION ? new ConversationGameEngine(this, gameState) : new GameEngine(this, gameState);
        gameController = new GameController(gameState, gameEngine);
        feedbackPlayer = new AudioPlayer(this);
        levelCompletionChecker = new GameState();
    }

    /**
     * Plays the sentences of a level that is not a conversation as a lesson's exercises, as the flip
     * cards read them.
     */
    protected void playLevelAsLesson() {
        currentGame = toLessonGame(gameState);
        setUpLessonGame();
    }

    private void setUpLessonGame() {
        gameType = currentGame.getGameType();
        // An onboarding lesson's resource path is its extracted folder's full path.
        resourcePath = (isOnboardingLesson() ? "" : AppDirectoryPath.APP_MODULES_DIRECTORY_PATH + "/")
                + getIntent().getStringExtra("resource.path") + "/";
        // A conversation lesson keeps its question and answer pairs for the report.
        gameHandler = gameType == GameType.CONVERSATION || gameType == GameType.VIDEO_CONVERSATION
                ? new ConvoGameHandler(this, currentGame, getIntent().getStringExtra("topic.id.key"),
                getIntent().getBooleanExtra("is.from.d0.initiative", false), getIntent().getBooleanExtra("is.from.coach", false))
                : new GameHandler(this, currentGame, getIntent().getBooleanExtra("is.from.word.list.event", false),
                isOnboardingLesson(), "", getIntent().getBooleanExtra("is.from.d0.initiative", false),
                getIntent().getBooleanExtra("is.from.coach", false));
        summaryTracker = new GameSummaryTracker(currentGame, gameHandler);
        player = new SoundPlayer(this);
        recorderHelper = new RecorderHelper();
        feedbackGenHelper = new FeedbackGenHelper(this, getModuleDirectory(), getUserLanguageCode(), false);
        fileDLHelper = new FileDLHelper(this, getModuleDirectory());
    }

    /**
     * The level's sentences as a lesson's exercises, numbered from 0 as the level games number them;
     * a level sentence has no transcription, description or audio file.
     */
    private static Game toLessonGame(GameSession session) {
        String moduleId = session.getLevelCategory().getCategory();
        String lessonId = String.valueOf(session.getLevelId());
        List<Exercise> exercises = new ArrayList<>();
        for (Object item : session.getContent().getContents()) {
            us.brinonex.elsa.contents.model.Exercise sentence = ((Content) item).getExercise();
            exercises.add(new Exercise(exercises.size(), session.getGameType().getGameType(), null, moduleId, lessonId,
                    new SpeakingContent(sentence.getSentence(), "", new ArrayList<Description>(), sentence.getHint(),
                            sentence.getPhonemes(), sentence.getStressMarkers()), null, null));
        }
        return new Game(moduleId, lessonId, null, session.getLevelId(), session.getGameType(), QuestionType.NORMAL_QUESTION,
                null, new LessonData(lessonId, moduleId, null, null, exercises), 0, session.getLevelId(), null);
    }

    public boolean processSpeechResult(int exerciseId, String speechAPIResult, int numRecordingSessions, double recordingDurationInSecs) {
        return gameEngine.processSpeechResult(exerciseId, speechAPIResult, numRecordingSessions, recordingDurationInSecs);
    }

    public void endGame(){
        gameEngine.endGame();

        // Save statistics
        GlobalContext.get(GlobalContext.GAME_STATS).recordGameEnd(gameState.getLevelCategory(), gameState.getLevelId(), System.currentTimeMillis());
    }

    /**
     * Returns null for non-conversation games, so callers must check.
     */
    public ConversationGameEngine getConversationEngine(){
        if(gameEngine instanceof ConversationGameEngine)
            return (ConversationGameEngine) gameEngine;
        return null;
    }

    public void pauseGame(){
        gameEngine.pause();
        gameController.onGamePaused();
    }

    public int getScore() {
        return gameEngine.getScore();
    }

    /**
     * The level games' name for getScore.
     */
    public int getScore2() {
        return getScore();
    }

    public void resetGame() {
        gameEngine.reset();
    }

    public LevelCategory getCategory() {
        return gameState.getLevelCategory();
    }

    protected int getLevelId() {
        return gameState.getLevelId();
    }

    public void uploadRecording(final int exerciseId, final String vocab, final String phoneticTranscript, final String transcript,
                                final List<WordStressMarker> stressResult, final List<Phoneme> pronunciationResult,
                                final int recordingLength) {
        final ApiManager apiManager = GlobalContext.get(GlobalContext.API_MANAGER);
        // Without an API manager the recording is simply not uploaded.
        if (apiManager != null) {
            // The upload runs off the main thread and reads the recording file at its fixed path
            // when the task runs, so a newer recording written first would be the one sent.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    apiManager.uploadRecording(gameState.getLevelCategory().toString(), gameState.getLevelId(), exerciseId,
                            gameState.getGameType().toString(), vocab, phoneticTranscript, transcript, stressResult, pronunciationResult,
                            recordingLength, new File(AppDirectoryPath.RECORDING_FILE_PATH).getAbsolutePath());
                    return null;
                }
            }.execute();
        }
    }

    public void clearRecordingCache() {
        FileUtils.clearDirectory(AppDirectoryPath.RECORDING_CACHE_PATH);
    }

    /**
     * A new exercise starts without the last one's recording.
     */
    public void onExerciseChanged() {
        clearRecordingCache();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (feedbackPlayer != null) {
            feedbackPlayer.stop();
        }
    }

    /**
     * The game of the current lesson: the one bound in the global context when the launch names no
     * other lesson, else the one described by the launch extras and the lesson JSON that the lesson
     * starter bound. None for a level's game, which runs on the game session.
     */
    private Game loadCurrentGame() {
        if (getIntent().hasExtra("level.category.key")) {
            return null;
        }
        Game game = GlobalContext.get(GlobalContext.CURRENT_GAME);
        String lessonId = getIntent().getStringExtra("lesson.id.key");
        if (game != null && (lessonId == null || lessonId.equals(game.getLessonId()))) {
            return game;
        }
        String lessonJson = GlobalContext.get(GlobalContext.LESSON_DATA_HOLDER);
        String moduleId = getIntent().getStringExtra("module.id.key");
        if (StringUtils.isNullOrEmpty(lessonJson) || moduleId == null || lessonId == null) {
            return null;
        }
        LessonData lessonData = GsonFactory.get().fromJson(lessonJson, LessonData.class);
        if (lessonData == null) {
            return null;
        }
        ContentHolder contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
        LocalLesson localLesson = contentHolder != null ? contentHolder.getLessonFromId(moduleId, lessonId) : null;
        // As the lesson intro takes it: a lesson that is not in the content list, such as an onboarding one, by its first exercise.
        GameType type = localLesson != null ? localLesson.getGameType() : GameType.from(lessonData.getExercises().get(0).getGameType());
        game = new Game(moduleId, lessonId, getIntent().getStringExtra("theme.id.key"), getIntent().getIntExtra("order.id.key", -1),
                type, QuestionType.from(getIntent().getStringExtra("question.type.key")), getIntent().getStringExtra("lesson.difficulty.key"), lessonData,
                toNumericId(lessonData.getParentModule()), toNumericId(lessonData.getId()), getIntent().getStringExtra("topic.id.key"));
        GlobalContext.bind(GlobalContext.CURRENT_GAME, game);
        return game;
    }

    private static int toNumericId(String id) {
        try {
            return id != null ? Integer.parseInt(id.trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String getUserLanguageCode() {
        UserProfile userProfile = GlobalContext.get(GlobalContext.PREFS) != null ? GlobalContext.get(GlobalContext.PREFS).getUserProfile() : null;
        if (userProfile == null || StringUtils.isNullOrEmpty(userProfile.getNativeLanguage())) {
            return "";
        }
        return Language.getCodeByName(userProfile.getNativeLanguage());
    }

    private String getModuleDirectory() {
        return resourcePath;
    }

    private boolean isOnboardingLesson() {
        return LessonModule.ONBOARDING.getModule().equals(getModuleId());
    }

    protected void onResumeGameBase() {
    }

    public List<Exercise> getExercises() {
        if (currentGame == null || currentGame.getGameData() == null || currentGame.getGameData().getExercises() == null) {
            return new ArrayList<>();
        }
        return currentGame.getGameData().getExercises();
    }

    public SpeakingContent getContent() {
        List<Exercise> exercises = getExercises();
        if (currentQuestionIndex < 0 || currentQuestionIndex >= exercises.size()) {
            return null;
        }
        return exercises.get(currentQuestionIndex).getSpeakingContent();
    }

    /**
     * The line the current exercise's answer replies to; none before the first exercise.
     */
    public SpeakingContent getQuestionContent() {
        List<Exercise> exercises = getExercises();
        if (currentQuestionIndex < 0 || currentQuestionIndex >= exercises.size()) {
            return null;
        }
        return exercises.get(currentQuestionIndex).getConversationContent();
    }

    public int getCurriculumIndex() {
        return currentQuestionIndex;
    }

    public String getModuleId() {
        return currentGame != null ? currentGame.getModuleId() : "";
    }

    public String getLessonId() {
        return currentGame != null ? currentGame.getLessonId() : "";
    }

    public boolean isStressGame() {
        return gameType != null && gameType.isStressGame();
    }

    public boolean isFromWordBank() {
        return currentGame != null && currentGame.getQuestionType() == QuestionType.WORD_BANK;
    }

    public boolean isRecording() {
        return recorderHelper != null && recorderHelper.isRecording();
    }

    /**
     * Recording, or checking the stopped recording.
     */
    public boolean isRecorderActive() {
        return recorderHelper.isBusy();
    }

    public boolean canMoveToNextQuestion() {
        return currentQuestionIndex + 1 < getExercises().size();
    }

    public boolean isLastQuestionShowing() {
        return currentQuestionIndex >= getExercises().size() - 1;
    }

    protected void onNextQuestionShown() {
        summaryTracker.setCurrentIndex(currentQuestionIndex);
        if (getContent() != null) {
            summaryTracker.onNextQuestionShown(getContent().getSentence());
        }
    }

    protected void onGameFinished() {
        summaryTracker.trackQuestionPlayedEvent();
        // A level's game ends on the level's results.
        if (gameEngine != null) {
            endGame();
            return;
        }
        gameHandler.onGameFinished();
    }

    // The lesson screens' other names for the members above
    public SpeakingContent getCurrentContent() {
        return getContent();
    }

    public String getSentence() {
        return getContent().getSentence();
    }

    public List<Exercise> getSentences() {
        return getExercises();
    }

    public String getAudioFilePath() {
        return getAudioPath();
    }

    public String getSampleAudioPath() {
        return getAudioPath();
    }

    public String getVideoPath() {
        return getYoutubeVideoPath();
    }

    public String getVideoI18nPath() {
        return getYoutubeVideoPathI18n();
    }

    protected void startSentence() {
        onNextQuestionShown();
    }

    protected void onExerciseStarted() {
        onNextQuestionShown();
    }

    protected void finishGame() {
        onGameFinished();
    }

    public void closeGame() {
        closeScreen();
    }

    public void exitGame() {
        closeScreen();
    }

    protected void resetAudio() {
        player.onStop();
    }

    /**
     * Name of the screen that shows this game's score; null where the game handler picks it.
     */
    protected String getScoreScreenName() {
        return null;
    }

    /**
     * Shows the current exercise again; games that can reload one override this.
     */
    protected void onReloadExercise() {
    }

    public void onRestartButtonPress() {
        summaryTracker.onRestartButtonPress();
        gameHandler.onRestartButtonPress();
        if (gameEngine != null) {
            resetGame();
        }
    }

    protected void onSkipWordBankEntry() {
        closeScreen();
    }

    public void closeScreen() {
        if (player != null) {
            player.onStop();
        }
        GlobalContext.bind(GlobalContext.CURRENT_GAME, null);
        finish();
    }

    private String resolvePath(String fileName) {
        return StringUtils.isNullOrEmpty(fileName) ? "" : getModuleDirectory() + fileName;
    }

    public String getAudioPath() {
        return getAudioPath(true);
    }

    /**
     * With isLoc the full local path of the reference audio, else the file name as the content
     * gives it.
     */
    public String getAudioPath(boolean isLoc) {
        SpeakingContent content = getContent();
        String audioPath = content != null ? content.getAudioPath() : "";
        return isLoc ? resolvePath(audioPath) : audioPath;
    }

    public String getAudioLink() {
        SpeakingContent content = getContent();
        return content != null ? content.getAudioLink() : "";
    }

    public String getImagePath() {
        SpeakingContent content = getContent();
        return content != null ? resolvePath(content.getImagePath()) : "";
    }

    public String getImageLink() {
        SpeakingContent content = getContent();
        return content != null ? content.getImageLink() : "";
    }

    public String getYoutubeVideoPath() {
        SpeakingContent content = getContent();
        return content != null && content.getYoutubeVideoPath() != null ? content.getYoutubeVideoPath() : "";
    }

    /**
     * The video in the user's language, "" when the content has none for it.
     */
    public String getYoutubeVideoPathI18n() {
        SpeakingContent content = getContent();
        Map<String, String> videos = content != null ? content.getYoutubeVideoPathI18n() : null;
        if (videos == null) {
            return "";
        }
        String language = MapUtility.getDescriptionLanguage(videos, this);
        return StringUtils.isNullOrEmpty(language) || videos.get(language) == null ? "" : videos.get(language);
    }

    public boolean isReferenceFileAvailable() {
        String path = getAudioPath();
        return !StringUtils.isNullOrEmpty(path) && new File(path).exists();
    }

    public String getGlobalHint() {
        SpeakingContent content = getContent();
        return content != null ? content.getGlobalHint() : "";
    }

    public String getGlobalHintAudioPath() {
        SpeakingContent content = getContent();
        return content != null ? resolvePath(content.getAudioGlobalHintPath()) : "";
    }

    protected void updateGlobalHints() {
        summaryTracker.setManualHintAvailable(!StringUtils.isNullOrEmpty(getGlobalHint()));
    }

    protected void setVideoUrlInTracker() {
        String videoUrl = !StringUtils.isNullOrEmpty(getYoutubeVideoPathI18n()) ? getYoutubeVideoPathI18n() : getYoutubeVideoPath();
        summaryTracker.setVideoUrl(videoUrl);
    }

    public void onVideoPlayed() {
        if (summaryTracker != null) {
            summaryTracker.onVideoPlayed();
        }
    }

    protected void clearPracticeDirectory() {
        FileUtils.clearDirectory(AppDirectoryPath.SPEECH_PRACTICE_DIRECTORY);
    }

    protected void clearFeedbackCheck() {
        feedbackInfo = null;
        feedbackGenHelper.clearFeedbackCheck();
    }

    public FeedbackInfo getFeedbackInfo(int numOfTry, GameScoreCalculator calculator, ImageView hintFile, TextView hintInfoMessage) {
        SpeakingContent content = getContent();
        String hintAudioLink = content != null ? content.getAudioGlobalHintLink() : "";
        return feedbackGenHelper.getFeedbackInfo(getUserLanguageCode(), numOfTry, getGlobalHint(), getGlobalHintAudioPath(),
                hintAudioLink, calculator, hintFile, hintInfoMessage);
    }

    /**
     * Fetches a hint's audio into the lesson folder and shows the hint icon once it is there.
     */
    public void tryDownloadingManualHint(final FeedbackInfo info, final ImageView hintFile, final TextView hintInfoMessage) {
        fileDLHelper.downloadFile(FileDLHelper.FileType.AUDIO_HINT, info.getFeedbackAudioFileDownloadLink(), info.getFeedbackAudioFilePath(),
                new SuccessFailureCallback() {
                    @Override
                    public void onSuccess() {
                        if (!isActivityClosed() && info.getFeedback() != null
                                && info.getFeedback().equals(hintInfoMessage.getText().toString())) {
                            hintFile.setVisibility(android.view.View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure() {
                    }
                }, true);
    }

    public void downloadFileWithProgress(String url, String path, FileDLHelper.FileType fileType, String audio,
                                         SuccessFailureCallback callback) {
        downloadFileWithProgress(url, path, fileType, audio, callback, false);
    }

    public void downloadFileWithProgress(String url, String path, FileDLHelper.FileType fileType, String audio,
                                         SuccessFailureCallback callback, boolean trackNetwork) {
        String question = getContent() != null ? getContent().getSentence() : "";
        fileDLHelper.downloadFileWithProgress(url, path, fileType, audio, question, getModuleId(), getLessonId(), callback, trackNetwork);
    }

    /**
     * Fetches the next exercise's reference audio ahead of time, without a dialog.
     */
    protected void autoDownloadNextRefFile() {
        int nextIndex = currentQuestionIndex + 1;
        List<Exercise> exercises = getExercises();
        if (nextIndex >= exercises.size() || exercises.get(nextIndex).getSpeakingContent() == null) {
            return;
        }
        SpeakingContent next = exercises.get(nextIndex).getSpeakingContent();
        String path = resolvePath(next.getAudioPath());
        if (StringUtils.isNullOrEmpty(next.getAudioLink()) || StringUtils.isNullOrEmpty(path) || new File(path).exists()) {
            return;
        }
        fileDLHelper.downloadFileWithoutProgress(next.getAudioLink(), path, FileDLHelper.FileType.AUDIO_REFERENCE, next.getAudioPath(),
                next.getSentence(), getModuleId(), getLessonId(), 1, null);
    }

    protected int currentExerciseId(int questionIndex) {
        List<Exercise> exercises = getExercises();
        return questionIndex >= 0 && questionIndex < exercises.size() ? exercises.get(questionIndex).getId() : questionIndex;
    }

    /**
     * Keeps the scored attempt of an exercise for the lesson's results; the game handler keeps
     * the best attempt per sentence.
     */
    public boolean updateResultEntry(String streamId, int questionIndex, String sentence, GameScoreCalculator calculator) {
        if (calculator == null) {
            return false;
        }
        // A level's score is kept by its engine.
        if (gameEngine != null) {
            processSpeechResult(questionIndex, sentence, calculator.getTotalScore(), calculator.getOverallScorePercentage());
        }
        return gameHandler.updateResultEntry(streamId, currentExerciseId(questionIndex), questionIndex, sentence,
                calculator.getTotalScore(), calculator.getTotalNativeScore(), calculator.getOverallScorePercentage(),
                calculator.getTotalNativeScoreUser(), calculator.getOverallScorePercentageUser(), calculator.getChallengeCount(),
                calculator.getResultPhonemes(), calculator.getDefaultPhonemesWithSpeechResults(), calculator.getResultStressMarkers(),
                calculator.getNsPercentage(), calculator.getNsCount(), calculator.getWssPercentage(), calculator.getWssCount(),
                calculator.getWssTargetPercentage(), calculator.getWssTargetCount(), calculator.getSisPercentage(),
                calculator.getSisCount(), calculator.getFlsPercentage(), calculator.getMaxScore(), null);
    }

    /**
     * Records the attempt in the user's learned words (the word bank).
     */
    public void saveLearnedWordToWordBank(String streamId, int questionIndex, String sentence, String scoreType,
                                          List<WordStressMarker> stressMarkers, List<Phoneme> phonemes, float score) {
        LearningEngine learningEngine = GlobalContext.get(GlobalContext.LEARNING_ENGINE);
        if (learningEngine == null || currentGame == null) {
            return;
        }
        learningEngine.onStreamFinish(streamId, getModuleId(), getLessonId(), questionIndex, currentExerciseId(questionIndex),
                gameType.getGameType(), sentence, scoreType, stressMarkers, phonemes, score);
    }

    /**
     * Asks whether to leave the lesson; the callback gets the answer.
     */
    public boolean isOnBoardingGame() {
        return getIntent().getBooleanExtra("is.onboarding.game", false);
    }

    public int getStreamScoreTypeUserPercentageColor(String scoreTypeUser, boolean darkBackground) {
        ScoreType scoreType = ScoreType.fromScoreType(scoreTypeUser);
        if (scoreType == ScoreType.CORRECT) {
            return R.color.darker_green;
        }
        if (scoreType == ScoreType.ALMOST_CORRECT) {
            return darkBackground ? R.color.color_speak_almost_dark : R.color.color_speak_almost;
        }
        return R.color.red;
    }

    public void activateFavButton(final ImageView favButton, final GameScoreCalculator calculator, GameScreenHelper helper,
                                  final boolean analyticsEventEnabled) {
        final LearningEngine learningEngine = GlobalContext.get(GlobalContext.LEARNING_ENGINE);
        final SpeakingContent content = getContent();
        if (favButton == null || calculator == null || content == null || learningEngine == null) {
            return;
        }
        final String sentence = content.getSentence();
        final String streamId = helper != null ? helper.getStreamId(sentence) : null;
        final int questionIndex = currentQuestionIndex;
        final int exerciseId = currentExerciseId(questionIndex);
        favButton.setSelected(learningEngine.isFavorite(sentence, getModuleId(), getLessonId(), questionIndex, exerciseId));
        favButton.setOnClickListener(view -> {
            boolean favorite = !favButton.isSelected();
            if (favorite) {
                learningEngine.saveOrUpdateWordToFavorites(streamId, getModuleId(), getLessonId(), questionIndex, exerciseId,
                        gameType.getGameType(), sentence, calculator.getOverallScorePercentageUser(),
                        calculator.getResultStressMarkers(), calculator.getResultPhonemes(), analyticsEventEnabled);
            } else {
                learningEngine.removeFavorite(sentence, getModuleId(), getLessonId(), questionIndex, exerciseId, analyticsEventEnabled);
            }
            favButton.setSelected(favorite);
            summaryTracker.onFavoriteButtonTapped(favorite);
        });
    }

    public void showQuitLevelDialog(AlertUtils.YesNoCallBack callBack) {
        AlertUtils.showYesNoDialog(this, getString(R.string.test_quit_confirmation_title),
                getString(R.string.test_quit_confirmation_description), callBack);
    }

    /**
     * Plays the current exercise's reference audio.
     */
    protected void autoPlayReferenceAudio() {
    }

    /**
     * Shows or hides the reference audio's speaker as the current exercise allows.
     */
    protected void updateSpeakerButtonVisibility() {
    }

    protected void updateScoreView() {
        if (totalScoreView != null && gameHandler != null) {
            totalScoreView.setText(String.valueOf(gameHandler.getTotalScore()));
        }
    }

    protected void changeCloseIconToBackArrow(ImageView closeIcon) {
        if (isFromWordBank()) {
            closeIcon.setImageResource(R.drawable.back_arrow);
        }
    }

    public void onShowDotProgress() {
        showingDotProgress = true;
    }

    public void onStopDotProgress() {
        showingDotProgress = false;
    }

    public boolean isShowingDotProgress() {
        return showingDotProgress;
    }
}
