package us.brinonex.elsa.learning.model;

/**
 * Pairs a learned exercise with the timestamp string supplied by the caller; neither value is
 * checked, so either may be null.
 */
public class BulkNewEntryHolder {

    // LearnedExercise object
    private final LearnedExercise learnedExercise;
    // Time stamp
    private final String createdAt;

    public BulkNewEntryHolder(LearnedExercise learnedExercise, String createdAt) {
        this.learnedExercise = learnedExercise;
        this.createdAt = createdAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public LearnedExercise getLearnedExercise() {
        return learnedExercise;
    }
}
