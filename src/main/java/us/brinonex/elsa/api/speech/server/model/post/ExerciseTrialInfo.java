/*
 * Holds the trial details of an exercise summary: exercise, game, facet, question and game type,
 * all as strings. questionInProgress is a string too, not a flag, so Gson writes its value quoted.
 */
package us.brinonex.elsa.api.speech.server.model.post;

import com.google.gson.annotations.SerializedName;

public class ExerciseTrialInfo {
    @SerializedName("exercise_id")
    private String exerciseId;

    @SerializedName("game_id")
    private String gameId;

    @SerializedName("facet")
    private String facet;

    @SerializedName("question_in_progress")
    private String questionInProgress;

    @SerializedName("game_type")
    private String gameType;

    @SerializedName("question")
    private String question;

    public ExerciseTrialInfo() {
    }

    /**
     * All six parameters are strings, so the compiler cannot catch swapped arguments. Keep the
     * order exerciseId, gameId, facet, questionInProgress, gameType, question.
     */
    public ExerciseTrialInfo(String exerciseId, String gameId, String facet, String questionInProgress, String gameType, String question) {
        this.exerciseId = exerciseId;
        this.gameId = gameId;
        this.facet = facet;
        this.questionInProgress = questionInProgress;
        this.gameType = gameType;
        this.question = question;
    }

    public String getExerciseId() {
        return exerciseId;
    }

    public String getGameId() {
        return gameId;
    }

    public String getFacet() {
        return facet;
    }

    public String getQuestionInProgress() {
        return questionInProgress;
    }

    public String getGameType() {
        return gameType;
    }

    public String getQuestion() {
        return question;
    }
}
