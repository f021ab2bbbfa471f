package us.brinonex.elsa.screens.game;

import java.util.LinkedHashMap;
import java.util.Map;

import us.brinonex.elsa.game.GameSession;

/**
 * Keeps the best score of each exercise of a level game and whether the game runs.
 */
public class GameEngine {

    protected final GameBaseActivity activity;
    protected final GameSession session;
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
        paused = false;
        Integer best = bestScores.get(exerciseId);
        if (best != null && best >= score) {
            return false;
        }
        bestScores.put(exerciseId, score);
        return true;
    }

    public int getScore() {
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

    public void endGame() {
        ended = true;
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
