package us.brinonex.elsa.game;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import us.brinonex.elsa.api.content.server.model.assessment.Skill;

/**
 * Result of a finished assessment: per-question entries, per-skill percentages and one overall eps
 * percentage.
 */
public class AssessmentGameFinishedData {

    @SerializedName("assessment_game_result_entries")
    private final List<AssessmentGameResultEntry> assessmentGameResultEntries;

    @SerializedName("skill_percentages")
    private final List<AssessmentSkillPercentageMap> skillPercentages;

    @SerializedName("eps_percentage")
    private final float epsPercentage;

    @SerializedName("skills")
    private final List<Skill> skills;

    /**
     * imprecisionPercentage is accepted but never stored, so its value is lost here.
     */
    public AssessmentGameFinishedData(
            List<Skill> skills,
            List<AssessmentGameResultEntry> assessmentGameResultEntries,
            List<AssessmentSkillPercentageMap> skillPercentages,
            float epsPercentage,
            float imprecisionPercentage
    ) {
        this.skills = skills;
        this.assessmentGameResultEntries = assessmentGameResultEntries;
        this.skillPercentages = skillPercentages;
        this.epsPercentage = epsPercentage;
    }

    public List<AssessmentGameResultEntry> getAssessmentGameResultEntries() {
        return assessmentGameResultEntries;
    }

    public float getEpsPercentage() {
        return epsPercentage;
    }

    public List<AssessmentSkillPercentageMap> getSkillPercentages() {
        return skillPercentages;
    }

    public List<Skill> getSkills() {
        return skills;
    }
}
