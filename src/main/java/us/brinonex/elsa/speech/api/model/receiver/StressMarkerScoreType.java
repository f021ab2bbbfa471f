package us.brinonex.elsa.speech.api.model.receiver;

/**
 * Size of a stress marker
 */
public enum StressMarkerScoreType {
    /**
     * The strings are the server's score_type values and must match them exactly.
     */
    EMPTY("empty"),
    LOW("low"),
    HIGH("high");

    private final String score;

    StressMarkerScoreType(String score) {
        this.score = score;
    }

    public String getScore() {
        return score;
    }

    /**
     * Returns null for an unknown or null score, so callers must check for it.
     */
    public static StressMarkerScoreType fromScore(String score) {
        for (StressMarkerScoreType stressMarkerScoreType : StressMarkerScoreType.values()) {
            if (stressMarkerScoreType.getScore().equals(score)) {
                return stressMarkerScoreType;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return score;
    }
}
