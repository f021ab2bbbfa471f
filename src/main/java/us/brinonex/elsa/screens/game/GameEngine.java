/*
 * Tracks the best score of each exercise and the paused and ended state of one level game.
 * processSpeechResult keeps the highest score per exercise id, and getScore sums those bests.
 * endGame runs at most once: it updates the level's stored score, binds the result into
 * GlobalContext, starts the results screen and finishes the activity. Subclasses change only
 * buildResult and getResultsScreen. reset allows the same instance to play again.
 */
package us.brinonex.elsa.screens.game;

import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

import us.brinonex.elsa.game.GameSession;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.level.Level;
import us.brinonex.elsa.level.LevelManager;
import us.brinonex.elsa.model.ConversationSession;

/**
 * Keeps the best score of each exercise of a level game and whether the game runs.
 */
public class GameEngine {

    protected final GameBaseActivity activity;
    protected final GameSession session;
    /**
     * Keyed by exercise id; the LinkedHashMap keeps the order in which exercises were first
     * scored.
     */
    private final Map<Integer, Integer> bestScores = new LinkedHashMap<>();
    private boolean paused;
    private boolean ended;

    public GameEngine(GameBaseActivity activity, GameSession session) {
        this.activity = activity;
        this.session = session;
    }

    /**
     * Stores the score of one attempt when it beats the exercise's earlier best; returns whether
     * it was stored.
     */
    public boolean processSpeechResult(int exerciseId, String sentence, int score, double nativeScorePercentage) {
        if (ended) {
            return false;
        }
        // Any incoming result clears the paused flag, even when the score is not kept.
        paused = false;
        Integer best = bestScores.get(exerciseId);
        // Ties are not stored: with a best of 70, a score of 70 returns false and a score of 85
        // replaces it and returns true.
        if (best != null && best >= score) {
            return false;
        }
        bestScores.put(exerciseId, score);
        return true;
    }

    public int getScore() {
        // Sums the best score of each exercise: bests of 80 and 60 give 140.
        int total = 0;
        for (int score : bestScores.values()) {
            total += score;
        }
        return total;
    }

    public void pause() {
        paused = true;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Ends the game once: the result of this play is bound for the results screen, a better score
     * becomes the level's score, and the results screen replaces the game.
     */
    public void endGame() {
        if (ended) {
            return;
        }
        // Set before any work is done, so a repeated call, or a call after quit(), returns at
        // once.
        ended = true;
        LevelManager levelManager = GlobalContext.get(GlobalContext.LEVEL_MANAGER);
        Level level = levelManager.getLevel(session.getLevelCategory(), session.getLevelId());
        int previousHighScore = level.getLevelScore();
        // Example: a score of 140 on a level worth 200 gives 70.0.
        float percentage = getScore() * 100f / levelManager.getLevelMaxPoints().get(level);
        // The level score never goes down; previousHighScore is read before this line so the
        // result can show the old best.
        level.setLevelScore(Math.max(previousHighScore, getScore()));
        // The result is bound before the results screen starts, so that screen can read it from
        // GlobalContext.
        GlobalContext.bind(GlobalContext.GAME_RESULT, buildResult(previousHighScore, percentage));
        activity.startActivity(new Intent(activity, getResultsScreen()));
        activity.finish();
    }

    /**
     * Marks the game ended when the player leaves it; no result is shown.
     */
    public void quit() {
        // Only blocks later results and endGame; the level score and the result are left
        // untouched.
        ended = true;
    }

    protected ConversationSession buildResult(int previousHighScore, float percentage) {
        return new ConversationSession(session.getLevelCategory(), session.getLevelId(), getScore(), previousHighScore, percentage);
    }

    protected Class<?> getResultsScreen() {
        return GameResultsScreenActivity.class;
    }

    public boolean isEnded() {
        return ended;
    }

    public void reset() {
        bestScores.clear();
        paused = false;
        ended = false;
    }
}
