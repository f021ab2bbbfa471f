/*
 * Gson model of a lesson entry inside a module listing. It carries identity, game type, order,
 * access, download links, texts with per-language maps and a reference score. Only resourcePath
 * can change after construction, and getGameTypeObject turns the game type string into a GameType.
 */
package us.brinonex.elsa.api.content.server.model;

import com.google.gson.annotations.SerializedName;
import java.util.Map;

public class LessonInfo {
    /**
     * id is a boxed Integer and lessonId a string; Module.getLessonInfo looks entries up by
     * lessonId.
     */
    @SerializedName("id")
    private Integer id;

    @SerializedName("lesson_id")
    private String lessonId;

    @SerializedName("submodule_id")
    private String submoduleId;

    @SerializedName("game_type")
    private String gameType;

    /**
     * order is a primitive, so a missing order reads as 0, unlike the Integer orders elsewhere in
     * these models.
     */
    @SerializedName("order")
    private int order;

    @SerializedName("difficulty_level")
    private String difficultyLevel;

    @SerializedName("name")
    private String name;

    @SerializedName("title")
    private String title;

    @SerializedName("access")
    private String access;

    @SerializedName("resource_path")
    private String resourcePath;

    @SerializedName("download_link")
    private String downloadLink;

    /**
     * A primitive boolean, so it reads false when the JSON leaves it out.
     */
    @SerializedName("unlocked")
    private boolean unlocked;

    /**
     * updated is kept as raw text, and nothing here parses it.
     */
    @SerializedName("updated")
    private String updated;

    @SerializedName("download_json_link")
    private String downloadJsonLink;

    @SerializedName("description")
    private String description;

    /**
     * The three i18n maps are null when the JSON leaves them out, and this class reads them only
     * through raw getters.
     */
    @SerializedName("name_i18n")
    private Map<String, String> nameI18n;

    @SerializedName("title_i18n")
    private Map<String, String> titleI18n;

    @SerializedName("description_i18n")
    private Map<String, String> descriptionI18n;

    /**
     * A Float, so an absent score is null instead of 0.
     */
    @SerializedName("reference_score")
    private Float referenceScore;

    public LessonInfo() {
    }

    public LessonInfo(Integer id, String lessonId, String submoduleId, String gameType, int order, String difficultyLevel, String name, String title, String access, String resourcePath, String downloadLink, boolean unlocked, String updated, String downloadJsonLink, String description, Map<String, String> nameI18n, Map<String, String> titleI18n, Map<String, String> descriptionI18n, Float referenceScore) {
        this.id = id;
        this.lessonId = lessonId;
        this.submoduleId = submoduleId;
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
        this.referenceScore = referenceScore;
    }

    public Integer getId() {
        return id;
    }

    public String getLessonId() {
        return lessonId;
    }

    public String getSubmoduleId() {
        return submoduleId;
    }

    public String getGameType() {
        return gameType;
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

    public String getUpdated() {
        return updated;
    }

    public String getDownloadJsonLink() {
        return downloadJsonLink;
    }

    public String getDescription() {
        return description;
    }

    public Map<String, String> getNameI18n() {
        return nameI18n;
    }

    public Map<String, String> getTitleI18n() {
        return titleI18n;
    }

    public Map<String, String> getDescriptionI18n() {
        return descriptionI18n;
    }

    public Float getReferenceScore() {
        return referenceScore;
    }

    /**
     * The only setter, so the resource path can be replaced after parsing while the download links
     * stay as read.
     */
    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    /**
     * Converts the stored string on every call by passing it to GameType.from unchanged, including
     * when it is null.
     */
    public us.brinonex.elsa.game.GameType getGameTypeObject() {
        return us.brinonex.elsa.game.GameType.from(gameType);
    }

}
