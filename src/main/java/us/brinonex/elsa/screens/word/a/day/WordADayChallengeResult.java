package us.brinonex.elsa.screens.word.a.day;

/**
 * Each outcome has a display string and a star count from 3 down to 1.
 */
public enum WordADayChallengeResult {
    FINISHED("finished", 3),
    PARTIALLY_FINISHED("partially finished", 2),
    FAILED("failed", 1);

    private final String result;
    private final int starsAchieved;

    WordADayChallengeResult(String result, int starsAchieved) {
        this.result = result;
        this.starsAchieved = starsAchieved;
    }

    public String getResult() {
        return this.result;
    }

    public int getStarsAchieved() {
        return this.starsAchieved;
    }

    /**
     * Matches the display string exactly and case-sensitively. Unknown or null input returns null,
     * so callers must handle a missing result.
     */
    public static WordADayChallengeResult fromResult(String result) {
        for (WordADayChallengeResult v : values()) {
            if (v.result.equals(result)) {
                return v;
            }
        }

        return null;
    }

    @Override
    public String toString() {
        return this.result;
    }
}
