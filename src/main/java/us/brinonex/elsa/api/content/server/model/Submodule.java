/*
 * Holds one submodule as Gson reads it from JSON, with the annotations mapping the snake_case keys
 * onto the fields. Gson fills it through the empty constructor, and code can build one with the
 * all-values constructor. There are no setters afterward. getNamesI18n picks a display name from
 * the per-language map, trying English next and the plain name last.
 */
package us.brinonex.elsa.api.content.server.model;

import com.google.gson.annotations.SerializedName;
import java.util.Map;

public class Submodule {
    @SerializedName("submodule_id")
    private String submoduleId;

    @SerializedName("name")
    private String name;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("icon_link")
    private String iconLink;

    @SerializedName("name_i18n")
    private Map<String, String> nameI18n;

    @SerializedName("description_i18n")
    private Map<String, String> descriptionI18n;

    public Submodule() {
    }

    public Submodule(String submoduleId, String name, String title, String description, String iconLink, Map<String, String> nameI18n, Map<String, String> descriptionI18n) {
        this.submoduleId = submoduleId;
        this.name = name;
        this.title = title;
        this.description = description;
        this.iconLink = iconLink;
        this.nameI18n = nameI18n;
        this.descriptionI18n = descriptionI18n;
    }

    public String getSubmoduleId() {
        return submoduleId;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconLink() {
        return iconLink;
    }

    public Map<String, String> getNameI18n() {
        return nameI18n;
    }

    /** The text for the language, else the English one, else name. */
    public String getNamesI18n(String language) {
        // A null map or a null language skips straight to the English lookup, and a key whose
        // value is null counts as missing.
        String text = nameI18n != null && language != null ? nameI18n.get(language) : null;
        if (text == null && nameI18n != null) {
            text = nameI18n.get("en");
        }
        // Example: with nameI18n {"en": "Travel"} and language "fr", the first lookup misses and
        // "en" gives "Travel". With an empty or null map, name is returned.
        return text != null ? text : name;
    }

    public Map<String, String> getDescriptionI18n() {
        return descriptionI18n;
    }
}
