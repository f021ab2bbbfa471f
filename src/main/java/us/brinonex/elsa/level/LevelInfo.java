package us.brinonex.elsa.level;

/**
 * Immutable text and artwork for a level; the shorter constructors fill in the fields they omit
 * with defaults.
 */
public class LevelInfo {
    private final String levelName;
    private final String levelPhoneme;
    private final String levelTitle;
    private final String description;
    private final int illustrationResId;

    public LevelInfo(String levelName, String levelTitle, String description, int illustrationResId) {
        // A level built without a phoneme gets an empty string rather than null.
        this(levelName, "", levelTitle, description, illustrationResId);
    }

    public LevelInfo(String levelName, String levelPhoneme, String levelTitle, String description) {
        // With no illustration given, the resource id is -1, which callers can test for before
        // loading an image.
        this(levelName, levelPhoneme, levelTitle, description, -1);
    }

    public LevelInfo(String levelName, String levelPhoneme, String levelTitle,
                     String description, int illustrationResId) {
        this.levelName = levelName;
        this.levelPhoneme = levelPhoneme;
        this.levelTitle = levelTitle;
        this.description = description;
        this.illustrationResId = illustrationResId;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getLevelPhoneme() {
        return levelPhoneme;
    }

    public String getLevelTitle() {
        return levelTitle;
    }

    public String getDescription() {
        return description;
    }

    public int getIllustrationResId() {
        return illustrationResId;
    }
}
