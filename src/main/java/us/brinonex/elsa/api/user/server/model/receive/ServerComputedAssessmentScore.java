package us.brinonex.elsa.api.user.server.model.receive;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * Assessment scores returned by the server; the Expose annotations matter only if the Gson
 * instance excludes unexposed fields.
 */
public class ServerComputedAssessmentScore {
    @Expose
    @SerializedName("ons_global")
    private final float onsGlobal;
    @Expose
    @SerializedName("ons_assessment")
    private final float onsAssessment;
    @Expose
    @SerializedName("skills_scores")
    private final HashMap<String, Float> skillScores;
    @Expose
    @SerializedName("bootstrap")
    private final boolean bootstrap;

    public ServerComputedAssessmentScore(float onsGlobal, float onsAssessment, HashMap<String, Float> skillScores, boolean bootstrap) {
        this.onsGlobal = onsGlobal;
        this.onsAssessment = onsAssessment;
        this.skillScores = skillScores;
        this.bootstrap = bootstrap;
    }

    public float getOnsAssessment() {
        return onsAssessment;
    }

    public float getOnsGlobal() {
        return onsGlobal;
    }

    public HashMap<String, Float> getSkillScores() {
        return skillScores;
    }

    public boolean isBootstrap() {
        return bootstrap;
    }
}
