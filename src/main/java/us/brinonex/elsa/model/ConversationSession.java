/*
 * Immutable record of one level play, set once in the constructor and read through getters;
 * ConversationResults extends it with the exchange list.
 */
package us.brinonex.elsa.model;

import us.brinonex.elsa.level.LevelCategory;

/**
 * The result of one play of a level: the points scored, the level's best score before this play
 * and the score as a percentage of the level's points.
 */
public class ConversationSession {
    private final LevelCategory levelCategory;
    private final int levelId;
    private final int score;
    /**
     * Supplied by the caller; nothing here compares it with score.
     */
    private final int previousHighScore;
    private final float scorePercentage;

    public ConversationSession(LevelCategory levelCategory, int levelId, int score, int previousHighScore,
                               float scorePercentage) {
        this.levelCategory = levelCategory;
        this.levelId = levelId;
        this.score = score;
        this.previousHighScore = previousHighScore;
        // Passed in rather than computed from score, so it is only as consistent with score as the
        // caller makes it; no range is enforced.
        this.scorePercentage = scorePercentage;
    }

    public LevelCategory getLevelCategory() {
        return levelCategory;
    }

    public int getLevelId() {
        return levelId;
    }

    public int getScore() {
        return score;
    }

    public int getPreviousHighScore() {
        return previousHighScore;
    }

    public float getScorePercentage() {
        return scorePercentage;
    }
}
