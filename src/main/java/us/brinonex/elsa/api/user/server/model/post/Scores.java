/*
 * Carries one exercise's scores under snake_case JSON keys, pairing most metrics as a Float
 * percentage with an Integer count. Every field is boxed, so a metric that was never set stays
 * null rather than reading as 0, and a caller unboxing a getter must check for null first. Two
 * constructors fill the fields: the shorter one covers the first sixteen and leaves the last three
 * null, and the longer one sets all nineteen.
 */
package us.brinonex.elsa.api.user.server.model.post;

import com.google.gson.annotations.SerializedName;

public class Scores {
    /**
     * Identifies the exercise the rest of the fields describe; score is read alongside maxScore
     * rather than on its own scale.
     */
    @SerializedName("exercise_id")
    private Integer exerciseId;

    @SerializedName("score")
    private Integer score;

    @SerializedName("max_score")
    private Integer maxScore;

    /**
     * streamId is the only text field and is passed through exactly as given.
     */
    @SerializedName("stream_id")
    private String streamId;

    /**
     * nativeScore and nativeScoreUser are separate values, each set by its own constructor
     * argument, and neither is derived from the other.
     */
    @SerializedName("native_score")
    private Float nativeScore;

    /**
     * Each percentage field has a matching count field under the same key prefix, so
     * targetPhonesScorePercentage goes with targetPhonesScoreCount; keep such pairs together when
     * adding metrics.
     */
    @SerializedName("target_phones_score_percentage")
    private Float targetPhonesScorePercentage;

    @SerializedName("target_phones_score_count")
    private Integer targetPhonesScoreCount;

    @SerializedName("word_stress_score_percentage")
    private Float wordStressScorePercentage;

    @SerializedName("word_stress_score_count")
    private Integer wordStressScoreCount;

    @SerializedName("target_stress_score_percentage")
    private Float targetStressScorePercentage;

    @SerializedName("target_stress_score_count")
    private Integer targetStressScoreCount;

    @SerializedName("sentence_prominence_score_percentage")
    private Float sentenceProminenceScorePercentage;

    @SerializedName("sentence_prominence_score_count")
    private Integer sentenceProminenceScoreCount;

    /**
     * Fluency has a percentage but no count partner, unlike the other sentence metric above it.
     */
    @SerializedName("sentence_fluency_score_percentage")
    private Float sentenceFluencyScorePercentage;

    /**
     * textLength is an Integer like the counts, but it is not paired with any percentage.
     */
    @SerializedName("text_length")
    private Integer textLength;

    @SerializedName("native_score_user")
    private Float nativeScoreUser;

    /**
     * These intonation fields and epsScorePercentage are set only by the nineteen-argument
     * constructor or by deserialization.
     */
    @SerializedName("intonation_score_percentage")
    private Float intonationScorePercentage;

    @SerializedName("intonation_score_count")
    private Integer intonationScoreCount;

    /**
     * epsScorePercentage stands alone with no count field.
     */
    @SerializedName("eps_score_percentage")
    private Float epsScorePercentage;

    public Scores() {
    }

    /**
     * Sixteen-argument form: intonationScorePercentage, intonationScoreCount and
     * epsScorePercentage stay null.
     */
    public Scores(Integer exerciseId, Integer score, Integer maxScore, String streamId, Float nativeScore, Float targetPhonesScorePercentage, Integer targetPhonesScoreCount, Float wordStressScorePercentage, Integer wordStressScoreCount, Float targetStressScorePercentage, Integer targetStressScoreCount, Float sentenceProminenceScorePercentage, Integer sentenceProminenceScoreCount, Float sentenceFluencyScorePercentage, Integer textLength, Float nativeScoreUser) {
        this.exerciseId = exerciseId;
        this.score = score;
        this.maxScore = maxScore;
        this.streamId = streamId;
        this.nativeScore = nativeScore;
        this.targetPhonesScorePercentage = targetPhonesScorePercentage;
        this.targetPhonesScoreCount = targetPhonesScoreCount;
        this.wordStressScorePercentage = wordStressScorePercentage;
        this.wordStressScoreCount = wordStressScoreCount;
        this.targetStressScorePercentage = targetStressScorePercentage;
        this.targetStressScoreCount = targetStressScoreCount;
        this.sentenceProminenceScorePercentage = sentenceProminenceScorePercentage;
        this.sentenceProminenceScoreCount = sentenceProminenceScoreCount;
        this.sentenceFluencyScorePercentage = sentenceFluencyScorePercentage;
        this.textLength = textLength;
        this.nativeScoreUser = nativeScoreUser;
    }

