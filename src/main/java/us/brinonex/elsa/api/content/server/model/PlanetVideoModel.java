/*
 * Gson model of a video entry: its link, title, thumbnail, type, start and end times kept as
 * strings, and tags. It has no order, no unlock flag and no setters, so it stays as parsed.
 */
package us.brinonex.elsa.api.content.server.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class PlanetVideoModel {
    @SerializedName("url")
    private String url;

    @SerializedName("video_title")
    private String videoTitle;

    @SerializedName("video_thumbnail_url")
    private String videoThumbnailUrl;

    @SerializedName("type")
    private String type;

    @SerializedName("start_time")
    private String startTime;

    @SerializedName("end_time")
    private String endTime;

    /**
     * tags is null when the JSON leaves it out.
     */
    @SerializedName("tags")
    private List<String> tags;

    public PlanetVideoModel() {
    }

    /**
     * Unlike the influencer video constructor, this one takes the thumbnail URL.
     */
    public PlanetVideoModel(String url, String videoTitle, String videoThumbnailUrl, String type, String startTime, String endTime, List<String> tags) {
        this.url = url;
        this.videoTitle = videoTitle;
        this.videoThumbnailUrl = videoThumbnailUrl;
        this.type = type;
        this.startTime = startTime;
        this.endTime = endTime;
        this.tags = tags;
    }

    public String getUrl() {
        return url;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public String getVideoThumbnailUrl() {
        return videoThumbnailUrl;
    }

    public String getType() {
        return type;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public List<String> getTags() {
        return tags;
    }
}
