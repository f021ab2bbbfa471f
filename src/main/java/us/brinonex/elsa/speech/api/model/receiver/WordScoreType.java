package us.brinonex.elsa.speech.api.model.receiver;

import us.brinonex.elsa.R;

/**
 * Model to hold the color of a word and the equivalent score
 */
public enum WordScoreType {
    /**
     * Score and color values mirror PhonemeScoreType, so change both together.
     */
    NO_SCORE("empty", 0, R.color.white),
    NORMAL("normal", 10, R.color.green),
    WARNING("warning", 8, R.color.yellow),
    ERROR("error", 0, R.color.red);

    private final String name;
    private final int score;
    private final int color;

    WordScoreType(String name, int score, int color) {
        this.name = name;
        this.score = score;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public int getScore() {
        return score;
    }

    public int getColor() {
        return color;
    }

    /**
     * Same names as PhonemeScoreType but a separate type; unknown or null names return null.
     */
    public static WordScoreType fromName(String name) {
        for (WordScoreType scoreType : WordScoreType.values()) {
            if (scoreType.getName().equals(name)) {
                return scoreType;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
