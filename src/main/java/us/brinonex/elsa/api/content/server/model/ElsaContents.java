/*
 * A Gson container for the content lists: modules, themes, topics and categories. Each list stays
 * null when the JSON leaves it out.
 */
package us.brinonex.elsa.api.content.server.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class ElsaContents {
    @SerializedName("modules")
    private List<Module> modules;

    @SerializedName("themes")
    private List<Theme> themes;

    @SerializedName("topics")
    private List<Topic> topics;

    @SerializedName("categories")
    private List<Category> categories;

    public ElsaContents() {
    }

    /**
     * This constructor does not set categories, so getCategories returns null for objects built
     * with it.
     */
    public ElsaContents(List<Module> modules, List<Theme> themes, List<Topic> topics) {
        this.modules = modules;
        this.themes = themes;
        this.topics = topics;
    }

    public List<Module> getModules() {
        return modules;
    }

    public List<Theme> getThemes() {
        return themes;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<Topic> getTopics() {
        return topics;
    }
}