    /**
     * Arguments are positional and many share a type, so swapping two Float or two Integer
     * arguments still compiles but stores each value under the wrong JSON key.
     */
    public Scores(Integer exerciseId, Integer score, Integer maxScore, String streamId, Float nativeScore, Float targetPhonesScorePercentage, Integer targetPhonesScoreCount, Float wordStressScorePercentage, Integer wordStressScoreCount, Float targetStressScorePercentage, Integer targetStressScoreCount, Float sentenceProminenceScorePercentage, Integer sentenceProminenceScoreCount, Float sentenceFluencyScorePercentage, Integer textLength, Float nativeScoreUser, Float intonationScorePercentage, Integer intonationScoreCount, Float epsScorePercentage) {
        this.exerciseId = exerciseId;
        this.score = score;
        this.maxScore = maxScore;
        this.streamId = streamId;
        this.nativeScore = nativeScore;
        this.targetPhonesScorePercentage = targetPhonesScorePercentage;
        this.targetPhonesScoreCount = targetPhonesScoreCount;
        this.wordStressScorePercentage = wordStressScorePercentage;
        this.wordStressScoreCount = wordStressScoreCount;
        this.targetStressScorePercentage = targetStressScorePercentage;
        this.targetStressScoreCount = targetStressScoreCount;
        this.sentenceProminenceScorePercentage = sentenceProminenceScorePercentage;
        this.sentenceProminenceScoreCount = sentenceProminenceScoreCount;
        this.sentenceFluencyScorePercentage = sentenceFluencyScorePercentage;
        this.textLength = textLength;
        this.nativeScoreUser = nativeScoreUser;
        this.intonationScorePercentage = intonationScorePercentage;
        this.intonationScoreCount = intonationScoreCount;
        this.epsScorePercentage = epsScorePercentage;
    }

    /**
     * Each getter returns the stored boxed value, which may be null if that metric was never set.
     */
    public Integer getExerciseId() {
        return exerciseId;
    }

    public Integer getScore() {
        return score;
    }

    public Integer getMaxScore() {
        return maxScore;
    }

    public String getStreamId() {
        return streamId;
    }

    public Float getNativeScore() {
        return nativeScore;
    }

    public Float getTargetPhonesScorePercentage() {
        return targetPhonesScorePercentage;
    }

    public Integer getTargetPhonesScoreCount() {
        return targetPhonesScoreCount;
    }

    public Float getWordStressScorePercentage() {
        return wordStressScorePercentage;
    }

    public Integer getWordStressScoreCount() {
        return wordStressScoreCount;
    }

    public Float getTargetStressScorePercentage() {
        return targetStressScorePercentage;
    }

    public Integer getTargetStressScoreCount() {
        return targetStressScoreCount;
    }

    public Float getSentenceProminenceScorePercentage() {
        return sentenceProminenceScorePercentage;
    }

    public Integer getSentenceProminenceScoreCount() {
        return sentenceProminenceScoreCount;
    }

    public Float getSentenceFluencyScorePercentage() {
        return sentenceFluencyScorePercentage;
    }

    public Integer getTextLength() {
        return textLength;
    }

    public Float getNativeScoreUser() {
        return nativeScoreUser;
    }

    public Float getIntonationScorePercentage() {
        return intonationScorePercentage;
    }

    public Integer getIntonationScoreCount() {
        return intonationScoreCount;
    }

    public Float getEpsScorePercentage() {
        return epsScorePercentage;
    }
}
