package us.brinonex.elsa.learning.model;

/**
 * Pairs a favorite exercise with a caller-supplied timestamp string; both fields are stored as
 * given, without null checks.
 */
public class FavBulkNewEntryHolder {

    // Favorite Exercise object
    private final FavoriteExercise favoriteExercise;
    // Time stamp
    private final String createdAt;

    public FavBulkNewEntryHolder(FavoriteExercise favoriteExercise, String createdAt) {
        this.favoriteExercise = favoriteExercise;
        this.createdAt = createdAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public FavoriteExercise getFavoriteExercise() {
        return favoriteExercise;
    }
}
