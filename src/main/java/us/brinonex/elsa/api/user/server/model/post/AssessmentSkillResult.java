/*
 * Pairs a skill id with a score kept as a string, and getFloatScore turns that string into a
 * number.
 */
package us.brinonex.elsa.api.user.server.model.post;

import com.google.gson.annotations.SerializedName;

public class AssessmentSkillResult {
    @SerializedName("skill_id")
    private String skillId;

    @SerializedName("score")
    private String score;

    public AssessmentSkillResult() {
    }

    public AssessmentSkillResult(String skillId, String score) {
        this.skillId = skillId;
        this.score = score;
    }

    public String getSkillId() {
        return skillId;
    }

    public String getScore() {
        return score;
    }

    /**
     * Null or unparsable text gives 0; for example, "0.75" gives 0.75f but "n/a" gives 0f, so a
     * zero result cannot tell a true zero from bad input.
     */
    public float getFloatScore() {
        try {
            return score != null ? Float.parseFloat(score) : 0f;
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
