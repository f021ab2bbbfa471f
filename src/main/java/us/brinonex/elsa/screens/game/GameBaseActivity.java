package us.brinonex.elsa.screens.game;

import android.os.AsyncTask;
import android.os.Bundle;

import java.io.File;
import java.util.List;

import us.brinonex.elsa.api.ApiManager;
import us.brinonex.elsa.audio.AudioPlayer;
import us.brinonex.elsa.config.AppPaths;
import us.brinonex.elsa.global.AppGlobals;
import us.brinonex.elsa.global.AppInitializer;
import us.brinonex.elsa.level.Level;
import us.brinonex.elsa.level.LevelCategory;
import us.brinonex.elsa.model.GameBuilder;
import us.brinonex.elsa.model.GameSession;
import us.brinonex.elsa.model.GameType;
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Rebuilds the globals when the process was restarted and they are empty; everything below
        // reads the level manager from them.
        if(AppGlobals.get(AppGlobals.LEVEL_MANAGER) == null) {
            AppInitializer.initialize(this);
        }

        gameState = AppGlobals.get(AppGlobals.GAME_SESSION);

        // For the activity, should start new game?
        if (gameState == null || gameState.getContent() == null) {
            // Missing extras give level id 0 and a null category string; if the manager has no
            // such level, getLevel's result is dereferenced right away.
            int levelId = getIntent().getIntExtra("level.id.key", 0);
            LevelCategory levelCategory = LevelCategory.fromCategory(getIntent().getStringExtra("level.category.key"));
            Level level = AppGlobals.get(AppGlobals.LEVEL_MANAGER).getLevel(levelCategory, levelId);
            gameState = new GameBuilder(level.getLevelId(), level.getLevelCategory(), level.getGameType()).build();
            AppGlobals.put(AppGlobals.GAME_SESSION, gameState);
        }

        // Save statistics
        AppGlobals.get(AppGlobals.GAME_STATS).recordGameStart(gameState.getLevelCategory(), gameState.getLevelId(), System.currentTimeMillis());

        // Conversation games get their own engine subclass; every other type uses the plain
        // GameEngine.
        gameEngine = gameState.getGameType() == GameType.CONVERSATION ? new ConversationGameEngine(this, gameState) : new GameEngine(this, gameState);
        gameController = new GameController(gameState, gameEngine);
        feedbackPlayer = new AudioPlayer(this);
        levelCompletionChecker = new GameState();
    }

    public boolean processSpeechResult(int exerciseId, String speechAPIResult, int numRecordingSessions, double recordingDurationInSecs) {
        return gameEngine.processSpeechResult(exerciseId, speechAPIResult, numRecordingSessions, recordingDurationInSecs);
    }

    public void endGame(){
        gameEngine.endGame();

        // Save statistics
        AppGlobals.get(AppGlobals.GAME_STATS).recordGameEnd(gameState.getLevelCategory(), gameState.getLevelId(), System.currentTimeMillis());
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

    public LevelCategory getCategory() {
        return gameState.getLevelCategory();
    }

    protected int getLevelId() {
        return gameState.getLevelId();
    }

    public void uploadRecording(final int exerciseId, final String vocab, final String phoneticTranscript, final String transcript,
                                final List<WordStressMarker> stressResult, final List<Phoneme> pronunciationResult,
                                final int recordingLength) {
        final ApiManager apiManager = AppGlobals.get(AppGlobals.API_MANAGER);
        // Without an API manager the recording is simply not uploaded.
        if (apiManager != null) {
            // The upload runs off the main thread and reads the recording file at its fixed path
            // when the task runs, so a newer recording written first would be the one sent.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    apiManager.uploadRecording(gameState.getLevelCategory().toString(), gameState.getLevelId(), exerciseId,
                            gameState.getGameType().toString(), vocab, phoneticTranscript, transcript, stressResult, pronunciationResult,
                            recordingLength, new File(AppPaths.RECORDING_FILE_PATH).getAbsolutePath());
                    return null;
                }
            }.execute();
        }
    }

    public void clearRecordingCache() {
        FileUtils.clearDirectory(AppPaths.RECORDING_CACHE_PATH);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (feedbackPlayer != null) {
            feedbackPlayer.stop();
        }
    }
}
