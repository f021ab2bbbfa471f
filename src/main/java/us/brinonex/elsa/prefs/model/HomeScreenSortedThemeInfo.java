package us.brinonex.elsa.prefs.model;

/**
 * Pairs a theme id with the score used to order it.
 */
public class HomeScreenSortedThemeInfo {
    private final String themeId;
    private final int themeScore;

    public HomeScreenSortedThemeInfo(String themeId, int themeScore) {
        this.themeId = themeId;
        this.themeScore = themeScore;
    }

    public String getThemeId() {
        return themeId;
    }

    public int getThemeScore() {
        return themeScore;
    }
}
