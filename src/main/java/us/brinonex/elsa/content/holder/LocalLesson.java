/*
 * Holds one lesson's server data and this device's progress on it, in a form Gson turns into JSON
 * and back with the keys given on each field. The constructor fills only the server fields; the
 * progress fields start unset and change through onFinished and the setters. Title and name
 * lookups pick a language with an English fallback through localized.
 */
package us.brinonex.elsa.content.holder;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import us.brinonex.elsa.game.GameType;

/**
 * A lesson as this device knows it: the content server's lesson info plus what the user did with
 * it (played, stars, scores). Stored as JSON in the content preferences.
 */
public class LocalLesson {
    /**
     * The serialized names are the keys of lessons already stored as JSON, so changing one leaves
     * that field unset when older data is read.
     */
    @SerializedName("module_id")
    private final String moduleId;
    @SerializedName("submodule_id")
    private final String submoduleId;
    @SerializedName("lesson_id")
    private final String lessonId;
    @SerializedName("game_type")
    private final String gameType;
    @SerializedName("order")
    private final int order;
    @SerializedName("difficulty_level")
    private final String difficultyLevel;
    @SerializedName("name")
    private final String name;
    @SerializedName("title")
    private final String title;
    @SerializedName("access")
    private final String access;
    @SerializedName("resource_path")
    private final String resourcePath;
    @SerializedName("download_link")
    private final String downloadLink;
    /**
     * The only server field that is not final, since setUnlocked can change it after the lesson is
     * built.
     */
    @SerializedName("unlocked")
    private boolean unlocked;
    @SerializedName("updated")
    private final String updated;
    @SerializedName("download_json_link")
    private final String downloadJsonLink;
    @SerializedName("description")
    private final String description;
    @SerializedName("name_i18n")
    private final Map<String, String> nameI18n;
    @SerializedName("title_i18n")
    private final Map<String, String> titleI18n;
    @SerializedName("description_i18n")
    private final Map<String, String> descriptionI18n;
    /**
     * Boxed, so a lesson without an id holds null rather than 0.
     */
    @SerializedName("id")
    private final Integer id;
    @SerializedName("reference_score")
    private final Float referenceScore;

    /**
     * Progress starts here: a new lesson is unplayed with 0 stars, 0 scores and 0 time, and best
     * stays null until a play is finished.
     */
    @SerializedName("played")
    private boolean played;
    @SerializedName("stars")
    private int stars;
    @SerializedName("native_score")
    private float nativeScore;
    @SerializedName("lesson_score")
    private float lessonScore;
    @SerializedName("time_spent")
    private int timeSpent;
    /**
     * Null means no finished play yet; onFinished relies on that to take the first game score
     * whatever its value.
     */
    @SerializedName("best")
    private Integer best;
    /**
     * The coach fields and themeId change only through their setters; onFinished leaves them
     * alone.
     */
    @SerializedName("played_in_coach")
    private boolean playedInCoach;
    @SerializedName("coach_star_count")
    private int coachStarCount;
    @SerializedName("theme_id")
    private String themeId;

    /**
     * The maps are kept as passed, not copied, so later changes to them show in this lesson.
     */
    public LocalLesson(String moduleId, String submoduleId, String lessonId, String gameType, int order,
                       String difficultyLevel, String name, String title, String access, String resourcePath,
                       String downloadLink, boolean unlocked, String updated, String downloadJsonLink,
                       String description, Map<String, String> nameI18n, Map<String, String> titleI18n,
                       Map<String, String> descriptionI18n, Integer id, Float referenceScore) {
        this.moduleId = moduleId;
        this.submoduleId = submoduleId;
        this.lessonId = lessonId;
        this.gameType = gameType;
        this.order = order;
        this.difficultyLevel = difficultyLevel;
        this.name = name;
        this.title = title;
        this.access = access;
        this.resourcePath = resourcePath;
        this.downloadLink = downloadLink;
        this.unlocked = unlocked;
        this.updated = updated;
        this.downloadJsonLink = downloadJsonLink;
        this.description = description;
        this.nameI18n = nameI18n;
        this.titleI18n = titleI18n;
        this.descriptionI18n = descriptionI18n;
        this.id = id;
        this.referenceScore = referenceScore;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getSubmoduleId() {
        return submoduleId;
    }

    public String getLessonId() {
        return lessonId;
    }

    /**
     * The game type is stored as its raw string and converted by GameType.from on every call.
     */
    public GameType getGameType() {
        return GameType.from(gameType);
    }

    public int getOrder() {
        return order;
    }

    public String getDifficultyLevel() {
        return difficultyLevel;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getAccess() {
        return access;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public String getUpdated() {
        return updated;
    }

    public String getDownloadJsonLink() {
        return downloadJsonLink;
    }

    public String getDescription() {
        return description;
    }

    /**
     * These raw maps may be null; the language overloads below handle that.
     */
    public Map<String, String> getNameI18n() {
        return nameI18n;
    }

    public Map<String, String> getTitleI18n() {
        return titleI18n;
    }

    public Map<String, String> getDescriptionI18n() {
        return descriptionI18n;
    }

    /** The title in the language, else the English one, else the plain title. */
    public String getTitleI18n(String language) {
        return localized(titleI18n, language, title);
    }

    /** The name in the language, else the English one, else the plain name. */
    public String getNameI18n(String language) {
        return localized(nameI18n, language, name);
    }

    /**
     * Tries the requested language, then the English entry, then the fallback. Example: with {en:
     * Hi, es: Hola}, language es gives Hola, fr or null gives Hi, and a null map gives the
     * fallback; an entry whose value is null counts as missing.
     */
    private static String localized(Map<String, String> texts, String language, String fallback) {
        String text = texts != null && language != null ? texts.get(language) : null;
        if (text == null && texts != null) {
            text = texts.get("en");
        }
        return text != null ? text : fallback;
    }

    public Integer getId() {
        return id;
    }

    public Float getReferenceScore() {
        return referenceScore;
    }

    public boolean isPlayed() {
        return played;
    }

    public int getStars() {
        return stars;
    }

    public float getNativeScore() {
        return nativeScore;
    }

    public float getLessonScore() {
        return lessonScore;
    }

    public int getTimeSpent() {
        return timeSpent;
    }

    public boolean isPlayedInCoach() {
        return playedInCoach;
    }

    public void setPlayedInCoach(boolean playedInCoach) {
        this.playedInCoach = playedInCoach;
    }

    public String getThemeId() {
        return themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public int getCoachStarCount() {
        return coachStarCount;
    }

    public void setCoachStarCount(int coachStarCount) {
        this.coachStarCount = coachStarCount;
    }

    public Integer getBest() {
        return best;
    }

    public void setBest(Integer best) {
        this.best = best;
    }

    /**
     * Records a finished play: the best game score and the most stars are kept, and the scores of
     * this play become the lesson's current scores.
     */
    public void onFinished(int gameScore, float lessonScore, float nativeScore, int timeSpent, Integer stars) {
        // The scores and time of this play replace the earlier ones even when lower: a lesson
        // score of 80 followed by a play of 60 leaves 60.
        this.played = true;
        this.lessonScore = lessonScore;
        this.nativeScore = nativeScore;
        this.timeSpent = timeSpent;
        // Only a strictly higher game score replaces best: 40 after none gives 40, then 30 or 40
        // keeps 40.
        if (best == null || gameScore > best) {
            best = gameScore;
        }
        // Null stars keep the old count; 2 stars followed by 1 keeps 2.
        if (stars != null && stars > this.stars) {
            this.stars = stars;
        }
    }
}
