/*
 * Immutable carrier for a FavoriteExercise with its stored index and time stamp, set once in the
 * constructor; the fields are final and unchecked, so nulls reach the getters as given.
 */
package us.brinonex.elsa.learning.model;

/**
 * An exercise already stored, to be updated in place: the new entry, the exercise id of the stored
 * row it replaces, and its time stamp.
 */
public class FavBulkExistingEntryHolder {

    private final FavoriteExercise favoriteExercise;
    private final int exisitngQuestionIndex;
    /**
     * Held as the caller's string and never parsed here.
     */
    private final String createdAt;

    public FavBulkExistingEntryHolder(FavoriteExercise favoriteExercise, int exisitngQuestionIndex, String createdAt) {
        this.favoriteExercise = favoriteExercise;
        this.exisitngQuestionIndex = exisitngQuestionIndex;
        this.createdAt = createdAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getExisitngQuestionIndex() {
        return exisitngQuestionIndex;
    }

    public FavoriteExercise getFavoriteExercise() {
        return favoriteExercise;
    }
}
