/*
 * Gson model of a module placed in a theme and a topic, with its type, name, localized names,
 * order, submodules and lesson entries. getLessonInfo searches those lesson entries by lesson id.
 */
package us.brinonex.elsa.api.content.server.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;
import java.util.Map;

public class Module {
    @SerializedName("module_id")
    private String moduleId;

    @SerializedName("theme_id")
    private String themeId;

    @SerializedName("topic_id")
    private String topicId;

    @SerializedName("type")
    private String type;

    @SerializedName("name")
    private String name;

    @SerializedName("name_i18n")
    private Map<String, String> nameI18n;

    /**
     * order is a primitive, so it reads 0 when absent.
     */
    @SerializedName("order")
    private int order;

    @SerializedName("submodules")
    private List<Submodule> submodules;

    @SerializedName("lessons")
    private List<LessonInfo> lessons;

    public Module() {
    }

    public Module(String moduleId, String themeId, String topicId, String type, String name, Map<String, String> nameI18n, int order, List<Submodule> submodules, List<LessonInfo> lessons) {
        this.moduleId = moduleId;
        this.themeId = themeId;
        this.topicId = topicId;
        this.type = type;
        this.name = name;
        this.nameI18n = nameI18n;
        this.order = order;
        this.submodules = submodules;
        this.lessons = lessons;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getThemeId() {
        return themeId;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getNameI18n() {
        return nameI18n;
    }

    public int getOrder() {
        return order;
    }

    public List<Submodule> getSubmodules() {
        return submodules;
    }

    public List<LessonInfo> getLessons() {
        return lessons;
    }

    /**
     * A linear scan that returns the first entry whose lessonId equals the argument, so duplicate
     * ids resolve to the earliest one. It returns null when the list or the id is null or when
     * nothing matches.
     */
    public LessonInfo getLessonInfo(String lessonId) {
        if (lessons == null || lessonId == null) {
            return null;
        }
        for (LessonInfo info : lessons) {
            // equals is called on the argument, so an entry with a null lessonId does not throw
            // and never matches.
            if (lessonId.equals(info.getLessonId())) {
                return info;
            }
        }
        return null;
    }

}
