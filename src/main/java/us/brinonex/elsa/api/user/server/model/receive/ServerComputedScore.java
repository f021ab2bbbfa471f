package us.brinonex.elsa.api.user.server.model.receive;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Lesson scores computed by the server, read from the snake_case JSON keys.
 */
public class ServerComputedScore {
    @Expose
    @SerializedName("ons_global")
    private final float onsGlobal;
    @Expose
    @SerializedName("ons_lesson")
    private final float onsLesson;
    @Expose
    @SerializedName("ns_lesson")
    private final float nsLesson;
    /**
     * Points are an int, so a fractional value in the JSON will fail to parse.
     */
    @Expose
    @SerializedName("points_lesson")
    private final int pointsLesson;
    /**
     * Absent in the JSON, this defaults to false through Gson's field defaults.
     */
    @Expose
    @SerializedName("bootstrap")
    private final boolean bootstrap;

    public ServerComputedScore(float onsGlobal, float onsLesson, float nsLesson, int pointsLesson, boolean bootstrap) {
        this.onsGlobal = onsGlobal;
        this.onsLesson = onsLesson;
        this.nsLesson = nsLesson;
        this.pointsLesson = pointsLesson;
        this.bootstrap = bootstrap;
    }

    public float getNsLesson() {
        return nsLesson;
    }

    public float getOnsGlobal() {
        return onsGlobal;
    }

    public float getOnsLesson() {
        return onsLesson;
    }

    public int getPointsLesson() {
        return pointsLesson;
    }

    public boolean isBootstrap() {
        return bootstrap;
    }
}
