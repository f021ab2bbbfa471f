package us.brinonex.elsa.api.user.server.model.post;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WordBankEntry {

    @SerializedName("module_id")
    private final String moduleId;

    @SerializedName("lesson_id")
    private final String lessonId;

    @SerializedName("exercise_id")
    private final String exerciseId;

    @SerializedName("game_type")
    private final String gameType;

    @SerializedName("stream_id")
    private final String streamId;

    @SerializedName("bucket_id")
    private final String bucketId;

    @SerializedName("sentence")
    private final String sentence;

    @SerializedName("translation")
    private final String translation;

    /**
     * Serialized under "targets" although the field and getter use the singular name; keep the key
     * plural to match the reply model BucketScore.
     */
    @SerializedName("targets")
    private final List<WordBankEntryTarget> target;

    @SerializedName("number_of_trials")
    private final int numberOfTrials;

    /**
     * Boxed Float so an absent score can stay null and be told apart from 0.0; callers unboxing it
     * must check for null first.
     */
    @SerializedName("score")
    private final Float score;

    @SerializedName("elsa_sound")
    private final String elsaSound;

    /**
     * Argument order differs from field order, and several adjacent parameters are Strings, so
     * swapped arguments compile silently.
     */
    public WordBankEntry(String bucketId, String streamId, String sentence, String gameType, String exerciseId,
                         String lessonId, String moduleId, List<WordBankEntryTarget> target, Float score,
                         String elsaSound, String translation, int numberOfTrials) {
        this.bucketId = bucketId;
        this.streamId = streamId;
        this.sentence = sentence;
        this.gameType = gameType;
        this.exerciseId = exerciseId;
        this.moduleId = moduleId;
        this.lessonId = lessonId;
        this.target = target;
        this.score = score;
        this.elsaSound = elsaSound;
        this.translation = translation;
        this.numberOfTrials = numberOfTrials;
    }

    public String getBucketId() {
        return bucketId;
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

    public int getNumberOfTrials() {
        return numberOfTrials;
    }

    public Float getScore() {
        return score;
    }

    public String getSentence() {
        return sentence;
    }

    public String getStreamId() {
        return streamId;
    }

    public List<WordBankEntryTarget> getTarget() {
        return target;
    }

    public String getTranslation() {
        return translation;
    }
}
