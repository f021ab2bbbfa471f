/*
 * Wraps the Gson-mapped list of video entries under the videos key; the list is null when the JSON
 * has none.
 */
package us.brinonex.elsa.api.content.server.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class InterfaceElements {
    @SerializedName("videos")
    private List<InfluencerVideosModel> videos;

    public InterfaceElements() {
    }

    public InterfaceElements(List<InfluencerVideosModel> videos) {
        this.videos = videos;
    }

    public List<InfluencerVideosModel> getVideos() {
        return videos;
    }
}
