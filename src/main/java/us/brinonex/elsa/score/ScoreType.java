package us.brinonex.elsa.score;

import us.brinonex.elsa.utils.StringUtils;

/**
 * Each constant pairs the wire string used for lookup with the score it stands for.
 */
public enum ScoreType {
    INCORRECT("incorrect", 0),
    ALMOST_CORRECT("almost_correct", 60),
    CORRECT("correct", 100);

    private final String scoreType;
    private final int score;

    ScoreType(String scoreType, int score) {
        this.scoreType = scoreType;
        this.score = score;
    }

    /**
     * Match is exact and case-sensitive on the wire string. Null, empty or unknown input gives
     * null, never a default.
     */
    public static ScoreType fromScoreType(String scoreType) {
        if (StringUtils.isNullOrEmpty(scoreType)) {
            return null;
        }
        for (ScoreType type : ScoreType.values()) {
            if (type.getScoreType().equals(scoreType)) {
                return type;
            }
        }
        return null;
    }

    public int getScore() {
        return score;
    }

    public String getScoreType() {
        return scoreType;
    }

    @Override
    public String toString() {
        return scoreType;
    }
}
