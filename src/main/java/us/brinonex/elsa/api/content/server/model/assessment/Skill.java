/*
 * Holds a skill's id and name from the "skill_id" and "name" keys. AssessmentSentence keeps a list
 * of these for each sentence.
 */
package us.brinonex.elsa.api.content.server.model.assessment;

import com.google.gson.annotations.SerializedName;

public class Skill {
    @SerializedName("skill_id")
    private String skillId;

    @SerializedName("name")
    private String name;

    public Skill() {
    }

    public Skill(String skillId, String name) {
        this.skillId = skillId;
        this.name = name;
    }

    public String getSkillId() {
        return skillId;
    }

    public String getName() {
        return name;
    }
}
