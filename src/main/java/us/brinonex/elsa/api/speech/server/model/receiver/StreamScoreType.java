/*
 * Converts between constants and the server's score strings both ways: getScore and toString give
 * the wire value, and fromScore parses one back.
 */
package us.brinonex.elsa.api.speech.server.model.receiver;

/**
 * Whether the speech server accepted the whole utterance; score is the value it sends.
 */
public enum StreamScoreType {
    CORRECT("correct"),
    INCORRECT("incorrect");

    private final String score;

    StreamScoreType(String score) {
        this.score = score;
    }

    public String getScore() {
        return score;
    }

    /**
     * Linear scan with case-sensitive equals; any unknown string, including null, yields null
     * rather than an exception.
     */
    public static StreamScoreType fromScore(String score) {
        for (StreamScoreType type : values()) {
            if (type.score.equals(score)) {
                return type;
            }
        }
        return null;
    }

    /**
     * An unknown or null score counts as not incorrect, because fromScore then returns null, which
     * is not INCORRECT.
     */
    public static boolean isIncorrect(String score) {
        return fromScore(score) == INCORRECT;
    }

    @Override
    public String toString() {
        return score;
    }
}
