/*
 * Rounding helper for lesson-list scores.
 */
package scores;

/**
 * Score helpers of the lesson list.
 */
public class ScoreUtils {

    /**
     * Rounds a score to the nearest whole point, halves up: 72.5 gives 73.
     */
    public static int roundScore(float score) {
        // Math.round on a float sends halves toward positive infinity, so -2.5 gives -2.
        return Math.round(score);
    }
}
