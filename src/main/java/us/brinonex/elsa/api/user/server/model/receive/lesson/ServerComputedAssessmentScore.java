/*
 * Holds server-computed assessment scores: seven named SkillScore entries, a String-keyed map of
 * further SkillScore entries, a nullable difficulty, and a bootstrap flag. Each named entry is
 * null when its key is missing. It shares key names with ServerComputedScore but types some of
 * them differently: here eps and ielts are SkillScore objects and difficulty is a nullable Float.
 */
package us.brinonex.elsa.api.user.server.model.receive.lesson;

import com.google.gson.annotations.SerializedName;
import java.util.HashMap;

public class ServerComputedAssessmentScore {
    @SerializedName("ons")
    private SkillScore ons;

    @SerializedName("wss")
    private SkillScore wss;

    @SerializedName("sis")
    private SkillScore sis;

    @SerializedName("fls")
    private SkillScore fls;

    @SerializedName("lis")
    private SkillScore lis;

    @SerializedName("eps")
    private SkillScore eps;

    @SerializedName("ielts")
    private SkillScore ielts;

    /**
     * The field skillScores reads the key "skills_scores". The getter returns the stored HashMap
     * itself, so changes a caller makes are seen by every other reader.
     */
    @SerializedName("skills_scores")
    private HashMap<String, SkillScore> skillScores;

    @SerializedName("difficulty")
    private Float difficulty;

    /**
     * Primitive boolean, so a reply without "bootstrap" reads as false.
     */
    @SerializedName("bootstrap")
    private boolean bootstrap;

    public ServerComputedAssessmentScore() {
    }

    public ServerComputedAssessmentScore(SkillScore ons, SkillScore wss, SkillScore sis, SkillScore fls, SkillScore lis, SkillScore eps, SkillScore ielts, HashMap<String, SkillScore> skillScores, Float difficulty, boolean bootstrap) {
        this.ons = ons;
        this.wss = wss;
        this.sis = sis;
        this.fls = fls;
        this.lis = lis;
        this.eps = eps;
        this.ielts = ielts;
        this.skillScores = skillScores;
        this.difficulty = difficulty;
        this.bootstrap = bootstrap;
    }

    public SkillScore getOns() {
        return ons;
    }

    public SkillScore getWss() {
        return wss;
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

    public SkillScore getEps() {
        return eps;
    }

    public SkillScore getIelts() {
        return ielts;
    }

    public HashMap<String, SkillScore> getSkillScores() {
        return skillScores;
    }

    public Float getDifficulty() {
        return difficulty;
    }

    public boolean isBootstrap() {
        return bootstrap;
    }
}
