package us.brinonex.elsa.api.user.server.model.receive.bucket;

import com.google.gson.annotations.SerializedName;

/**
 * One exercise in a received bucket; it carries first, last and best scores where the posted entry
 * carries a single score.
 */
public class BucketExercise {

    @SerializedName("module_id")
    private final String moduleId;

    @SerializedName("lesson_id")
    private final String lessonId;

    @SerializedName("exercise_id")
    private final String exerciseId;

    @SerializedName("game_type")
    private final String gameType;

    @SerializedName("sentence")
    private final String sentence;

    @SerializedName("translation")
    private final String translation;

    @SerializedName("scores")
    private final BucketScores scores;

    /**
     * The JSON key and field say trials, but the getter is named getNumberOfTries; both refer to
     * this one value.
     */
    @SerializedName("number_of_trials")
    private final int numberOfTrials;

    @SerializedName("elsa_sound")
    private final String elsaSound;

    /**
     * As with the posted entry, many String parameters sit side by side in an order unlike the
     * fields, so check call sites when reordering.
     */
    public BucketExercise(String exerciseId, BucketScores scores, String lessonId, String moduleId,
                          String gameType, String sentence, String elsaSound, int numberOfTrials,
                          String translation) {
        this.exerciseId = exerciseId;
        this.scores = scores;
        this.lessonId = lessonId;
        this.moduleId = moduleId;
        this.gameType = gameType;
        this.sentence = sentence;
        this.elsaSound = elsaSound;
        this.numberOfTrials = numberOfTrials;
        this.translation = translation;
    }

    public String getElsaSound() {
        return elsaSound;
    }

    public String getExerciseId() {
        return exerciseId;
    }

    public String getGameType() {
        return gameType;
    }

    public String getLessonId() {
        return lessonId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public int getNumberOfTries() {
        return numberOfTrials;
    }

    public BucketScores getScores() {
        return scores;
    }

    public String getSentence() {
        return sentence;
    }

    public String getTranslation() {
        return translation;
    }
}
