/*
 * One skill's score, split into global, lesson and assessment values plus an overall score and a
 * bootstrap flag. Every value is a nullable Float, so an absent key stays null instead of reading
 * as 0.
 */
package us.brinonex.elsa.api.user.server.model.receive.lesson;

import com.google.gson.annotations.SerializedName;

public class SkillScore {
    @SerializedName("global")
    private Float global;

    @SerializedName("lesson")
    private Float lesson;

    @SerializedName("assessment")
    private Float assessment;

    @SerializedName("score")
    private Float score;

    @SerializedName("bootstrap")
    private boolean bootstrap;

    public SkillScore() {
    }

    /**
     * Sets the three split values only; score stays null and bootstrap stays false.
     */
    public SkillScore(Float global, Float lesson, Float assessment) {
        this.global = global;
        this.lesson = lesson;
        this.assessment = assessment;
    }

    public Float getGlobal() {
        return global;
    }

    public Float getLesson() {
        return lesson;
    }

    public Float getAssessment() {
        return assessment;
    }

    public Float getScore() {
        return score;
    }

    public boolean isBootstrap() {
        return bootstrap;
    }
}
