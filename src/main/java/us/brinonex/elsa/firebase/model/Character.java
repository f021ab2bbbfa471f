package us.brinonex.elsa.firebase.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a lesson art character, with "id", "name" and "url" mapped one to one from the
 * config JSON.
 */
public class Character {
    @SerializedName("id")
    @Expose
    private final String id;
    @SerializedName("name")
    @Expose
    private final String name;
    @SerializedName("url")
    @Expose
    private final String url;

    public Character(String id, String name, String url) {
        this.id = id;
        this.name = name;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
