package us.brinonex.elsa.api.speech.server.model.receiver;

import us.brinonex.elsa.R;

public enum WordScoreType {

    /**
     * Scores 0 like ERROR, so the score alone cannot tell an unscored word from a wrong one;
     * compare the type instead.
     */
    NO_SCORE("empty", 0, R.color.white),

    //Score types
    NORMAL("normal", 100, R.color.darker_green),
    WARNING("warning", 60, R.color.color_speak_almost),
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
     * Matches the wire name exactly and case-sensitively. Returns null for an unknown or null
     * name, so callers must handle null rather than expect NO_SCORE.
     */
    public static WordScoreType fromName(String name) {
        for (WordScoreType wordScoreType : values()) {
            if (wordScoreType.getName().equals(name)) {
                return wordScoreType;
            }
        }

        return null;
    }

    @Override
    public String toString() {
        // Returns the wire name rather than the constant name, so string concatenation yields
        // "normal", not "NORMAL".
        return name;
    }
}
