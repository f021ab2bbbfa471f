/*
 * Holds the score figures of an exercise summary, which ExerciseSummary nests under scores_info.
 * The three averages are boxed Float, so an unknown value stays null and Gson leaves it out of the
 * JSON instead of writing 0.
 */
package us.brinonex.elsa.api.speech.server.model.post;

import com.google.gson.annotations.SerializedName;

public class ExerciseScoresInfo {
    @SerializedName("exercise_average_ns_score")
    private Float exerciseAverageNsScore;

    @SerializedName("global_average_ns_score")
    private Float globalAverageNsScore;

    @SerializedName("original_average_ons_score")
    private Float originalAverageOnsScore;

    /**
     * Typed as Number, so integral and fractional values are accepted alike and written without
     * conversion.
     */
    @SerializedName("average_score")
    private Number averageScore;

    public ExerciseScoresInfo() {
    }

    public ExerciseScoresInfo(Float exerciseAverageNsScore, Float globalAverageNsScore, Float originalAverageOnsScore, Number averageScore) {
        this.exerciseAverageNsScore = exerciseAverageNsScore;
        this.globalAverageNsScore = globalAverageNsScore;
        this.originalAverageOnsScore = originalAverageOnsScore;
        this.averageScore = averageScore;
    }

    public Float getExerciseAverageNsScore() {
        return exerciseAverageNsScore;
    }

    public Float getGlobalAverageNsScore() {
        return globalAverageNsScore;
    }

    public Float getOriginalAverageOnsScore() {
        return originalAverageOnsScore;
    }

    public Number getAverageScore() {
        return averageScore;
    }
}
