/*
 * Gson model of a lesson: its parent module, title, difficulty, exercise list and order.
 */
package us.brinonex.elsa.api.content.server.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class LessonData {
    @SerializedName("id")
    private String id;

    @SerializedName("parent_module")
    private String parentModule;

    @SerializedName("title")
    private String title;

    @SerializedName("difficulty_level")
    private String difficultyLevel;

    @SerializedName("exercises")
    private List<Exercise> exercises;

    /**
     * order is boxed, so it reads null when absent, and the constructor never sets it.
     */
    @SerializedName("order")
    private Integer order;

    public LessonData() {
    }

    /**
     * order is not a parameter here and stays null.
     */
    public LessonData(String id, String parentModule, String title, String difficultyLevel, List<Exercise> exercises) {
        this.id = id;
        this.parentModule = parentModule;
        this.title = title;
        this.difficultyLevel = difficultyLevel;
        this.exercises = exercises;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the same id field as getId under a second name.
     */
    public String getLessonId() {
        return id;
    }

    public Integer getOrder() {
        return order;
    }

    public String getParentModule() {
        return parentModule;
    }

    public String getTitle() {
        return title;
    }

    public String getDifficultyLevel() {
        return difficultyLevel;
    }

    public List<Exercise> getExercises() {
        return exercises;
    }
}
