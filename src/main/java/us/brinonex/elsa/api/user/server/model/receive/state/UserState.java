/*
 * Holds a user's learning state as mapped by Gson: lesson ids grouped per module, skill scores
 * keyed by the JSON object's keys, the list of past AssessmentTest entries, an average native
 * score, a row of named scores and a bootstrap flag. Unlike AssessmentTest, the scores here are
 * primitive floats, so a missing key reads as 0 and cannot be told apart from a real zero.
 */
package us.brinonex.elsa.api.user.server.model.receive.state;

import com.google.gson.annotations.SerializedName;
import java.util.HashMap;
import java.util.List;
import us.brinonex.elsa.api.user.server.model.receive.lesson.SkillScore;

public class UserState {
    @SerializedName("modules")
    private List<UserStateModule> modules;

    /**
     * Gson builds this from a JSON object, one SkillScore per key; the map is null when the key is
     * absent.
     */
    @SerializedName("skills_scores")
    private HashMap<String, SkillScore> skillScores;

    @SerializedName("assessment_tests")
    private List<AssessmentTest> assessmentTests;

    @SerializedName("average_native_score")
    private float averageNativeScore;

    @SerializedName("ons")
    private float ons;

    @SerializedName("wss")
    private float wss;

    @SerializedName("sis")
    private float sis;

    @SerializedName("lis")
    private float lis;

    @SerializedName("fls")
    private float fls;

    @SerializedName("eps")
    private float eps;

    /**
     * Primitive boolean, false when the "bootstrap" key is missing.
     */
    @SerializedName("bootstrap")
    private boolean bootstrap;

    public UserState() {
    }

    /**
     * Stores the lists and the map it is given by reference, without copying them.
     */
    public UserState(List<UserStateModule> modules, HashMap<String, SkillScore> skillScores, List<AssessmentTest> assessmentTests, float averageNativeScore, float ons, float wss, float sis, float lis, float fls, float eps, boolean bootstrap) {
        this.modules = modules;
        this.skillScores = skillScores;
        this.assessmentTests = assessmentTests;
        this.averageNativeScore = averageNativeScore;
        this.ons = ons;
        this.wss = wss;
        this.sis = sis;
        this.lis = lis;
        this.fls = fls;
        this.eps = eps;
        this.bootstrap = bootstrap;
    }

    public List<UserStateModule> getModules() {
        return modules;
    }

    public HashMap<String, SkillScore> getSkillScores() {
        return skillScores;
    }

    public List<AssessmentTest> getAssessmentTests() {
        return assessmentTests;
    }

    public float getAverageNativeScore() {
        return averageNativeScore;
    }

    public float getOns() {
        return ons;
    }

    public float getWss() {
        return wss;
    }

    public float getSis() {
        return sis;
    }

    public float getLis() {
        return lis;
    }

    public float getFls() {
        return fls;
    }

    public float getEps() {
        return eps;
    }

    public boolean isBootstrap() {
        return bootstrap;
    }
}
