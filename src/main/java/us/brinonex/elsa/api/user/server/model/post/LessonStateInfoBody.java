package us.brinonex.elsa.api.user.server.model.post;

import com.google.gson.annotations.SerializedName;

/**
 * Lesson state sent to the server, with JSON keys fixed by the SerializedName annotations, so
 * renaming a field keeps the wire format.
 */
public class LessonStateInfoBody {
    @SerializedName("module_id")
    private final String moduleId;
    @SerializedName("lesson_id")
    private final String lessonId;
    @SerializedName("creation_date")
    private final String creationDate;
    @SerializedName("score")
    private final int score;
    @SerializedName("native_score")
    private final float nativeScore;
    /**
     * The two averaged scores are boxed Float so they can be null, unlike nativeScore, which
     * always carries a value.
     */
    @SerializedName("overall_native_score")
    private final Float overallNativeScore;
    @SerializedName("average_native_score")
    private final Float averageNativeScore;
    @SerializedName("duration")
    private final int duration;
    @SerializedName("start_module")
    private final boolean startModule;
    @SerializedName("finish_module")
    private final boolean finishModule;

    /**
     * All ten values are positional; swapping two arguments of the same type, such as the two
     * booleans or two Floats, compiles silently.
     */
    public LessonStateInfoBody(String moduleId, String lessonId, String creationDate, int score, float nativeScore,
                               Float overallNativeScore, Float averageNativeScore, int duration,
                               boolean startModule, boolean finishModule) {
        this.moduleId = moduleId;
        this.lessonId = lessonId;
        this.creationDate = creationDate;
        this.score = score;
        this.nativeScore = nativeScore;
        this.overallNativeScore = overallNativeScore;
        this.averageNativeScore = averageNativeScore;
        this.duration = duration;
        this.startModule = startModule;
        this.finishModule = finishModule;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public int getDuration() {
        return duration;
    }

    public String getLessonId() {
        return lessonId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public float getNativeScore() {
        return nativeScore;
    }

    public int getScore() {
        return score;
    }

    public boolean isFinishModule() {
        return finishModule;
    }

    public boolean isStartModule() {
        return startModule;
    }
}
