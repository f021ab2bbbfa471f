/*
 * Gson model of a video entry: its link, title, thumbnail, type, order, start and end times kept
 * as strings, and tags. It also has a videoUnlocked flag, the only field with a setter.
 */
package us.brinonex.elsa.api.content.server.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class InfluencerVideosModel {
    @SerializedName("url")
    private String url;

    @SerializedName("video_title")
    private String videoTitle;

    @SerializedName("video_thumbnail_url")
    private String videoThumbnailUrl;

    @SerializedName("type")
    private String type;

    /**
     * order is a boxed Integer, so a missing order reads as null rather than 0.
     */
    @SerializedName("order")
    private Integer order;

    /**
     * Start and end times stay strings; this class does not parse them.
     */
    @SerializedName("start_time")
    private String startTime;

    @SerializedName("end_time")
    private String endTime;

    @SerializedName("tags")
    private List<String> tags;

    /**
     * A primitive boolean, so it reads false when the JSON leaves it out; setVideoUnlocked can
     * change it after parsing.
     */
    @SerializedName("video_unlocked")
    private boolean videoUnlocked;

    public InfluencerVideosModel() {
    }

    /**
     * This constructor sets no thumbnail URL and leaves videoUnlocked false.
     */
    public InfluencerVideosModel(String url, String videoTitle, String type, Integer order, String startTime, String endTime, List<String> tags) {
        this.url = url;
        this.videoTitle = videoTitle;
        this.type = type;
        this.order = order;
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

    public Integer getOrder() {
        return order;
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

    public boolean isVideoUnlocked() {
        return videoUnlocked;
    }

    public void setVideoUnlocked(boolean videoUnlocked) {
        this.videoUnlocked = videoUnlocked;
    }
}
