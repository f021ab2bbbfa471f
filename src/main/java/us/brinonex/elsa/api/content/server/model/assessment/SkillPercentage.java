/*
 * Holds a skill with a description and a percentage as an immutable value, since every field is
 * final and set once in the constructor. It has no Gson annotations, and nothing here limits
 * percentage to any range.
 */
package us.brinonex.elsa.api.content.server.model.assessment;

public class SkillPercentage {
    private final String skillId;
    private final String name;
    private final String description;
    private final float percentage;

    public SkillPercentage(String skillId, String name, String description, float percentage) {
        this.skillId = skillId;
        this.name = name;
        this.description = description;
        this.percentage = percentage;
    }

    public String getSkillId() {
        return skillId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public float getPercentage() {
        return percentage;
    }
}
