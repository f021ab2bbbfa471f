/*
 * Holds server-computed lesson scores: SkillScore entries for each named skill and its user or
 * target variant, a points entry and stars, difficulty, a String-keyed map of further SkillScore
 * entries, and a bootstrap flag. The same key names carry different types than in
 * ServerComputedAssessmentScore, notably eps, ielts and difficulty. Code that reads one class
 * cannot be pointed at the other without changing those types.
 */
package us.brinonex.elsa.api.user.server.model.receive.lesson;

import com.google.gson.annotations.SerializedName;
import java.util.HashMap;

public class ServerComputedScore {
    @SerializedName("ons")
    private SkillScore ons;

    @SerializedName("ons_user")
    private SkillScore onsUser;

    @SerializedName("wss")
    private SkillScore wss;

    @SerializedName("wss_target")
    private SkillScore wssTarget;

    @SerializedName("sis")
    private SkillScore sis;

    @SerializedName("fls")
    private SkillScore fls;

    @SerializedName("lis")
    private SkillScore lis;

    /**
     * eps is a plain nullable Float here, while epsUser is a full SkillScore object.
     */
    @SerializedName("eps")
    private Float eps;

    @SerializedName("eps_user")
    private SkillScore epsUser;

    /**
     * ielts is a primitive float, so it reads 0 when absent, and the constructor never sets it.
     */
    @SerializedName("ielts")
    private float ielts;

    /**
     * The key "ns" is stored in the field nsLesson.
     */
    @SerializedName("ns")
    private SkillScore nsLesson;

    /**
     * points arrives as a SkillScore object, not a number, and stars as a nullable Integer.
     */
    @SerializedName("points")
    private SkillScore points;

    @SerializedName("stars")
    private Integer stars;

    /**
     * difficulty is a primitive float, so a reply without it reads as 0 rather than null.
     */
    @SerializedName("difficulty")
    private float difficulty;

    /**
     * The getter returns the stored HashMap itself, not a copy.
     */
    @SerializedName("skills_scores")
    private HashMap<String, SkillScore> skillsScores;

    @SerializedName("bootstrap")
    private boolean bootstrap;

    public ServerComputedScore() {
    }

    public ServerComputedScore(SkillScore ons, SkillScore onsUser, SkillScore wss, SkillScore wssTarget, SkillScore sis, SkillScore fls, SkillScore lis, Float eps, SkillScore epsUser, SkillScore nsLesson, SkillScore points, Integer stars, float difficulty, HashMap<String, SkillScore> skillsScores, boolean bootstrap) {
        this.ons = ons;
        this.onsUser = onsUser;
        this.wss = wss;
        this.wssTarget = wssTarget;
        this.sis = sis;
        this.fls = fls;
        this.lis = lis;
        this.eps = eps;
        this.epsUser = epsUser;
        this.nsLesson = nsLesson;
        this.points = points;
        this.stars = stars;
        this.difficulty = difficulty;
        this.skillsScores = skillsScores;
        this.bootstrap = bootstrap;
    }

    public SkillScore getOns() {
        return ons;
    }

    public SkillScore getOnsUser() {
        return onsUser;
    }

    public SkillScore getWss() {
        return wss;
    }

    public SkillScore getWssTarget() {
        return wssTarget;
    }

    public SkillScore getSis() {
        return sis;
    }

    public SkillScore getFls() {
        return fls;
    }

    public SkillScore getLis() {
        return lis;
    }

    public Float getEps() {
        return eps;
    }

    public SkillScore getEpsUser() {
        return epsUser;
    }

    public float getIelts() {
        return ielts;
    }

    public SkillScore getNsLesson() {
        return nsLesson;
    }

    public SkillScore getPoints() {
        return points;
    }

    public Integer getStars() {
        return stars;
    }

    public float getDifficulty() {
        return difficulty;
    }

    public HashMap<String, SkillScore> getSkillsScores() {
        return skillsScores;
    }

    public boolean isBootstrap() {
        return bootstrap;
    }
}
