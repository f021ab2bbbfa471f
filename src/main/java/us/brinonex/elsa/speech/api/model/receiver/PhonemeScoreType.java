package us.brinonex.elsa.speech.api.model.receiver;

import us.brinonex.elsa.R;

/**
 * Model to hold the color of a phoneme and the equivalent score
 */
public enum PhonemeScoreType {
    /**
     * NO_SCORE and ERROR both score 0 and differ only in name and color.
     */
    NO_SCORE("empty", 0, R.color.white),
    NORMAL("normal", 10, R.color.green),
    WARNING("warning", 8, R.color.yellow),
    ERROR("error", 0, R.color.red);

    private final String name;
    private final int score;
    private final int color;

    PhonemeScoreType(String name, int score, int color) {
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
     * Matching is exact and case-sensitive; an unknown or null name returns null, so callers must
     * check for it.
     */
    public static PhonemeScoreType fromName(String name) {
        for (PhonemeScoreType scoreType : PhonemeScoreType.values()) {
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
