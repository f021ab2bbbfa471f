/*
 * Immutable carrier for a LearnedExercise with its stored index and time stamp, all set once in
 * the constructor; nothing is checked, so null values reach the getters unchanged.
 */
package us.brinonex.elsa.learning.model;

/**
 * An exercise already stored, to be updated in place: the new entry, the exercise id of the stored
 * row it replaces, and its time stamp.
 */
public class BulkExistingEntryHolder {

    private final LearnedExercise learnedExercise;
    private final int exisitngQuestionIndex;
    /**
     * Kept as the string the caller gave; it is never parsed here.
     */
    private final String createdAt;

    public BulkExistingEntryHolder(LearnedExercise learnedExercise, int exisitngQuestionIndex, String createdAt) {
        this.learnedExercise = learnedExercise;
        this.exisitngQuestionIndex = exisitngQuestionIndex;
        this.createdAt = createdAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getExisitngQuestionIndex() {
        return exisitngQuestionIndex;
    }

    public LearnedExercise getLearnedExercise() {
        return learnedExercise;
    }
}
