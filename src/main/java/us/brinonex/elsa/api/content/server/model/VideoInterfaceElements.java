/*
 * Wraps the "videos" array of a JSON object into a list. The getter adds no default, so the list
 * is null when the key is absent.
 */
package us.brinonex.elsa.api.content.server.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class VideoInterfaceElements {
    @SerializedName("videos")
    private List<PlanetVideoModel> videos;

    public VideoInterfaceElements() {
    }

    public VideoInterfaceElements(List<PlanetVideoModel> videos) {
        this.videos = videos;
    }

    public List<PlanetVideoModel> getVideos() {
        return videos;
    }
}
