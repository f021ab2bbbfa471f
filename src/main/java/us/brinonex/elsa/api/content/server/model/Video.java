/*
 * Holds a video path and its type as plain strings. type is not converted to VideoType here, so
 * any value from the JSON is kept.
 */
package us.brinonex.elsa.api.content.server.model;

import com.google.gson.annotations.SerializedName;

public class Video {
    @SerializedName("path")
    private String path;

    @SerializedName("type")
    private String type;

    public Video() {
    }

    public Video(String path, String type) {
        this.path = path;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public String getType() {
        return type;
    }
}
