/*
 * Maps each lobby category to its lowercase string and back.
 */
package us.brinonex.elsa.level;

/**
 * The level categories of the lobby. Each carries the string that travels in the
 * "level.category.key" extra.
 */
public enum LevelCategory {
    LOVE("love"),
    BUSINESS("business"),
    TRAVEL("travel"),
    EURO_CUP("euro_cup");

    private final String category;

    LevelCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Returns null for a null or unknown category string.
     */
    public static LevelCategory fromCategory(String category) {
        // Matching ignores case, so "Euro_Cup" gives EURO_CUP; a null argument never equals a
        // category string, so the loop falls through to null.
        for (LevelCategory levelCategory : values()) {
            if (levelCategory.category.equalsIgnoreCase(category)) {
                return levelCategory;
            }
        }
        return null;
    }
}
