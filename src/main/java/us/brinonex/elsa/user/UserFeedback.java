package us.brinonex.elsa.user;

/**
 * Holds a rating for a level identified by category and id; only the comments can change after
 * construction.
 */
public class UserFeedback {

    private final int rating;
    private final String levelCategory;
    private final int levelId;
    private String comments;

    public UserFeedback(int rating, String levelCategory, int levelId, String comments) {
        this.rating = rating;
        this.levelCategory = levelCategory;
        this.levelId = levelId;
        this.comments = comments;
    }

    public String getComments() {
        return comments;
    }

    public String getLevelCategory() {
        return levelCategory;
    }

    public int getLevelId() {
        return levelId;
    }

    public int getRating() {
        return rating;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
