package us.brinonex.elsa.game;

import com.google.gson.annotations.SerializedName;

import us.brinonex.elsa.api.content.server.model.assessment.Skill;

/**
 * Gson model pairing one assessment Skill with its percentage.
 */
public class AssessmentSkillPercentageMap {
    @SerializedName("skill")
    private final Skill skill;

    @SerializedName("percentage")
    private final float percentage;

    public AssessmentSkillPercentageMap(Skill skill, float percentage) {
        this.skill = skill;
        this.percentage = percentage;
    }

    public float getPercentage() {
        return percentage;
    }

    public Skill getSkill() {
        return skill;
    }
}
