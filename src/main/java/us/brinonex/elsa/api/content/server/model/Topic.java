/*
 * Holds one topic read from JSON by Gson: its id, names per language, tags, lesson entries, UI
 * elements, a listed flag, a background image link and numeric categories. Only categories is
 * normalised on read, turning a missing list into an empty one. The other getters hand back the
 * stored references, null included.
 */
package us.brinonex.elsa.api.content.server.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;
import java.util.Map;

public class Topic {
    @SerializedName("topic_id")
    private String topicId;

    @SerializedName("name")
    private String name;

    @SerializedName("names_i18n")
    private Map<String, String> namesI18n;

    @SerializedName("tags")
    private List<String> tags;

    @SerializedName("lessons")
    private List<String> lessons;

    @SerializedName("user_interface_elements")
    private List<UserInterfaceElement> userInterfaceElements;

    /**
     * The initializer makes true the default. Gson uses the empty constructor, so a JSON object
     * without "listed" keeps true, and the value constructor never touches it.
     */
    @SerializedName("listed")
    private boolean listed = true;

    @SerializedName("bg_image_link")
    private String bgImageLink;

    @SerializedName("categories")
    private List<Integer> categories;

    public Topic() {
    }

    public Topic(String topicId, String name, Map<String, String> namesI18n, List<String> tags, List<String> lessons, List<UserInterfaceElement> userInterfaceElements) {
        this.topicId = topicId;
        this.name = name;
        this.namesI18n = namesI18n;
        this.tags = tags;
        this.lessons = lessons;
        this.userInterfaceElements = userInterfaceElements;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getNamesI18n() {
        return namesI18n;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<String> getLessons() {
        return lessons;
    }

    public boolean getListed() {
        return listed;
    }

    public String getBgImageLink() {
        return bgImageLink;
    }

    public List<Integer> getCategories() {
        // An immutable empty list stands in for null, so callers can iterate without a null check
        // but cannot add to the result.
        return categories != null ? categories : java.util.Collections.emptyList();
    }

    public List<UserInterfaceElement> getUserInterfaceElements() {
        return userInterfaceElements;
    }

    /** The text for the language, else the English one, else name. */
    public String getNamesI18n(String language) {
        String text = namesI18n != null && language != null ? namesI18n.get(language) : null;
        if (text == null && namesI18n != null) {
            text = namesI18n.get("en");
        }
        return text != null ? text : name;
    }

    /**
     * Returns the same value as getTopicId.
     */
    public String getId() {
        return topicId;
    }

}
